package android.padidar.madarsho;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host, as Android would: the manifest's launcher through the
 * Application class, against the server at the addresses of the app's remote-config defaults (start
 * the replacement server first); follows the screens it opens and prints the texts of the last.
 * Run: mvn -o test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = AppTestBase.startLauncher();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                screen = AppTestBase.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppTestBase.visibleTexts(screen.getWindow().getDecorView()));
    }
}
