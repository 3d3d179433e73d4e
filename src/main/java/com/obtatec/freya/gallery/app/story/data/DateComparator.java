package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.data.Folder;

import java.util.Comparator;

/**
 * Orders photos and videos newest first by negating the ascending dateTaken comparison.
 */
final class DateComparator implements Comparator {
   
    @Override
    public final int compare(Object me, Object other) {
        Folder item = (Folder) me;
        Folder otherItem = (Folder) other;
        return -Assertions.compare(item.dateTakenInMs,
                otherItem.dateTakenInMs);
    }

}
