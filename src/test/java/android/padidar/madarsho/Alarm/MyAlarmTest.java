/*
 * Tests the daily notification that the alarm posts, following the path the app uses. The
 * notification time comes from the settings preferences, or, when none is chosen, from the remote
 * default daily_notif. MyAlarmManager arms a repeating alarm, Robolectric fires it, and idling the
 * main looper lets the notification be read back, its remote view inflated and its tap followed.
 * The stored user, the lastAlarm preference and the chosen time are shared state, so each test
 * sets them before it fires and inspects afterwards.
 */
package android.padidar.madarsho.Alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Activities.Splash;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyNotifHelper;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.TodayHelper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAlarmTest extends AppTestBase {

    /**
     * The application context, used for preferences, system services and inflating the
     * notification's views.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void atTheChosenTimeAPregnantUserWhoseWeekBeginsIsToldAndTheTapOpensTheWeek() throws Exception {
        // A last period 70 days ago is ten whole weeks, so the eleventh week begins today,
        // matching the 11 in the expected title.
        signIn("alarm-week@example.com", 1, 70);
        startLauncher();
        MainActivity main = nextActivity(MainActivity.class);
        // The main screen's context (in its own locale) has its own alarm manager in Robolectric.
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The alarm armed when MainActivity started is taken before the screens are left, so that
        // same alarm can be fired later. It must repeat once a day.
        ShadowAlarmManager.ScheduledAlarm armed = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, armed.interval);
        // Leaving the screens first makes the alarm fire with no screen open.
        leaveTheScreens();

        chooseTheTime(0);
        shadowOf(alarms).fireAlarm(armed);
        // Idling runs the work the fired alarm posted, so the notification exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // contentView is a RemoteViews; applying it inflates real views whose title can be read
        // and whose image can be clicked.
        View shown = notification(1).contentView.apply(app, new FrameLayout(app));
        assertEquals("\u062a\u0628\u0631\u06cc\u06a9 \u0645\u06cc \u06af\u0648\u06cc\u06cc\u0645! \u0634\u0645\u0627 \u0648\u0627\u0631\u062f \u0647\u0641\u062a\u0647 11 \u0628\u0627\u0631\u062f\u0627\u0631\u06cc \u0634\u062f\u06cc\u062f.",
                ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // Posting the notification records lastAlarm, so the preference no longer holds the
        // default "null".
        assertNotEquals("null", SharedPreferencesHelper.GetString(app, "alarm-par", "lastAlarm", "null"));

        // Clicking the applied image fires its pending intent, which Robolectric records as an
        // activity started from the application.
        shown.findViewById(R.id.image).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotif-wbw", false));

        // The recorded intent is handed to Splash, and the week overview must then appear on the
        // main screen.
        start(Splash.class, tap);
        final MainActivity opened = nextActivity(MainActivity.class);
        waitUntil("the week overview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(opened, R.id.recyclerFrame);
            }
        });
    }

    @Test
    public void withoutAChosenTimeTheRemoteDefaultCountsAndOutsideFiveMinutesOfItNothingIsShown() throws Exception {
        storeUser(1, 70);
        Calendar now = waitOutTheHour();
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("daily_notif",
                now.get(Calendar.HOUR_OF_DAY) + ":" + ((now.get(Calendar.MINUTE) + 30) % 60)));
        fireTheAlarm();
        assertNull(notificationOrNull(1));
        // Posting nothing also leaves lastAlarm unset.
        assertEquals("null", SharedPreferencesHelper.GetString(app, "alarm-par", "lastAlarm", "null"));

        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("daily_notif",
                now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE)));
        fireTheAlarm();
        // With the default at the current minute, the notification is posted; notification(1)
        // fails otherwise.
        notification(1);

        // Once shown, not again within the day, even at the chosen time.
        notificationManager().cancelAll();
        // Clearing the notification makes a new post detectable; lastAlarm from the previous
        // firing is kept, so this firing must post nothing.
        fireTheAlarm();
        assertNull(notificationOrNull(1));
    }

    @Test
    public void aWeekStartWithTheWeeklyTopicOffGivesNothingAndAnOvulationDayWithItsTopicOnIsTold() throws Exception {
        storeUser(1, 70);
        // Setting mw under np to "false" turns off the weekly topic, so the week-start firing at
        // the chosen time must post nothing.
        SharedPreferencesHelper.SetString(app, "np", "mw", "false");
        chooseTheTime(0);
        fireTheAlarm();
        assertNull(notificationOrNull(1));

        // A cycle of 28 days: ovulation 14 days before the next period, on day 14.
        storeUser(2, 13);
        // A last period 13 days ago makes today day 14. Resetting lastAlarm keeps any mark left by
        // the first firing from counting as already shown today.
        SharedPreferencesHelper.SetString(app, "alarm-par", "lastAlarm", "null");
        fireTheAlarm();
        View shown = notification(1).contentView.apply(app, new FrameLayout(app));
        assertEquals("\u0628\u0647 \u0646\u0638\u0631 \u0645\u06cc \u0631\u0633\u062f \u0627\u0645\u0631\u0648\u0632 \u0631\u0648\u0632 \u062a\u062e\u0645\u06a9 \u06af\u0630\u0627\u0631\u06cc \u0634\u0645\u0627\u0633\u062a",
                ((TextView) shown.findViewById(R.id.title)).getText().toString());
        shown.findViewById(R.id.image).performClick();
        // The tap on this notification carries fromNotif-ovul rather than the week flag.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("fromNotif-ovul", false));
    }

    /** The user as the main screen leaves it stored for the alarm, read anew as in a new process. */
    private void storeUser(int status, int daysSinceLastPeriod) {
        // The last period is today minus the given days, computed with the app's own Persian date
        // helper, so it agrees with the app's today.
        String lastPeriod = TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, -daysSinceLastPeriod).toString();
        SharedPreferencesHelper.SetString(app, "parent", "ThisUser", "{\"user\":{\"status\":" + status
                + ",\"lastPeriod\":\"" + lastPeriod + "\",\"cycle\":28,\"height\":165}}");
        resetThisUser();
    }

    /**
     * Clears ThisUser's static INSTANCE by reflection, so the object built before the preference
     * was written is not reused.
     */
    private static void resetThisUser() {
        try {
            Field instance = ThisUser.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The time the person picks in the settings, minutesFromNow away from now. */
    private void chooseTheTime(int minutesFromNow) throws InterruptedException {
        Calendar now = waitOutTheHour();
        SharedPreferencesHelper.SetString(app, "notif-par", "notif-hour", String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
        // The minute wraps past 59 while the hour stays as it is; every call here passes 0.
        SharedPreferencesHelper.SetString(app, "notif-par", "notif-minute", String.valueOf((now.get(Calendar.MINUTE) + minutesFromNow) % 60));
    }

    /** The hour must not turn between choosing the time and the alarm. */
    private static Calendar waitOutTheHour() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // In the last 20 seconds of an hour, it sleeps past the turn. At 59:45 it sleeps 61 - 45 =
        // 16 s, waking one second into the next hour, and then reads a new Calendar.
        if (now.get(Calendar.MINUTE) == 59 && now.get(Calendar.SECOND) >= 40)
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
        return Calendar.getInstance();
    }

    /** Armed as the main screen arms it, fired as the alarm service fires it. */
    private void fireTheAlarm() {
        // The hour and minute are elements 0 and 1 of the array from MyNotifHelper, so a chosen or
        // default time decides when the armed alarm is due.
        int[] time = MyNotifHelper.getHourAndMinuteOfNotification(app);
        MyAlarmManager.setRecurringAlarm(app, time[0], time[1]);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notificationOrNull(int id) {
        // Returns null when no notification with this id has been posted.
        return shadowOf(notificationManager()).getNotification(id);
    }

    private Notification notification(int id) {
        Notification notification = notificationOrNull(id);
        // Fails with a message naming the id instead of handing back null.
        assertTrue("notification " + id + " is posted", notification != null);
        return notification;
    }
}
