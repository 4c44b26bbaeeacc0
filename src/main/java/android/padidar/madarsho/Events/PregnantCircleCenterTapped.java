package android.padidar.madarsho.Events;

/**
 * Carries the pregnancy week shown in the circle's center when it was tapped.
 */
public class PregnantCircleCenterTapped {

    public int weekNumber;

    public PregnantCircleCenterTapped(int weekNumber){
        this.weekNumber = weekNumber;
    }
}
