package com.obtatec.freya.gallery.app.story.window;

/**
 * Told by the title window when a title changed: the grid is drawn again.
 */
public final class TitleWindowListener implements WindowListener {
    private final StoryTitleController owner;

    public TitleWindowListener(StoryTitleController owner) {
        this.owner = owner;
    }

    @Override
    public void onWindowChanged() {
        owner.pageView.invalidate();
    }
}
