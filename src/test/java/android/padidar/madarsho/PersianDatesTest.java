package android.padidar.madarsho;

import android.padidar.madarsho.Dtos.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The expected periods, as the calendar and the cycle home count them, in the Persian dates the app stores. */
public class PersianDatesTest extends AppTestBase {

    @Test
    public void expectedPeriodsCrossTheNewYearCountingTheLeapDayOfEsfand() {
        User user = new User(RuntimeEnvironment.getApplication());
        user.cycle = 28;
        user.lastPeriod = "1403-12-20";
        assertEquals("[1403-12-20, 1404-01-18, 1404-02-15, 1404-03-12]", user.getPeriodDays().toString());
        user.lastPeriod = "1402-12-20";
        assertEquals("1403-01-19", user.getPeriodDays().get(1).toString());
    }
}
