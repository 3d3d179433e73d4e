/*
 * Sets up the shared action bar for the home page's selection mode. setupActionMode installs the
 * mode header layout and the story-operation menu, then registers this helper as the listener for
 * menu items and for the home and select-reverse buttons. It finishes with refresh, after the page
 * and all view fields are assigned.
 */
package com.obtatec.freya.gallery.app.home.actionmode;

import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.ui.ActionModeHelper;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;

public final class HomeActionMode extends ActionModeHelper {
    public HomeActionMode(final GalleryActivity activity, final GalleryHost host) {
        super(activity, host);
    }

    @Override
    public final void setupActionMode(final AbstractPage page) {
        this.page = page;
        final FreyaActionBar galleryActionBar = activity.actionBar;
        galleryActionBar.setHeadBackground(null, R.layout.story_freya_action_bar_mode_layout);
        galleryActionBar.setMenu(R.menu.home_page_action_mode_story_operation);
        galleryActionBar.setOnModeItemSelectedListener(this);
        // These lookups search the action bar for ids in the layout passed to setHeadBackground,
        // so they must come after that call.
        titleView = (TextView) galleryActionBar.findViewById(R.id.freya_title_title);
        homeButton = (ImageButton) galleryActionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);
        selectReverseView = (TextView) galleryActionBar.findViewById(R.id.freya_title_select_reverse);
        selectReverseView.setOnClickListener(this);
        refresh();
    }
}
