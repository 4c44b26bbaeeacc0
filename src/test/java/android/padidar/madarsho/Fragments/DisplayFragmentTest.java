/*
 * Adds a DisplayFragment to a signed-in MainActivity and removes it at once, then keeps the main
 * looper running for two seconds of wall time. No assertion follows: the test passes as long as
 * nothing is thrown while the user's answer arrives for a fragment that is already gone.
 */
package android.padidar.madarsho.Fragments;

import android.os.Looper;
import android.padidar.madarsho.AppTestBase;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class DisplayFragmentTest extends AppTestBase {

    @Test
    public void leavingTheDisplayPageBeforeTheUserArrivesLeavesTheAnswerUnused() throws Exception {
        signIn("display@example.com", 1, 70);
        FragmentActivity main = openSignedInHome().getActivity();
        FragmentManager fragments = main.getSupportFragmentManager();
        DisplayFragment display = DisplayFragment.newInstance();
        fragments.beginTransaction().add(android.R.id.content, display).commitNow();
        fragments.beginTransaction().remove(display).commitNow();

        // The user's answer comes after the page is gone.
        long end = System.currentTimeMillis() + 2000;
        // Idling in 100 ms steps with short real sleeps in between lets results from other threads
        // reach the main looper and run there.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
