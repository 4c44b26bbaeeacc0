/*
 * Drives a signed-in user of status 1 from the profile's health page to the switch to trying, on a
 * real MainActivity, and checks both the screens and what the server's store keeps. Each tap waits
 * first for its target view to be shown, because the page changes arrive asynchronously.
 * confirmDatePicker accepts the platform date picker at whatever date it opened on.
 */
package android.padidar.madarsho.Fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileHealthTest extends AppTestBase {

    @Test
    public void aPregnantUserWhoTurnsToTryingGivesHerLastPeriodAndEndsOnTheCycleHome() throws Exception {
        signIn("tottc@example.com", 1, 70);
        startLauncher();
        final MainActivity main = nextActivity(MainActivity.class);
        main.findViewById(R.id.navig).performClick();
        main.findViewById(R.id.profileButtonNavigation).performClick();
        waitUntil("the health page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.getDueDate) != null && main.findViewById(R.id.getDueDate).isShown();
            }
        });
        main.findViewById(R.id.ttcButton).performClick();
        waitUntil("the cycle page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.enterDate) != null && main.findViewById(R.id.enterDate).isShown();
            }
        });
        // Before any date is chosen the date text shows ?, and the save that follows must be
        // refused with a toast.
        assertEquals("?", ((TextView) main.findViewById(R.id.dateText)).getText().toString());
        main.findViewById(R.id.sabt).performClick();
        assertEquals("لطفا تاریخ آخرین قاعدگی را مشخص فرمایید", ShadowToast.getTextOfLatestToast());
        // The next tap on sabt comes only after its progress view has hidden again, so the second
        // save starts from the page's idle state.
        waitUntil("the save button released", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !main.findViewById(R.id.sabtProgress).isShown();
            }
        });

        main.findViewById(R.id.enterDate).performClick();
        // The stored lastPeriod asserted below being today shows that the picker opened on today.
        confirmDatePicker(main);
        main.findViewById(R.id.checkbox).performClick();
        main.findViewById(R.id.sabt).performClick();
        // Saving leads to a fresh MainActivity, whose container must come to hold the cycle home.
        MainActivity home = nextActivity(MainActivity.class);
        waitUntil("the cycle home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TtcLandingFragmentNew;
            }
        });
        // The server's copy must show the switch: status 2, today as the last period, and a 28-day
        // cycle.
        JsonObject stored = server.store().user("tottc@example.com");
        assertEquals(2, stored.get("status").getAsInt());
        assertEquals(TodayHelper.getToday().toString(), stored.get("lastPeriod").getAsString());
        assertEquals(28, stored.get("cycle").getAsInt());
    }

    /** Presses the confirm button of the date picker that is showing, keeping the date it opened on. */
    static void confirmDatePicker(Activity activity) {
        // Running the main looper first lets the picker's pending transaction commit so the lookup
        // by tag1 can find it. The picker is a platform DialogFragment, which is why the
        // activity's getFragmentManager is used and not a support manager.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("tag1");
        clickText(picker.getDialog().getWindow().getDecorView(), "تایید");
    }
}
