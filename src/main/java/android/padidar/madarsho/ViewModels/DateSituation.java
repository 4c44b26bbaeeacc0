package android.padidar.madarsho.ViewModels;

/**
 * How a calendar day stands to the last period. type stays 0 when the day is none of 1 period
 * start, 2 next period, 3 ovulation day, 4 fertile day, 5 edge of the fertile window.
 */
public class DateSituation {
    public boolean isToday;
    public int type;
}
