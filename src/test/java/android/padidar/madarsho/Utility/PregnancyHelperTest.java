package android.padidar.madarsho.Utility;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The calendar's marks: a day's place in the cycles that follow the last period. */
public class PregnancyHelperTest extends AppTestBase {

    @Test
    public void eachDayOfTheCycleGetsItsMarkWhateverItsTimeOfDay() {
        PersianCalendar lastPeriod = new PersianCalendar("1403-06-25");
        // {days after the last period, cycle, type: 1 period start, 2 next period, 3 ovulation, 4 fertile, 5 edge}
        int[][] cases = {
                {0, 28, 1}, {-1, 28, 0}, {8, 28, 0}, {9, 28, 5}, {10, 28, 4}, {12, 28, 4}, {13, 28, 3},
                {14, 28, 5}, {15, 28, 0}, {27, 28, 0}, {28, 28, 2}, {41, 28, 3}, {56, 28, 2}, {13, 0, 3}, {6, 21, 3}, {21, 21, 2}};
        for (int[] c : cases) {
            PersianCalendar day = lastPeriod.addPersianDateToClone(Calendar.DAY_OF_YEAR, c[0]);
            day.set(Calendar.HOUR_OF_DAY, 23);
            day.set(Calendar.MINUTE, 30);
            assertEquals("day " + c[0] + " of a " + c[1] + "-day cycle", c[2], PregnancyHelper.getDateSituation(day, lastPeriod, c[1]).type);
        }
    }
}
