/*
 * Reads and writes the user's login mode in the "parent" preferences file, and does
 * Persian-calendar date arithmetic for a cycle calendar. The three mode checks and setLoginMode
 * share the single "mode" key, so storing one mode makes the other two checks false.
 * getSelectableDays builds a run of consecutive dates. getDateSituation classifies one date
 * against a reference date into a numeric type, using the cycle length and an ovulation offset
 * taken from the app constants.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.ViewModels.DateSituation;

import java.util.Calendar;

public class PregnancyHelper {
    /**
     * Each mode check is a case-insensitive match on the stored "mode"; a missing key or a null
     * context yields null and so false.
     */
    public static boolean isPregnant(Context context) {
        String mode = SharedPreferencesHelper.GetString(context, "parent", "mode", null);
        if (mode != null && mode.equalsIgnoreCase("pregnant")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTtc(Context context) {
        String mode = SharedPreferencesHelper.GetString(context, "parent", "mode", null);
        if (mode != null && mode.equalsIgnoreCase("ttc")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAlreadyAMember(Context context) {
        String mode = SharedPreferencesHelper.GetString(context, "parent", "mode", null);
        if (mode != null && mode.equalsIgnoreCase("alreadyAMember")) {
            return true;
        } else {
            return false;
        }
    }

    public static void setLoginMode(Context context, String mode) {
        SharedPreferencesHelper.SetString(context, "parent", "mode", mode);
    }

    /**
     * Returns |distance|+1 dates that start at y/m/d and step one day at a time, forward for a
     * positive distance and backward otherwise. For example, distance -2 gives the start date, the
     * day before and the day before that, and distance 0 gives only the start date.
     */
    public static PersianCalendar[] getSelectableDays(int y, int m, int d, int distance) {
        PersianCalendar[] pc = new PersianCalendar[Math.abs(distance) + 1];
        for (int i = 0; i <= Math.abs(distance); i++) {
            pc[i] = new PersianCalendar();
            pc[i].setPersianDate(y, m, d);
            if (distance > 0) {
                pc[i].addPersianDate(Calendar.DAY_OF_YEAR, i);
            } else {
                pc[i].addPersianDate(Calendar.DAY_OF_YEAR, -i);
            }
        }
        return pc;
    }

    /**
     * Sets isToday when `today` equals the cached current day, then picks a type from the
     * whole-day gap. type keeps its default when the gap is zero but the calendars differ, when
     * `day` is after `today`, or when no rule matches. For example, with lastCycle 28 and a gap of
     * 56, remains is 0, which gives type 2.
     */
    public static DateSituation getDateSituation(PersianCalendar today, PersianCalendar day, int lastCycle) {
        DateSituation res = new DateSituation();
        if (today.equals(TodayHelper.getToday())) {
            res.isToday = true;
        }
        // Whole days by date, whatever the time of day of either. Positive when `today` is after
        // `day`.
        int daysFromNextPeriod = today.getDifferenceInDays(day);
        // Equal calendars are type 1 and skip the cycle arithmetic; isToday is already set at this
        // point.
        if (today.equals(day)) {
            res.type = 1;
            return res;
        }
        // If the date is the same but the calendars are unequal, for example at different times of
        // day, the result keeps the default type.
        if (daysFromNextPeriod == 0) {
            return res;
        }
        // A zero cycle length falls back to 28 days, which also keeps the modulo below from
        // dividing by zero.
        if (lastCycle == 0) {
            lastCycle = 28;
        }

        // For a positive gap, remains lies in 0..lastCycle-1. A negative gap gives a non-positive
        // remainder, but every branch below needs a positive gap.
        int remains = daysFromNextPeriod % lastCycle;
        if (remains == 0 && daysFromNextPeriod > 0) {
            res.type = 2;
            return res;
        } else if (daysFromNextPeriod > 0) {
            // Take k as the ovulation offset from the constants and lastCycle as 28. Then remains
            // 27+k gives type 3, 28+k or 23+k gives type 5, and 24+k to 26+k gives type 4. Only
            // the type 3 branch returns early, but every path ends with the same result object.
            if (remains == lastCycle + ApplicationData.getInstance().getConstants(null).ovulationDayDistanceFromNextPeriod - 1) {
                res.type = 3;
                return res;
            } else if (remains == lastCycle + ApplicationData.getInstance().getConstants(null).ovulationDayDistanceFromNextPeriod ||
                    remains == lastCycle + ApplicationData.getInstance().getConstants(null).ovulationDayDistanceFromNextPeriod - 5) {
                res.type = 5;
            } else if (remains == lastCycle + ApplicationData.getInstance().getConstants(null).ovulationDayDistanceFromNextPeriod - 2 ||
                    remains == lastCycle + ApplicationData.getInstance().getConstants(null).ovulationDayDistanceFromNextPeriod - 3 ||
                    remains == lastCycle + ApplicationData.getInstance().getConstants(null).ovulationDayDistanceFromNextPeriod - 4) {
                res.type = 4;
            }
        }
        return res;
    }
}
