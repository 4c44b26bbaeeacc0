package android.padidar.madarsho.ViewModels;

/**
 * Texts for the center of the pregnancy circle. dayString is set only for the user's own week.
 */
public class SetWeekViewModel {
    public boolean isMyWeek;
    public String dayString;
    public String daysLeft;
}
