/*
 * Checks the settings screen for a signed-in user whose home is pregnancy, reached through the
 * main screen's navigation menu. The test first reads the default switches and reminder time. It
 * then follows a weekly switch toggle and a new reminder time into shared preferences, Firebase's
 * topic list and Robolectric's alarm manager. find walks the dialog's view tree to get the time
 * picker by type rather than by id.
 */
package android.padidar.madarsho.Activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.padidar.madarsho.Alarm.MyAlarm;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static android.padidar.madarsho.Activities.Taps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void aPregnantUserTurnsTheWeeklyNotificationOffAndMovesTheDailyReminder() throws Exception {
        signIn("settings@example.com", 1, 70);
        startLauncher();
        MainActivity main = nextActivity(MainActivity.class);
        main.findViewById(R.id.navig).performClick();
        RecyclerView menu = main.findViewById(R.id.navigationRecycler);
        // The settings item is at the menu's end, so the list is scrolled there and the looper
        // idled a second for its rows to be laid out before the text is searched.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapText(main.findViewById(R.id.navigationRecycler), "تنظیمات");
        SettingsActivity settings = nextActivity(SettingsActivity.class);

        SwitchCompat weekly = settings.findViewById(R.id.weeklySwitch);
        SwitchCompat ovulation = settings.findViewById(R.id.ovulationSwitch);
        assertTrue(weekly.isChecked());
        // For this user ovulation starts off and cannot be clicked, while the weekly notification
        // starts on.
        assertFalse(ovulation.isChecked());
        assertFalse(ovulation.isClickable());
        assertEquals("09 : 00", ((TextView) settings.findViewById(R.id.notifHourText)).getText().toString());

        weekly.performClick();
        // Turning the switch off stores the string "false" under "mw" and drops that topic, while
        // "all" stays subscribed.
        assertEquals("false", settings.getSharedPreferences("np", Context.MODE_PRIVATE).getString("mw", null));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("mw"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("all"));

        settings.findViewById(R.id.timeContainer).performClick();
        // The time dialog is shown through the main looper, so the looper is idled before its
        // fragment is found by the tag "tag".
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) settings.getFragmentManager().findFragmentByTag("tag")).getDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(21);
        picker.setCurrentMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled again so the label, preferences and alarm are updated before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("21 : 30", ((TextView) settings.findViewById(R.id.notifHourText)).getText().toString());
        SharedPreferences time = settings.getSharedPreferences("notif-par", Context.MODE_PRIVATE);
        // Hour and minute are kept as two separate strings.
        assertEquals("21", time.getString("notif-hour", null));
        assertEquals("30", time.getString("notif-minute", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats at a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger instant is read in the Tehran zone, so the 21:30 asserted is the wall-clock
        // time there, not the test machine's.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(MyAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Depth-first, parent before children: returns the first view of the type, or null if the tree
     * has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
