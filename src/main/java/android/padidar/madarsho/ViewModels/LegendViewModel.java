package android.padidar.madarsho.ViewModels;

/**
 * One legend entry of a calendar day: a colour resource id and the text shown beside it.
 */
public class LegendViewModel {
    public int color;
    public String title;

    public LegendViewModel(int color, String title) {
        this.color = color;
        this.title = title;
    }
}
