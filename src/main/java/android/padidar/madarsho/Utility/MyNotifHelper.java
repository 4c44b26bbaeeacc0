/*
 * Supplies the daily notification time and posts notifications. getHourAndMinuteOfNotification
 * returns an {hour, minute} array that MyBuildManager.init passes to the alarm manager.
 * sendCompatibleNotification builds a notification with the build's icon and posts it.
 */
package android.padidar.madarsho.Utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.support.v4.app.NotificationCompat;

public class MyNotifHelper {
    /**
     * A stored hour takes priority, and the "null" string default marks that none was saved. In
     * that case the remote "daily_notif" string is split on ":", so "9:30" gives {9, 30}. A value
     * without a colon, or with a non-number, throws.
     */
    public static int[] getHourAndMinuteOfNotification(Context context){
        int[] res = new int[2];
        String hour = SharedPreferencesHelper.GetString(context,"notif-par","notif-hour","null");
        if (hour.equals("null")){
            String dailyNotifAt = RemoteConfigHelper.getRemote("daily_notif", (long) 21600, null);
            String[] hourMinute = dailyNotifAt.split(":");
            res[0] = Integer.parseInt(hourMinute[0]);
            res[1] = Integer.parseInt(hourMinute[1]);
        }else {
            // Hour and minute are stored as separate strings; if only the hour exists, the minute
            // falls back to "10".
            String hour22 = SharedPreferencesHelper.GetString(context, "notif-par","notif-hour", "10");
            String minute = SharedPreferencesHelper.GetString(context, "notif-par","notif-minute", "10");
            res[0] = Integer.parseInt(hour22);
            res[1] = Integer.parseInt(minute);
        }
        return res;
    }

    public static void sendCompatibleNotification(Context context, NotificationManager notifManager, PendingIntent intent, String title, String message) {
        Notification notification = null;
        // Below Jelly Bean the support builder is used; from Jelly Bean on, the platform builder's
        // build() is available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification= new NotificationCompat.Builder(context)
                    .setSmallIcon(MyBuildManager.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setSmallIcon(MyBuildManager.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .build();
        }
        // Id 2 is used on every call, so each call replaces the previous notification posted here;
        // it is separate from id 1, which init cancels.
        notifManager.notify(2,notification);
    }
}
