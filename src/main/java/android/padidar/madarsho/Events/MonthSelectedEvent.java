package android.padidar.madarsho.Events;

/**
 * Carries the number of days in the month that was picked (30 or 31).
 */
public class MonthSelectedEvent {

    public int daysInMonth;

    public MonthSelectedEvent(int daysInMonth){
        this.daysInMonth = daysInMonth;
    }
}
