package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the sign-in and registration tests share: moving on from a screen as Android does it. */
abstract class Screens extends AppTestBase {

    /**
     * Waits for the app to start the next screen and moves on as Android does: the current one
     * is paused before the next starts (the registration screens keep what was typed in onPause)
     * and stopped once the next is shown (screens stop caring for their requests in onStop).
     */
    static <T extends Activity> T leave(Activity current, Class<T> next) throws InterruptedException {
        Intent intent = null;
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (started.getComponent() != null && started.getComponent().getClassName().equals(next.getName()))
                    intent = started;
            if (intent != null)
                break;
            assertTrue("timed out waiting for " + next.getSimpleName() + " to be started", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        new Instrumentation().callActivityOnPause(current);
        T activity = start(next, intent);
        new Instrumentation().callActivityOnStop(current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** The login screen as the launcher's login button opens it (Navigator adds an empty extra). */
    static LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent().putExtra((String) null, (String) null));
    }

    /** A woman registered on the server (trying to conceive, all first data given), signed out. */
    static void registered(String mail) throws IOException {
        signIn(mail, 2, 10);
        SecurityService.getInstance().SetAccessToken(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * An account made on the server as the site makes it (fields given as JSON, e.g.
     * {"phone":"09120000001","status":2}), with the test password; signed in as the app signs in
     * when signedIn.
     */
    static void account(String fields, boolean signedIn) throws IOException {
        JsonObject user = new JsonParser().parse(fields).getAsJsonObject();
        user.addProperty("pass", PASSWORD);
        post("api/account/register", "application/json", user.toString());
        if (!signedIn)
            return;
        String name = user.has("phone") ? user.get("phone").getAsString() : user.get("mail").getAsString();
        String token = post("oauth2/Token", "application/x-www-form-urlencoded",
                "grant_type=password&username=" + URLEncoder.encode(name, "UTF-8") + "&password=" + PASSWORD);
        SecurityService.getInstance().SetAccessToken(RuntimeEnvironment.getApplication(),
                new JsonParser().parse(token).getAsJsonObject().get("access_token").getAsString());
    }

    /** The signed-in account's phone verified with the code the server sent, as the app does it. */
    static void verifyPhone() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/api/account/verify?code=" + server.store().lastCode()).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + SecurityService.getInstance().GetAccessToken(RuntimeEnvironment.getApplication()));
        assertTrue("verify answered " + connection.getResponseCode(), connection.getResponseCode() < 300);
    }

    /** The number a picker shows in its middle, where the person reads it. */
    static String centredText(RecyclerView picker) {
        View centred = picker.findChildViewUnder(picker.getWidth() / 2f, picker.getHeight() / 2f);
        return ((TextView) centred.findViewById(R.id.textView)).getText().toString();
    }
}
