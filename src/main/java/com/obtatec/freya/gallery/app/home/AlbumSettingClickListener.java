/*
 * Handles a tap on the album setting entry of the empty grid. It logs a statistics event under the
 * album setting label, then opens PathSelectActivity from the home controller's activity.
 */
package com.obtatec.freya.gallery.app.home;

import android.content.Intent;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.page.PathSelectActivity;
import com.obtatec.freya.gallery.core.ui.SettingClickListener;
import com.obtatec.freya.gallery.core.util.ActionStrings;

final class AlbumSettingClickListener implements SettingClickListener {
	final HomeController home;
	AlbumSettingClickListener(HomeController stage){
		this.home = stage;
	}
	@Override
	public void onAlbumSettingClick() {
		// The label is read from resources on the first tap and cached in ActionStrings, so later
		// taps reuse it.
		if (ActionStrings.albumSetting == null) {
			ActionStrings.albumSetting = ActionStrings.getString(R.string.youju_album_setting);
		}
		String name = ActionStrings.albumSetting;
		StatService.onEvent(home.activity, name, name);
		Intent intent = new Intent(home.activity, PathSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.activity.startActivity(intent);
	}
	
}
