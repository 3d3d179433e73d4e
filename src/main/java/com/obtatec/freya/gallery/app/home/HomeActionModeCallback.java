/*
 * Sets up the action bar for selection mode on the home screen, using the page, activity and view
 * fields of ActionModeHelper. setupActionMode stores the page, swaps in the action-mode title and
 * tab layouts, installs one of two operation menus chosen by the constructor's albumMode flag, and
 * wires the home and select-reverse views to this helper before calling refresh.
 */
package com.obtatec.freya.gallery.app.home;

import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.ui.ActionModeHelper;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;

public final class HomeActionModeCallback extends ActionModeHelper {

    /**
     * Fixed at construction, so one callback always shows the same menu, album operations when
     * true and story operations when false.
     */
    private boolean albumMode;

    public HomeActionModeCallback(GalleryActivity galleryactivity, GalleryHost host, boolean albumMode) {
        super(galleryactivity, host);
        this.albumMode = albumMode;
    }


    @Override
    public final void setupActionMode(AbstractPage abstractpage) {
        page = abstractpage;
        FreyaActionBar actionBar = activity.actionBar;
        actionBar.setHeadBackground(null, R.layout.home_page_action_mode_title_layout, R.layout.home_page_action_mode_tab_layout);
        if (albumMode) {
            actionBar.setMenu(R.menu.home_page_action_mode_album_operation);
        } else {
            actionBar.setMenu(R.menu.home_page_action_mode_story_operation);
        }
        actionBar.setOnModeItemSelectedListener(this);
        titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);

        selectReverseView = (TextView) actionBar.findViewById(R.id.freya_title_select_reverse);
        selectReverseView.setOnClickListener(this);
        // refresh runs only after every view field has been assigned and its listener set.
        refresh();

    }
}
