package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.data.Album;

/**
 * The albums of a set of albums (such as "/local/other/all"), loaded as {@link AlbumDataLoader}
 * loads entries; getItem gives them as albums.
 */
public class AlbumSetDataLoader extends AlbumDataLoader {

    public AlbumSetDataLoader(GalleryActivity activity, Album set) {
        super(activity, set);
    }

    /** The album at index, or null when it is not loaded (or out of range). */
    public Album getItem(int index) {
        return (Album) get(index);
    }
}
