package android.padidar.madarsho.ViewModels;

/**
 * One row of the navigation drawer. The icon drawable id also tells the tapped item apart.
 */
public class NavigationMenuItem {
    public int icon;
    public String title;

    public NavigationMenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
