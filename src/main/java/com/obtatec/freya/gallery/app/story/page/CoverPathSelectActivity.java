/*
 * Starts the gallery state stack with StoryPathSelectPage. On each resume it checks the stack,
 * opens an analytics page session and reports a cover event.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.ActionStrings;

/**
 * Hosts StoryPathSelectPage over all local photos, passed as the media-path request value.
 */
public class CoverPathSelectActivity extends GalleryActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover_select_activity_layout);

        Bundle data = new Bundle();
        data.putString("media-path", "/local/show/all");
        getStateManager().startState(StoryPathSelectPage.class, new PageRequest(data));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        // onCreate always pushes a state, so the stack is non-empty by the first resume; the check
        // fails fast if that order is broken.
        Assertions.assertTrue(getStateManager().stateStack.size() > 0);
        super.onResume();
        StatService.onResume(this);
        // The event name is resolved once and cached in a static field that later resumes share,
        // then sent on every resume with the same string as event id and label.
        if (ActionStrings.coverAction == null) {
            ActionStrings.coverAction = ActionStrings.getString(R.string.youju_add_picture_to_cover);
        }
        StatService.onEvent(this, ActionStrings.coverAction, ActionStrings.coverAction);
    }
}
