/*
 * These Robolectric tests drive the personal page of the profile in MainActivity against the local
 * test server inherited from AppTestBase, and check both the server's stored record and what the
 * screen shows afterwards. Each test signs a user in and starts the launcher. openProfile then
 * opens the drawer's profile button, turns the pager to page 1 and waits until the province
 * spinner is filled. Loading is asynchronous, so every step that depends on it polls a Callable
 * through waitUntil instead of asserting at once. canLogIn checks a password change end to end by
 * asking the server's token endpoint directly.
 */
package android.padidar.madarsho.Fragments;

import android.app.Dialog;
import android.os.Looper;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Activities.VerifyPhoneActivity;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileDemographicTest extends AppTestBase {

    @Test
    public void theNameProvinceAndCityAreSavedOnTheServerAndShownWhenTheProfileIsOpenedAgain() throws Exception {
        final MainActivity main = openPersonalProfile("demographic@example.com");
        ((Spinner) main.findViewById(R.id.provinceSpinner)).setSelection(2);
        // The city spinner fills only after a province is chosen, and a count above 2 is needed so
        // that index 2, selected next, exists.
        waitUntil("the cities of the province", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner cities = main.findViewById(R.id.citySpinner);
                return cities.isShown() && cities.getAdapter() != null && cities.getAdapter().getCount() > 2;
            }
        });
        ((Spinner) main.findViewById(R.id.citySpinner)).setSelection(2);
        // Idling the main looper lets the selection listeners run before save is tapped, so the
        // chosen city is part of what is sent.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.nameEditText)).setText("سارا");
        ((EditText) main.findViewById(R.id.surnameEditText)).setText("رضایی");
        main.findViewById(R.id.sabt).performClick();
        waitUntil("the saved toast", savedToast());

        // The record is read back from the server's store, not from the app. Because the phone was
        // left untouched, isVerified is expected to stay 1.
        JsonObject stored = server.store().user("demographic@example.com");
        assertEquals("سارا", stored.get("firstName").getAsString());
        assertEquals("رضایی", stored.get("lastName").getAsString());
        assertEquals(2, stored.get("provinceId").getAsLong());
        assertEquals(22, stored.get("cityId").getAsLong());
        assertEquals(1, stored.get("isVerified").getAsInt());

        // Going back to the landing fragment and reopening the profile shows that the saved values
        // are loaded again, not just left on screen.
        main.findViewById(R.id.backArrow).performClick();
        waitUntil("the pregnancy home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PregnantLandingFragment;
            }
        });
        openProfile(main);
        assertEquals("سارا", ((EditText) main.findViewById(R.id.nameEditText)).getText().toString());
        waitUntil("the city kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected text ends with a newline, so exactly one line of visible text, the
                // chosen city, must be showing.
                return main.findViewById(R.id.citySpinner).isShown()
                        && visibleTexts(main.findViewById(R.id.citySpinner)).equals("کاشان\n");
            }
        });
        assertEquals("اصفهان\n", visibleTexts(main.findViewById(R.id.provinceSpinner)));
    }

    @Test
    public void aNewPhoneIsSavedUnverifiedAndLeadsToItsVerification() throws Exception {
        final MainActivity main = openPersonalProfile("newphone@example.com");
        ((EditText) main.findViewById(R.id.phoneEditText)).setText("09121234567");
        main.findViewById(R.id.sabt).performClick();
        waitUntil("the saved toast", savedToast());
        JsonObject stored = server.store().user("newphone@example.com");
        assertEquals("09121234567", stored.get("phone").getAsString());
        // Changing the phone resets verification to 0 on the server, unlike the first test, where
        // the phone was unchanged.
        assertEquals(0, stored.get("isVerified").getAsInt());
        // The signed-in user's singleton is updated locally as well as on the server.
        assertEquals("09121234567", ThisUser.getInstance().user.phone);
        nextActivity(VerifyPhoneActivity.class);
    }

    @Test
    public void thePasswordChangesOnlyAfterTheOldOneIsAcceptedAndTheNewOneIsLongEnough() throws Exception {
        final MainActivity main = openPersonalProfile("password@example.com");
        main.findViewById(R.id.changePassword).performClick();
        // The password dialog is taken as the latest shown dialog, so it must be fetched right
        // after changePassword is clicked.
        final Dialog dialog = ShadowDialog.getLatestDialog();

        // An empty old password is rejected without a request, so the toast is asserted at once
        // without waiting.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("لطفا کلمه عبور فعلی خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.oldPasswordEditText)).setText("wrong1");
        ((EditText) dialog.findViewById(R.id.newPasswordEditText)).setText("short");
        // "short" has five characters, one below the six required. The error text appears and the
        // progress view stays hidden, so no request is started.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("کلمه عبور باید شش کاراکتر یا بیشتر باشد", visibleTexts(dialog.findViewById(R.id.newPasswordErrorText)).trim());
        assertFalse(dialog.findViewById(R.id.progress).isShown());

        ((EditText) dialog.findViewById(R.id.newPasswordEditText)).setText("newsecret");
        // With a long enough new password the request reaches the server. The wrong old password
        // is refused there, and the dialog stays open for another try.
        dialog.findViewById(R.id.ok).performClick();
        waitUntil("the wrong password toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "کلمه عبور فعلی نادرست است".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(dialog.findViewById(R.id.progress).isShown());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.oldPasswordEditText)).setText(PASSWORD);
        dialog.findViewById(R.id.ok).performClick();
        waitUntil("the changed password toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "کلمه عبور تغییر کرد".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server logs user changes, and the "added" object of the last one holds the new
        // password as it was sent.
        assertEquals("newsecret", server.store().lastUserChange().getAsJsonObject("added").get("pass").getAsString());
        // Logging in is tried with both passwords, so the test shows that the new one works and
        // the old one no longer does.
        assertTrue(canLogIn("password@example.com", "newsecret"));
        assertFalse(canLogIn("password@example.com", PASSWORD));
    }

    private static boolean canLogIn(String mail, String password) throws Exception {
        // The request is an OAuth2 password grant posted as a form to the local server's
        // /oauth2/Token.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/oauth2/Token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Both values are URL-encoded, so the '@' in a mail address is sent as %40.
        connection.getOutputStream().write(("grant_type=password&username=" + URLEncoder.encode(mail, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        // getResponseCode sends the request and reads the status. Any status other than 200, such
        // as a refused password, counts as a failed login.
        return connection.getResponseCode() == 200;
    }

    /** A signed-in user on the main screen, who opens the drawer's profile button and turns to the personal page. */
    private static MainActivity openPersonalProfile(String mail) throws Exception {
        signIn(mail, 1, 70);
        startLauncher();
        MainActivity main = nextActivity(MainActivity.class);
        openProfile(main);
        return main;
    }

    private static void openProfile(final MainActivity main) {
        // The drawer must be opened first, or the profile button in it cannot be clicked.
        main.findViewById(R.id.navig).performClick();
        main.findViewById(R.id.profileButtonNavigation).performClick();
        // The profile pages are built asynchronously, so the pager may be missing or have no
        // adapter for a while.
        waitUntil("the profile pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = main.findViewById(R.id.viewpager);
                return pager != null && pager.getAdapter() != null;
            }
        });
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // A count above 1 means provinces have arrived beyond what the spinner holds before
        // loading.
        waitUntil("the provinces", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner provinces = main.findViewById(R.id.provinceSpinner);
                return provinces.isShown() && provinces.getAdapter() != null && provinces.getAdapter().getCount() > 1;
            }
        });
    }

    /**
     * The toast text is compared by calling equals on the constant, so while no toast has been
     * shown the condition is simply false.
     */
    private static Callable<Boolean> savedToast() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "ثبت شد".equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
