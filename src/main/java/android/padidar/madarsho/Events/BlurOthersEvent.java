/*
 * Carries a single flag saying whether other views should blur.
 */
package android.padidar.madarsho.Events;

public class BlurOthersEvent {
    public boolean shouldBlur;

    public BlurOthersEvent(boolean shouldBlur){
        this.shouldBlur = shouldBlur;
    }
}
