/*
 * Carries a type string; the no-argument constructor leaves it null.
 */
package android.padidar.madarsho.Events;

public class ViewmoreEvent {
    public String type;

    public ViewmoreEvent() {
    }

    public ViewmoreEvent(String type) {
        this.type = type;
    }
}
