/*
 * Signs a user in on the test server with stored periods (and, in one test, a symptom), opens the
 * cycle home through TtcLandingFragmentNewTest.homeAfterSignIn, opens its calendar and taps days
 * by their offset from today. After each tap it either reads the legend's visible texts and the
 * colour of the home's indicator, or presses the blood-drop button and waits for the server's
 * stored periods to change. Day offsets, settling and the wait conditions come from
 * TtcLandingFragmentNewTest, and the grid tap from PregnantLandingFragmentTest.
 */
package android.padidar.madarsho.Fragments;

import android.graphics.drawable.ColorDrawable;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.CustomComponents.MyCalendarView.date.MyCalendarView;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.day;
import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.periodsStored;
import static android.padidar.madarsho.Fragments.TtcLandingFragmentNewTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 17 and 16 (its calendar entry) on the cycle home. */
public class CalendarFragmentTest extends AppTestBase {

    @Test
    public void aTappedDayShowsItsPeriodFertileOvulationOrSymptomLegend() throws Exception {
        String mail = "none-calendar@example.com";
        signIn(mail, 3, 10);
        // Periods are stored for the five days from 10 to 6 days ago, so 10 days ago is day 1 of
        // the cycle.
        periods(mail, -10, -6);
        // One symptom, id 7, started 3 days ago with no end, in the shape the server stores:
        // startEndDates holding a single range.
        JsonObject symptom = new JsonObject();
        symptom.addProperty("symptomId", 7);
        JsonObject range = new JsonObject();
        range.addProperty("start", day(-3).toString());
        symptom.add("startEndDates", new JsonArray());
        symptom.getAsJsonArray("startEndDates").add(range);
        server.store().user(mail).add("symptoms", new JsonArray());
        server.store().user(mail).getAsJsonArray("symptoms").add(symptom);
        TtcLandingFragmentNew home = TtcLandingFragmentNewTest.homeAfterSignIn();
        CalendarFragment calendar = calendar(home);

        // Expected per tap: the period day is pink, days 10 and 12 are pale blue, and only the day
        // before today carries the symptom line. On the ovulation day, 3 days ahead, the
        // blood-drop button is hidden.
        tap(home, calendar, -10);
        assertEquals("روز 1 از دوره ماهانه\nپریود\n", legend(home));
        assertEquals(color(home, R.color.ttcPink), indicator(home));

        tap(home, calendar, -1);
        assertEquals("روز 10 از دوره ماهانه\nدرد زیر شکم\n", legend(home));
        assertEquals(color(home, R.color.paleBlue), indicator(home));

        tap(home, calendar, 1);
        assertEquals("روز 12 از دوره ماهانه\n", legend(home));
        assertEquals(color(home, R.color.paleBlue), indicator(home));

        tap(home, calendar, 3);
        assertEquals("روز 14 از دوره ماهانه\nروز تخمک‌گذاری\n", legend(home));
        assertFalse(calendar.getView().findViewById(R.id.calendarBlood).isShown());

        // 28 − 10 + 3 = 21 days ahead, 31 days after the period's start; the legend there is empty
        // and the indicator takes eeeapple.
        tap(home, calendar, 28 - 10 + 3);
        assertEquals("", legend(home));
        assertEquals(color(home, R.color.eeeapple), indicator(home));
    }

    @Test
    public void theBloodDropMarksAndUnmarksADayAndTheLastPeriodFollows() throws Exception {
        final String mail = "ttc-blood@example.com";
        // Status 2 this time, with the same five period days stored.
        signIn(mail, 2, 10);
        periods(mail, -10, -6);
        TtcLandingFragmentNew home = TtcLandingFragmentNewTest.homeAfterSignIn();
        CalendarFragment calendar = calendar(home);

        tap(home, calendar, -1);
        assertTrue(calendar.getView().findViewById(R.id.calendarBlood).isShown());
        // Marking yesterday as a period day stores it as the new last period; 5 stored days plus 1
        // makes 6.
        calendar.getView().findViewById(R.id.calendarBlood).performClick();
        waitUntil("the new last period and the marked day", periodsStored(mail, -1, -1, true));
        assertEquals(6, server.store().user(mail).getAsJsonArray("periods").size());
        // Tapped again, yesterday now reads as day 1 of a period.
        tap(home, calendar, -1);
        assertEquals("روز 1 از دوره ماهانه\nپریود\n", legend(home));

        // A second press undoes the mark: the last period goes back to 10 days ago and yesterday
        // leaves the stored periods.
        calendar.getView().findViewById(R.id.calendarBlood).performClick();
        waitUntil("the last period back and the day unmarked", periodsStored(mail, -10, -1, false));
        assertFalse(server.store().user(mail).getAsJsonArray("periods").toString().contains(day(-1).toString()));
    }

    /**
     * Replaces the user's periods on the server with every day from first to last, both ends
     * included.
     */
    private static void periods(String mail, int first, int last) {
        JsonArray periods = new JsonArray();
        for (int i = first; i <= last; i++)
            periods.add(day(i).toString());
        server.store().user(mail).add("periods", periods);
    }

    /** Taps the home's calendar button and waits for the month to be drawn. */
    private static CalendarFragment calendar(final TtcLandingFragmentNew home) {
        home.getView().findViewById(R.id.calendarButton).performClick();
        // The wait ends when the container holds a CalendarFragment with a view and the calendar's
        // second child, the one taps are sent to, has been laid out with a height.
        waitUntil("the month", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment calendar = home.getChildFragmentManager().findFragmentById(R.id.secondFragmentContainer);
                if (!(calendar instanceof CalendarFragment) || calendar.getView() == null)
                    return false;
                ViewGroup view = calendar.getView().findViewById(R.id.calendarView);
                return view.getChildCount() > 1 && view.getChildAt(1).getHeight() > 0;
            }
        });
        return (CalendarFragment) home.getChildFragmentManager().findFragmentById(R.id.secondFragmentContainer);
    }

    /** Turns the calendar back to today, then to the day's month with its arrows, and taps the day in the grid. */
    private static void tap(TtcLandingFragmentNew home, CalendarFragment calendar, int offset) {
        PersianCalendar date = day(offset);
        // Settling after the today button lets the calendar redraw before tapDay reads its title.
        calendar.getView().findViewById(R.id.todayButton).performClick();
        settle();
        PregnantLandingFragmentTest.tapDay(calendar, date);
        // The calendar's selected day must equal the tapped date, so a touch landing in the wrong
        // cell fails here.
        assertEquals(date.toString(), ((MyCalendarView) calendar.getView().findViewById(R.id.calendarView)).getSelectedDay());
        settle();
    }

    private static String legend(TtcLandingFragmentNew home) {
        return visibleTexts(home.getView().findViewById(R.id.bottomSheetContainer));
    }

    private static int indicator(TtcLandingFragmentNew home) {
        // The indicator's background must be a ColorDrawable; its colour is compared with resource
        // colours.
        return ((ColorDrawable) home.getView().findViewById(R.id.indicator).getBackground()).getColor();
    }

    private static int color(TtcLandingFragmentNew home, int id) {
        return ContextCompat.getColor(home.getContext(), id);
    }
}
