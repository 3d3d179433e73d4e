/*
 * Compares media items by date taken in reverse, so sorting with it puts the newest item first.
 * The byte constructor ignores its argument.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.data.MediaItem;

import java.util.Comparator;

final class DescendingDateComparator implements Comparator {

    private DescendingDateComparator() {
    }

    DescendingDateComparator(byte step) {
        this();
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        MediaItem mi1 = (MediaItem) lhs;
        MediaItem mi2 = (MediaItem) rhs;
        int k = Assertions.compare(mi1.getDateTaken(), mi2.getDateTaken());
        return -k;
    }
}
