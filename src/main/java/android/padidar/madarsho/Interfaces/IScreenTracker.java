/*
 * Receives the titles of shown screens and the names of fragments, for tracking.
 */
package android.padidar.madarsho.Interfaces;

public interface IScreenTracker {
    void trackScreen(String screenTitle);
    void trackFragment(String fragmentName);
}
