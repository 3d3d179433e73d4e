/*
 * Picks a random photo taken on a festival date from a list of media items ordered newest first.
 * findPhotoForToday walks the dates from FestivalCalendar, the general list first when
 * isChineseLocale is true and then the western list, and stops at the first date that yields a
 * photo. For each date, findPhotoOnDate turns it into a one-day time window. binarySearchInRange
 * then finds any item inside that window, expandRange widens the hit to the whole run of items in
 * it, and the random offset picks one.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.app.home.festival.CalendarDate;
import com.obtatec.freya.gallery.app.home.festival.FestivalCalendar;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.DateIndex;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.MediaItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public final class DatePhotoFinder {

    /**
     * Orders items newest first, the order that binarySearchInRange and expandRange rely on. The
     * byte argument is ignored by the constructor.
     */
    static final Comparator COMPARATOR = new DescendingDateComparator((byte) 0);

    int[] todayChance = new int[]{1, 4};

    Album album;
    DateIndex random;

    public DatePhotoFinder(Album dataSource) {
        this.album = dataSource;
        this.random = new DateIndex();
    }

    /**
     * Returns the index of any item whose date taken lies in [from, to), or -1. Because the list
     * is newest first, an item older than from moves the search toward lower indices and one at or
     * after to moves it toward higher ones. The hit can fall anywhere inside the run.
     */
    private static int binarySearchInRange(ArrayList list, long from, long to) {
        int lower = 0;
        int upper = list.size() - 1;
        while (lower <= upper) {
            int middle = (lower + upper) / 2;
            long mid_from = ((MediaItem) list.get(middle)).getDateTaken();
            if (mid_from >= from && mid_from < to) return middle;
            if (mid_from < from) {
                upper = middle - 1;
            } else if (mid_from >= to) lower = middle + 1;
        }
        return -1;
    }

    /**
     * Walks out from a known hit in both directions while dates stay in [from, to), and writes the
     * first and last index of that run into result. Example: items 3 to 5 are in the window and
     * the hit is at 4. The downward walk stops at 2 and steps back to 3. The upward walk runs off
     * the end of a six-item list, leaving upper at 6 before the clamp call.
     */
    private static void expandRange(ArrayList list, int index, long from, long to, int[] result) {
        int size = list.size();
        int lower;
        for (lower = index - 1; lower >= 0; lower--) {
            long mid_from = ((MediaItem) list.get(lower)).getDateTaken();
            if (mid_from < from || mid_from >= to) {
                lower++;
                break;
            }
        }
        // lower is -1 here when every item below the hit is inside the window.
        lower = Assertions.clamp(lower, 0, lower);
        int upper;
        for (upper = index + 1; upper < size; upper++) {
            long mid_from = ((MediaItem) list.get(upper)).getDateTaken();
            if (mid_from < from || mid_from >= to) {
                upper--;
                break;
            }
        }
        // upper equals size here when every item above the hit is inside the window.
        upper = Assertions.clamp(upper, upper, size - 1);
        result[0] = lower;
        result[1] = upper;
    }

    /**
     * Returns null when no date in either list has a photo. Dates are tried in iteration order,
     * and the first hit wins.
     */
    final MediaItem findPhotoForToday(ArrayList list) {
        MediaItem photo;
        Iterator iterator;

        if (IntentUtils.isChineseLocale()) {
            iterator = FestivalCalendar.getFestivalDateKeys().iterator();
            while (iterator.hasNext()) {
                photo = findPhotoOnDate(list, (CalendarDate) iterator.next());
                if (photo != null) {
                    return photo;
                }
            }
        }

        iterator = FestivalCalendar.getWesternFestivalDateKeys().iterator();
        while (iterator.hasNext()) {
            photo = findPhotoOnDate(list, (CalendarDate) iterator.next());
            if (photo != null) {
                return photo;
            }
        }

        return null;
    }

    final MediaItem findPhotoOnDate(ArrayList list, CalendarDate date) {
        if (date == null) return null;
        //在列表中查找该日期拍摄的照片，随机返回其中一张
        long from = new Date(date.year - 1900, date.month - 1, date.day, 0, 0, 0).getTime();
        // 86,400,000 ms is 24 hours, so the window runs from that midnight up to, but not
        // including, 24 hours later.
        long to = from + 86400000L;
        int index = binarySearchInRange(list, from, to);
        // No item in the window gives null, and findPhotoForToday then moves on to the next date.
        if (index == -1) return null;
        int[] range = new int[2];
        expandRange(list, index, from, to, range);
        index = range[0];
        // len is the run size: range [3, 5] gives 3, and the offset from random is added to
        // index 3.
        int len = (range[1] - range[0]) + 1;
        return (MediaItem) list.get(index + random.nextInt(len));
    }
}
