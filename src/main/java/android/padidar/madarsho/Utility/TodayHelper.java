/*
 * Caches one PersianCalendar as the current day, so repeated getToday calls return the same
 * instance. checkReset drops the cache once the calendar date differs from the cached one, and
 * resetToday drops it unconditionally. In either case the next getToday creates a fresh calendar.
 */
package android.padidar.madarsho.Utility;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

public class TodayHelper {
    private static PersianCalendar today;

    public static PersianCalendar getToday() {
        if (today == null) {
            today = new PersianCalendar();
        }
        return today;
    }

    public static void resetToday() {
        today = null;
    }

    public static void checkReset() {
        if (today == null) {
            return;
        }
        PersianCalendar newToday = new PersianCalendar();
        if (newToday.getDifferenceInDays(today) != 0) {
            today = null;
        }

    }
}
