/*
 * Feeds data messages straight into MyFirebaseMessagingService and checks what follows: the
 * cached-user flag and a fresh fetch for a user-sync action, posted notifications with their texts
 * and tap intents, and the topic notification's custom view with its buttons. Each message goes
 * through receive, which sets up a service and then drains the main looper, so work the service
 * posted is done before the assertions. Notifications are read back from Robolectric's shadow of
 * the NotificationManager through postedNotification, which also checks their channel. Tests that
 * need a signed-in user sign in against the test server first.
 */
package android.padidar.madarsho.Firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.padidar.madarsho.Activities.ContentActivity;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Activities.MessagesActivity;
import android.padidar.madarsho.Activities.SettingsActivity;
import android.padidar.madarsho.Activities.Splash;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * The application context, used for preferences, system services and inflating the
     * notifications' views.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aUserSyncMessageInvalidatesTheCachedUserAndTheOpenMainScreenFetchesItAgain() throws Exception {
        // The user is signed in and MainActivity is open before the server's copy is changed, so
        // the new first name can reach ThisUser only through a fetch made after the message.
        signIn("push-sync@example.com", 1, 70);
        startLauncher();
        nextActivity(MainActivity.class);
        server.store().user("push-sync@example.com").addProperty("firstName", "\u0646\u0627\u0632\u0646\u06cc\u0646");

        // Action 1 for entity User must set the user's should-cache entry in the parent
        // preferences to the string false.
        receive("actionId", "1", "entityName", "User");
        assertEquals("false", SharedPreferencesHelper.GetString(app, "parent", new User(app).getShouldCacheString(), null));
        // Polls until ThisUser holds the first name the server now has.
        waitUntil("the user fetched again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "\u0646\u0627\u0632\u0646\u06cc\u0646".equals(ThisUser.getInstance().user.firstName);
            }
        });
    }

    @Test
    public void aWebPageMessageOpensItsUrlAndAReplyMessageOpensTheMessages() {
        // Action 2 posts notification 1 with the message's title and custom text, and its tap
        // opens WebActivity with the url extra passed on unchanged.
        receive("actionId", "2", "title", "\u0645\u0642\u0627\u0644\u0647 \u062a\u0627\u0632\u0647", "customMessage", "\u0628\u062e\u0648\u0627\u0646\u06cc\u062f", "url", "/aboutus/team");
        Notification web = postedNotification(1);
        assertEquals("\u0645\u0642\u0627\u0644\u0647 \u062a\u0627\u0632\u0647", shadowOf(web).getContentTitle().toString());
        assertEquals("\u0628\u062e\u0648\u0627\u0646\u06cc\u062f", shadowOf(web).getContentText().toString());
        Intent open = shadowOf(web.contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/aboutus/team", open.getStringExtra("url"));

        // Action 3 posts under id 2, leaving notification 1 in place; its tap opens
        // MessagesActivity.
        receive("actionId", "3");
        Notification reply = postedNotification(2);
        assertEquals(MessagesActivity.class.getName(), shadowOf(reply.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anUnknownActionIdChangesNothingAndShowsNothing() {
        // Action 4 with a lower-case entityName must leave the should-cache entry unset (null) and
        // post no notification at all.
        receive("actionId", "4", "entityName", "user", "title", "\u0639\u0646\u0648\u0627\u0646", "customMessage", "\u0645\u062a\u0646");
        assertNull(SharedPreferencesHelper.GetString(app, "parent", new User(app).getShouldCacheString(), null));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aTopicMessageIsShownWithItsPictureUntilThePersonTurnsTheTopicOff() {
        // A topic message whose image is served by the test server; its notification carries a
        // custom content view, inflated here into a FrameLayout so its texts and image can be
        // read.
        receive("type", "notif", "topic", "mn", "title", "\u0645\u0627\u062f\u0631\u0627\u0646\u0647", "text", "\u0645\u0637\u0644\u0628 \u062a\u0627\u0632\u0647",
                "image", "http://127.0.0.1:" + server.port() + "/images/push.png", "goToActivity", "content");
        View shown = postedNotification(1).contentView.apply(app, new FrameLayout(app));
        assertEquals("\u0645\u0627\u062f\u0631\u0627\u0646\u0647", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // The image view must already hold a drawable once receive has returned.
        assertNotNull(((ImageView) shown.findViewById(R.id.image)).getDrawable());
        // Tapping the picture starts ContentActivity with the fromNotif-mdrn extra set to true.
        shown.findViewById(R.id.image).performClick();
        Intent content = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
        assertTrue(content.getBooleanExtra("fromNotif-mdrn", false));

        shown.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Starting the settings screen from the tap's intent removes notification 1; clicking
        // madaraneSwitch then turns the topic off.
        SettingsActivity screen = start(SettingsActivity.class, settings);
        assertNull("the settings clear the notification", shadowOf(notifications()).getNotification(1));
        screen.findViewById(R.id.madaraneSwitch).performClick();

        // The same topic sent again must now post nothing under id 1.
        receive("type", "notif", "topic", "mn", "title", "\u0645\u0627\u062f\u0631\u0627\u0646\u0647", "text", "\u0645\u0637\u0644\u0628 \u062f\u06cc\u06af\u0631", "goToActivity", "content");
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void aWebTopicMessagesTapOpensItsPageOnceTheAppHasStarted() throws Exception {
        // A web topic message's tap goes through Splash first. Once Splash is started from that
        // intent, it must go on to WebActivity, which loads the server's page with ?t=false
        // appended.
        signIn("push-web@example.com", 1, 70);
        receive("type", "notif", "topic", "mn", "title", "\u0645\u0627\u062f\u0631\u0627\u0646\u0647", "goToActivity", "web", "url", "/aboutus/team");
        postedNotification(1).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.image).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        start(Splash.class, tap);
        WebActivity web = nextActivity(WebActivity.class);
        assertEquals("http://127.0.0.1:" + server.port() + "/aboutus/team?t=false",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Delivered as FCM delivers a data message: to the service declared in the manifest. */
    private static void receive(String... keysAndValues) {
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        // setupService builds and creates a new service instance for each message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        // Draining the main looper runs what the service posted, so the notification or the
        // preference change is in place on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Posted, and on a channel that exists, without which Android 8 and later show nothing. */
    private Notification postedNotification(int id) {
        // The shadow answers the notification posted under this id, or null when there is none.
        Notification notification = shadowOf(notifications()).getNotification(id);
        assertNotNull("notification " + id + " is posted", notification);
        assertNotNull("its channel exists", notifications().getNotificationChannel(notification.getChannelId()));
        return notification;
    }
}
