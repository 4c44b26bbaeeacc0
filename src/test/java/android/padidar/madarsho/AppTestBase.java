package android.padidar.madarsho;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Fragments.PregnantLandingFragment;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.CurrentTabId;
import android.padidar.madarsho.Singletons.LocalSearchHistory;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisDevice;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TempContainer;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import replacementserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the app's tests: one replacement server in-process on a free port for the whole run,
 * the app's remote-config addresses pointed at it, and helpers that let the main looper and the
 * network run until the screen has what a test waits for.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    protected static ReplacementServer server;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        forgetTheLastTest();
        if (server == null)
            server = ReplacementServer.start(0);
        useBaseAddress("http://127.0.0.1:" + server.port());
    }

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The person leaves every screen the test opened, so that nothing of it runs into the next test. */
    @After
    public void leaveTheScreens() {
        for (int i = started.size() - 1; i >= 0; i--)
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        started.clear();
        // Answers still on their way from the server reach the screens they were asked for (now
        // destroyed, which some of them do not expect), not the next test's.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            } catch (RuntimeException | InterruptedException toALeftScreen) {
                // the test is over
            }
        }
    }

    /** Starts the activity with the intent, as Android does, and keeps it to leave after the test. */
    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * Robolectric gives each test a new application but keeps static fields: the app's singletons,
     * EventBus and the network clients (whose interceptors hold the last test's context) start anew,
     * as they do when the app's process starts.
     */
    private static void forgetTheLastTest() throws Exception {
        for (Class<?> holder : new Class<?>[]{ApplicationData.class, CurrentTabId.class, LocalSearchHistory.class,
                PageState.class, SecurityService.class, ThisDevice.class, ThisUser.class, TodayHelper.class,
                TempContainer.class, NetworkManager.class, EventBus.class})
            for (Field field : holder.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive())
                    continue;
                field.setAccessible(true);
                if (!Modifier.isFinal(field.getModifiers()))
                    field.set(null, null);
            }
    }

    /** What the Application set from its defaults file, with the three server addresses replaced. */
    protected static void useBaseAddress(String address) {
        Map<String, Object> addresses = new HashMap<>();
        addresses.put("base_address", address);
        addresses.put("content_base_address", address);
        addresses.put("analytics_base_address", address);
        FirebaseRemoteConfig.getInstance().setDefaults(addresses);
        NetworkManager.resetMadarshoClient();
        NetworkManager.resetContentClient();
        NetworkManager.resetAnalyticsClient();
    }

    /**
     * A user registered on the server with a mail (so already verified), signed in as the app
     * signs in: the server's access token kept where SecurityService keeps it.
     */
    protected static void signIn(String mail, int status, int daysSinceLastPeriod) throws IOException {
        String lastPeriod = TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, -daysSinceLastPeriod).toString();
        JsonObject user = new JsonObject();
        user.addProperty("mail", mail);
        user.addProperty("pass", PASSWORD);
        user.addProperty("firstName", "\u0645\u0631\u06cc\u0645");
        user.addProperty("status", status);
        user.addProperty("lastPeriod", lastPeriod);
        user.addProperty("cycle", 28);
        user.addProperty("height", 165);
        user.addProperty("prePregnancyWeight", 60f);
        JsonArray periods = new JsonArray();
        periods.add(lastPeriod);
        user.add("periods", periods);
        post("api/account/register", "application/json", user.toString());
        String token = post("oauth2/Token", "application/x-www-form-urlencoded",
                "grant_type=password&username=" + URLEncoder.encode(mail, "UTF-8") + "&password=" + PASSWORD);
        SecurityService.getInstance().SetAccessToken(RuntimeEnvironment.getApplication(),
                new JsonParser().parse(token).getAsJsonObject().get("access_token").getAsString());
    }

    protected static final String PASSWORD = "secret1";

    /** A POST to the server, as a client other than the app; its answer must be a success. */
    protected static String post(String path, String type, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type + "; charset=UTF-8");
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        assertTrue(path + " answered " + connection.getResponseCode(), connection.getResponseCode() < 300);
        Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return answer.hasNext() ? answer.next() : "";
    }

    /** What the server answers a GET of this page (the WebView's or a browser's). */
    protected static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 15 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The launcher activity of the manifest, started as Android starts it. */
    protected static Activity startLauncher() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return start(launcher, main);
    }

    /** The signed-in user's app started from its launcher, on the pregnancy home once its pager has loaded. */
    protected static PregnantLandingFragment openSignedInHome() throws Exception {
        startLauncher();
        final MainActivity main = nextActivity(MainActivity.class);
        final PregnantLandingFragment[] home = new PregnantLandingFragment[1];
        waitUntil("the pregnancy home and its pager", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
                if (!(fragment instanceof PregnantLandingFragment) || fragment.getView() == null)
                    return false;
                home[0] = (PregnantLandingFragment) fragment;
                View progress = fragment.getView().findViewById(R.id.landingProgress);
                return progress != null && progress.getVisibility() == View.GONE;
            }
        });
        return home[0];
    }

    /** Waits for the activity that the app starts next, and starts it with its intent. */
    protected static <T extends Activity> T nextActivity(final Class<T> expected) {
        T activity = start(expected, nextIntent(expected));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** Waits for the app to start the activity, and answers the intent it started it with. */
    protected static Intent nextIntent(final Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName() + " to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName()))
                        next[0] = intent;
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Clicks the view showing this text (buttons made in code, as in the date picker). */
    protected static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The texts a person sees on the screen, one a line. */
    protected static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
