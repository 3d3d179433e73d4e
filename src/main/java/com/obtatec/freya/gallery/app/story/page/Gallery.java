/*
 * Opened by SplashActivity; sets the story layout and starts HomeFragment as the first state, with
 * the story media path as its request. Analytics sessions are opened and closed in onResume and
 * onPause.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.HomeFragment;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.util.Assertions;

public final class Gallery extends GalleryActivity {
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_main);
        Bundle data = new Bundle();
        data.putString("media-path", "/story/all");
        getStateManager().startState(HomeFragment.class, new PageRequest(data));
    }
    
    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected final void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    protected final void onResume() {
        // The state pushed in onCreate must still be on the stack before resuming.
        Assertions.assertTrue(getStateManager().stateStack.size() > 0);
        super.onResume();
        StatService.onResume(this);
    }
    
    /**
     * Returns the same path that onCreate passes to HomeFragment; the two literals must be kept
     * equal.
     */
    public static String getMediaPath() {
        return "/story/all";
    }
}
