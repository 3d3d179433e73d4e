/*
 * Mutable year/month/day value used as a hash-map key in festival tables. A year of 0 acts as a
 * wildcard in equals, so a yearless template matches that month and day in any year; for the same
 * reason hashCode is constant.
 */
package com.obtatec.freya.gallery.app.home.festival;

public final class CalendarDate {
    public int year;
    public int month;
    public int day;

    public CalendarDate(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Lets one instance be reused as a lookup key instead of allocating a new date for each probe.
     */
    public final void setDate(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean equal = false;
        if (obj instanceof CalendarDate) {
            if (obj == this) {
                equal = true;
            } else {
                final CalendarDate calendarDate = (CalendarDate) obj;
                // Example: (0,3,8) equals both (2024,3,8) and (2023,3,8), but (2024,3,8) does not
                // equal (2023,3,8), because the wildcard applies only when one side's year is 0.
                if (year == 0 || calendarDate.year == 0) {
                    if (month == calendarDate.month && day == calendarDate.day) {
                        equal = true;
                    }
                } else if (year == calendarDate.year && month == calendarDate.month && day == calendarDate.day) {
                    equal = true;
                }
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Constant, since equals() treats year 0 as matching any year.
        return 0;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        // Produces text such as "year: 2024, month : 3, day : 8".
        sb.append("year: ").append(year).append(", month : ").append(month)
                .append(", day : ").append(day);
        return sb.toString();
    }
}
