/*
 * Carries a position int; the no-argument constructor leaves it 0.
 */
package android.padidar.madarsho.Events;

public class ShowCarouselEvent {

    public int position;

    public ShowCarouselEvent() {}

    public ShowCarouselEvent(int position) {
       this.position = position;
    }
}
