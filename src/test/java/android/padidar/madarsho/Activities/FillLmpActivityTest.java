/*
 * Runs the first-data flow for an account that has a mail and status 2 but no height, weight or
 * last period. After login the app asks for height and weight, then for last period and cycle
 * length, and then opens the cycle home. The values shown at the centre of the pickers are read
 * and compared with what the server stores. A second test presses register without a date and
 * checks that nothing is saved. fillLmpAfterLoggingIn does the login and waits for the first form.
 */
package android.padidar.madarsho.Activities;

import android.app.DialogFragment;
import android.padidar.madarsho.Fragments.TtcLandingFragmentNew;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FillLmpActivityTest extends Screens {

    @Test
    public void aWomanWithoutFirstDataGivesHerHeightWeightAndLastPeriodAndReachesHerHome() throws Exception {
        FillLmpActivity fill = fillLmpAfterLoggingIn("nodata@example.com");
        String height = centredText(fill.findViewById(R.id.recycler2));
        String weight = centredText(fill.findViewById(R.id.recycler1)).replace('/', '.');
        fill.findViewById(R.id.register).performClick();
        waitUntil("the last period form", () -> fill.findViewById(R.id.enterDate) != null);
        RecyclerView cycle = fill.findViewById(R.id.recycler);
        // The test waits for scrolling to stop, so that the centred cycle value is the settled
        // one.
        waitUntil("the cycle picker", () -> cycle.getChildCount() > 0 && cycle.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        String cycleShown = centredText(cycle);
        fill.findViewById(R.id.enterDate).performClick();
        waitUntil("the date picker", () -> fill.getFragmentManager().findFragmentByTag("tag1") != null);
        clickText(((DialogFragment) fill.getFragmentManager().findFragmentByTag("tag1")).getView(), "تایید");
        fill.findViewById(R.id.checkbox).performClick();
        fill.findViewById(R.id.register).performClick();

        MainActivity main = leave(fill, MainActivity.class);
        waitUntil("the cycle home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TtcLandingFragmentNew);
        JsonObject stored = server.store().user("nodata@example.com");
        assertEquals(TodayHelper.getToday().toString(), stored.get("lastPeriod").getAsString());
        assertEquals(2, stored.get("status").getAsInt());
        assertEquals(cycleShown, stored.get("cycle").getAsString());
        assertEquals(height, stored.get("height").getAsString());
        // The first stored weight must equal the shown weight exactly, with a delta of 0.
        assertEquals(Float.parseFloat(weight), stored.getAsJsonArray("weights").get(0).getAsJsonObject().get("weight").getAsFloat(), 0);
    }

    @Test
    public void aLastPeriodNotGivenIsAskedFor() throws Exception {
        FillLmpActivity fill = fillLmpAfterLoggingIn("nodate@example.com");
        fill.findViewById(R.id.register).performClick();
        waitUntil("the last period form", () -> fill.findViewById(R.id.enterDate) != null);
        // Register is pressed a second time with no date chosen.
        fill.findViewById(R.id.register).performClick();

        waitUntil("the missing-date message", () -> "لطفا تاریخ آخرین قاعدگی را مشخص فرمایید".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress view hides again, so the button can be used.
        waitUntil("the button to be free again", () -> fill.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        // The refusal leaves the account with no lastPeriod field.
        assertFalse(server.store().user("nodate@example.com").has("lastPeriod"));
    }

    /** A woman who registered on the site (no height, no last period) logs in and is asked for them. */
    private static FillLmpActivity fillLmpAfterLoggingIn(String mail) throws Exception {
        account("{\"mail\":\"" + mail + "\",\"status\":2}", false);
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.email)).setText(mail);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        FillLmpActivity fill = leave(login, FillLmpActivity.class);
        waitUntil("height and weight", () -> fill.findViewById(R.id.recyclersContainer) != null
                && fill.findViewById(R.id.recyclersContainer).getAlpha() == 1f);
        return fill;
    }
}
