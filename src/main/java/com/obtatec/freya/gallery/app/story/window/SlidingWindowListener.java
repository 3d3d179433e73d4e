package com.obtatec.freya.gallery.app.story.window;

/**
 * Told by the StorySlidingWindow when a thumbnail arrived or changed: the grid is drawn again.
 */
public final class SlidingWindowListener {
    private final StoryLayoutManager owner;

    public SlidingWindowListener(StoryLayoutManager owner) {
        this.owner = owner;
    }

    public void onContentChanged() {
        owner.pageView.invalidate();
    }
}
