/*
 * Drives a pregnant user's home from sign-in on the test server: openHome signs in and opens
 * PregnantLandingFragment, and the tests click or touch its views, then either read the visible
 * texts or wait for the server's stored user to change. The app works in the background and on the
 * main looper, so each step is followed by a wait that polls a condition: a fragment found by tag
 * or by class in the nested child managers, a list row showing a text, or a JSON field on the
 * server. tapDay and tapWhereDrawn send raw touch events at computed screen spots instead of
 * calling click handlers, and tapDay is shared with the calendar and legend tests.
 */
package android.padidar.madarsho.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Activities.TransitionActivity;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.DialogFragments.PregnantEditWeightsDialogFragment;
import android.padidar.madarsho.DialogFragments.PregnantTodayInfoDialogFragment;
import android.padidar.madarsho.DialogFragments.TodayInfoDialogFragmentSmall;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of a pregnant user's home (JOBS.md 9, 10, 12-14, 17-20), each driven from the
 * launcher through MainActivity's PregnantLandingFragment against the replacement server.
 */
public class PregnantLandingFragmentTest extends AppTestBase {

    @Test
    public void job9_theHomeShowsTodaysWeekAndDayTheEmbryoThePagerAndTheUnseenTipsBadge() throws Exception {
        // 73 days is 10 weeks and 3 days, so the home should show week 11, day 4; the texts are
        // read only once the embryo image has a drawable.
        final PregnantLandingFragment home = openHome("home9@example.com", 73);
        waitUntil("the embryo image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) home.getView().findViewById(R.id.embryo)).getDrawable() != null;
            }
        });
        String texts = visibleTexts(home.getView());
        assertTrue(texts, texts.contains("سن بارداری: 10 هفته و 3 روز"));
        assertTrue(texts, texts.contains("هفته یازدهم"));
        assertTrue(texts, texts.contains("روز چهارم"));
        assertTrue(texts, texts.contains("200\nروز تا زایمان"));
        assertTrue(texts, texts.contains("4 روز مانده تا پایان سه ماهه اول"));
        assertEquals("4", ((TextView) home.getView().findViewById(R.id.newTipsNumber)).getText().toString());
    }

    @Test
    public void job9_onceTheLastWeekOfPregnancyIsOverTheHomeSendsTheUserToSetHerStatus() throws Exception {
        // 42 weeks after the last period, beyond the last week of pregnancy.
        signIn("past9@example.com", 1, 42 * 7);
        startLauncher();
        // As Android does, a screen that finishes while it starts is not resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextIntent(MainActivity.class)).create().start();
        try {
            assertTrue(main.get().isFinishing());
            assertEquals(TransitionActivity.class.getName(), nextIntent(TransitionActivity.class).getComponent().getClassName());
        } finally {
            // Stopping and destroying in finally leaves no live activity behind, even when an
            // assertion fails.
            main.stop().destroy();
        }
    }

    @Test
    public void job10_theWheelCentreViewMoreAndTheWeekPickerOpenTheOverviewOfAWeek() throws Exception {
        final PregnantLandingFragment home = openHome("wbw10@example.com", 73);
        // Three ways to the week overview: the wheel's centre opens week 11, the pager's milestone
        // page opens it again after going back, and the week picker's row 13 opens week 13.
        home.getView().findViewById(R.id.centerLinear).performClick();
        String week11 = waitForOverview(home, "به اندازه تمشک");
        assertTrue(week11, week11.contains("پایان سه ماهه اول"));
        assertTrue(week11, week11.contains("کنار آمدن با تهوع"));

        // Back closes the overview so the pager is shown again.
        home.getActivity().onBackPressed();
        LandingFragment pager = waitForChildFragment(home, LandingFragment.class);
        waitForChildFragment(pager, ViewpagerMilestoneFragment.class).getView().performClick();
        waitForOverview(home, "به اندازه تمشک");

        final RecyclerView picker = home.getView().findViewById(R.id.weekPickerRecycler);
        waitForChild(picker, "13").performClick();
        String overview = waitForOverview(home, "به اندازه لیمو");
        assertTrue(overview, overview.contains("غربالگری چیست؟"));
    }

    @Test
    public void job12_aSymptomLoggedTodayIsSentAndCanBeTakenBack() throws Exception {
        String mail = "symptom12@example.com";
        final PregnantLandingFragment home = openHome(mail, 73);
        View enter = home.getView().findViewById(R.id.enterThisWeeksInfo);
        // Only ACTION_DOWN is sent; the dialog must open from the press alone.
        enter.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        final PregnantTodayInfoDialogFragment dialog = (PregnantTodayInfoDialogFragment) waitForFragment(home.getChildFragmentManager(), "tag1");
        final TodaySymptomsFragment symptoms = waitForChildFragment(dialog, TodaySymptomsFragment.class);
        TextView headache = waitForChild((RecyclerView) symptoms.getView().findViewById(R.id.recycler), "سردرد").findViewById(R.id.button);
        headache.performClick();
        // Symptom id 2 must reach the server with a range that starts today and has no end, and
        // the selected button's text turns white.
        waitUntil("the symptom on the server", symptomOnServer(mail, 2, "{\"start\":\"" + TodayHelper.getToday() + "\"}"));
        assertEquals(0xFFFFFFFF, headache.getCurrentTextColor());

        // A second tap on the same day closes the range with an end of today instead of removing
        // it.
        headache.performClick();
        waitUntil("the symptom closed on the server", symptomOnServer(mail, 2,
                "{\"start\":\"" + TodayHelper.getToday() + "\",\"end\":\"" + TodayHelper.getToday() + "\"}"));
    }

    @Test
    public void job13_prenatalCaresAreMarkedDoneTodayAndInTheListAndUndone() throws Exception {
        final String mail = "care13@example.com";
        final PregnantLandingFragment home = openHome(mail, 73);
        // The server's list is compared as exact JSON text, so the order of entries and of their
        // fields matters.
        final String blood = "{\"date\":\"" + TodayHelper.getToday() + "\",\"prenatalCareId\":101}";
        final String scan = "{\"date\":\"" + TodayHelper.getToday() + "\",\"prenatalCareId\":102}";

        View enter = home.getView().findViewById(R.id.enterThisWeeksInfo);
        enter.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        PregnantTodayInfoDialogFragment today = (PregnantTodayInfoDialogFragment) waitForFragment(home.getChildFragmentManager(), "tag1");
        ((android.support.v4.view.ViewPager) today.getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        TodayMedicalCareFragment todaysCares = waitForChildFragment(today, TodayMedicalCareFragment.class);
        waitForChild((RecyclerView) todaysCares.getView().findViewById(R.id.recycler), "آزمایش خون و ادرار").findViewById(R.id.button).performClick();
        waitUntil("the blood test on the server", caresOnServer(mail, "[" + blood + "]"));
        // Collapsing and idling for a second lets the dialog go away before the home's cares list
        // is opened.
        today.getView().findViewById(R.id.collapse).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        home.getView().findViewById(R.id.prenatalImage).performClick();
        final MedicalCareExpandedFragment cares = waitForChildFragment(home, MedicalCareExpandedFragment.class);
        RecyclerView list = cares.getView().findViewById(R.id.recycler);
        waitForChild(list, "سونوگرافی نوبت اول").findViewById(R.id.doneButton).performClick();
        // In the list, done on the scan asks first in a small dialog under tag1 in the list's
        // child manager; only its button sends the scan, which lands after the blood test.
        TodayInfoDialogFragmentSmall confirm = (TodayInfoDialogFragmentSmall) waitForFragment(cares.getChildFragmentManager(), "tag1");
        assertTrue(visibleTexts(confirm.getView()).contains("تایید انجام سونوگرافی نوبت اول"));
        confirm.getView().findViewById(R.id.button).performClick();
        waitUntil("the scan on the server", caresOnServer(mail, "[" + blood + "," + scan + "]"));

        // Pressing done on an entry that is already done takes it back off the server.
        waitForChild(list, "آزمایش خون و ادرار").findViewById(R.id.doneButton).performClick();
        waitUntil("the blood test gone from the server", caresOnServer(mail, "[" + scan + "]"));
    }

    @Test
    public void job14_thisWeeksWeightIsSentAndDrawnAgainstTheIdealBand() throws Exception {
        final String mail = "weight14@example.com";
        final PregnantLandingFragment home = openHome(mail, 73);
        final WeightTrackerFragment tracker = openWeightTools(home);
        tracker.getView().findViewById(R.id.enterThisWeeksWeight).performClick();
        final PregnantTodayInfoDialogFragment dialog = (PregnantTodayInfoDialogFragment) waitForFragment(tracker.getChildFragmentManager(), "tag1");
        final TodayWeightFragment today = waitForChildFragment(dialog, TodayWeightFragment.class);
        // The wheels are turned only once the first one has rows.
        waitUntil("the weight wheels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) today.getView().findViewById(R.id.recycler1)).getChildCount() > 0;
            }
        });
        // 63 on the first wheel and 5 on the second give 63.5, and closing the dialog sends it.
        turnWheelTo((RecyclerView) today.getView().findViewById(R.id.recycler1), "63");
        turnWheelTo((RecyclerView) today.getView().findViewById(R.id.recycler2), "5");
        dialog.getView().findViewById(R.id.collapse).performClick();

        waitUntil("the weight on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject user = server.store().user(mail);
                return user.has("weights") && user.getAsJsonArray("weights").size() == 1;
            }
        });
        JsonObject weight = server.store().user(mail).getAsJsonArray("weights").get(0).getAsJsonObject();
        assertEquals(TodayHelper.getToday().toString(), weight.get("date").getAsString());
        assertEquals(63.5f, weight.get("weight").getAsFloat(), 0.001f);
        waitUntil("the new weight on the chart", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tracker shows the weight with a slash as its decimal mark: 63/5.
                return "63/5".equals(((TextView) tracker.getView().findViewById(R.id.yourWeight)).getText().toString());
            }
        });
        // Data set 2 of the chart carries the user's weights; its last point sits at x 11, the
        // current week at 73 days, and y 63.5.
        List<Entry> weights = ((LineChart) tracker.getView().findViewById(R.id.lineChart)).getData().getDataSets().get(2).getEntries();
        assertEquals(11f, weights.get(weights.size() - 1).getX(), 0f);
        assertEquals(63.5f, weights.get(weights.size() - 1).getY(), 0f);
        assertTrue(visibleTexts(tracker.getView()).contains("افزایش وزن شما بیشتر از حد توصیه شده است."));

        // Opened again, the wheels come to the stored weight, and closing keeps it.
        tracker.getView().findViewById(R.id.enterThisWeeksWeight).performClick();
        PregnantTodayInfoDialogFragment again = (PregnantTodayInfoDialogFragment) waitForFragment(tracker.getChildFragmentManager(), "tag1");
        // Three seconds let the wheels settle on the stored weight; closing must then leave the
        // stored list exactly as it was, neither adding a second entry nor changing this one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        again.getView().findViewById(R.id.collapse).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("[" + weight + "]", server.store().user(mail).getAsJsonArray("weights").toString());
    }

    @Test
    public void job14_aWeightIsDeletedFromTheEditWeightsSheet() throws Exception {
        final String mail = "editweights14@example.com";
        // A single weight of 61.5, dated 7 days ago, is stored before the home opens.
        signIn(mail, 1, 73);
        JsonArray weights = new JsonArray();
        JsonObject weight = new JsonObject();
        weight.addProperty("date", TodayHelper.getToday().addPersianDateToClone(java.util.Calendar.DAY_OF_YEAR, -7).toString());
        weight.addProperty("weight", 61.5f);
        weights.add(weight);
        server.store().user(mail).add("weights", weights);
        final PregnantLandingFragment home = openSignedInHome();
        final WeightTrackerFragment tracker = openWeightTools(home);
        tracker.getView().findViewById(R.id.editWeights).performClick();
        PregnantEditWeightsDialogFragment edit = (PregnantEditWeightsDialogFragment) waitForFragment(tracker.getChildFragmentManager(), "tag1");
        View row = waitForChild((RecyclerView) edit.getView().findViewById(R.id.recycler), "61/5");
        // 73 − 7 = 66 days since the last period, and 66 / 7 + 1 = week 10, which the row must
        // name.
        assertTrue(visibleTexts(row), visibleTexts(row).contains("دهم"));
        // Checking the row's box and pressing delete sends the deletion.
        row.findViewById(R.id.checkbox).performClick();
        edit.getView().findViewById(R.id.delete).performClick();
        waitUntil("the weight gone from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().user(mail).getAsJsonArray("weights").size() == 0;
            }
        });
        edit.getView().findViewById(R.id.collapse).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Deleting must not touch the user's other fields: height 165 and pre-pregnancy weight 60
        // must still be on the server.
        assertEquals(165, server.store().user(mail).get("height").getAsInt());
        assertEquals(60f, server.store().user(mail).get("prePregnancyWeight").getAsFloat(), 0f);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void job14_theRowShowsItsWordsAndTheBottomButtonsTakeATapWhereTheyAreDrawnAndTheWeightPageShowsOverTheWhiteLayer() throws Exception {
        // A 360 × 640 dp screen with native graphics, so views have real sizes and draw real
        // pixels.
        final PregnantLandingFragment home = openHome("layers14@example.com", 73);
        String row = visibleTexts(home.getView().findViewById(R.id.tabLinear));
        // Each tab word must be followed by a line break in the collected texts.
        for (String word : new String[]{"مقالات", "ابزارها", "نکته\u200cها", "مراقبت\u200cها", "تقویم"})
            assertTrue(row, row.contains(word + "\n"));
        // A touch where the info button is drawn must open the today dialog, which is then
        // dismissed.
        tapWhereDrawn(home.getView().findViewById(R.id.enterThisWeeksInfo));
        ((PregnantTodayInfoDialogFragment) waitForFragment(home.getChildFragmentManager(), "tag1")).dismiss();

        final WeightTrackerFragment tracker = openWeightTools(home);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View button = tracker.getView().findViewById(R.id.enterThisWeeksWeight);
        View screen = home.getActivity().getWindow().getDecorView();
        // The whole window is drawn into a bitmap. The pixel 1/16 of the way into the weight
        // button and halfway down must be 0xFF26A69A, so nothing is drawn over the button at that
        // spot.
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertEquals(0xFF26A69A, drawn.getPixel(at[0] + button.getWidth() / 16, at[1] + button.getHeight() / 2));
        // A touch at that spot must then reach the button and open its dialog.
        tapWhereDrawn(button);
        waitForFragment(tracker.getChildFragmentManager(), "tag1");
    }

    @Test
    public void job17_aTappedDayOfTheCalendarShowsItsLegend() throws Exception {
        final PregnantLandingFragment home = openHome("calendar17@example.com", 73);
        home.getView().findViewById(R.id.calendarImage).performClick();
        final CalendarFragment calendar = waitForChildFragment(home, CalendarFragment.class);
        // 84 − 73 = 11 days ahead is day 84, week 13 day 1, the first-trimester milestone day.
        PersianCalendar milestone = TodayHelper.getToday().addPersianDateToClone(java.util.Calendar.DAY_OF_YEAR, 84 - 73);
        tapDay(calendar, milestone);
        final LegendFragment legend = waitForChildFragment(home, LegendFragment.class);
        String texts = visibleTexts(legend.getView());
        assertTrue(texts, texts.contains("هفته 13 بارداری، روز 1"));
        assertTrue(texts, texts.contains("پایان سه ماهه اول"));
    }

    @Test
    public void job18_tipsOnScreenAreMarkedSeenAndLeaveTheBadge() throws Exception {
        final PregnantLandingFragment home = openHome("tips18@example.com", 73);
        final TextView badge = home.getView().findViewById(R.id.newTipsNumber);
        waitUntil("the badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.isShown();
            }
        });
        // Opening the tips and scrolling to the last one brings every tip on screen, after which
        // the badge must hide.
        home.getView().findViewById(R.id.tipsImage).performClick();
        TipsFragment tips = waitForChildFragment(home, TipsFragment.class);
        RecyclerView list = tips.getView().findViewById(R.id.recycler);
        waitForChild(list, "روزانه دست‌کم هشت لیوان آب بنوشید.");
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("the badge to lose the seen tips", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !badge.isShown();
            }
        });

        // Tapping the tip opens WebActivity, and the page at its url, fetched from the test
        // server, must contain the expected heading.
        waitForChild(list, "روزانه دست‌کم هشت لیوان آب بنوشید.").findViewById(R.id.root).performClick();
        assertTrue(get(nextIntent(WebActivity.class).getStringExtra("url")).contains("<h1>گرفتگی عضلات پا</h1>"));
    }

    @Test
    public void job19_aSuggestedArticleOfTheWeekOpensInTheReader() throws Exception {
        final PregnantLandingFragment home = openHome("articles19@example.com", 73);
        home.getView().findViewById(R.id.articlesImage).performClick();
        ArticlesFragment articles = waitForChildFragment(home, ArticlesFragment.class);
        View card = waitForChild((RecyclerView) articles.getView().findViewById(R.id.recycler), "کنار آمدن با تهوع");
        // Output captured from here on is searched for the server's wantedTabId log lines.
        final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(serverLog, true, "UTF-8"));
        try {
            card.findViewById(R.id.articlesViewMoreLinear).performClick();
            final ContentDetailActivity reader = nextActivity(ContentDetailActivity.class);
            waitUntil("the article and the magazine's tabs it asks for", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return visibleTexts(reader.getWindow().getDecorView()).contains("کنار آمدن با تهوع")
                            && serverLog.toString("UTF-8").contains("wantedTabId=0 -> ");
                }
            });
        } finally {
            // The console is restored in finally and the captured text printed to it, so the log
            // is still visible when the wait fails.
            System.setOut(console);
            console.print(serverLog.toString("UTF-8"));
        }
        // No request may have been logged with an invalid wantedTabId.
        assertFalse(serverLog.toString("UTF-8"), serverLog.toString("UTF-8").contains("Invalid wantedTabId"));
    }

    @Test
    public void job20_theCommonSymptomsOfTheWeekOpenFromThePagerWithTheShownOneFirst() throws Exception {
        final PregnantLandingFragment home = openHome("symptoms20@example.com", 73);
        final LandingFragment pager = waitForChildFragment(home, LandingFragment.class);
        final ViewpagerPregnantSymptomsFragment page = waitForChildFragment(pager, ViewpagerPregnantSymptomsFragment.class);
        // The header of the pager's symptoms page names the symptom shown there.
        String shown = ((TextView) page.getView().findViewById(R.id.headerText)).getText().toString();
        page.getView().performClick();
        SymptomsExpandedFragment expanded = waitForChildFragment(home, SymptomsExpandedFragment.class);
        RecyclerView list = expanded.getView().findViewById(R.id.recycler);
        View first = waitForChild(list, shown);
        // That symptom must sit at position 1, right after position 0, in a list of 1 + 3 = 4
        // items; its view-more then opens WebActivity.
        assertEquals(1, list.getChildAdapterPosition(first));
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        first.findViewById(R.id.viewMore).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(home.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    // region helpers

    private static PregnantLandingFragment openHome(String mail, int daysSinceLastPeriod) throws Exception {
        signIn(mail, 1, daysSinceLastPeriod);
        return openSignedInHome();
    }

    private static String waitForOverview(final PregnantLandingFragment home, final String text) {
        // The array lets the polling callback hand back the texts it last read, since an anonymous
        // class can capture only final locals.
        final String[] texts = new String[1];
        waitUntil("the overview with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = home.getChildFragmentManager().findFragmentById(R.id.secondFragmentContainer);
                if (!(fragment instanceof WeekOverviewFragment) || fragment.getView() == null)
                    return false;
                texts[0] = visibleTexts(fragment.getView());
                return texts[0].contains(text);
            }
        });
        return texts[0];
    }

    /** A finger on the view where the screen draws it (a quarter in from its left): whatever lies on top there takes it. */
    static void tapWhereDrawn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 4f, y = at[1] + view.getHeight() / 2f;
        // Halfway down, in the window coordinates getLocationInWindow gives. The down and up
        // events go 50 ms apart to the root view, whose dispatch decides which view receives them.
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Fragment waitForFragment(final FragmentManager manager, final String tag) {
        waitUntil("the fragment " + tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = manager.findFragmentByTag(tag);
                // Being found by tag is not enough: the fragment must also have a view and be
                // resumed.
                return fragment != null && fragment.getView() != null && fragment.isResumed();
            }
        });
        return manager.findFragmentByTag(tag);
    }

    /** The home's weight tools, expanded. */
    static WeightTrackerFragment openWeightTools(PregnantLandingFragment home) {
        home.getView().findViewById(R.id.toolsImage).performClick();
        final WeightTrackerFragment tracker = waitForChildFragment(home, WeightTrackerFragment.class);
        waitUntil("the weight tools", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the tracker's contentRelative view is shown.
                return tracker.getView().findViewById(R.id.contentRelative).isShown();
            }
        });
        return tracker;
    }

    /** The shown child fragment of this class, however deep under the parent. */
    static <T extends Fragment> T waitForChildFragment(final Fragment parent, final Class<T> type) {
        final Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The search starts over on every poll, since fragments come and go while the home
                // changes.
                found[0] = find(parent.getChildFragmentManager(), type);
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Fragments that are not resumed or have no view are skipped together with their
            // children.
            if (fragment == null || !fragment.isResumed() || fragment.getView() == null)
                continue;
            // A match must be shown on screen; otherwise the search goes depth-first into this
            // fragment's children, and the first match in manager order is the one returned.
            if (type.isInstance(fragment) && fragment.getView().isShown())
                return fragment;
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** The row of the list that shows this text, once the list has it. */
    private static View waitForChild(final RecyclerView list, final String text) {
        final View[] row = new View[1];
        waitUntil("a row with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only rows currently laid out as children are searched, so a row off screen is
                // not found until the list shows it.
                for (int i = 0; i < list.getChildCount(); i++)
                    if (visibleTexts(list.getChildAt(i)).contains(text)) {
                        row[0] = list.getChildAt(i);
                        return true;
                    }
                return false;
            }
        });
        return row[0];
    }

    /** Turns a number wheel until the row with this value is its first whole row, as a finger does. */
    private static void turnWheelTo(final RecyclerView wheel, final String value) {
        // Each position is bound into a fresh view holder of type 0 to read its text, since the
        // rows on screen may not include it. The first match is scrolled to with offset 0.
        for (int position = 0; position < wheel.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = wheel.getAdapter().createViewHolder(wheel, 0);
            wheel.getAdapter().bindViewHolder(holder, position);
            if (((TextView) holder.itemView.findViewById(R.id.textView)).getText().toString().equals(value)) {
                ((LinearLayoutManager) wheel.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // A wheel with no row for the value fails the test.
        throw new AssertionError("no row " + value);
    }

    /** Turns the calendar to the day's month with its arrows and taps the day, as a finger does. */
    static void tapDay(final CalendarFragment calendar, PersianCalendar day) {
        final ViewGroup calendarView = calendar.getView().findViewById(R.id.calendarView);
        waitUntil("the month", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child 0 of the calendar is its header and child 1 the month grid; the grid must
                // be laid out before a touch can land on it.
                return calendarView.getChildCount() > 1 && calendarView.getChildAt(1).getHeight() > 0;
            }
        });
        ViewGroup header = (ViewGroup) calendarView.getChildAt(0);
        // The number of months between the shown month and the day's month, each written as year ×
        // 12 + month. Header child 0 steps forward and child 2 steps back, once per month.
        int months = day.getPersianYear() * 12 + day.getPersianMonth() - shownMonth((TextView) header.getChildAt(1));
        for (int i = 0; i < Math.abs(months); i++)
            header.getChildAt(months > 0 ? 0 : 2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View month = calendarView.getChildAt(1);
        PersianCalendar first = new PersianCalendar();
        first.setPersianDate(day.getPersianYear(), day.getPersianMonth(), 1);
        // The day's cell index in the grid: the 1st sits in the column of its weekday
        // (getPersianWeekDay is 1-based), and later days follow it. Example: a month starting on
        // weekday 3, day 10 gives 2 + 9 = 11, which is row 1, column 4.
        int index = first.getPersianWeekDay() - 1 + day.getPersianDay() - 1;
        // The grid has a 28 dp row of labels on top and 6 rows of days below it.
        float labels = 28 * month.getResources().getDisplayMetrics().density;
        // Columns run from the right edge: column 4 is centred at width − 4.5 × width / 7.
        float x = month.getWidth() - (index % 7 + 0.5f) * month.getWidth() / 7f;
        float y = labels + (index / 7 + 0.5f) * (month.getHeight() - labels) / 6f;
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** year * 12 + month of the month the calendar's title names, e.g. "آذر ۱۴۰۵". */
    private static int shownMonth(TextView title) {
        // The title is the month name, a space, then the year in Persian digits (U+06F0 to
        // U+06F9), which are turned into ASCII digits one by one.
        String[] parts = title.getText().toString().split(" ");
        StringBuilder year = new StringBuilder();
        for (char c : parts[1].toCharArray())
            year.append(c >= '\u06f0' && c <= '\u06f9' ? (char) ('0' + c - '\u06f0') : c);
        PersianCalendar month = new PersianCalendar();
        // The month number comes from matching the name PersianCalendar gives each month of that
        // year; a title with no match fails the test.
        for (int m = 1; m <= 12; m++) {
            month.setPersianDate(Integer.parseInt(year.toString()), m, 1);
            if (month.getPersianMonthName().equals(parts[0]))
                return Integer.parseInt(year.toString()) * 12 + m;
        }
        throw new AssertionError("no month " + title.getText());
    }

    private static Callable<Boolean> caresOnServer(final String mail, final String cares) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject user = server.store().user(mail);
                // The whole stored list is compared as text, so the order of entries and of their
                // fields matters.
                return user.has("prenatalCares") && user.get("prenatalCares").toString().equals(cares);
            }
        };
    }

    private static Callable<Boolean> symptomOnServer(final String mail, final long id, final String range) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject user = server.store().user(mail);
                if (!user.has("symptoms"))
                    return false;
                // Only the first symptom with this id counts, and its startEndDates must be
                // exactly this one range.
                for (JsonElement symptom : user.getAsJsonArray("symptoms"))
                    if (symptom.getAsJsonObject().get("symptomId").getAsLong() == id)
                        return symptom.getAsJsonObject().get("startEndDates").toString().equals("[" + range + "]");
                return false;
            }
        };
    }

    // endregion
}
