package android.padidar.madarsho;

import android.content.Context;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Singletons.ThisUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The cycle rules as they read and write the Persian dates the app stores and sends. */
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

    @Test
    public void theLastPeriodIsTheFirstDayOfTheNewestRunAcrossTheNewYearAndIsSentToTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn("newyear@example.com", 3, 40);
        final User user = new User(context);
        user.lastPeriod = "1403-11-01";
        user.periods = new HashSet<>(Arrays.asList("1404-01-02", "1403-12-30", "1404-01-01", "1403-12-29", "1403-12-01"));
        ThisUser.getInstance(context).user = user;

        assertEquals("1403-12-29", ThisUser.getInstance(context).resetLastPeriod(context));
        waitUntil("the new last period on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1403-12-29".equals(server.store().user("newyear@example.com").get("lastPeriod").getAsString());
            }
        });
    }
}
