package com.obtatec.freya.gallery.app.story.data;

import com.obtatec.freya.gallery.core.data.Folder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Splits photos and videos into runs that share a calendar day in the default time zone.
 */
public final class StoryGrouper {

    static final Comparator DATE_ORDER = new DateComparator();

    ArrayList groups = new ArrayList();

    private static Calendar toCalendar(long dateTaken) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTaken);
        return calendar;
    }

    /**
     * items must be non-empty because its first element seeds the day. Only adjacent items are
     * merged, so sort by DATE_ORDER first to get one group per day.
     */
    final void groupByDay(ArrayList items) {
        ArrayList storyGroups = new ArrayList();

        Calendar lastDate = toCalendar(((Folder) items.get(0)).dateTakenInMs);

        ArrayList dayGroup = new ArrayList();

        storyGroups.add(dayGroup);

        for (Folder item : (ArrayList<Folder>) items) {
            Calendar calendar = toCalendar(item.dateTakenInMs);

            // Era, year and day of year together identify one local calendar day.
            boolean sameDay = lastDate.get(Calendar.ERA) == calendar.get(Calendar.ERA)
                    && lastDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && lastDate.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);

            if (!sameDay) {
                dayGroup = new ArrayList();
                storyGroups.add(dayGroup);
                lastDate = toCalendar(item.dateTakenInMs);
            }

            dayGroup.add(item);
        }

        // groups is replaced only once the whole list is built.
        this.groups = storyGroups;

    }
}
