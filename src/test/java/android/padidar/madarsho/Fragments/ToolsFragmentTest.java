/*
 * Tests the tools page of the cycle home against the server's store: logging today's weight on two
 * scroll wheels, and deleting a logged weight and changing the height in the edit sheet. Each test
 * opens the tools from a signed-in home, turns wheels by scrolling their RecyclerViews, closes the
 * sheet with collapse, then waits for both the tools' texts and the stored user to change. Numbers
 * are shown with a slash as the decimal mark. Waiting and lookup helpers come from
 * TtcLandingFragmentNewTest.
 */
package android.padidar.madarsho.Fragments;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.DialogFragments.TtcEditWeightsDialogFragment;
import android.padidar.madarsho.DialogFragments.TtcTodayInfoDialogFragment;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.day;
import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.openToday;
import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.settle;
import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.shown;
import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15 on the cycle home: today's weight and BMI, deleting weights, editing the height. */
public class ToolsFragmentTest extends AppTestBase {

    @Test
    public void todaysWeightFromTheWheelsIsStoredAndGivesTheBmi() throws Exception {
        final String mail = "none-weight@example.com";
        final ToolsFragment tools = tools(TtcLandingFragmentNewTest.home(mail, 3, 10));
        // The later values fit a BMI cut to two decimals at the 165 cm height the second test
        // reads back after signIn: for example, 62.5 / 1.65² is about 22.957, which reads 22/95.
        assertEquals("22/03", text(tools.getView(), R.id.bmiText));

        TtcTodayInfoDialogFragment today = openToday(tools);
        View wheels = shown(today.getChildFragmentManager(), TodayWeightFragment.class).getView();
        // turn takes a row index, not a value: 62 - 30 + 2 = 34 on the first wheel and 5 + 2 = 7
        // on the second, which together read back as 62/5.
        turn((RecyclerView) wheels.findViewById(R.id.recycler1), 62 - 30 + 2);
        turn((RecyclerView) wheels.findViewById(R.id.recycler2), 5 + 2);
        // Closing the dialog with collapse is what sends the weight, so the wait polls the BMI
        // text until the tools redraw.
        today.getView().findViewById(R.id.collapse).performClick();
        waitUntil("the BMI of the new weight", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "22/95".equals(text(tools.getView(), R.id.bmiText));
            }
        });
        assertEquals("62/5", text(tools.getView(), R.id.yourWeight));
        assertEquals("وزن شما در محدوده طبیعی است.", text(tools.getView(), R.id.tipText));
        JsonArray weights = server.store().user(mail).getAsJsonArray("weights");
        assertEquals(1, weights.size());
        assertEquals(day(0).toString(), weights.get(0).getAsJsonObject().get("date").getAsString());
        assertEquals(62.5f, weights.get(0).getAsJsonObject().get("weight").getAsFloat(), 0);

        // Opened again, the wheels show the weight and closing changes nothing.
        today = openToday(tools);
        shown(today.getChildFragmentManager(), TodayWeightFragment.class);
        settle();
        today.getView().findViewById(R.id.collapse).performClick();
        settle();
        // Reopening and closing without turning a wheel must leave the stored weights equal to the
        // array read before.
        assertEquals(weights, server.store().user(mail).getAsJsonArray("weights"));
    }

    @Test
    public void editingWeightsDeletesTheTickedOneAndChangesTheHeight() throws Exception {
        final String mail = "ttc-edit@example.com";
        signIn(mail, 2, 10);
        // add sets the weights property to the entry from seven days ago, replacing any that was
        // there. The next line appends the entry from three days ago to that same array, so both
        // are on the server before the app loads.
        server.store().user(mail).add("weights", weight(-7, 61f));
        server.store().user(mail).getAsJsonArray("weights").addAll(weight(-3, 61.5f));
        // homeAfterSignIn is used rather than home because signIn has already run and the weights
        // had to be seeded between the two.
        final ToolsFragment tools = tools(TtcLandingFragmentNewTest.homeAfterSignIn());

        TtcEditWeightsDialogFragment edit = openEdit(tools);
        RecyclerView list = edit.getView().findViewById(R.id.recycler);
        assertEquals(2, list.getChildCount());
        // The first row is the newer weight, 61.5 from three days ago. Ticking it therefore
        // deletes that entry and leaves the one from seven days ago.
        assertEquals("61/5", text(list.getChildAt(0), R.id.weekText));
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        // The delete button must be shown once a row is ticked.
        assertTrue(edit.getView().findViewById(R.id.delete).isShown());
        edit.getView().findViewById(R.id.delete).performClick();
        edit.getView().findViewById(R.id.collapse).performClick();
        waitUntil("the weight deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().user(mail).getAsJsonArray("weights").size() == 1;
            }
        });
        // settle lets the rest of the closing finish before the height is read. The height is
        // still 165 because its wheel was not turned.
        settle();
        assertEquals(day(-7).toString(), server.store().user(mail).getAsJsonArray("weights").get(0).getAsJsonObject().get("date").getAsString());
        assertEquals(165, server.store().user(mail).get("height").getAsInt());

        edit = openEdit(tools);
        RecyclerView height = edit.getChildFragmentManager().findFragmentById(R.id.weightHeightContainer).getView().findViewById(R.id.heightRecycler);
        // Row 60 is turned to the middle, and the assertions below read it as 170 cm (170 - 110 =
        // 60).
        turn(height, 170 - 110);
        edit.getView().findViewById(R.id.collapse).performClick();
        waitUntil("the new height on the tools", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "170".equals(text(tools.getView(), R.id.heightText));
            }
        });
        // The BMI now uses the one weight left. 61 / 1.70² is about 21.107, which reads 21/1.
        assertEquals("21/1", text(tools.getView(), R.id.bmiText));
        assertEquals(170, server.store().user(mail).get("height").getAsInt());
    }

    /**
     * Wraps one dated entry in a one-element array, so the same result serves as a whole weights
     * value for add and as the items for addAll.
     */
    private static JsonArray weight(int day, float kg) {
        JsonObject weight = new JsonObject();
        weight.addProperty("date", day(day).toString());
        weight.addProperty("weight", kg);
        JsonArray weights = new JsonArray();
        weights.add(weight);
        return weights;
    }

    /** Taps the home's tools button and waits for the tools to show the user's numbers. */
    private static ToolsFragment tools(final TtcLandingFragmentNew home) {
        home.getView().findViewById(R.id.toolsButton).performClick();
        // A non-empty height text is taken as the sign that the user's numbers are filled in, not
        // merely that the fragment exists.
        waitUntil("the tools", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment tools = home.getChildFragmentManager().findFragmentById(R.id.secondFragmentContainer);
                return tools instanceof ToolsFragment && tools.getView() != null && text(tools.getView(), R.id.heightText).length() > 0;
            }
        });
        return (ToolsFragment) home.getChildFragmentManager().findFragmentById(R.id.secondFragmentContainer);
    }

    private static TtcEditWeightsDialogFragment openEdit(final ToolsFragment tools) {
        tools.getView().findViewById(R.id.editWeights).performClick();
        // All three must hold: the dialog tagged tag is resumed with a view, its list has rows,
        // and the height child fragment is attached. settle then gives the wheels time to lay out,
        // so turn can measure a row.
        waitUntil("the weights and the height wheel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment edit = tools.getChildFragmentManager().findFragmentByTag("tag");
                return edit != null && edit.isResumed() && edit.getView() != null
                        && ((RecyclerView) edit.getView().findViewById(R.id.recycler)).getChildCount() > 0
                        && edit.getChildFragmentManager().findFragmentById(R.id.weightHeightContainer) != null;
            }
        });
        settle();
        return (TtcEditWeightsDialogFragment) tools.getChildFragmentManager().findFragmentByTag("tag");
    }

    /** Turns a wheel so that this row stands in its middle, as a finger leaves it after the snap. */
    private static void turn(RecyclerView wheel, int row) {
        // A middle child gives the row height. The offset puts the row's top half the spare height
        // below the wheel's top: for a 300 px wheel with 60 px rows it is 120, so the row spans
        // 120 to 180 and sits centred. settle then lets the app react to the new position.
        int rowHeight = wheel.getChildAt(wheel.getChildCount() / 2).getHeight();
        ((LinearLayoutManager) wheel.getLayoutManager()).scrollToPositionWithOffset(row, (wheel.getHeight() - rowHeight) / 2);
        settle();
    }
}
