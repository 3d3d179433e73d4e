package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.data.Folder;

import java.util.Comparator;

/**
 * Orders folders newest first by negating the ascending dateTaken comparison.
 */
final class DateComparator implements Comparator {
   
    @Override
    public final int compare(Object me, Object other) {
        Folder meAlbum = (Folder) me;
        Folder otherAlbum = (Folder) other;
        return -Assertions.compare(meAlbum.dateTakenInMs,
                otherAlbum.dateTakenInMs);
    }

}
