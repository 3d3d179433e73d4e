package com.obtatec.freya.gallery.app.home.festival;

import java.util.HashMap;
import java.util.Map;

/**
 * Computes the month and day of one of 24 solar terms as [Y*0.2422 + C] - [Y/4], with [Y/4] one
 * less for January and February terms of a leap year, then applies single-year corrections.
 */
public final class SolarTerm {
    /**
     * The C constant for each term index, kept aligned with STermMonth.
     */
    private static final double STermInfo[] =
            {3.87, 18.73, 5.63, 20.646, 4.81, 20.1, 5.52, 21.04,
                    5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646,
                    23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94,
                    5.4055, 20.12};
    /**
     * Indices 0..21 run February to December. Indices 22 and 23 are January terms.
     */
    private static final int STermMonth[] =
            {2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
                    10, 10, 11, 11, 12, 12, 1, 1};

    private static final Map yearIncrementMap = new HashMap();
    private static final Map yearDecrementMap = new HashMap();

    static {
        yearDecrementMap.put(1, new Integer[]{2026});
        yearIncrementMap.put(3, new Integer[]{2084});
        yearIncrementMap.put(7, new Integer[]{2008});
        yearIncrementMap.put(8, new Integer[]{1902});
        yearIncrementMap.put(9, new Integer[]{1928});
        yearIncrementMap.put(10, new Integer[]{1925, 2016});
        yearIncrementMap.put(11, new Integer[]{1922});
        yearIncrementMap.put(12, new Integer[]{2002});
        yearIncrementMap.put(14, new Integer[]{1927});
        yearIncrementMap.put(15, new Integer[]{1942});
        yearIncrementMap.put(17, new Integer[]{2089});
        yearIncrementMap.put(18, new Integer[]{2089});
        yearIncrementMap.put(19, new Integer[]{1978});
        yearIncrementMap.put(20, new Integer[]{1954});
        yearDecrementMap.put(21, new Integer[]{1918, 2021});
        yearIncrementMap.put(22, new Integer[]{1982});
        yearDecrementMap.put(22, new Integer[]{2019});
        yearIncrementMap.put(23, new Integer[]{2082});
    }

    /**
     * Returns def when the year is listed for stId, otherwise 0.
     */
    private static int matchAdjustment(final Map map, final int year, final int stId, final int def) {
        final Integer years[] = (Integer[]) map.get(stId);
        if (years != null) { // try best match for year
            for (final Integer element : years) {
                if (element == year) {
                    return def;
                }
            }
        }
        return 0;
    }

    /**
     * stId must be 0..23. Returns {month, day}. For example, (2024, 4) gives 4.81 + 5.8128 → 10,
     * minus 24/4 = 6, so April 4.
     */
    public static int[] computeSolarTerm(final int year, final int stId) {
        final double D = STermInfo[stId];
        final int value[] = new int[2];
        // Only the last two digits enter the formula, so 2024 gives 24.
        int Y = year % 100;
        int leaps = Y / 4;
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) { // 闰年的情况：如果该节气在1,2月份的话，闰年数减一
            if (stId == 0 || stId == 1 || stId == 22 || stId == 23) {
                leaps--;
            }
        }
        // Day of month: [Y * 0.2422 + C] - [Y / 4] (one less for a leap year's January and
        // February terms), then the per-year corrections
        Y = (int) (D + Y * .2422) - leaps;
        Y += matchAdjustment(yearIncrementMap, year, stId, 1);
        Y += matchAdjustment(yearDecrementMap, year, stId, -1);
        value[0] = STermMonth[stId];
        value[1] = Y;
        return value;
    }
}
