/*
 * Schedules MyAlarm to repeat once a day, starting at the given hour and minute on Tehran
 * wall-clock time. The PendingIntent always uses request code 0 and FLAG_UPDATE_CURRENT, so each
 * call replaces the previously scheduled alarm instead of adding another.
 */
package android.padidar.madarsho.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

public class MyAlarmManager {

    public static void setRecurringAlarm(Context context, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The zone is set before the fields, so hourOfDay and minute are read as Tehran time. The
        // date, seconds and milliseconds stay as they are now, so a time that has already passed
        // today makes the start lie in the past.
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        Intent intent = new Intent(context, MyAlarm.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift delivery, which is why MyAlarm accepts a ±5
        // minute window.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }
}
