/*
 * Signs a pregnant user in with a given number of days since her last period, optionally stores
 * symptoms and prenatal cares on the test server, opens the home's calendar and taps days by their
 * offset from today. legendOf waits until the legend in the home's bottom sheet shows the tapped
 * day, then returns its visible texts for the assertions.
 */
package android.padidar.madarsho.Fragments;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The legend of a calendar day for a pregnant user, at the edges of what it shows. */
public class LegendFragmentTest extends AppTestBase {

    @Test
    public void theWeekAndDayTurnOnTheDayAWholeWeekIsDoneAndTheMilestoneStarsItsOwnDay() throws Exception {
        CalendarFragment calendar = openCalendar("legendweeks@example.com", 73, null, null);
        // At 73 days since the last period, +10 is day 83: 83 / 7 + 1 = 12 and 83 % 7 + 1 = 7, the
        // last day of week 12, with no milestone and the star invisible. +11 is day 84, week 13
        // day 1, where the milestone appears.
        String last = legendOf(calendar, 83 - 73);
        assertTrue(last, last.contains("هفته 12 بارداری، روز 7"));
        assertFalse(last, last.contains("پایان سه ماهه اول"));
        assertEquals(View.INVISIBLE, legend(calendar).getView().findViewById(R.id.milestoneStar).getVisibility());
        String milestone = legendOf(calendar, 84 - 73);
        assertTrue(milestone, milestone.contains("هفته 13 بارداری، روز 1"));
        assertTrue(milestone, milestone.contains("پایان سه ماهه اول"));
        // Day 6 since the last period shows only a dash, and day 7 is the first to show a week
        // (week 2, day 1).
        assertEquals("-", legendOf(calendar, 6 - 73).trim());
        assertTrue(legendOf(calendar, 7 - 73).contains("هفته 2 بارداری، روز 1"));
    }

    @Test
    public void aSymptomShowsFromItsStartToTodayOrTheDayBeforeItEndedAndACareOnItsDay() throws Exception {
        JsonArray symptoms = new JsonArray();
        // Symptom 1 runs from 2 days ago with no end, symptom 2 from 5 to 3 days ago, and care 101
        // falls yesterday.
        symptoms.add(symptom(1, -2, null));
        symptoms.add(symptom(2, -5, -3));
        JsonArray cares = new JsonArray();
        JsonObject care = new JsonObject();
        care.addProperty("date", day(-1));
        care.addProperty("prenatalCareId", 101);
        cares.add(care);
        CalendarFragment calendar = openCalendar("legenddays@example.com", 73, symptoms, cares);

        String yesterday = legendOf(calendar, -1);
        assertTrue(yesterday, yesterday.contains("تهوع صبحگاهی"));
        assertTrue(yesterday, yesterday.contains("آزمایش خون و ادرار"));
        assertFalse(yesterday, yesterday.contains("سردرد"));
        // On its end day a symptom no longer shows, so symptom 2 covers only 5 and 4 days ago,
        // while symptom 1, having no end, still shows today.
        String ended = legendOf(calendar, -3);
        assertFalse(ended, ended.contains("سردرد") || ended.contains("تهوع صبحگاهی") || ended.contains("آزمایش خون و ادرار"));
        String before = legendOf(calendar, -4);
        assertTrue(before, before.contains("سردرد"));
        assertTrue(legendOf(calendar, 0).contains("تهوع صبحگاهی"));
    }

    private static CalendarFragment openCalendar(String mail, int daysSinceLastPeriod, JsonArray symptoms, JsonArray cares) throws Exception {
        // Symptoms and cares go onto the server after sign-in but before the home is opened.
        signIn(mail, 1, daysSinceLastPeriod);
        if (symptoms != null)
            server.store().user(mail).add("symptoms", symptoms);
        if (cares != null)
            server.store().user(mail).add("prenatalCares", cares);
        PregnantLandingFragment home = openSignedInHome();
        home.getView().findViewById(R.id.calendarImage).performClick();
        return PregnantLandingFragmentTest.waitForChildFragment(home, CalendarFragment.class);
    }

    /** Taps the day this many days from today and answers its legend's texts. */
    private static String legendOf(final CalendarFragment calendar, int fromToday) {
        final PersianCalendar day = TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, fromToday);
        PregnantLandingFragmentTest.tapDay(calendar, day);
        // Waiting on mSelectedDay, not merely on a legend being present, keeps a legend left over
        // from an earlier tap from passing.
        waitUntil("the legend of " + day, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LegendFragment legend = legend(calendar);
                return legend != null && legend.getView() != null && legend.isResumed() && legend.mSelectedDay.equals(day);
            }
        });
        return visibleTexts(legend(calendar).getView());
    }

    private static LegendFragment legend(CalendarFragment calendar) {
        // The legend lives in the bottom sheet of the calendar's parent, not under the calendar
        // itself; anything else in that container counts as no legend.
        Fragment legend = calendar.getParentFragment().getChildFragmentManager().findFragmentById(R.id.bottomSheetContainer);
        return legend instanceof LegendFragment ? (LegendFragment) legend : null;
    }

    /**
     * startEndDates holds one range, and end is left out for a symptom that is still going.
     */
    private static JsonObject symptom(long id, int start, Integer end) {
        JsonObject range = new JsonObject();
        range.addProperty("start", day(start));
        if (end != null)
            range.addProperty("end", day(end));
        JsonArray ranges = new JsonArray();
        ranges.add(range);
        JsonObject symptom = new JsonObject();
        symptom.addProperty("symptomId", id);
        symptom.add("startEndDates", ranges);
        return symptom;
    }

    private static String day(int fromToday) {
        return TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, fromToday).toString();
    }
}
