package android.padidar.madarsho.Events;

/**
 * Carries the day number that was picked.
 */
public class DaySelectedEvent {

    public int day;

    public DaySelectedEvent(int day){
        this.day = day;
    }
}
