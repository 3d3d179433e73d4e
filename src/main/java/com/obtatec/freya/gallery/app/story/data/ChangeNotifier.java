/*
 * Content listener that wakes the story cache's loader thread to reload; a change that arrives
 * before a loader is assigned is dropped.
 */
package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.data.ContentListener;

public final class ChangeNotifier implements ContentListener {
   
    final StoryDataCache owner;

    ChangeNotifier(final StoryDataCache mediaCache) {
        owner = mediaCache;
    }

    @Override
    public final void onContentChanged() {
        if (owner.loaderThread != null) {
            owner.loaderThread.requestLoad();
            return;
        }

    }

}
