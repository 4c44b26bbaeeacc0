package android.padidar.madarsho.ViewModels;

/**
 * A milestone of the cycle: the cycle day it falls on and its title.
 */
public class TtcMilestoneViewModel {
    public int day;
    public String title;

    public TtcMilestoneViewModel(int day, String title) {
        this.day = day;
        this.title = title;
    }
}
