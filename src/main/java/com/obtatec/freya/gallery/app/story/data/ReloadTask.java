/*
 * Posted to the main-looper Handler by StoryAlbumSet.onFutureDone, so that notifyContentChanged
 * runs on that thread.
 */
package com.obtatec.freya.gallery.app.story.data;

final class ReloadTask implements Runnable {
    final StoryAlbumSet owner;

    ReloadTask(final StoryAlbumSet albumSet) {
        owner = albumSet;
    }

    @Override
    public final void run() {
        owner.notifyContentChanged();
    }
}
