/*
 * Checks resetLastPeriod against tables of marked period days: it must return the first day of the
 * newest run of consecutive marked days, store it as lastPeriod and set PageState's
 * shouldResetLmp. The flag is cleared before each call so that only this call can have set it. The
 * marked days go into a HashSet, so the result cannot depend on the order they are listed in. The
 * rows cross month and year ends, so runs must be followed by the Persian calendar, such as
 * 1403-06-31 to 1403-07-01 and 1402-12-29 to 1403-01-01.
 */
package android.padidar.madarsho.Singletons;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.Dtos.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The last period recomputed from the marked period days. */
public class ThisUserTest extends AppTestBase {

    @Test
    public void theLastPeriodIsTheFirstDayOfTheNewestRunOfMarkedDays() {
        ThisUser thisUser = ThisUser.getInstance(RuntimeEnvironment.getApplication());
        // {expected last period, marked days...}
        String[][] cases = {
                {"1403-05-03", "1403-05-01", "1403-05-03"},
                {"1403-05-10", "1403-05-12", "1403-05-10", "1403-05-11", "1403-04-20"},
                {"1403-06-30", "1403-07-02", "1403-06-30", "1403-06-31", "1403-07-01"},
                {"1402-12-28", "1402-12-28", "1402-12-29", "1403-01-01"},
                {"1403-12-30", "1403-12-30", "1404-01-01"},
                {"1399-12-29", "1399-12-29", "1399-12-30", "1400-01-01"}};
        for (String[] c : cases) {
            // lastPeriod starts far from every expected answer, so a method that returned it
            // unchanged would fail each row. In the second row, 1403-04-20 is an older, separate
            // run; the newest run, 05-10 to 05-12, starts on 05-10. In the first row, the gap
            // between 05-01 and 05-03 makes 05-03 a run of its own.
            thisUser.user = user("1390-01-01", Arrays.copyOfRange(c, 1, c.length));
            PageState.getInstance().shouldResetLmp = false;
            assertEquals(Arrays.toString(c), c[0], thisUser.resetLastPeriod(RuntimeEnvironment.getApplication()));
            assertEquals(c[0], thisUser.user.lastPeriod);
            assertTrue(PageState.getInstance().shouldResetLmp);
        }

        // Unchanged when no day is marked, or the newest run still starts on it.
        for (String[] marked : new String[][]{{}, {"1403-05-01", "1403-05-02"}}) {
            // Here nothing changes, so the stored date comes back and the flag stays false.
            thisUser.user = user("1403-05-01", marked);
            PageState.getInstance().shouldResetLmp = false;
            assertEquals("1403-05-01", thisUser.resetLastPeriod(RuntimeEnvironment.getApplication()));
            assertFalse(PageState.getInstance().shouldResetLmp);
        }
    }

    private static User user(String lastPeriod, String... periods) {
        User user = new User(RuntimeEnvironment.getApplication());
        user.status = 3;
        user.cycle = 28;
        user.lastPeriod = lastPeriod;
        user.periods = new HashSet<>(Arrays.asList(periods));
        return user;
    }
}
