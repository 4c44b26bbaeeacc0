/*
 * Checks the login form end to end against the test server: a registered mail reaches the cycle
 * home and gets a device, a wrong password shows a toast and leaves no token, and two invalid
 * forms are refused on the spot.
 */
package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.padidar.madarsho.Fragments.TtcLandingFragmentNew;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends Screens {

    @Test
    public void aRegisteredWomanLogsInWithHerMailAndReachesHerHome() throws Exception {
        registered("login@example.com");
        Activity splash = startLauncher();
        // The login button is tapped only once the intro shows it, because an earlier tap would
        // find no visible button.
        waitUntil("the intro buttons", () -> isShown(splash, R.id.login));
        splash.findViewById(R.id.login).performClick();
        LoginActivity login = leave(splash, LoginActivity.class);

        ((EditText) login.findViewById(R.id.email)).setText("login@example.com");
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();

        MainActivity main = leave(login, MainActivity.class);
        // The home counts as reached only when the container holds TtcLandingFragmentNew, not
        // merely when MainActivity starts.
        waitUntil("the cycle home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TtcLandingFragmentNew);
        JsonObject user = server.store().user("login@example.com");
        // Device entries match on userId, and JsonElement equality compares values, so the id read
        // from the user record matches the one stored on the device.
        waitUntil("her device to be added", () -> server.store().devices().values().stream()
                .anyMatch(device -> user.get("id").equals(device.get("userId"))));
    }

    @Test
    public void aWrongPasswordIsToldAndTheFormCanBeSentAgain() throws Exception {
        registered("wrongpass@example.com");
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.email)).setText("wrongpass@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        login.findViewById(R.id.login).performClick();

        waitUntil("the wrong-password message", () -> "نام کاربری و/یا کلمه عبور نادرست".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed attempt the progress is INVISIBLE again, which lets the form be sent
        // once more.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progress).getVisibility());
        // No access token and no new screen show that the failed reply signed no one in.
        assertNull(SecurityService.getInstance().GetAccessToken(RuntimeEnvironment.getApplication()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aShortPasswordIsRefusedWithoutAsking() throws Exception {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.email)).setText("09120000009");
        ((EditText) login.findViewById(R.id.password)).setText("12345");
        // "12345" has 5 characters, one short of the 6 the error text names.
        login.findViewById(R.id.login).performClick();

        assertEquals("پسورد نباید از 6 کاراکتر کوتاه تر باشد", ((TextView) login.findViewById(R.id.passwordErrorText)).getText().toString());
        // A progress that never turns VISIBLE shows the check ran before any request was made.
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void anEmptyUsernameIsRefusedWithoutAsking() throws Exception {
        // Only the password is typed, so the username field stays empty.
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();

        assertEquals("لطفا نام کاربری معتبر وارد کنید", ((TextView) login.findViewById(R.id.emailErrorText)).getText().toString());
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.progress).getVisibility());
    }
}
