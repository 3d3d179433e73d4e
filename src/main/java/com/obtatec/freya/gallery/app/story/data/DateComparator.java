package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.data.LocalMediaItem;

import java.util.Comparator;

/**
 * Orders folders newest first by negating the ascending dateTaken comparison.
 */
final class DateComparator implements Comparator {
   
    @Override
    public final int compare(Object me, Object other) {
        LocalMediaItem meAlbum = (LocalMediaItem) me;
        LocalMediaItem otherAlbum = (LocalMediaItem) other;
        return -Assertions.compare(meAlbum.dateTakenInMs,
                otherAlbum.dateTakenInMs);
    }

}
