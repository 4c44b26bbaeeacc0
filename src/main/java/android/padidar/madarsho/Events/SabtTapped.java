package android.padidar.madarsho.Events;

import android.padidar.madarsho.Dtos.UserChange;

/**
 * Asks the visible profile page to save. The no-arg constructor leaves userChange null; the page
 * that handles the event fills it in.
 */
public class SabtTapped {

    public UserChange userChange;

    public SabtTapped() {}

    public SabtTapped(UserChange userChange){
        this.userChange = userChange;
    }
}
