package android.padidar.madarsho.Events;

/**
 * Carries the pregnancy week that was picked and whether the week picker should scroll to it.
 */
public class WeekSelectedEvent {

    public int weekNumber;
    public boolean shouldScroll;

    public WeekSelectedEvent(int weekNumber, boolean shouldScroll){
        this.weekNumber = weekNumber;
        this.shouldScroll = shouldScroll;
    }
}
