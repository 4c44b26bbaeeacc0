/*
 * Drives the app against the shared replacement server. A signed-in user with status 2 reaches the
 * cycle home, accepts the offer dialog shown there, sees the tutorial list the server supplies and
 * taps an entry, which must start the video screen with the server's video address. A second start
 * of the main screen must show no offer, while the drawer's tutorial row still opens the tutorial
 * screen. cycleHome gives both starts the same wait condition.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.Fragments.TtcLandingFragmentNew;
import android.padidar.madarsho.R;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static android.padidar.madarsho.Activities.Taps.tapRow;
import static android.padidar.madarsho.Activities.Taps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TutorialActivityTest extends AppTestBase {

    @Test
    public void theFirstRunDialogOpensTheServersTutorialsOnceAndTheDrawerOpensThemLater() throws Exception {
        // Status 2 is the user whose main screen shows the cycle home that cycleHome waits for,
        // not the pregnancy home.
        signIn("learner@example.com", 2, 10);
        startLauncher();
        MainActivity main = nextActivity(MainActivity.class);
        waitUntil("the cycle home", cycleHome(main));
        // The offer is read only once the home is up, because it is then the latest dialog
        // Robolectric has recorded.
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.okButton).performClick();
        final TutorialActivity tutorials = nextActivity(TutorialActivity.class);
        // The list is filled from the server's answer after the screen starts, so the test waits
        // for the recycler to have children before reading its texts.
        waitUntil("the tutorials", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) tutorials.findViewById(R.id.recycler)).getChildCount() > 0;
            }
        });
        String shown = visibleTexts(tutorials.findViewById(R.id.recycler));
        assertTrue(shown, shown.contains("روی هر روز تقویم بزنید و علائم آن روز را ثبت کنید."));
        tapText(tutorials.findViewById(R.id.recycler), "ثبت علائم");
        // The video screen is not run here; only its recorded intent is checked for its target and
        // its video extra.
        Intent video = shadowOf(tutorials).getNextStartedActivity();
        assertEquals(ContentVideoActivity.class.getName(), video.getComponent().getClassName());
        // The address carries the replacement server's port, which shows that the video link comes
        // from the server's answer.
        assertEquals("http://127.0.0.1:" + server.port() + "/videos/tutorial-1.mp4", video.getStringExtra("video"));

        // The offer is made once; the drawer's tutorial entry stays.
        ShadowDialog.reset();
        MainActivity later = start(MainActivity.class, new Intent());
        waitUntil("the cycle home", cycleHome(later));
        // ShadowDialog.reset cleared the recorded offer, so a null here means this second start
        // showed no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // navig opens the drawer before its row can be tapped.
        later.findViewById(R.id.navig).performClick();
        tapRow((RecyclerView) later.findViewById(R.id.navigationRecycler), "آموزش");
        nextActivity(TutorialActivity.class);
    }

    /**
     * Builds a waitUntil condition that holds once the main screen's container holds a
     * TtcLandingFragmentNew.
     */
    private static Callable<Boolean> cycleHome(final MainActivity main) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TtcLandingFragmentNew;
            }
        };
    }
}
