package android.padidar.madarsho.Events;

import android.padidar.madarsho.ViewModels.NavigationMenuItem;

/**
 * Carries the navigation menu item that was tapped.
 */
public class MenuItemTappedEvent {

    public final NavigationMenuItem item;

    public MenuItemTappedEvent(NavigationMenuItem item){
        this.item = item;
    }
}
