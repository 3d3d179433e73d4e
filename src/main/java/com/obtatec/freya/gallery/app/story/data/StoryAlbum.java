/*
 * Represents a leaf album that holds one group of media items in memory. StoryBucketLoader assigns
 * albumItems directly, and the count, paging and first-date methods read that list. The album's
 * version follows its source album: reload takes a fresh version number whenever the source
 * reports a newer one.
 */
package com.obtatec.freya.gallery.app.story.data;

import android.net.Uri;

import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.Folder;

import java.util.ArrayList;

public final class StoryAlbum extends Album {
    private Album sourceSet;
    public String name;
    ArrayList albumItems;

    public StoryAlbum(final CacheKey path, final Album sourceAlbum) {
        super(path, nextVersionNumber());
        albumItems = new ArrayList();
        sourceSet = sourceAlbum;
        name = "";
    }

    @Override
    public final int getMediaItemCount() {
        return albumItems.size();
    }

    @Override
    public final ArrayList getMediaItems(final int start, final int count) {
        // For example, with 10 items, start 8 and count 5 give end 10, so items 8 and 9 are
        // returned. A start of 10 or more returns an empty list.
        final int totalSize = albumItems.size();
        if (start >= totalSize) {
            return new ArrayList();
        }
        final int end = Math.min(start + count, totalSize);
        // Copies the subList view, so the caller's list does not depend on later changes to
        // albumItems.
        return new ArrayList(albumItems.subList(start, end));
    }

    @Override
    public final void setName(final String name) {
        this.name = name;
    }

    public final long getFirstDateTaken() {
        // Locks on the list object itself and returns 0 when the album is empty.
        synchronized (albumItems) {
            final int size = albumItems.size();
            if (size == 0) {
                return 0L;
            }
            return ((Folder) albumItems.get(0)).getDateTaken();
        }
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final long reload() {
        // Takes a new version only when the source's version passes this album's, so repeated
        // reloads with no source change keep the same number.
        if (sourceSet.reload() > dataVersion) {
            dataVersion = nextVersionNumber();
        }
        return dataVersion;
    }

    @Override
    public final boolean isLeafAlbum() {
        return true;
    }

    @Override
    public final Uri getContentUri() {
        return null;
    }

    @Override
    public final void delete() {
        throw new UnsupportedOperationException();
    }
}
