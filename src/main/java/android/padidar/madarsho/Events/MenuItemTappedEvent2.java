/*
 * Holds one final NavigationMenuItem, given directly or taken from a MenuItemTappedEvent's item,
 * so both objects then share the same item reference.
 */
package android.padidar.madarsho.Events;

import android.padidar.madarsho.ViewModels.NavigationMenuItem;

public class MenuItemTappedEvent2 {

    public final NavigationMenuItem item;

    public MenuItemTappedEvent2(NavigationMenuItem item){
        this.item = item;
    }

    public MenuItemTappedEvent2(MenuItemTappedEvent menuItemTappedEvent){
        this.item = menuItemTappedEvent.item;
    }
}
