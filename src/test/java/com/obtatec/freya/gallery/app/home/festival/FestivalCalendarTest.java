package com.obtatec.freya.gallery.app.home.festival;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obtatec.freya.gallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FestivalCalendarTest {
    /** Spring Festival (lunar 1/1) by solar year: {year, month, day}. */
    private static final int[][] SPRING_FESTIVALS = {
            {2025, 1, 29}, {2026, 2, 17}, {2027, 2, 6}, {2028, 1, 26}, {2029, 2, 13},
            {2030, 2, 3}, {2031, 1, 23}, {2032, 2, 11}, {2033, 1, 31}, {2034, 2, 19}};

    private final Locale locale = Locale.getDefault();
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void solarTermsFallOnTheirDays() {
        assertArrayEquals(new int[] {4, 5}, SolarTerm.computeSolarTerm(2026, 4));
        assertArrayEquals(new int[] {12, 21}, SolarTerm.computeSolarTerm(2025, 21));
    }

    @Test
    public void chineseLocaleSeesSolarLunarAndTermFestivals() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        FestivalCalendar.updateFestivals();
        assertArrayEquals(new int[] {R.string.festival_national_day},
                FestivalCalendar.getFestivalDays(new CalendarDate(year, 10, 1)));
        int[] qingming = SolarTerm.computeSolarTerm(year, 4);
        assertArrayEquals(new int[] {R.string.festival_qingming_day},
                FestivalCalendar.getFestivalDays(new CalendarDate(year, qingming[0], qingming[1])));
        int[] spring = SPRING_FESTIVALS[year - 1 - SPRING_FESTIVALS[0][0]];
        CalendarDate date = new CalendarDate(spring[0], spring[1], spring[2]);
        assertArrayEquals(new int[] {R.string.festival_spring_day}, FestivalCalendar.getFestivalDays(date));
        assertEquals(date, FestivalCalendar.findFestivalDate(year - 1, R.string.festival_spring_day));
    }

    @Test
    public void otherLocalesSeeOnlyWesternFestivals() {
        Locale.setDefault(Locale.US);
        FestivalCalendar.updateFestivals();
        assertNull(FestivalCalendar.getFestivalDays(new CalendarDate(year, 10, 1)));
        assertArrayEquals(new int[] {R.string.festival_christmas_day},
                FestivalCalendar.getFestivalDays(new CalendarDate(year, 12, 25)));
    }
}
