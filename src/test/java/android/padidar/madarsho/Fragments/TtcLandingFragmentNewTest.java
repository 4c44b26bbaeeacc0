/*
 * Tests the cycle home shown to users of status 2 and 3: the day count and milestone, the pager's
 * pages, the row of buttons, and the today's-info dialog, which logs symptoms, medical cares and a
 * new period that are checked against the server's stored user. The static helpers below are
 * package-visible and also used by ToolsFragmentTest. home signs a user in and waits for the home,
 * and shown, openToday, pagerPage and waitForStored poll until a fragment, dialog or stored list
 * appears. day turns an offset into the date string the store compares against.
 */
package android.padidar.madarsho.Fragments;

import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.DialogFragments.TtcTodayInfoDialogFragment;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 11, 12, 13 and 16 (its today-dialog entry) on the cycle home of a user of status 2 or 3. */
public class TtcLandingFragmentNewTest extends AppTestBase {

    @Test
    public void theTryingHomeShowsTodaysPhaseWithItsCareSymptomsAndUnseenTips() throws Exception {
        // Day 10 with status 2: a later test treats day 13 as the ovulation day, so 13 - 10 = 3
        // days remain.
        TtcLandingFragmentNew home = home("ttc-home@example.com", 2, 10);
        View page = pagerPage(home, ViewpagerMedicalCareFragment.class);

        assertEquals("3 روز", text(home.getView(), R.id.daysText));
        assertEquals("تا روز تخمک گذاری", text(home.getView(), R.id.milestoneText));
        // A status-2 home has three pager pages, one of them the medical care page, and shows the
        // third dot, circle3.
        assertEquals(3, ((ViewPager) home.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(home.getView().findViewById(R.id.circle3).isShown());
        assertEquals("مصرف مکمل اسید فولیک", text(page, R.id.headerText));
        assertEquals("حساسیت سینه‌ها", text(pagerPage(home, ViewpagerPregnantSymptomsFragment.class), R.id.headerText));
        assertEquals("1", text(home.getView(), R.id.tipsNumberText));
    }

    @Test
    public void thePeriodTrackingHomeHasNoMedicalCarePageAndShowsTheTipOfThePhasesDay() throws Exception {
        TtcLandingFragmentNew home = home("none-home@example.com", 3, 20);
        View page = pagerPage(home, ViewpagerPregnantSymptomsFragment.class);

        // 28 - 20 = 8 days remain until the next period.
        assertEquals("8 روز", text(home.getView(), R.id.daysText));
        assertEquals("تا آغاز پریود بعدی", text(home.getView(), R.id.milestoneText));
        // Without the medical care page, a status-3 home has two pages and circle3 stays hidden.
        assertEquals(2, ((ViewPager) home.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        assertFalse(home.getView().findViewById(R.id.circle3).isShown());
        // The symptom heading this page is not fixed, so any of these three is accepted.
        assertTrue(Arrays.asList("سردرد", "نفخ و سوء هاضمه", "حساسیت سینه‌ها").contains(text(page, R.id.headerText)));
        // Day 20 of a 28-day cycle is the luteal phase's 7th day: its day-3 tip is past, its day-14 tip shows.
        assertEquals("1", text(home.getView(), R.id.tipsNumberText));
        final View tip = pagerPage(home, ViewpagerTipsFragment.class);
        // The tip text fills in later than the page, so it is polled before being read.
        waitUntil("the tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(tip, R.id.textView).length() > 0;
            }
        });
        assertTrue(text(tip, R.id.textView).startsWith("خواب کافی و کاهش نمک"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void theRowBelowTheCardIsDrawnAboveTheAskBarAndEachButtonOpensItsPageWhereItIsDrawn() throws Exception {
        final TtcLandingFragmentNew home = home("ttc-row@example.com", 2, 9);
        int[] buttons = {R.id.articlesButton, R.id.toolsButton, R.id.tipsButton, R.id.calendarButton};
        Class<?>[] pages = {ArticlesFragment.class, ToolsFragment.class, TipsFragment.class, CalendarFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // Positions are read again on each pass, since every pass leaves the home and returns
            // to it with back.
            View row = home.getView().findViewById(R.id.tabsLinear), button = home.getView().findViewById(buttons[i]);
            int[] rowAt = new int[2], askAt = new int[2];
            row.getLocationInWindow(rowAt);
            home.getActivity().findViewById(R.id.askButtonLayout).getLocationInWindow(askAt);
            // In window coordinates, the row's bottom edge must be at or above the top of the
            // activity's askButtonLayout, and the button must have a height.
            assertTrue(pages[i].getSimpleName(), button.getHeight() > 0 && rowAt[1] + row.getHeight() <= askAt[1]);

            // tapWhereDrawn from PregnantLandingFragmentTest is used rather than performClick.
            // Back must bring LandingFragment back before the next button is tried.
            PregnantLandingFragmentTest.tapWhereDrawn(button);
            shown(home.getChildFragmentManager(), pages[i].asSubclass(Fragment.class));
            home.getActivity().onBackPressed();
            shown(home.getChildFragmentManager(), LandingFragment.class);
        }
    }

    @Test
    public void onTheOvulationDayTodaysInfoLogsThatDaysSymptomAndTakesItBack() throws Exception {
        String mail = "ttc-symptom@example.com";
        TtcLandingFragmentNew home = home(mail, 2, 13);
        // Day 13's symptom heads the symptoms page before the dialog is opened.
        assertEquals("درد زیر شکم", text(pagerPage(home, ViewpagerPregnantSymptomsFragment.class), R.id.headerText));
        TtcTodayInfoDialogFragment today = openToday(home);
        final RecyclerView symptoms = shown(today.getChildFragmentManager(), TodaySymptomsFragment.class).getView().findViewById(R.id.recycler);
        // After the today view is tapped and the app settles, the list must hold exactly one
        // symptom, the same one the home's page shows.
        today.getView().findViewById(R.id.today).performClick();
        settle();
        Button symptom = symptoms.getChildAt(0).findViewById(R.id.button);
        assertEquals(1, symptoms.getChildCount());
        assertEquals("درد زیر شکم", symptom.getText().toString());

        // The first tap opens a range for symptom 7 that starts today and has no end.
        // waitForStored only waits until the list has an item.
        symptom.performClick();
        JsonObject range = waitForStored(mail, "symptoms").get(0).getAsJsonObject().getAsJsonArray("startEndDates").get(0).getAsJsonObject();
        assertEquals(7, waitForStored(mail, "symptoms").get(0).getAsJsonObject().get("symptomId").getAsInt());
        assertEquals(day(0).toString(), range.get("start").getAsString());
        assertFalse(range.has("end"));

        // The second tap closes the range. The wait polls the range object read earlier, so it can
        // only see the end if the store changes that object in place.
        symptoms.getChildAt(0).findViewById(R.id.button).performClick();
        final JsonObject stored = range;
        waitUntil("the symptom's end stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored.has("end");
            }
        });
        assertEquals(day(0).toString(), range.get("end").getAsString());
    }

    @Test
    public void todaysInfoMarksAMedicalCareAndUnmarksIt() throws Exception {
        final String mail = "ttc-care@example.com";
        TtcLandingFragmentNew home = home(mail, 2, 10);
        TtcTodayInfoDialogFragment today = openToday(home);
        ((ViewPager) today.getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        final RecyclerView cares = shown(today.getChildFragmentManager(), TodayMedicalCareFragment.class).getView().findViewById(R.id.recycler);
        // The care list fills after the page has a view, so its rows are waited for separately.
        waitUntil("the phase's medical cares", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cares.getChildCount() > 0;
            }
        });
        Button care = cares.getChildAt(0).findViewById(R.id.button);
        assertEquals("مصرف مکمل اسید فولیک", care.getText().toString());

        // Marking the care stores care 106 with today's date and turns the button's text opaque
        // white, 0xFFFFFFFF.
        care.performClick();
        JsonObject stored = waitForStored(mail, "prenatalCares").get(0).getAsJsonObject();
        assertEquals(106, stored.get("prenatalCareId").getAsInt());
        assertEquals(day(0).toString(), stored.get("date").getAsString());
        assertEquals(0xFFFFFFFF, ((Button) cares.getChildAt(0).findViewById(R.id.button)).getCurrentTextColor());

        // Tapping the care again must leave the server's prenatalCares empty.
        cares.getChildAt(0).findViewById(R.id.button).performClick();
        waitUntil("the care removed on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().user(mail).getAsJsonArray("prenatalCares").size() == 0;
            }
        });
    }

    @Test
    public void markingTodayAsAPeriodStartsANewCycleOnTheHome() throws Exception {
        final String mail = "ttc-period@example.com";
        final TtcLandingFragmentNew home = home(mail, 2, 30);
        // Day 30 is past the 28-day cycle, and here the home shows the day number rather than a
        // count to a milestone.
        assertEquals("روز 30", text(home.getView(), R.id.daysText));
        TtcTodayInfoDialogFragment today = openToday(home);

        // periodsStored(mail, 0, 0, true) holds once lastPeriod is today and today appears in
        // periods.
        today.getView().findViewById(R.id.periodButton).performClick();
        waitUntil("today stored as the last period and in the list", periodsStored(mail, 0, 0, true));
        assertTrue(server.store().user(mail).getAsJsonArray("periods").toString().contains(day(0).toString()));

        // After collapse, the activity's container must hold a fragment other than the old home,
        // counting 9 days for the new cycle.
        today.getView().findViewById(R.id.collapse).performClick();
        waitUntil("the home of the new cycle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment now = home.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
                return now != home && now.getView() != null && "9 روز".equals(text(now.getView(), R.id.daysText));
            }
        });
        assertEquals("تا شروع روزهای باروری", text(home.getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.container).getView(), R.id.milestoneText));
    }

    // region helpers shared by the cycle home's tests

    /** A user of this status whose last period began days ago, signed in, on the home the launcher leads to. */
    static TtcLandingFragmentNew home(String mail, int status, int days) throws Exception {
        // signIn sets up the user in the server's store before the launcher runs, so the home
        // loads that user.
        signIn(mail, status, days);
        return homeAfterSignIn();
    }

    static TtcLandingFragmentNew homeAfterSignIn() throws Exception {
        startLauncher();
        final MainActivity main = nextActivity(MainActivity.class);
        // The home counts as usable once four things hold: it is in the container with a view, its
        // LandingFragment is in secondFragmentContainer, the pager has an adapter, and the day
        // count has text. The cast after the wait relies on the first of these.
        waitUntil("the cycle home with its pager", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
                return home instanceof TtcLandingFragmentNew && home.getView() != null
                        && home.getChildFragmentManager().findFragmentById(R.id.secondFragmentContainer) instanceof LandingFragment
                        && ((ViewPager) home.getView().findViewById(R.id.viewPager)).getAdapter() != null
                        && text(home.getView(), R.id.daysText).length() > 0;
            }
        });
        return (TtcLandingFragmentNew) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static PersianCalendar day(int offset) {
        // Offsets are in days from TodayHelper's today, so day(-7) is a week ago. Tests compare
        // its toString with the date strings in the store.
        return TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, offset);
    }

    /**
     * Marking a day sends two changes that the server may take in either order: the last period alone, then the
     * period list. True once both are stored: the last period is that day, and the list holds the marked day or not.
     */
    static Callable<Boolean> periodsStored(final String mail, final int lastPeriod, final int marked, final boolean held) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are read on every poll, so the order in which the two changes
                // arrive does not matter. With held false, the marked day must be absent from the
                // periods text.
                JsonObject user = server.store().user(mail);
                return day(lastPeriod).toString().equals(user.get("lastPeriod").getAsString())
                        && user.getAsJsonArray("periods").toString().contains(day(marked).toString()) == held;
            }
        };
    }

    static String text(View root, int id) {
        // If root lacks the id, findViewById gives null and getText throws a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The home's pager page of this class, once the pager has made it. */
    static View pagerPage(final TtcLandingFragmentNew home, final Class<? extends Fragment> page) {
        final ViewPager pager = home.getView().findViewById(R.id.viewPager);
        // With three pages, the symptoms page goes to item 2 and every other class to item 1. With
        // two pages, every class goes to item 1.
        pager.setCurrentItem(page == ViewpagerPregnantSymptomsFragment.class ? pager.getAdapter().getCount() - 1 : 1);
        Fragment landing = home.getChildFragmentManager().findFragmentById(R.id.secondFragmentContainer);
        // The page is found by class in the LandingFragment's child manager, not by position, so
        // it only has to be among the pages the pager keeps.
        return shown(landing.getChildFragmentManager(), page).getView();
    }

    /** Waits for a fragment of this class with its view in the manager. */
    static <T extends Fragment> T shown(final FragmentManager manager, final Class<T> kind) {
        // A one-element array carries the result out of the anonymous Callable, which cannot
        // assign a local. If several fragments match, the last one in getFragments wins.
        final Object[] found = new Object[1];
        waitUntil(kind.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : manager.getFragments())
                    if (kind.isInstance(fragment) && fragment.getView() != null)
                        found[0] = fragment;
                return found[0] != null;
            }
        });
        return kind.cast(found[0]);
    }

    /** Taps the home's today's-info button and waits for the dialog's day strip. */
    static TtcTodayInfoDialogFragment openToday(final Fragment host) {
        // The same dialog opens from the tools page through enterTodaysWeight and from the home
        // through enterTodaysInfo. Either way it is looked up by tag1 in the host's child manager.
        host.getView().findViewById(host instanceof ToolsFragment ? R.id.enterTodaysWeight : R.id.enterTodaysInfo).performClick();
        final TtcTodayInfoDialogFragment[] dialog = new TtcTodayInfoDialogFragment[1];
        waitUntil("today's info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = (TtcTodayInfoDialogFragment) host.getChildFragmentManager().findFragmentByTag("tag1");
                // The day strip's recycler having rows is the sign that the dialog is ready to
                // use.
                return dialog[0] != null && dialog[0].isResumed() && dialog[0].getView() != null
                        && ((RecyclerView) dialog[0].getView().findViewById(R.id.recycler)).getChildCount() > 0;
            }
        });
        return dialog[0];
    }

    /** Lets the app's delayed work and answers of the moment come in. */
    static void settle() {
        // The wait ends on wall-clock time, so each call takes about 1.5 s of waitUntil's polling.
        final long end = System.currentTimeMillis() + 1500;
        waitUntil("a moment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** The user's list of this name on the server, once it has an item. */
    static JsonArray waitForStored(final String mail, final String list) {
        waitUntil(list + " stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject user = server.store().user(mail);
                // has is checked first because getAsJsonArray gives null for a missing list, and
                // size would then throw.
                return user.has(list) && user.getAsJsonArray(list).size() > 0;
            }
        });
        // The list is read again after the wait, so the returned array has at least one item.
        return server.store().user(mail).getAsJsonArray(list);
    }

    // endregion
}
