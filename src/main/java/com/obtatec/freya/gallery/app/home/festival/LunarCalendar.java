package com.obtatec.freya.gallery.app.home.festival;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

/**
 * Chinese lunar dates over the platform's ChineseCalendar. A lunar year is numbered by the solar
 * year it starts in, so the lunar new year of 2024-02-10 begins lunar year 2024.
 */
public final class LunarCalendar {
    /** ChineseCalendar's extended year of the lunar year that starts in solar year 0. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private LunarCalendar() {
    }

    /**
     * Writes the lunar year, month (1..12) and day of a solar date into out. A leap month is given
     * as the negated month number, so it never matches a festival of the ordinary month.
     */
    public static void solarToLunar(int year, int month, int day, int[] out) {
        GregorianCalendar solar = new GregorianCalendar(TimeZone.GMT_ZONE);
        solar.clear();
        solar.set(year, month - 1, day, 12, 0);
        ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
        lunar.setTimeInMillis(solar.getTimeInMillis());
        int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        out[0] = lunar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        out[1] = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? -lunarMonth : lunarMonth;
        out[2] = lunar.get(ChineseCalendar.DAY_OF_MONTH);
    }

    /** The last day, 29 or 30, of the twelfth month of a lunar year: the new year's eve. */
    public static int getNewYearEveDay(int lunarYear) {
        ChineseCalendar lunar = new ChineseCalendar(TimeZone.GMT_ZONE);
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        lunar.set(ChineseCalendar.MONTH, 11);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        return lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
    }
}
