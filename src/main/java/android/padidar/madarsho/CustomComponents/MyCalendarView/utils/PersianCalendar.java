package android.padidar.madarsho.CustomComponents.MyCalendarView.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A GregorianCalendar read and written as a Persian (Jalali) date.
 * <p>
 * Persian months are 1-based everywhere: 1 is Farvardin and 12 is Esfand. getPersianMonth returns
 * them that way, setPersianDate takes them that way, and the month views and the date picker hand
 * them on unchanged (callers only pass getPersianMonth results on to setPersianDate). Days start
 * at 1. getPersianWeekDay counts the Persian week, 1 for Saturday to 7 for Friday.
 * <p>
 * toString gives the zero-padded "yyyy-MM-dd" Persian date with ASCII digits, e.g. "1399-05-12",
 * which is the form the server and the stored user use; the String constructor reads it back at
 * the current time of day, as setPersianDate keeps it, so that counts of days from such a date in
 * milliseconds agree with those from a calendar moved with setPersianDate. Two calendars are equal when they fall on the same Persian day, whatever the time of
 * day, and hash alike then.
 * <p>
 * The Persian fields are worked out from the Gregorian ones on every call, so add and set of the
 * superclass stay in step. The conversion is the arithmetic one with the 33-year cycles and their
 * break years, which agrees with the official calendar from 1 to 3177 AP.
 * <p>
 * Gson (PageState keeps one) stores it as its time in milliseconds.
 */
@JsonAdapter(PersianCalendar.GsonAdapter.class)
public class PersianCalendar extends GregorianCalendar {

    private static final String[] persianMonthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /**
     * Persian years at which the pattern of leap years in the 33-year cycles changes.
     */
    private static final int[] breaks = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097,
            2192, 2262, 2324, 2394, 2456, 3178};

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long millis) {
        super();
        setTimeInMillis(millis);
    }

    /**
     * Reads a "yyyy-MM-dd" Persian date such as "1399-05-12"; the time is the current time of day.
     */
    public PersianCalendar(String date) {
        super();
        String[] parts = date.trim().split("-");
        setPersianDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }

    public int getPersianYear() {
        return toPersian()[0];
    }

    /**
     * 1 for Farvardin to 12 for Esfand.
     */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    public String getPersianMonthName() {
        return persianMonthNames[getPersianMonth() - 1];
    }

    /**
     * 1 for Saturday, 2 for Sunday, ... 7 for Friday.
     */
    public int getPersianWeekDay() {
        return get(DAY_OF_WEEK) % 7 + 1;
    }

    /**
     * Moves to the given Persian date (month 1 to 12) and keeps the time of day.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int[] g = dayToGregorian(persianToDay(persianYear, persianMonth, persianDay));
        set(g[0], g[1] - 1, g[2]);
    }

    /**
     * YEAR and MONTH move by Persian years and months and keep the day, or the month's last day
     * when the new month is shorter. Any other field is added as GregorianCalendar.add does, e.g.
     * DAY_OF_YEAR by days.
     */
    public void addPersianDate(int field, int amount) {
        if (field == YEAR || field == MONTH) {
            int[] p = toPersian();
            int months = p[0] * 12 + (p[1] - 1) + (field == YEAR ? amount * 12 : amount);
            int year = months / 12;
            int month = months % 12 + 1;
            setPersianDate(year, month, Math.min(p[2], getPersianMonthLength(year, month)));
        } else {
            add(field, amount);
        }
    }

    public PersianCalendar addPersianDateToClone(int field, int amount) {
        PersianCalendar clone = (PersianCalendar) clone();
        clone.addPersianDate(field, amount);
        return clone;
    }

    /**
     * Whole days from other to this by their dates, positive when this is later. The time of day
     * does not count.
     */
    public int getDifferenceInDays(PersianCalendar other) {
        return (int) (dayNumber() - other.dayNumber());
    }

    /**
     * Whole weeks from other to this, counted down to full weeks: 13 days give 1, -13 give -1.
     */
    public int getDifferenceInWeek(PersianCalendar other) {
        return getDifferenceInDays(other) / 7;
    }

    /**
     * The date as it is shown to the user, day, month name and year, e.g. "12 مرداد 1399".
     */
    public String toMadarshoString() {
        int[] p = toPersian();
        return p[2] + " " + persianMonthNames[p[1] - 1] + " " + p[0];
    }

    /**
     * The stored form, e.g. "1399-05-12".
     */
    @Override
    public String toString() {
        int[] p = toPersian();
        return String.format(Locale.US, "%04d-%02d-%02d", p[0], p[1], p[2]);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PersianCalendar) {
            return dayNumber() == ((PersianCalendar) obj).dayNumber();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (int) dayNumber();
    }

    public static int getPersianMonthLength(int persianYear, int persianMonth) {
        if (persianMonth <= 6) {
            return 31;
        } else if (persianMonth <= 11) {
            return 30;
        }
        return isPersianLeapYear(persianYear) ? 30 : 29;
    }

    public static boolean isPersianLeapYear(int persianYear) {
        return yearInfo(persianYear)[0] == 0;
    }

    // ---------------------------------------------------------------------------------------
    // Conversion. Days are counted as Julian day numbers.

    /**
     * The Julian day number of this calendar's local date.
     */
    private long dayNumber() {
        return gregorianToDay(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    /**
     * {year, month (1-12), day} of this calendar's local date.
     */
    private int[] toPersian() {
        return dayToPersian(dayNumber());
    }

    /**
     * {leap, gregorian year, day of March that is 1 Farvardin} for a Persian year. leap is 0 in a
     * leap year, otherwise the years since the last one.
     */
    private static int[] yearInfo(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = breaks[0];
        int jump = 0;
        if (jy < jp || jy >= breaks[breaks.length - 1]) {
            throw new IllegalArgumentException("Persian year out of range: " + jy);
        }
        for (int i = 1; i < breaks.length; i++) {
            int jm = breaks[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ = leapJ + div(jump, 33) * 8 + div(mod(jump, 33), 4);
            jp = jm;
        }
        int n = jy - jp;
        leapJ = leapJ + div(n, 33) * 8 + div(mod(n, 33) + 3, 4);
        if (mod(jump, 33) == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = div(gy, 4) - div((div(gy, 100) + 1) * 3, 4) - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + div(jump + 4, 33) * 33;
        }
        int leap = mod(mod(n + 1, 33) - 1, 4);
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, gy, march};
    }

    private static long persianToDay(int jy, int jm, int jd) {
        int[] info = yearInfo(jy);
        return gregorianToDay(info[1], 3, info[2]) + (jm - 1) * 31 - div(jm, 7) * (jm - 7) + jd - 1;
    }

    private static int[] dayToPersian(long jdn) {
        int gy = dayToGregorian(jdn)[0];
        int jy = gy - 621;
        int[] info = yearInfo(jy);
        long k = jdn - gregorianToDay(gy, 3, info[2]);
        if (k >= 0) {
            if (k <= 185) {
                return new int[]{jy, 1 + (int) (k / 31), (int) (k % 31) + 1};
            }
            k -= 186;
        } else {
            jy -= 1;
            k += 179;
            if (info[0] == 1) {
                k += 1;
            }
        }
        return new int[]{jy, 7 + (int) (k / 30), (int) (k % 30) + 1};
    }

    private static long gregorianToDay(int gy, int gm, int gd) {
        long d = ldiv((gy + div(gm - 8, 6) + 100100) * 1461L, 4) + div(153 * mod(gm + 9, 12) + 2, 5) + gd - 34840408;
        return d - div(div(gy + 100100 + div(gm - 8, 6), 100) * 3, 4) + 752;
    }

    /**
     * {year, month (1-12), day} of a Julian day number in the Gregorian calendar.
     */
    private static int[] dayToGregorian(long jdn) {
        long j = 4 * jdn + 139361631;
        j = j + ldiv(ldiv(4 * jdn + 183187720, 146097) * 3, 4) * 4 - 3908;
        long i = ldiv(lmod(j, 1461), 4) * 5 + 308;
        int gd = (int) ldiv(lmod(i, 153), 5) + 1;
        int gm = (int) lmod(ldiv(i, 153), 12) + 1;
        int gy = (int) (ldiv(j, 1461) - 100100 + div(8 - gm, 6));
        return new int[]{gy, gm, gd};
    }

    // Division and remainder truncated toward zero, as the algorithm is written for.
    private static int div(int a, int b) {
        return a / b;
    }

    private static int mod(int a, int b) {
        return a - a / b * b;
    }

    private static long ldiv(long a, long b) {
        return a / b;
    }

    private static long lmod(long a, long b) {
        return a - a / b * b;
    }

    /**
     * The superclass's fields belong to the platform and are not Gson's to read or rebuild, so the
     * calendar goes as its instant.
     */
    public static class GsonAdapter extends TypeAdapter<PersianCalendar> {
        @Override
        public void write(JsonWriter out, PersianCalendar value) throws IOException {
            if (value == null)
                out.nullValue();
            else
                out.value(value.getTimeInMillis());
        }

        @Override
        public PersianCalendar read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new PersianCalendar(in.nextLong());
        }
    }
}
