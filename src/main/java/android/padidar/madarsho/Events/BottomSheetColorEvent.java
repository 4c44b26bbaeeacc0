/*
 * Carries a color int; the no-argument constructor leaves it 0.
 */
package android.padidar.madarsho.Events;

public class BottomSheetColorEvent {

    public int color;

    public BottomSheetColorEvent(){}

    public BottomSheetColorEvent(int color){
        this.color = color;
    }
}
