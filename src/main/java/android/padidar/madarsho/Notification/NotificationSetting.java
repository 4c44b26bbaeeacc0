/*
 * Keeps one set of notification preferences, loaded lazily from SharedPreferences as Gson JSON and
 * written back after every change. Each frequency field is a 0/1 switch flipped by its toggle
 * method, and the hour and minute pick a daily time. getNotificationStartingTime turns that time
 * into an epoch-millisecond moment at or after now.
 */
package android.padidar.madarsho.Notification;

import android.content.Context;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.gson.Gson;

import java.util.Calendar;

public class NotificationSetting {

    public int symptomTipsFrqncy = 1;
    public int prenatalFrqncy = 1;
    public int addWeightFrqncy = 1;
    public int tipOfTheDayFrqncy = 1;
    public int milestoneFrqncy = 1;

    public int notificationHour = 12;
    public int notifiactionMinute = 0;

    // singleton code

    private static NotificationSetting INSTANCE;

    private NotificationSetting(){}

    /**
     * On first use the stored JSON is read. When none exists, a default instance is created and
     * saved at once, so later loads find a stored copy.
     */
    public static NotificationSetting getInstance(Context context) {
        if (INSTANCE == null){
            String json = SharedPreferencesHelper.GetString(context, "parent", "NotificationSetting", null);
            if(json == null){
                INSTANCE = new NotificationSetting();
                SharedPreferencesHelper.SetString(context, "parent", "NotificationSetting", new Gson().toJson(INSTANCE));
            }else{
                INSTANCE = new Gson().fromJson(json, NotificationSetting.class);
            }
        }
        return INSTANCE;
    }

    public void Save(Context context){
        SharedPreferencesHelper.SetString(context, "parent", "NotificationSetting", new Gson().toJson(getInstance(context)));
    }

    // other methods
    public static void toggleMilestoneFrequency(Context context) {

        // This maps 0 to 1 and any other value to 0, and the change is saved right away.
        getInstance(context).milestoneFrqncy = getInstance(context).milestoneFrqncy == 0 ? 1 : 0;
        getInstance(context).Save(context);
    }

    public static void toggleSymptomTipsFrequency(Context context) {

        getInstance(context).symptomTipsFrqncy = getInstance(context).symptomTipsFrqncy == 0 ? 1 : 0;
        getInstance(context).Save(context);
    }

    public static void togglePrenatalFrequency(Context context) {

        getInstance(context).prenatalFrqncy = getInstance(context).prenatalFrqncy == 0 ? 1 : 0;
        getInstance(context).Save(context);
    }

    public static void toggleAddWeightFrequency(Context context) {
        getInstance(context).addWeightFrqncy = getInstance(context).addWeightFrqncy == 0 ? 1 : 0;
        getInstance(context).Save(context);
    }

    public static void toggleTipOfTheDayFrequency(Context context ) {

        getInstance(context).tipOfTheDayFrqncy = getInstance(context).tipOfTheDayFrqncy == 0 ? 1 : 0;
        getInstance(context).Save(context);
    }

    public static void setNotificationHourAndMinute(Context context, int hour, int minute) {
        getInstance(context).notificationHour = hour;
        getInstance(context).notifiactionMinute = minute;
        getInstance(context).Save(context);
    }

    public static long getNotificationStartingTime(Context context){
        long now = System.currentTimeMillis();

        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMin = c.get(Calendar.MINUTE);

        int hourDifference = getInstance(context).notificationHour - currentHour;
        int minutesDifference = getInstance(context).notifiactionMinute - currentMin;

        // An hour is borrowed when the minute gap is negative. Example: at 14:30 with a 12:00
        // setting, minutes -30 becomes 30 and hours -2 becomes -3.
        if(minutesDifference < 0){

            minutesDifference += 60;
            hourDifference -= 1;

        }

        // This wraps to the next day: the -3 above becomes 21, giving 21 h 30 min ahead, which is
        // tomorrow at 12:00. An equal time gives a gap of zero, meaning now.
        if(hourDifference < 0){

            hourDifference += 24;

        }

        // The current seconds carry over from now, so the result falls inside the target minute.
        return now + hourDifference * 60 * 60 * 1000 /* hours in milliseconds */ + minutesDifference * 60 * 1000;
    }
}
