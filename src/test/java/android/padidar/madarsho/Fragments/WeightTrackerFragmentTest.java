/*
 * Tests the pregnancy weight chart and the comment on this week's weight for users of status 1,
 * each with a set number of days since the last period and an optional weight for today put on the
 * server before the app loads. openTools signs in, seeds the weight and opens the weight tools tab
 * through PregnantLandingFragmentTest helpers. The band is read from the chart's first two data
 * sets. commentAfterASheetCloses changes only the in-memory user and posts the closing event, so
 * later comments need no trip to the server.
 */
package android.padidar.madarsho.Fragments;

import android.os.Looper;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.DialogFragments.PregnantEditWeightsDialogFragment;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Events.DismissedBottomSheetEvent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ideal weight band of the pregnancy weight chart at its edges, for a user of 60 kg before
 * pregnancy at 165 cm (a normal BMI): the band's weeks, and the comment on this week's weight.
 */
public class WeightTrackerFragmentTest extends AppTestBase {
    /**
     * The band's edges at week 13. From 60 kg at week 4, the top rises 2.0 kg per 13 weeks and the
     * bottom 0.5 kg, so after 9 weeks they are about 61.385 and 60.346.
     */
    private static final float MAX_13 = 60f + 2.0f * (13 - 4) / 13;
    private static final float MIN_13 = 60f + (13 - 4) * 0.5f / 13;

    @Test
    public void theBandStartsAtThePrePregnancyWeightInWeek4AndGainsTheNormalRangeByWeek40() throws Exception {
        WeightTrackerFragment tracker = openTools("band@example.com", 84, null);
        // Data set 0 is read as the upper edge and data set 1 as the lower.
        List<Entry> max = ((LineChart) tracker.getView().findViewById(R.id.lineChart)).getData().getDataSets().get(0).getEntries();
        List<Entry> min = ((LineChart) tracker.getView().findViewById(R.id.lineChart)).getData().getDataSets().get(1).getEntries();
        assertBand(max, min, 4, 60f, 60f);
        assertBand(max, min, 13, MAX_13, MIN_13);
        // From week 14 each week adds 16/27 kg to the top and 11.5/27 to the bottom, so the 27
        // steps to week 40 add exactly 16 and 11.5.
        assertBand(max, min, 14, MAX_13 + 16f / 27, MIN_13 + 11.5f / 27);
        assertBand(max, min, 40, MAX_13 + 16f, MIN_13 + 11.5f);
        // The last entry is at week 42, past the week 40 checked above.
        assertEquals(42f, max.get(max.size() - 1).getX(), 0f);
    }

    @Test
    public void thisWeeksWeightOnTheBandsEdgesIsWithinItAndPastThemIsNot() throws Exception {
        // 84 days is 12 whole weeks, and the edges compared are week 13's, so the tools judge this
        // as week 13.
        WeightTrackerFragment tracker = openTools("edges13@example.com", 84, MAX_13);
        assertEquals(NORMAL, comment(tracker));
        // Both edges count as within the band, and 0.01 kg past either one changes the comment.
        assertEquals(OVER, commentAfterASheetCloses(tracker, MAX_13 + 0.01f));
        assertEquals(NORMAL, commentAfterASheetCloses(tracker, MIN_13));
        assertEquals(UNDER, commentAfterASheetCloses(tracker, MIN_13 - 0.01f));
    }

    @Test
    public void aWeightInTheBandsFirstWeekIsJudgedToo() throws Exception {
        // 21 days puts the user in week 4, where the band is the single 60 kg point, and a weight
        // of exactly 60 kg counts as within it.
        assertEquals(NORMAL, comment(openTools("first4@example.com", 21, 60f)));
    }

    @Test
    public void aWeightInWeek3BeforeTheBandGetsTheFirstTimeTip() throws Exception {
        WeightTrackerFragment tracker = openTools("week3@example.com", 14, 60f);
        // 14 days is week 3, before the band's first week, so the comment is the fragment's
        // first-time tip.
        assertEquals(tracker.getFirstTimeTipsText(), comment(tracker));
    }

    @Test
    public void theEditSheetOpensWithNoWeightYet() throws Exception {
        WeightTrackerFragment tracker = openTools("noweight14@example.com", 84, null);
        tracker.getView().findViewById(R.id.editWeights).performClick();
        PregnantEditWeightsDialogFragment edit = (PregnantEditWeightsDialogFragment)
                PregnantLandingFragmentTest.waitForFragment(tracker.getChildFragmentManager(), "tag1");
        PregnantLandingFragmentTest.waitForChildFragment(edit, EditPregnantHeightWeightFragment.class);
        // With no weight on the server, the edit list's adapter has no items once the height and
        // weight child fragment is in place.
        assertEquals(0, ((RecyclerView) edit.getView().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    private static final String NORMAL = "افزایش وزن شما در محدوده توصیه شده است.";
    private static final String OVER = "افزایش وزن شما بیشتر از حد توصیه شده است.";
    private static final String UNDER = "افزایش وزن شما کمتر از حد توصیه شده است.";

    private static String comment(WeightTrackerFragment tracker) {
        return ((TextView) tracker.getView().findViewById(R.id.tipText)).getText().toString();
    }

    /** The user's weight today becomes this one, and the tools read it again as when a sheet closes. */
    private static String commentAfterASheetCloses(WeightTrackerFragment tracker, float weightToday) {
        // A new list replaces any weights, so the given weight is the only one. Idling the main
        // looper for a second lets the event's handling and any short delay run.
        ThisUser.getInstance().user.weights = new ArrayList<>();
        ThisUser.getInstance().user.weights.add(new UserWeight(TodayHelper.getToday(), weightToday));
        EventBus.getDefault().post(new DismissedBottomSheetEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return comment(tracker);
    }

    /** A signed-in user with this week's weight (if any) on the server, on the weight tools tab. */
    private static WeightTrackerFragment openTools(String mail, int daysSinceLastPeriod, Float weightToday) throws Exception {
        // The status and the weight reach the server before the home opens, so the first load
        // already has them.
        signIn(mail, 1, daysSinceLastPeriod);
        if (weightToday != null) {
            JsonObject weight = new JsonObject();
            weight.addProperty("date", TodayHelper.getToday().toString());
            weight.addProperty("weight", weightToday);
            JsonArray weights = new JsonArray();
            weights.add(weight);
            server.store().user(mail).add("weights", weights);
        }
        return PregnantLandingFragmentTest.openWeightTools(openSignedInHome());
    }

    private static void assertBand(List<Entry> max, List<Entry> min, int week, float top, float bottom) {
        // Entries are indexed by week - 4 because the data sets start at week 4. The x checks
        // guard that mapping, and 0.001 absorbs float rounding.
        Entry upper = max.get(week - 4);
        Entry lower = min.get(week - 4);
        assertEquals(week, upper.getX(), 0f);
        assertEquals(week, lower.getX(), 0f);
        assertEquals("top of week " + week, top, upper.getY(), 0.001f);
        assertEquals("bottom of week " + week, bottom, lower.getY(), 0.001f);
    }
}
