/*
 * Carries a final success flag; the no-argument constructor sets it to true.
 */
package android.padidar.madarsho.Events;

public class SabtedEvent {

    public final boolean isSuccessfull;

    public SabtedEvent(){
        isSuccessfull = true;
    }

    public SabtedEvent(boolean isSuccess) {
        isSuccessfull = isSuccess;
    }
}
