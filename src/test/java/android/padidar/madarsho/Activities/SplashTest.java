/*
 * Covers how the launcher starts: with no reachable server, with no stored token, with a stored
 * token, and with version constants that call for an update. Tests point the app at a base
 * address, start it with startLauncher and poll with waitUntil. The version tests rewrite the
 * server's constants only until the prompt shows, then put them back. introShown is the common
 * sign that the intro with its login and register buttons was reached.
 */
package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.Fragments.PregnantLandingFragment;
import android.padidar.madarsho.MadarshoApplication;
import android.padidar.madarsho.R;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void withNoServerTheLauncherShowsItsRetryButtonAndRetryReachesTheIntro() throws Exception {
        // Binding port 0 gets a free port, and closing it leaves nothing listening there, so the
        // launcher's requests are refused.
        ServerSocket unused = new ServerSocket(0);
        unused.close();
        useBaseAddress("http://127.0.0.1:" + unused.getLocalPort());

        final Activity splash = startLauncher();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MadarshoApplication);
        assertTrue(splash instanceof Splash);
        waitUntil("the retry button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The retry button counts as shown once its vertical translation reaches 0, the
                // end of its slide in.
                return splash.findViewById(R.id.retryButton).getTranslationY() == 0;
            }
        });
        assertFalse(isShown(splash, R.id.login));

        // The test server's address is restored before the retry, so the retried requests reach
        // it.
        useBaseAddress("http://127.0.0.1:" + server.port());
        splash.findViewById(R.id.retryButton).performClick();
        waitUntil("the intro buttons", introShown(splash));
    }

    @Test
    public void withNoStoredTokenTheIntroOffersRegisterLoginAndContent() throws Exception {
        final Activity splash = startLauncher();
        waitUntil("the intro buttons", introShown(splash));
        assertTrue(isShown(splash, R.id.madarane));
        // The login label counts only if its text is among the texts visible in the window.
        assertTrue(visibleTexts(splash.getWindow().getDecorView()).contains(
                ((TextView) splash.findViewById(R.id.loginText)).getText()));

        splash.findViewById(R.id.login).performClick();
        // Login only starts LoginActivity, read here from the launcher's started intents.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAStoredTokenTheUserIsFetchedAndTheMainScreenOpensOnTheirHome() throws Exception {
        // With a stored token the launcher opens MainActivity, and for this user the home fragment
        // is the pregnancy one.
        signIn("routed@example.com", 1, 70);
        startLauncher();
        MainActivity main = nextActivity(MainActivity.class);
        waitUntil("the pregnancy home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PregnantLandingFragment;
            }
        });
    }

    @Test
    public void anOutdatedVersionGetsAnOptionalUpdatePromptThatLeadsToTheStore() throws Exception {
        // A minimum of 1.3.0 with a latest of 1.5.0 gives the optional prompt; the next test, with
        // both at 1.5.0, gets the forced one.
        final Activity splash = startLauncherWithVersions("1.3.0", "1.5.0");
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt shows the latest version shortened: "1.5.0" appears as "1.5".
        assertEquals("1.5", ((TextView) prompt.findViewById(R.id.versionText)).getText().toString());
        prompt.findViewById(R.id.updateButton).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.padidar.madarsho", store.getData().toString());
        // The prompt closes once the store opens, and the launcher then goes on to the intro.
        assertFalse(prompt.isShowing());
        waitUntil("the intro after the optional prompt", introShown(splash));
    }

    @Test
    public void anUnsupportedVersionGetsAForcedUpdatePromptThatCannotBeDismissed() throws Exception {
        startLauncherWithVersions("1.5.0", "1.5.0");
        Dialog forced = ShadowDialog.getLatestDialog();
        forced.findViewById(R.id.cancelButton).performClick();
        forced.dismiss();
        // Neither the cancel button nor a direct dismiss, with the looper idled, closes the forced
        // prompt.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forced.isShowing());
    }

    private static Activity startLauncherWithVersions(String min, String last) throws Exception {
        // The current constants are kept so the finally block can restore them; without that,
        // later tests would meet the rewritten versions.
        String oldMin = server.catalog().constants().get("applicationMinVersion").getAsString();
        String oldLast = server.catalog().constants().get("applicationLastVersion").getAsString();
        try {
            server.catalog().constants().addProperty("applicationMinVersion", min);
            server.catalog().constants().addProperty("applicationLastVersion", last);
            Activity splash = startLauncher();
            waitUntil("the update prompt", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.updateButton) != null;
                }
            });
            // Returning inside try still runs finally, which restores the constants only after the
            // prompt shows, when the launcher has already read them.
            return splash;
        } finally {
            server.catalog().constants().addProperty("applicationMinVersion", oldMin);
            server.catalog().constants().addProperty("applicationLastVersion", oldLast);
        }
    }

    private static Callable<Boolean> introShown(final Activity splash) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both buttons are required, so a screen showing only one of them does not count.
                return isShown(splash, R.id.login) && isShown(splash, R.id.register);
            }
        };
    }
}
