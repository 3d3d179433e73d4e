/*
 * Builds static tables that map real dates in the current year and the two years before it to
 * festival string resource ids. updateFestivals fills template maps for solar, lunar and western
 * festivals, then walks every day of those three years. Each day is converted to a lunar date
 * through LunarCalendar and probed in the templates; matches are stored in festivalsByDate (solar
 * and lunar) or westernFestivalsByDate. The lookup methods only read those maps, so they return
 * nothing useful until updateFestivals has run. All state is static and shared by every caller.
 */
package com.obtatec.freya.gallery.app.home.festival;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.util.IntentUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class FestivalCalendar {
    /**
     * Maps a date with a real year to the int[] of solar and lunar festival ids falling on it;
     * cleared and refilled by updateFestivals.
     */
    private static final Map festivalsByDate = new HashMap();

    /**
     * Indexed by month minus one, as in the day loop of updateFestivals.
     */
    private static final int[] leapYearMonthDays = {31, 29, 31, 30, 31, 30, 31,
            31, 30, 31, 30, 31};
    private static final int[] commonYearMonthDays = {31, 28, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31};
    /**
     * Template maps, keyed by year 0 for fixed yearly dates or by a concrete year for movable
     * ones, each holding a single Integer id.
     */
    private static final Map solarFestivals = new HashMap();
    private static final Map westernFestivals = new HashMap();
    private static final Map lunarFestivals = new HashMap();
    /**
     * Calendar months arrive here as at least 1, so no real date matches this (0,0,0) start value
     * and the first updateFestivals call always rebuilds.
     */
    private static final CalendarDate lastDate = new CalendarDate(0, 0, 0);
    private static final Map westernFestivalsByDate = new HashMap();

    /**
     * Returns a date in the given year whose id list contains dateStringId, or null. HashMap order is
     * unspecified, so if the id occurs twice in a year either date may come back.
     */
    public static CalendarDate findFestivalDate(final int year, final int dateStringId) {
        return findDateInMap(year, dateStringId, festivalsByDate);
    }

    /**
     * Does a linear scan of every entry and returns the stored key object itself, from whichever
     * matching entry the iteration reaches first.
     */
    private static CalendarDate findDateInMap(final int year, final int dateStringId,
                                              final Map map) {
        final Set set = map.entrySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
            final Map.Entry entry = (Map.Entry) iterator.next();
            final CalendarDate calendardate = (CalendarDate) entry.getKey();
            if (calendardate.year == year) {
                final int[] festivalIDs = (int[]) entry.getValue();
                for (int j = 0; j < festivalIDs.length; j++) {
                    if (festivalIDs[j] == dateStringId) {
                        return calendardate;
                    }
                }

            }
        }

        return null;
    }

    /**
     * Returns the map's live key view, which empties and refills whenever updateFestivals rebuilds
     * the table.
     */
    public static Set getFestivalDateKeys() {
        return festivalsByDate.keySet();
    }

    /**
     * Appends by copying into an array one longer. For example, {a} plus b stores {a, b}. A fresh
     * CalendarDate serves as the key, so later setDate calls on a caller's reused key cannot alter
     * stored entries.
     */
    private static void addFestivalDay(final int year, final int month,
                                       final int day, final int festivalId, final Map map) {
        final CalendarDate date = new CalendarDate(year, month, day);
        int[] oldFestivals = (int[]) map.get(date);
        if (oldFestivals != null) {
            final int[] newFestivals = new int[oldFestivals.length + 1];
            System.arraycopy(oldFestivals, 0, newFestivals, 0,
                    oldFestivals.length);
            newFestivals[newFestivals.length - 1] = festivalId;
            oldFestivals = newFestivals;
        } else {
            oldFestivals = new int[]{festivalId};
        }
        map.put(date, oldFestivals);
    }

    /**
     * Uses half-open ranges: hours 0 to 5 map to dawn, 6 to 11 to AM, 12 to 17 to PM, and 18 to 23
     * to night. For example, 12 gives PM and 24 throws.
     */
    public static int getTimeRegionStringId(final int hour) {
        final int id;
        if (isInRange(hour, 0, 6))
            id = R.string.REGION_DAWN;
        else if (isInRange(hour, 6, 12))
            id = R.string.REGION_AM;
        else if (isInRange(hour, 12, 18))
            id = R.string.REGION_PM;
        else if (isInRange(hour, 18, 24))
            id = R.string.REGION_NIGHT;
        else
            throw new RuntimeException("bad time");
        return id;
    }

    private static boolean isInRange(final int a, final int min,
                                     final int max) {
        return a >= min && a < max;
    }

    /**
     * In a Chinese locale it checks the solar/lunar table first and falls back to the western
     * table when there is no entry. Other locales see only the western table. The result is null
     * when neither table has the date.
     */
    public static int[] getFestivalDays(final CalendarDate calendardate) {
        if (IntentUtils.isChineseLocale()) {
            final int[] lunarDays = (int[]) festivalsByDate.get(calendardate);
            if (lunarDays != null) {
                return lunarDays;
            }
        } else {
            final int[] westernFestivalDays = (int[]) westernFestivalsByDate.get(calendardate);
            return westernFestivalDays;
        }
        // Reached only in a Chinese locale when festivalsByDate has no entry for the date.
        return (int[]) westernFestivalsByDate.get(calendardate);
    }

    public static CalendarDate findWesternFestivalDate(final int year, final int dateStringId) {
        return findDateInMap(year, dateStringId, westernFestivalsByDate);
    }

    public static Set getWesternFestivalDateKeys() {
        return westernFestivalsByDate.keySet();
    }

    /**
     * Returns true whenever today's date differs from the last call. The tables are rebuilt only
     * when the year has changed, so a new day within the same year just records the date.
     */
    public static boolean updateFestivals() {
        boolean updated = false;
        final Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence +1.
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year != lastDate.year || month != lastDate.month || day != lastDate.day) {
            // Rebuilds from scratch for the new year, dropping movable dates keyed to years no
            // longer covered.
            if (year != lastDate.year) {
                solarFestivals.clear();
                solarFestivals.put(new CalendarDate(0, 1, 1), R.string.festival_new_year_day);
                solarFestivals.put(new CalendarDate(0, 3, 8), R.string.festival_women_day);
                solarFestivals.put(new CalendarDate(0, 5, 1), R.string.festival_labor_day);
                solarFestivals.put(new CalendarDate(0, 6, 1), R.string.festival_children_day);
                solarFestivals.put(new CalendarDate(0, 10, 1), R.string.festival_national_day);
                // computeSolarTerm returns {month, day}; term index 4 gives an April date and
                // index 21 a December date. These vary by year, so each is keyed with its own year
                // for year, year-1 and year-2.
                int temp[] = SolarTerm.computeSolarTerm(year, 4);
                solarFestivals.put(new CalendarDate(year, temp[0], temp[1]), R.string.festival_qingming_day);
                temp = SolarTerm.computeSolarTerm(year - 1, 4);
                solarFestivals.put(new CalendarDate(year - 1, temp[0],
                        temp[1]), R.string.festival_qingming_day);
                temp = SolarTerm.computeSolarTerm(year - 2, 4);
                solarFestivals.put(new CalendarDate(year - 2, temp[0],
                        temp[1]), R.string.festival_qingming_day);
                temp = SolarTerm.computeSolarTerm(year, 21);
                solarFestivals.put(new CalendarDate(year, temp[0], temp[1]), R.string.festival_winter_solstice_day);
                temp = SolarTerm.computeSolarTerm(year - 1, 21);
                solarFestivals.put(new CalendarDate(year - 1, temp[0],
                        temp[1]), R.string.festival_winter_solstice_day);
                temp = SolarTerm.computeSolarTerm(year - 2, 21);
                solarFestivals.put(new CalendarDate(year - 2, temp[0],
                        temp[1]), R.string.festival_winter_solstice_day);
                lunarFestivals.clear();
                lunarFestivals.put(new CalendarDate(0, 1, 1), R.string.festival_spring_day);
                lunarFestivals.put(new CalendarDate(0, 1, 15), R.string.festival_yuanxiao_day);
                lunarFestivals.put(new CalendarDate(0, 5, 5), R.string.festival_dragon_boat_day);
                lunarFestivals.put(new CalendarDate(0, 7, 7), R.string.festival_magpie_day);
                lunarFestivals.put(new CalendarDate(0, 8, 15), R.string.festival_moon_day);
                // New Year's Eve is month 12 of the lunar calendar on a year-dependent day, so it
                // is stored with explicit years rather than as a yearless template.
                int newYearEveDay = LunarCalendar.getNewYearEveDay(year);
                lunarFestivals.put(new CalendarDate(year, 12, newYearEveDay), R.string.festival_new_year_eve_day);
                newYearEveDay = LunarCalendar.getNewYearEveDay(year - 1);
                lunarFestivals.put(new CalendarDate(year - 1, 12, newYearEveDay), R.string.festival_new_year_eve_day);
                newYearEveDay = LunarCalendar.getNewYearEveDay(year - 2);
                lunarFestivals.put(new CalendarDate(year - 2, 12, newYearEveDay), R.string.festival_new_year_eve_day);
                newYearEveDay = LunarCalendar.getNewYearEveDay(year - 3);
                lunarFestivals.put(new CalendarDate(year - 3, 12, newYearEveDay), R.string.festival_new_year_eve_day);
                westernFestivals.clear();
                westernFestivals.put(new CalendarDate(0, 1, 1), R.string.festival_new_year_day);
                westernFestivals.put(new CalendarDate(0, 2, 14), R.string.festival_alentine_day);
                westernFestivals.put(new CalendarDate(0, 10, 31), R.string.festival_halloween_eve_day);
                westernFestivals.put(new CalendarDate(0, 11, 1), R.string.festival_halloween_day);
                westernFestivals.put(new CalendarDate(0, 12, 24), R.string.festival_christmas_eve_day);
                westernFestivals.put(new CalendarDate(0, 12, 25), R.string.festival_christmas_day);
                festivalsByDate.clear();
                westernFestivalsByDate.clear();
                // These keys are reused for every probe and never stored, because addFestivalDay
                // creates its own key.
                final CalendarDate solarDate = new CalendarDate(0, 0, 0);
                final CalendarDate lunarDate = new CalendarDate(0, 0, 0);
                final int tempDate[] = new int[3];
                // For year 2024 this walks 2022-01-01 through 2024-12-31, calling solarToLunar
                // once per day, or 1096 times.
                for (int currentYear = year - 2; currentYear <= year; currentYear++) {
                    for (int currentMonth = 1; currentMonth <= 12; currentMonth++) {
                        // Applies the Gregorian leap rule. For example, 2024 and 2000 are leap
                        // years while 1900 is not, which selects 29 or 28 days for February.
                        final int totalDays = currentYear % 4 == 0 && currentYear % 100 != 0 || currentYear % 400 == 0 ? leapYearMonthDays[currentMonth - 1]
                                : commonYearMonthDays[currentMonth - 1];
                        for (int currentDay = 1; currentDay <= totalDays; currentDay++) {
                            solarDate.setDate(currentYear, currentMonth,
                                    currentDay);
                            LunarCalendar.solarToLunar(currentYear, currentMonth,
                                    currentDay, tempDate);
                            lunarDate.setDate(tempDate[0],
                                    tempDate[1], tempDate[2]);
                            // A yearless template such as (0,1,1) matches every January 1, while
                            // movable entries match only their own year, through
                            // CalendarDate.equals.
                            final Integer solarFestivalId = (Integer) solarFestivals
                                    .get(solarDate);
                            if (solarFestivalId != null) {
                                addFestivalDay(currentYear, currentMonth,
                                        currentDay, solarFestivalId, festivalsByDate);
                            }
                            // The lunar probe shares the same target table, so a day can carry
                            // both a solar and a lunar id, with the solar id first.
                            final Integer lunarFestivalId = (Integer) lunarFestivals
                                    .get(lunarDate);
                            if (lunarFestivalId != null) {
                                addFestivalDay(currentYear, currentMonth,
                                        currentDay, lunarFestivalId, festivalsByDate);
                            }
                            final Integer westernFestivalId = (Integer) westernFestivals
                                    .get(solarDate);
                            if (westernFestivalId != null) {
                                addFestivalDay(currentYear, currentMonth, currentDay, westernFestivalId, westernFestivalsByDate);
                            }
                        }
                    }
                }
            }
            // Recorded on every date change, including changes within the same year that skip the
            // rebuild.
            lastDate.setDate(year, month, day);
            updated = true;
        }
        return updated;
    }
}
