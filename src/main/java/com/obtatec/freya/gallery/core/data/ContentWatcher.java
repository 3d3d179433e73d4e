package com.obtatec.freya.gallery.core.data;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches content URIs for an album: a change marks it dirty and tells the album's listeners.
 * isDirty() reports (and clears) the mark, so the album's reload() knows to query again. It
 * starts dirty, so the first reload loads.
 */
public final class ContentWatcher {

    private final AtomicBoolean dirty = new AtomicBoolean(true);
    private final Album album;
    private final StateLock dataManager;

    public ContentWatcher(Album album, Uri[] uris, StateLock dataManager) {
        this.album = album;
        this.dataManager = dataManager;
        for (Uri uri : uris) {
            dataManager.registerWatcher(uri, this);
        }
    }

    /** True once after each change. */
    public boolean isDirty() {
        return dirty.compareAndSet(true, false);
    }

    void markDirty() {
        dirty.set(true);
    }

    public void notifyChange() {
        dirty.set(true);
        album.notifyContentChanged();
    }

    void unregister() {
        dataManager.unregisterWatcher(this);
    }
}
