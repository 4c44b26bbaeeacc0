/*
 * Follows what the main screen does on start for a signed-in user. The first test seeds leftovers
 * from an earlier run: the "mn" topic subscribed but turned off, and a profile change still queued
 * in preferences. It then checks the queued change reaches the server, the Firebase token is
 * stored and sent, the topics match the settings, the daily alarm is set, and the newest content
 * is marked new. The second test opens the app twice and checks that analytics actions queued on
 * one visit reach the server at the next, while the latest visit's actions stay queued.
 */
package android.padidar.madarsho.Activities;

import android.app.AlarmManager;
import android.content.Context;
import android.padidar.madarsho.Alarm.MyAlarm;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.Singletons.ThisDevice;
import android.padidar.madarsho.Utility.JadidChecker;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityStartUpTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theMainScreenSendsTheTokenSubscribesArmsTheAlarmFetchesWhatIsNewAndResendsAPendingChange() throws Exception {
        final String mail = "startup@example.com";
        signIn(mail, 1, 70);
        // Left by an earlier run: the news topic turned off, and a profile change not yet on the server.
        SharedPreferencesHelper.SetString(app, "np", "mn", "false");
        // Subscribed by hand while its setting is "false", so the later check proves start-up
        // drops the topic.
        FirebaseMessaging.getInstance().subscribeToTopic("mn");
        SharedPreferencesHelper.SetString(app, "parent", "masterUserChange", "{\"added\":{\"firstName\":\"\u0633\u0627\u0631\u0627\"}}");

        startLauncher();
        MainActivity main = nextActivity(MainActivity.class);
        waitUntil("the pending change on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "\u0633\u0627\u0631\u0627".equals(server.store().user(mail).get("firstName").getAsString());
            }
        });
        // Once the change is on the server, the queued entry is removed, so GetString falls back
        // to null.
        assertNull(SharedPreferencesHelper.GetString(app, "parent", "masterUserChange", null));

        String token = SharedPreferencesHelper.GetString(app, "parent", "FirebaseToken", null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        JsonObject device = server.store().devices().get(ThisDevice.getInstance(app).device.macAddress);
        // The token the phone stored is the one the server keeps for this device, linked to this
        // user's id.
        assertEquals(token, device.get("fcmToken").getAsString());
        assertEquals(server.store().user(mail).get("id"), device.get("userId"));

        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.containsAll(Arrays.asList("all", "mo", "mw")));
        assertFalse(topics.contains("mn"));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(MyAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm repeats every day and starts MyAlarm.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        at.setTimeInMillis(alarm.triggerAtTime);
        // Read in Tehran time, 9 hours × 60 = 540 minutes past midnight is expected for the
        // trigger's time of day.
        assertEquals("the remote default 9:0", 9 * 60, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        assertEquals("true", SharedPreferencesHelper.GetString(app, "parent", "MadarshoChangesisForeignPromoted", null));
        long newest = new JsonParser().parse(SharedPreferencesHelper.GetString(app, "parent", "MadarshoChangesResponse", null))
                .getAsJsonObject().getAsJsonArray("contentIds").get(0).getAsLong();
        // The first content id of the cached changes reply is counted as new by JadidChecker.
        assertTrue(JadidChecker.isJadid(newest));
    }

    @Test
    public void theActionsOfOneVisitAreSentAtTheNextAndThoseOfTheNextAreKept() throws Exception {
        signIn("startup-actions@example.com", 2, 5);
        // Only actions dated from this moment on are counted, so actions stored before the test do
        // not change the count.
        final long since = System.currentTimeMillis();
        startLauncher();
        nextActivity(MainActivity.class);
        leaveTheScreens();
        JsonObject device = server.store().devices().get(ThisDevice.getInstance(app).device.macAddress);

        startLauncher();
        nextActivity(MainActivity.class);
        waitUntil("the first visit's AppOpen and FirstOpen on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int opens = 0;
                for (JsonObject action : server.store().analyticsActions())
                    if (action.get("Date").getAsLong() >= since)
                        if (action.get("ActionId").getAsInt() == ActionEnum.AppOpen.ordinal() + 1
                                || action.get("ActionId").getAsInt() == ActionEnum.FirstOpen.ordinal() + 1)
                            opens++;
                // Exactly two are wanted, the first visit's AppOpen and FirstOpen; a third (the
                // second visit's AppOpen) would keep the count off.
                return opens == 2;
            }
        });
        // assertSame checks identity: the device entry read after the first visit must still be
        // the object the store holds.
        assertSame("the token is sent once", device, server.store().devices().get(ThisDevice.getInstance(app).device.macAddress));

        leaveTheScreens();
        // With no queue stored, the "[]" default gives an empty array and the check below fails.
        JsonArray queued = new JsonParser().parse(SharedPreferencesHelper.GetString(app, "a-parent", "a-actions", "[]")).getAsJsonArray();
        boolean secondOpenQueued = false;
        for (JsonElement action : queued)
            secondOpenQueued |= action.getAsJsonObject().get("ActionId").getAsInt() == ActionEnum.AppOpen.ordinal() + 1;
        assertTrue("the second visit's AppOpen waits for the next", secondOpenQueued);
    }
}
