/*
 * Drives the action bar while the "other albums" page is in selection mode. setupActionMode swaps
 * the bar header to the mode layout, installs this page's menu, and wires the home and
 * select-reverse buttons to this helper before refreshing. Every menu selection is first logged as
 * a StatService event, then passed to the base helper.
 */
package com.obtatec.freya.gallery.core.app;

import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.ui.ActionModeHelper;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.util.ActionStrings;

final class OtherAlbumSetActionMode extends ActionModeHelper {

    public OtherAlbumSetActionMode(GalleryActivity activity, GalleryHost manager) {
        super(activity, manager);
    }

    @Override
    public final void onModeItemSelected(int itemId) {
        GalleryActivity context = activity;
        // lazily resolve the statistics event name
        if (ActionStrings.deleteText == null) {
            // Resolved once and cached in a static ActionStrings field, so later selections reuse
            // it.
            ActionStrings.deleteText = ActionStrings.getString(R.string.youju_hide_folder_manager_delete);
        }
        String tag = ActionStrings.deleteText;
        // The same text is used as both event id and label, whatever itemId was chosen.
        StatService.onEvent(context, tag, tag);
        super.onModeItemSelected(itemId);
    }

    @Override
    public final void setupActionMode(AbstractPage page) {
        // Stored before the bar is rebuilt, so the base helper knows which page it acts for.
        this.page = page;
        FreyaActionBar actionBar = activity.actionBar;
        actionBar.setHeadBackground(null, R.layout.story_freya_action_bar_mode_layout);
        actionBar.setMenu(R.menu.other_album_set_page_action_mode_op);
        actionBar.setOnModeItemSelectedListener(this);
        titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);
        selectReverseView = (TextView) actionBar.findViewById(R.id.freya_title_select_reverse);
        selectReverseView.setOnClickListener(this);
        // Runs last, after the title, home and select-reverse views have been looked up.
        refresh();
    }
}
