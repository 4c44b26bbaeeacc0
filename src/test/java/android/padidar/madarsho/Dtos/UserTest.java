/*
 * Builds User objects in memory, with fields set directly and dates counted from TodayHelper's
 * today, and checks the numbers they derive against tables of edge cases. Only the BMI test
 * reaches out: it loads the fixed application data from the test server into the ApplicationData
 * singleton, so the server's tips can be compared with the local BMI classes. The late-evening
 * test swaps the JVM's default time zone and resets TodayHelper before and after, so later tests
 * see today again in the machine's own zone.
 */
package android.padidar.madarsho.Dtos;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.BmiRange;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.UserSymptom;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.TtcSituation;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the homes rest on: a day's phase in the cycle, the BMI with its range, and the
 * pregnancy's week and day, its due date and the BMI classes of the ideal weight band.
 */
public class UserTest extends AppTestBase {

    @Test
    public void aDaysPhaseFollowsTheLastPeriodAndTheCycleLengthAtEveryEdge() {
        // {cycle, days since the last period, phase, phaseDay}
        int[][] cases = {
                {28, -1, 4, 1}, {28, 0, 1, 0}, {28, 9, 1, 9}, {28, 10, 2, 3}, {28, 12, 2, 1}, {28, 13, 3, 1},
                {28, 14, 4, 1}, {28, 27, 4, 14}, {28, 30, 4, 17}, {21, 2, 1, 2}, {21, 3, 2, 3}, {21, 6, 3, 1}, {21, 7, 4, 1}};
        // The table puts the phase edges at cycle − 18, cycle − 15 and cycle − 14 days: 10, 13 and
        // 14 for a 28-day cycle, and 3, 6 and 7 for 21. Phase 1 counts up from 0. Phase 2 counts
        // down to 1 (28-day cycle: day 10 gives 3, day 12 gives 1). Phase 4 keeps counting past
        // the cycle's end (day 30 gives 17). A last period one day ahead (−1) reads as phase 4,
        // day 1.
        for (int[] c : cases) {
            User user = user(c[0], day(-c[1]));
            String which = "cycle " + c[0] + ", day " + c[1];
            TtcSituation today = user.getTtcSituation();
            assertEquals(which, c[2], today.phase);
            assertEquals(which, c[3], today.phaseDay);

            // The same day picked late in its evening has the same phase as today.
            PersianCalendar evening = day(0);
            // The evening date is today, not the last-period day, and both fields come from
            // separate getTtcSituationFromDate calls checked against the same table row.
            evening.set(Calendar.HOUR_OF_DAY, 23);
            evening.set(Calendar.MINUTE, 30);
            assertEquals(which, c[2], user.getTtcSituationFromDate(evening).phase);
            assertEquals(which, c[3], user.getTtcSituationFromDate(evening).phaseDay);
        }
    }

    @Test
    public void theBmiIsCutToTwoDecimalsAndItsClassAgreesWithTheServersTipAtEachBound() throws Exception {
        // Reads /api/data/fixed from the test server as UTF-8 JSON and stores it in the
        // ApplicationData singleton; the ranges and the tips compared below come from it, so this
        // must run first.
        ApplicationData.getInstance().setFixedApplicationData(new Gson().fromJson(new InputStreamReader(
                new URL("http://127.0.0.1:" + server.port() + "/api/data/fixed").openStream(), "UTF-8"), FixedApplicationData.class));
        List<BmiRange> ranges = ApplicationData.getInstance().getFixedApplicationData().ttcFixedContent.bmiRanges;

        User user = user(28, day(-3));
        user.height = 165;
        // A delta of 0 demands the exact float, so the BMI must come out cut at two decimals with
        // no further digits.
        assertEquals(22.03f, user.getBmi(), 0);
        user.weights = new ArrayList<>();
        // Once there is a weight entry, the BMI follows it: 50.4 / (1.65 × 1.65) = 18.512…, which
        // gives 18.51.
        user.weights.add(new UserWeight(day(-1), 50.4f));
        assertEquals(18.51f, user.getBmi(), 0);

        // {bmi, index of its class: under, normal, over, obese}
        float[][] bounds = {{18.5f, 0}, {18.51f, 1}, {24.9f, 1}, {24.91f, 2}, {29.9f, 2}, {29.91f, 3}};
        // Each bound lies 0.01 to one side of an edge, so exactly one of the four checks must be
        // true. The server's range at that index must also carry the same comment as the tip for
        // that BMI, which means the ranges list is ordered under, normal, over, obese.
        for (float[] b : bounds) {
            boolean[] classes = {user.isUnderweight(b[0]), user.isNormal(b[0]), user.isOverweight(b[0]), user.isObese(b[0])};
            for (int i = 0; i < 4; i++)
                assertEquals("BMI " + b[0] + " class " + i, i == (int) b[1], classes[i]);
            assertEquals("BMI " + b[0], ranges.get((int) b[1]).comment,
                    ApplicationData.getInstance().getTipForTtcBmi(RuntimeEnvironment.getApplication(), b[0]));
        }
    }

    /**
     * A user at status 2 with the given cycle length; lastPeriod is kept as the PersianCalendar's
     * string form.
     */
    private static User user(int cycle, PersianCalendar lastPeriod) {
        User user = new User(RuntimeEnvironment.getApplication());
        user.status = 2;
        user.cycle = cycle;
        user.lastPeriod = lastPeriod.toString();
        return user;
    }

    /**
     * A day offset days from TodayHelper's today; negative offsets go back.
     */
    private static PersianCalendar day(int offset) {
        return TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, offset);
    }

    @Test
    public void theWeekAndDayCountWholeDaysFromTheLastPeriod() {
        // Rows are {days since the last period, week, day}, with week = days / 7 + 1 and day =
        // days % 7 + 1. So 279 gives week 40, day 7, and 280 starts week 41.
        int[][] daysWeekDay = {{0, 1, 1}, {6, 1, 7}, {7, 2, 1}, {279, 40, 7}, {280, 41, 1}};
        for (int[] expected : daysWeekDay) {
            User user = pregnantSince(expected[0]);
            assertEquals(expected[0] + " days: week", expected[1], user.getPregnancyWeek());
            assertEquals(expected[0] + " days: day", expected[2], user.getDayOfWeek());
        }
    }

    @Test
    public void theWeekAndDayHoldLateInTheEvening() {
        // The default zone is saved so the finally block can put it back.
        TimeZone phoneZone = TimeZone.getDefault();
        // A zone in which it is now 23:00: the count adds 2 h to the time since the last period.
        long offset = Math.floorMod(23 * 3600000L - System.currentTimeMillis(), 86400000L);
        // floorMod keeps the offset within 0..24 h, and anything over 12 h is taken a day back, so
        // the zone's offset stays within ±12 h. Example: at 10:00 UTC the offset is 13 h, used as
        // −11 h, and local time is 23:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "23:00"));
        try {
            // resetToday makes today be worked out again in the new zone before the last period is
            // dated from it.
            TodayHelper.resetToday();
            User user = pregnantSince(100);
            // 100 days: 100 / 7 + 1 = 15 and 100 % 7 + 1 = 3.
            assertEquals(15, user.getPregnancyWeek());
            assertEquals(3, user.getDayOfWeek());
        } finally {
            TimeZone.setDefault(phoneZone);
            // Reset again after restoring the zone, so later tests get today in the machine's
            // zone.
            TodayHelper.resetToday();
        }
    }

    @Test
    public void theDueDateIsTheWholePregnancyAfterTheLastPeriodAndFallsOnTheFirstDayOfWeek41() {
        // 280 days after the last period the due date is today; from a last period of today it
        // lies 280 days ahead.
        ThisUser.getInstance(RuntimeEnvironment.getApplication()).user = pregnantSince(280);
        assertEquals(TodayHelper.getToday().toString(), ThisUser.getInstance().getDueDate(RuntimeEnvironment.getApplication()).toString());
        ThisUser.getInstance().user = pregnantSince(0);
        assertEquals(TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, 280).toString(),
                ThisUser.getInstance().getDueDate(RuntimeEnvironment.getApplication()).toString());
    }

    @Test
    public void theBmiClassesMeetAtTheirEdges() {
        // Each value given to bmi() is the BMI itself. The classes hold right up to their edges,
        // and 30.0 counts as obese only, not overweight as well.
        assertTrue(bmi(18.4f).wasUnderweight());
        assertFalse(bmi(18.4f).wasOverweight());
        // A User whose height and weight the test never sets is not normal.
        assertFalse(new User(RuntimeEnvironment.getApplication()).wasNormal());
        assertTrue(bmi(18.6f).wasNormal());
        assertTrue(bmi(24.8f).wasNormal());
        assertTrue(bmi(25.0f).wasOverweight());
        assertTrue(bmi(29.8f).wasOverweight());
        assertTrue(bmi(30.0f).wasObese());
        assertFalse(bmi(30.0f).wasOverweight());
    }

    /**
     * The timeout fails the test if getDates runs longer than 10 s for a start three days after
     * today; it must answer with the start day alone.
     */
    @Test(timeout = 10000)
    public void aSymptomStartedAfterTodayHoldsOnlyItsStartDay() {
        Content symptom = new Content();
        symptom.id = 1;
        UserSymptom started = new UserSymptom(TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, 3), symptom, true);
        assertEquals(1, started.getDates().size());
    }

    /**
     * Status 1 with the last period the given number of days before today; the cycle length is
     * left untouched.
     */
    private static User pregnantSince(int days) {
        User user = new User(RuntimeEnvironment.getApplication());
        user.status = 1;
        user.lastPeriod = TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, -days).toString();
        return user;
    }

    /** A user of 1 m, whose BMI is her weight. */
    private static User bmi(float value) {
        User user = new User(RuntimeEnvironment.getApplication());
        user.height = 100;
        user.prePregnancyWeight = value;
        return user;
    }
}
