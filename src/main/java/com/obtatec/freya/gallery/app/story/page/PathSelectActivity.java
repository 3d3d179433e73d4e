/*
 * Follows the same pattern as CoverPathSelectActivity, but with LegacyPathSelectPage over all
 * local photos and an add-to-album event; SettingActivity opens it from the album_select entry.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.ActionStrings;

public class PathSelectActivity extends GalleryActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
        
        Bundle data = new Bundle();
        data.putString("media-path", "/local/show/all");
        // Pushed in onCreate so that the stack check in onResume holds on the first resume.
        getStateManager().startState(LegacyPathSelectPage.class, new PageRequest(data));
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
        // Resolved lazily into a static field on the first resume and sent with the same id and
        // label each time.
        if (ActionStrings.albumAction == null) {
            ActionStrings.albumAction = ActionStrings.getString(R.string.youju_add_picture_to_album);
        }
        StatService.onEvent(this, ActionStrings.albumAction, ActionStrings.albumAction);
    }

}
