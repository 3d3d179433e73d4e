/*
 * Data carried between loader and handler: counts, album list, version and one requested item
 * window.
 */
package com.obtatec.freya.gallery.app.story.data;

import java.util.ArrayList;

final class LoadResult {
    public ArrayList albums;
    public int albumCount;
    public int count;
    public ArrayList mediaItems;
    public int startIndex;
    public int totalMediaCount;
    public long version;

    LoadResult() {
    }
}
