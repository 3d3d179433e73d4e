/*
 * Writes each change of the auto-rotate switch straight to StoryUtils.setPhotoAutoRotate for the
 * owning settings activity.
 */
package com.obtatec.freya.gallery.app.story.page;

import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

final class SettingToggleListener implements OnToggleChanged {
    final SettingActivity owner;

    SettingToggleListener(SettingActivity activity) {
        owner = activity;
    }

    @Override
    public final void onToggle(boolean enabled) {
        StoryUtils.setPhotoAutoRotate(owner, enabled);
    }
}
