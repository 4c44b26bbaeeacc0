/*
 * Follows a user who, per the test's name, is pregnant past the last week, from the launcher into
 * TransitionActivity. It confirms a new due date there and checks the pregnancy home and the
 * stored last period. The main screen started first is driven by mainScreenThatLeavesAtOnce, which
 * creates and starts it without resuming it. nextActivity then picks up the transition screen that
 * MainActivity handed over to.
 */
package android.padidar.madarsho.Activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.Fragments.PregnantLandingFragment;
import android.padidar.madarsho.Fragments.ProfileFragment;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransitionActivityTest extends AppTestBase {

    @Test
    public void aPregnancyPastTheLastWeekAsksForTheStatusAndANewDueDateLeadsToThePregnancyHome() throws Exception {
        // The profile's page, kept in a static field, starts at the health page in a new process.
        Field page = ProfileFragment.class.getDeclaredField("viewPagerPosition");
        page.setAccessible(true);
        // A static field keeps its value between tests in one JVM, so it is set to 0 before any
        // screen reads it.
        page.setInt(null, 0);
        signIn("overdue@example.com", 1, 310);
        startLauncher();
        mainScreenThatLeavesAtOnce();
        final TransitionActivity transition = nextActivity(TransitionActivity.class);
        assertEquals("لطفا وضعیت بارداری خود را مشخص فرمایید", ((TextView) transition.findViewById(R.id.textView)).getText().toString());
        waitUntil("the pregnancy page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(transition, R.id.getDueDate);
            }
        });

        transition.findViewById(R.id.getDueDate).performClick();
        // The picker dialog appears through the main looper, so the looper is idled before its
        // fragment is found by "tag1".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) transition.getFragmentManager().findFragmentByTag("tag1");
        clickText(picker.getDialog().getWindow().getDecorView(), "تایید");
        // The date offered and confirmed unchanged is today, shown in the app's own date format.
        assertEquals(TodayHelper.getToday().toMadarshoString(), ((TextView) transition.findViewById(R.id.getDueDateText)).getText().toString());
        transition.findViewById(R.id.sabt).performClick();

        final MainActivity home = nextActivity(MainActivity.class);
        waitUntil("the pregnancy home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PregnantLandingFragment;
            }
        });
        // With today confirmed as the due date, the stored last period must be 280 days before
        // today.
        assertEquals(TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, -280).toString(),
                server.store().user("overdue@example.com").get("lastPeriod").getAsString());
    }

    /**
     * The main screen, started by the launcher, which hands over to another screen while it is
     * created: as on Android, a screen that finished while it was created or started is not resumed.
     */
    private static void mainScreenThatLeavesAtOnce() {
        // A one-slot array lets the anonymous Callable keep the intent it finds.
        final Intent[] main = new Intent[1];
        waitUntil("the main screen to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one started intent; any that is not MainActivity is dropped, not
                // kept.
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null && intent.getComponent().getClassName().equals(MainActivity.class.getName()))
                    main[0] = intent;
                return main[0] != null;
            }
        });
        // The screen is created and started but never resumed, as Android treats a screen that
        // finished during those steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main[0]).create().start();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing shows the screen handed over; stop and destroy then end it as the framework
        // would.
        assertTrue(controller.get().isFinishing());
        controller.stop().destroy();
    }
}
