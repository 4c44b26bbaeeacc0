package android.padidar.madarsho.Dtos;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pregnancy's week and day, its due date, and the BMI classes the ideal weight band rests on. */
public class UserTest extends AppTestBase {

    @Test
    public void theWeekAndDayCountWholeDaysFromTheLastPeriod() {
        int[][] daysWeekDay = {{0, 1, 1}, {6, 1, 7}, {7, 2, 1}, {279, 40, 7}, {280, 41, 1}};
        for (int[] expected : daysWeekDay) {
            User user = pregnantSince(expected[0]);
            assertEquals(expected[0] + " days: week", expected[1], user.getPregnancyWeek());
            assertEquals(expected[0] + " days: day", expected[2], user.getDayOfWeek());
        }
    }

    @Test
    public void theDueDateIsTheWholePregnancyAfterTheLastPeriodAndFallsOnTheFirstDayOfWeek41() {
        ThisUser.getInstance(RuntimeEnvironment.getApplication()).user = pregnantSince(280);
        assertEquals(TodayHelper.getToday().toString(), ThisUser.getInstance().getDueDate(RuntimeEnvironment.getApplication()).toString());
        ThisUser.getInstance().user = pregnantSince(0);
        assertEquals(TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, 280).toString(),
                ThisUser.getInstance().getDueDate(RuntimeEnvironment.getApplication()).toString());
    }

    @Test
    public void theBmiClassesMeetAtTheirEdges() {
        assertTrue(bmi(18.4f).wasUnderweight());
        assertTrue(bmi(18.6f).wasNormal());
        assertTrue(bmi(24.8f).wasNormal());
        assertTrue(bmi(25.0f).wasOverweight());
        assertTrue(bmi(29.8f).wasOverweight());
        assertTrue(bmi(30.0f).wasObese());
        assertFalse(bmi(30.0f).wasOverweight());
    }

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
