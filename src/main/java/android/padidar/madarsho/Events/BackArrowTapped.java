package android.padidar.madarsho.Events;

/**
 * Has no payload; posted when the back arrow (or back button) is tapped on the main screen.
 */
public class BackArrowTapped {}
