/*
 * Drives a real sign-in through the launcher and login screens and checks what it prefetches. The
 * login must start LoadWeekByWeekDataIntentService with weekNumber 11. Running that service must
 * then leave exactly nine consecutive week entries in the "parent" shared preferences, including
 * weeks 10 and 11. The intent is taken from Robolectric's queue of started services and run by
 * hand through Robolectric's intent-service controller. The main looper is then idled for five
 * more seconds, so late writes can still show up as a tenth week.
 */
package android.padidar.madarsho.IntentServices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.padidar.madarsho.Activities.LoginActivity;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadWeekByWeekDataIntentServiceTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loggingInAsAPregnantUserCachesNineWeeksAroundHerWeek() throws Exception {
        // Counter is a static int on the service, so its value outlives one test in the same JVM;
        // setInt with a null target writes the static field, starting this test from zero.
        Field counter = LoadWeekByWeekDataIntentService.class.getDeclaredField("Counter");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        // The account is made through the inherited signIn helper, then the token is dropped below
        // so the launcher opens the intro with its login button.
        signIn("prefetch@example.com", 1, 70);
        // Registered, but not signed in on this phone.
        SecurityService.getInstance().SetAccessToken(app, null);

        final Activity splash = startLauncher();
        waitUntil("the intro", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(splash, R.id.login);
            }
        });
        splash.findViewById(R.id.login).performClick();
        LoginActivity login = nextActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("prefetch@example.com");
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // A one-element array lets the anonymous Callable hand the found intent back, since a
        // captured local must be effectively final.
        final Intent[] started = new Intent[1];
        waitUntil("the prefetch service started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each getNextStartedService call takes one intent off the queue, so the first
                // non-null one is kept in started[0] rather than asked for again.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return started[0] != null;
            }
        });
        assertEquals(LoadWeekByWeekDataIntentService.class.getName(), started[0].getComponent().getClassName());
        // The default 0 makes a missing extra fail the check as well.
        assertEquals(11, started[0].getIntExtra("weekNumber", 0));

        // Robolectric does not run a started service by itself; this creates it and calls
        // handleIntent on the test thread.
        Robolectric.buildIntentService(LoadWeekByWeekDataIntentService.class, started[0]).create().handleIntent();
        waitUntil("nine weeks cached", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cachedWeeks().size() == 9;
            }
        });
        // Five rounds of one simulated second each give any further posted work the chance to
        // cache extra weeks, which the size check below would catch.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        TreeSet<Integer> weeks = cachedWeeks();
        assertEquals("no more than nine", 9, weeks.size());
        assertTrue(weeks.contains(10) && weeks.contains(11));
        // Nine distinct weeks spanning exactly 8 are consecutive; holding 10 and 11, the run
        // starts anywhere from week 3 (3..11) to week 10 (10..18).
        assertEquals("one run of weeks", weeks.last() - weeks.first(), 8);
    }

    /**
     * Keeps only keys shaped like PregnantWeekOverview11Response and strips the non-digits, so
     * that key gives 11; the TreeSet sorts and drops duplicates.
     */
    private TreeSet<Integer> cachedWeeks() {
        TreeSet<Integer> weeks = new TreeSet<>();
        for (String key : app.getSharedPreferences("parent", Context.MODE_PRIVATE).getAll().keySet())
            if (key.matches("PregnantWeekOverview\\d+Response"))
                weeks.add(Integer.parseInt(key.replaceAll("\\D", "")));
        return weeks;
    }
}
