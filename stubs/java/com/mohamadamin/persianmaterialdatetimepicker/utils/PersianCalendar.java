// Stand-in for the persianmaterialdatetimepicker library (not served here): only the members this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A calendar that also answers in the Persian (Jalali, solar hijri) calendar. The Persian date is
 * worked out from the Gregorian date in the default time zone.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    public PersianCalendar(long millis) {
        setTimeInMillis(millis);
    }

    /**
     * Day of the Persian month, 1..31.
     */
    public int getPersianDay() {
        return toPersian()[2];
    }

    /**
     * Name of the Persian month, e.g. "فروردین" for the first.
     */
    public String getPersianMonthName() {
        return MONTH_NAMES[toPersian()[1] - 1];
    }

    /**
     * {year, month 1..12, day 1..31}. Counts the days since a fixed origin and splits them into
     * the 33-year leap cycles of the arithmetic Persian calendar (12053 days each), 4-year groups
     * (1461 days) and years; the first six months have 31 days, the next five 30 and the last 29
     * or 30.
     */
    private int[] toPersian() {
        int gy = get(Calendar.YEAR);
        int gm = get(Calendar.MONTH) + 1;
        int gd = get(Calendar.DAY_OF_MONTH);
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // February's leap day counts from March on, so the leap count uses the next year then.
        int leapYear = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100
                + (leapYear + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }
}
