package android.padidar.madarsho.Dtos;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.BmiRange;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Singletons.ApplicationData;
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

import static org.junit.Assert.assertEquals;

/** The rules the cycle home rests on: a day's phase in the cycle, and the BMI with its range. */
public class UserTest extends AppTestBase {

    @Test
    public void aDaysPhaseFollowsTheLastPeriodAndTheCycleLengthAtEveryEdge() {
        // {cycle, days since the last period, phase, phaseDay}
        int[][] cases = {
                {28, -1, 4, 1}, {28, 0, 1, 0}, {28, 9, 1, 9}, {28, 10, 2, 3}, {28, 12, 2, 1}, {28, 13, 3, 1},
                {28, 14, 4, 1}, {28, 27, 4, 14}, {28, 30, 4, 17}, {21, 2, 1, 2}, {21, 3, 2, 3}, {21, 6, 3, 1}, {21, 7, 4, 1}};
        for (int[] c : cases) {
            User user = user(c[0], day(-c[1]));
            String which = "cycle " + c[0] + ", day " + c[1];
            TtcSituation today = user.getTtcSituation();
            assertEquals(which, c[2], today.phase);
            assertEquals(which, c[3], today.phaseDay);

            // The same day picked late in its evening has the same phase as today.
            PersianCalendar evening = day(0);
            evening.set(Calendar.HOUR_OF_DAY, 23);
            evening.set(Calendar.MINUTE, 30);
            assertEquals(which, c[2], user.getTtcSituationFromDate(evening).phase);
            assertEquals(which, c[3], user.getTtcSituationFromDate(evening).phaseDay);
        }
    }

    @Test
    public void theBmiIsCutToTwoDecimalsAndItsClassAgreesWithTheServersTipAtEachBound() throws Exception {
        ApplicationData.getInstance().setFixedApplicationData(new Gson().fromJson(new InputStreamReader(
                new URL("http://127.0.0.1:" + server.port() + "/api/data/fixed").openStream(), "UTF-8"), FixedApplicationData.class));
        List<BmiRange> ranges = ApplicationData.getInstance().getFixedApplicationData().ttcFixedContent.bmiRanges;

        User user = user(28, day(-3));
        user.height = 165;
        assertEquals(22.03f, user.getBmi(), 0);
        user.weights = new ArrayList<>();
        user.weights.add(new UserWeight(day(-1), 50.4f));
        assertEquals(18.51f, user.getBmi(), 0);

        // {bmi, index of its class: under, normal, over, obese}
        float[][] bounds = {{18.5f, 0}, {18.51f, 1}, {24.9f, 1}, {24.91f, 2}, {29.9f, 2}, {29.91f, 3}};
        for (float[] b : bounds) {
            boolean[] classes = {user.isUnderweight(b[0]), user.isNormal(b[0]), user.isOverweight(b[0]), user.isObese(b[0])};
            for (int i = 0; i < 4; i++)
                assertEquals("BMI " + b[0] + " class " + i, i == (int) b[1], classes[i]);
            assertEquals("BMI " + b[0], ranges.get((int) b[1]).comment,
                    ApplicationData.getInstance().getTipForTtcBmi(RuntimeEnvironment.getApplication(), b[0]));
        }
    }

    private static User user(int cycle, PersianCalendar lastPeriod) {
        User user = new User(RuntimeEnvironment.getApplication());
        user.status = 2;
        user.cycle = cycle;
        user.lastPeriod = lastPeriod.toString();
        return user;
    }

    private static PersianCalendar day(int offset) {
        return TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, offset);
    }
}
