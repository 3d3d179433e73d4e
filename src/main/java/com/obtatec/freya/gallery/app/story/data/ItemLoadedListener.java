package com.obtatec.freya.gallery.app.story.data;

/**
 * Called on the main thread for each visible position whose cached item changed.
 */
public interface ItemLoadedListener {
    
    /**
     * @param index,the index of the loaded item
     */
    public void onItemLoaded(int index);
}
