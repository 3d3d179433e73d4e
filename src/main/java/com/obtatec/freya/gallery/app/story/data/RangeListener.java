package com.obtatec.freya.gallery.app.story.data;

import java.util.ArrayList;

/**
 * Called on the main thread when a new album list is applied.
 */
public interface RangeListener {
    
    /**
     * @param albums,the story albums
     * @param cnt,the total media items count
     * @param total,the total album count
     */
    public void onVisibleItemsChanged(ArrayList albums, int cnt,
            int total);
}
