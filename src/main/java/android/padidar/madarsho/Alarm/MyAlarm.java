/*
 * Runs once the daily alarm fires and decides whether to post reminder notifications. It reads the
 * time of the last handled firing from shared preferences and quits if fewer than 23 hours have
 * passed. Otherwise it checks that the current time is near the configured notification time. If
 * so, it may post a pregnancy-week notice or an ovulation notice, then records the new timestamp.
 * MyAlarmManager schedules the broadcast that reaches this receiver.
 */
package android.padidar.madarsho.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.padidar.madarsho.Firebase.MyFirebaseMessagingService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseSubscriber;
import android.padidar.madarsho.Utility.MyNotifHelper;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import java.util.Calendar;

public class MyAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The literal string "null" is the default and means no firing has been recorded yet.
        String s_lastAlarmTimestamp = SharedPreferencesHelper.GetString(context,"alarm-par","lastAlarm","null");
        // 82800000 ms is 23 h, so a daily repeat that arrives up to an hour earlier than the day
        // before is still let through. For example, if the last firing was at 09:00 yesterday and
        // it is now 08:30, 23.5 h have passed and the receiver goes on.
        if(!s_lastAlarmTimestamp.equals("null") && (Calendar.getInstance().getTimeInMillis()-Long.parseLong(s_lastAlarmTimestamp)) < 82800000  ) // 23 hours in ms
            return;

        // The time the alarm is armed for: the one chosen in the settings, else the remote default.
        int[] chosen = MyNotifHelper.getHourAndMinuteOfNotification(context);
        // The hour must match exactly and the minute may be off by up to 5 either side. For
        // example, with 09:02 chosen and the time now 09:06, |6-2| = 4 passes. Only the minute
        // fields are compared, so the window never spans an hour boundary.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == chosen[0]
                && 5 >= Math.abs(Calendar.getInstance().get(Calendar.MINUTE) - chosen[1])) {

            // The week notice goes out only on day 1 of a pregnancy week and only when the "mw"
            // topic is subscribed.
            if(FirebaseSubscriber.hasSubscribed(context, "mw") && ThisUser.getInstance(context).isPregnant() && ThisUser.getInstance(context).user.getDayOfWeek() == 1)
                MyFirebaseMessagingService.showCustomNotification(context,"تبریک می گوییم! شما وارد هفته "+ThisUser.getInstance(context).user.getPregnancyWeek()+" بارداری شدید.","در مورد وضعیت جنین در این هفته بیشتر بخوانید",null,"main-wbw",null);
            // The ovulation notice needs the "mo" subscription, the TTC state and TTC phase 3.
            if(FirebaseSubscriber.hasSubscribed(context, "mo") && ThisUser.getInstance(context).isTtc() &&  ThisUser.getInstance(context).user.getTtcSituation().phase == 3)
                MyFirebaseMessagingService.showCustomNotification(context,"به نظر می رسد امروز روز تخمک گذاری شماست","تقویم قاعدگی خود را مرور کنید",null,"main-ovul",null);

            // The timestamp is saved whenever the time window matched, even if neither notice was
            // shown. A failed write is swallowed, so a later firing would not be blocked.
            try{ SharedPreferencesHelper.SetString(context, "alarm-par", "lastAlarm",String.valueOf(Calendar.getInstance().getTimeInMillis())); }
            catch (Exception e){}
        }
    }
}
