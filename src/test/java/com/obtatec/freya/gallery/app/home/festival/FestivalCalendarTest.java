package com.obtatec.freya.gallery.app.home.festival;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obtatec.freya.gallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FestivalCalendarTest {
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
        // Xiaohan, the first January term, of two leap years.
        assertArrayEquals(new int[] {1, 6}, SolarTerm.computeSolarTerm(2024, 22));
        assertArrayEquals(new int[] {1, 6}, SolarTerm.computeSolarTerm(2028, 22));
    }

    /** The calendar covers this year, whichever it is: the checks hold for every year. */
    @Test
    public void chineseLocaleSeesSolarLunarAndTermFestivals() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        FestivalCalendar.updateFestivals();
        assertArrayEquals(new int[] {R.string.festival_national_day},
                FestivalCalendar.getFestivalDays(new CalendarDate(year, 10, 1)));
        // Qingming falls on 4 or 5 April this century.
        assertEquals(1, days(R.string.festival_qingming_day, 4, 4, 2).size());
        // The Spring Festival falls between 21 January and 20 February (17 February in 2026); its
        // eve is the day before and the Lantern Festival the 15th day of the lunar month.
        int[] lunar = new int[3];
        LunarCalendar.solarToLunar(2026, 2, 17, lunar);
        assertArrayEquals(new int[] {2026, 1, 1}, lunar);
        List<Calendar> spring = days(R.string.festival_spring_day, 1, 21, 31);
        assertEquals(1, spring.size());
        Calendar day = spring.get(0);
        assertEquals(date(day), FestivalCalendar.findFestivalDate(year, R.string.festival_spring_day));
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertArrayEquals(new int[] {R.string.festival_new_year_eve_day}, festivals(day));
        day.add(Calendar.DAY_OF_MONTH, 15);
        assertArrayEquals(new int[] {R.string.festival_yuanxiao_day}, festivals(day));
    }

    @Test
    public void otherLocalesSeeOnlyWesternFestivals() {
        Locale.setDefault(Locale.US);
        FestivalCalendar.updateFestivals();
        assertNull(FestivalCalendar.getFestivalDays(new CalendarDate(year, 10, 1)));
        assertArrayEquals(new int[] {R.string.festival_christmas_day},
                FestivalCalendar.getFestivalDays(new CalendarDate(year, 12, 25)));
    }

    /** Those of the count days of this year from month/day on that have the festival. */
    private List<Calendar> days(int festival, int month, int dayOfMonth, int count) {
        List<Calendar> days = new ArrayList<Calendar>();
        for (int i = 0; i < count; i++) {
            Calendar day = new GregorianCalendar(year, month - 1, dayOfMonth + i);
            int[] ids = festivals(day);
            if (ids != null && Arrays.stream(ids).anyMatch(id -> id == festival)) {
                days.add(day);
            }
        }
        return days;
    }

    private static CalendarDate date(Calendar day) {
        return new CalendarDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
    }

    private static int[] festivals(Calendar day) {
        return FestivalCalendar.getFestivalDays(date(day));
    }
}
