/*
 * Starts OtherAlbumSetPage as the first state without a request. On each resume it checks the
 * state stack, opens an analytics session and logs a hide-folder event.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.OtherAlbumSetPage;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.ActionStrings;

public class HideFolderManagerActivity extends GalleryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_folder_manager_activity_layout);
        // A null PageRequest passes no media path, unlike the other state hosts here.
        getStateManager().startState(OtherAlbumSetPage.class, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        Assertions.assertTrue(getStateManager().stateStack.size() > 0);
        super.onResume();
        StatService.onResume(this);
        // The name is looked up once into a static cache, then reused as both event id and label
        // on every resume.
        if (ActionStrings.hideFolderAction == null) {
            ActionStrings.hideFolderAction = ActionStrings
                    .getString(R.string.youju_hide_folder_manager);
        }
        StatService.onEvent(this, ActionStrings.hideFolderAction,
                ActionStrings.hideFolderAction);
    }
}
