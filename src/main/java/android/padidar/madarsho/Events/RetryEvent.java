/*
 * Carries an optional tag string, null when built without one.
 */
package android.padidar.madarsho.Events;

public class RetryEvent {
    public String tag;

    public RetryEvent(){}

    public RetryEvent(String tag){
        this.tag = tag;
    }
}
