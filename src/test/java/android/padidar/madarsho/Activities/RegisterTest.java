/*
 * Drives the registration screens end to end against the test server and checks what the server
 * stored. Each test goes from the launcher through firstLevel and secondLevel, which use
 * Screens.leave to pause, start and stop screens in Android's order. It then walks the second
 * screen's steps with its next button and reads the user back with server.store().user. Dates are
 * compared as the strings daysAgo builds from TodayHelper. The phone test instead seeds an account
 * on the server and starts the first form directly.
 */
package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.padidar.madarsho.Fragments.PregnantLandingFragment;
import android.padidar.madarsho.Fragments.TtcLandingFragmentNew;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class RegisterTest extends Screens {

    @Test
    public void aPregnantWomanRegistersWithHerLastPeriodAndReachesThePregnancyHome() throws Exception {
        RegisterSecondLevel second = secondLevel("pregnant@example.com", R.id.pregnantButton);
        // The offered last-period date is confirmed unchanged; the assertion below holds only if
        // that date is 28 days before today.
        pickTheDateOffered(second, R.id.getLmp);
        second.findViewById(R.id.nextButton).performClick();
        String[] shown = heightAndWeightShown(second);
        second.findViewById(R.id.nextButton).performClick();

        // leave returns only once the app has started MainActivity, so reaching this line already
        // shows the last next click finished registration.
        MainActivity main = leave(second, MainActivity.class);
        waitUntil("the pregnancy home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PregnantLandingFragment);
        JsonObject stored = server.store().user("pregnant@example.com");
        // Status 1 follows the pregnancy button; the cycle test below expects 3 for the other
        // button.
        assertEquals(1, stored.get("status").getAsInt());
        assertEquals(daysAgo(28), stored.get("lastPeriod").getAsString());
        assertEquals(shown[0], stored.get("height").getAsString());
        // The weight is compared as a float with no tolerance, so the value shown must be stored
        // exactly.
        assertEquals(Float.parseFloat(shown[1]), stored.get("prePregnancyWeight").getAsFloat(), 0);
    }

    @Test
    public void aDueDateGivesTheLastPeriodAPregnancyBeforeItEvenAfterGoingBack() throws Exception {
        RegisterSecondLevel second = secondLevel("duedate@example.com", R.id.pregnantButton);
        pickTheDateOffered(second, R.id.getDueDate);
        second.findViewById(R.id.nextButton).performClick();
        heightAndWeightShown(second);
        // Going back a step and waiting for the date button's click listener shows the date step
        // was rebuilt before next is pressed again.
        second.onBackPressed();
        waitUntil("the due date again", () -> second.findViewById(R.id.getLmp) != null && second.findViewById(R.id.getLmp).hasOnClickListeners());
        second.findViewById(R.id.nextButton).performClick();
        heightAndWeightShown(second);
        second.findViewById(R.id.nextButton).performClick();

        leave(second, MainActivity.class);
        // The stored last period must be 280 days before today even after the detour back.
        assertEquals(daysAgo(280), server.store().user("duedate@example.com").get("lastPeriod").getAsString());
    }

    @Test
    public void aWomanTrackingHerPeriodsRegistersHerCycleAndReachesTheCycleHome() throws Exception {
        RegisterSecondLevel second = secondLevel("cycle@example.com", R.id.ttcButton);
        RecyclerView cycle = second.findViewById(R.id.recycler);
        // The picker has no rows until they are laid out, and centredText would find no centred
        // row in an empty list.
        waitUntil("the cycle picker", () -> cycle.getChildCount() > 0);
        // The cycle length is read from the row at the picker's centre, so the test does not
        // depend on the default value.
        String cycleShown = centredText(cycle);
        second.findViewById(R.id.nextButton).performClick();
        waitUntil("the last period", () -> second.findViewById(R.id.checkbox) != null);
        ((CheckBox) second.findViewById(R.id.checkbox)).performClick();
        second.findViewById(R.id.nextButton).performClick();
        heightAndWeightShown(second);
        second.findViewById(R.id.nextButton).performClick();

        MainActivity main = leave(second, MainActivity.class);
        waitUntil("the cycle home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TtcLandingFragmentNew);
        JsonObject stored = server.store().user("cycle@example.com");
        assertEquals(3, stored.get("status").getAsInt());
        assertEquals(cycleShown, stored.get("cycle").getAsString());
        assertEquals(daysAgo(0), stored.get("lastPeriod").getAsString());
    }

    @Test
    public void aPhoneAlreadyRegisteredIsToldAndLeadsToTheLogin() throws Exception {
        // The server already holds this phone with status 2; false stores no token in the app.
        account("{\"phone\":\"09120000001\",\"status\":2}", false);
        RegisterFirstLevel first = start(RegisterFirstLevel.class, new Intent().putExtra("isMan", "false"));
        EditText email = first.findViewById(R.id.email);
        email.requestFocus();
        // The number is typed without its leading zero, so the duplicate is found only if the app
        // matches it to the stored 09120000001.
        email.setText("9120000001");
        first.findViewById(R.id.password).requestFocus();

        // The wait ends once any dialog shows; the usher clicked below is whichever dialog is
        // latest after next is pressed.
        waitUntil("the usher to the login", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("این نام کاربری قبلا ثبت شده است", ((TextView) first.findViewById(R.id.emailErrorText)).getText().toString());
        first.findViewById(R.id.nextButton).performClick();
        Dialog usher = ShadowDialog.getLatestDialog();
        usher.findViewById(R.id.okButton).performClick();
        leave(first, LoginActivity.class);
    }

    /** From the launcher's register button to the first form, filled with this mail and found free. */
    private static RegisterFirstLevel firstLevel(String mail) throws Exception {
        Activity splash = startLauncher();
        waitUntil("the intro buttons", () -> isShown(splash, R.id.register));
        splash.findViewById(R.id.register).performClick();
        // The zero level gets no input, so it moves on to the first form by itself; leave still
        // pauses and stops it in order.
        RegisterZeroLevel zero = leave(splash, RegisterZeroLevel.class);
        RegisterFirstLevel first = leave(zero, RegisterFirstLevel.class);
        EditText email = first.findViewById(R.id.email);
        email.requestFocus();
        email.setText(mail);
        first.findViewById(R.id.password).requestFocus();
        ((EditText) first.findViewById(R.id.password)).setText(PASSWORD);
        // The tick's full alpha is the only sign of a free mail the test waits on; a taken address
        // would never satisfy this wait.
        waitUntil("the mail to be found free", () -> first.findViewById(R.id.tick).getAlpha() == 1f);
        return first;
    }

    /** The first form filled with a free mail, the status button pressed and the next step reached. */
    private static RegisterSecondLevel secondLevel(String mail, int statusButton) throws Exception {
        RegisterFirstLevel first = firstLevel(mail);
        // The status button is pressed before next, because the tests show the second screen's
        // steps differ by status: dates for pregnancy, a cycle picker otherwise.
        first.findViewById(statusButton).performClick();
        first.findViewById(R.id.nextButton).performClick();
        return leave(first, RegisterSecondLevel.class);
    }

    /** Opens the date picker of this button and confirms the date it offers. */
    private static void pickTheDateOffered(Activity activity, int button) {
        // The button can exist before it is wired, so the wait needs both the view and a click
        // listener.
        waitUntil("the date choice", () -> activity.findViewById(button) != null && activity.findViewById(button).hasOnClickListeners());
        activity.findViewById(button).performClick();
        waitUntil("the date picker", () -> activity.getFragmentManager().findFragmentByTag("tag1") != null);
        // The picker lives in the framework fragment manager under "tag1"; its label is clicked in
        // the fragment's own view, leaving the offered date as it is.
        clickText(((DialogFragment) activity.getFragmentManager().findFragmentByTag("tag1")).getView(), "تایید");
    }

    /** Waits for the height and weight pickers and answers what they show: height, weight. */
    private static String[] heightAndWeightShown(Activity activity) {
        waitUntil("the height and weight pickers", () -> activity.findViewById(R.id.recyclersContainer) != null
                && activity.findViewById(R.id.recyclersContainer).getAlpha() == 1f);
        // Height comes from recycler2 and weight from recycler1; the weight shows '/' as its
        // decimal mark, so "62/5" becomes "62.5" for parseFloat.
        return new String[]{centredText(activity.findViewById(R.id.recycler2)), centredText(activity.findViewById(R.id.recycler1)).replace('/', '.')};
    }

    private static String daysAgo(int days) {
        // Days are subtracted on a clone of today's Persian date, so today itself is untouched;
        // daysAgo(0) is today.
        return TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, -days).toString();
    }
}
