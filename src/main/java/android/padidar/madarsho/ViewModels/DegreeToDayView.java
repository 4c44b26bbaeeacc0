package android.padidar.madarsho.ViewModels;

/**
 * Texts and values the cycle pointer shows for a pointer angle.
 */
public class DegreeToDayView {
    public String dayText;
    public String monthText;
    public int displayDay;
    public Integer degree;
}
