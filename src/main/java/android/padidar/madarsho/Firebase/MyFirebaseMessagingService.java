/*
 * Handles incoming Firebase Cloud Messaging data messages and turns them into app actions.
 * onMessageReceived first broadcasts every message on EventBus. It then branches on actionId to
 * invalidate a cached entity and post a SyncEvent, or to show a plain web-link notification or a
 * messages notification. Separately, it checks type and topic to build a custom RemoteViews
 * notification through showCustomNotification. All notifications use one channel id, which is
 * created on demand on Android 8 and later.
 */
package android.padidar.madarsho.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.padidar.madarsho.Activities.ContentActivity;
import android.padidar.madarsho.Activities.MessagesActivity;
import android.padidar.madarsho.Activities.SettingsActivity;
import android.padidar.madarsho.Activities.Splash;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.Dtos.Constant;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Events.FirebaseMessageReceived;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.FirebaseSubscriber;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Runs for each data message. The EventBus post and the two dispatch paths below are
     * independent, so one message can cause both an actionId action and a custom notification; a
     * message with neither an actionId nor type "notif" only reaches the EventBus post.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();

        // Posted before any parsing, so subscribers see every message, including ones the branches
        // below ignore.
        EventBus.getDefault().post(new FirebaseMessageReceived(message));

        // Dispatch on actionId: "1" refreshes a cached entity, "2" shows a web-link notification,
        // "3" shows the messages notification; any other value does nothing here.
        if (data.get("actionId") != null) {
            // Lower-casing makes the entity match case-insensitive, e.g. "User" becomes "user"; an
            // empty or missing entityName skips this branch.
            if (data.get("actionId").equals("1") && !TextUtils.isEmpty(data.get("entityName"))) {
                String entityName = data.get("entityName").toLowerCase();

                if (entityName.equals("user"))
                    new User(getApplicationContext()).InvalidateCache();
                else if (entityName.equals("fixed"))
                    new FixedApplicationData(getApplicationContext()).InvalidateCache();
                else if (entityName.equals("constant"))
                    new Constant(getApplicationContext()).InvalidateCache();

                // Posted for any non-empty entityName, even one that none of the three cases above
                // matches, after the matching cache, if any, is invalidated.
                EventBus.getDefault().post(new SyncEvent(entityName));

            } else if (data.get("actionId").equals("2")) {

                // Missing keys come back null from the map and are passed on as null.
                showNotification(data.get("title"), data.get("customMessage"), data.get("url"), data.get("image"));

            } else if (data.get("actionId").equals("3")) {

                showMessageNotification();
            }
        }

        // Second path, run regardless of actionId; it reads its own keys, with the body under
        // "text" rather than "customMessage".
        String type = data.get("type");
        String topic = data.get("topic");
        String imageUrl = data.get("image");
        String title = data.get("title");
        String text = data.get("text");
        String goToActivity = data.get("goToActivity");
        String website = data.get("url");

        // Shown only when type is "notif" and the topic is non-empty and reported as subscribed by
        // FirebaseSubscriber.hasSubscribed.
        if (!TextUtils.isEmpty(type) && type.equals("notif")
                && !TextUtils.isEmpty(topic) && FirebaseSubscriber.hasSubscribed(getApplicationContext(), topic))
            showCustomNotification(getApplicationContext(), title, text, imageUrl, goToActivity, website);
    }


    /**
     * Only logs; this class neither stores nor sends the new token.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("Firebase", "Firebase registration token refreshed");
    }

    /**
     * Downloads and decodes an image on the calling thread, blocking until done. Returns null on
     * any IOException, a malformed URL included since MalformedURLException is one, or when
     * BitmapFactory cannot decode the data.
     */
    private static Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {

        }
        return bm;
    }

    /**
     * Builds a notification from the custom_push layout and shows it under id 1, but only when
     * goToActivity maps to a known target. An empty value means "content", which needs
     * MyBuildManager.hasContentPage(); "web" needs a non-null website; any other value returns
     * without showing anything.
     */
    public static void showCustomNotification(Context context, String title, String text, String imageUrl, String goToActivity, String website) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.custom_push);

        if (!TextUtils.isEmpty(imageUrl))
            remoteView.setImageViewBitmap(R.id.image, getImageBitmap(imageUrl));
        if (!TextUtils.isEmpty(text))
            remoteView.setTextViewText(R.id.text, text);
        if (!TextUtils.isEmpty(title))
            remoteView.setTextViewText(R.id.title, title);

        if (TextUtils.isEmpty(goToActivity)) {
            goToActivity = "content"; //In case of empty
        }

        // The settings button is wired in every case, before the target is known.
        Intent gotoSettings = new Intent(context, SettingsActivity.class);
        PendingIntent pendingSettings = PendingIntent.getActivity(context, 0, gotoSettings, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.settings, pendingSettings);

        boolean shouldActAsCustomNotification = false;

        // Splash stays the target for "main-wbw", "main-ovul" and "web"; only "content" switches
        // to ContentActivity. Each case adds its own boolean key to the extras, and "web" also
        // carries the URL under "fromNotif-url".
        Intent app = new Intent(context, Splash.class);
        Bundle bundle = new Bundle();

        if (goToActivity.equals("content")) {
            // Returns before any notification is built, so nothing is shown for "content" when
            // there is no content page.
            if (!MyBuildManager.hasContentPage())
                return;

            shouldActAsCustomNotification = true;
            app = new Intent(context, ContentActivity.class);
            bundle.putBoolean("fromNotif-mdrn", true);
        } else if (goToActivity.equals("main-wbw")) {
            shouldActAsCustomNotification = true;
            bundle.putBoolean("fromNotif-wbw", true);
        } else if (goToActivity.equals("main-ovul")) {
            shouldActAsCustomNotification = true;
            bundle.putBoolean("fromNotif-ovul", true);
        } else if (goToActivity.equals("web") && website != null) {
            shouldActAsCustomNotification = true;
            bundle.putBoolean("fromNotif-web", true);
            bundle.putString("fromNotif-url", website);
        }

        if (shouldActAsCustomNotification) {
            // Extras go on the intent before the PendingIntent is made, since FLAG_CANCEL_CURRENT
            // creates a fresh one that holds these extras.
            app.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, app, PendingIntent.FLAG_CANCEL_CURRENT);
            // No content intent is set, so within the layout only the image opens the target and
            // only the settings view opens SettingsActivity.
            remoteView.setOnClickPendingIntent(R.id.image, pendingIntent);

            Notification builtNotification;

            // Three builders by API level: below 16 NotificationCompat; 26 and up the platform
            // builder with the channel id; 16 to 25 the platform builder without one. For example,
            // SDK 24 takes the last branch.
            if (16 > android.os.Build.VERSION.SDK_INT) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setContent(remoteView)
                        .setAutoCancel(true)
                        .setSmallIcon(MyBuildManager.getNotificationIcon());

                builtNotification = mBuilder.build();

            } else if (26 <= android.os.Build.VERSION.SDK_INT) {
                builtNotification = new Notification.Builder(context)
                        .setContent(remoteView)
                        .setAutoCancel(true)
                        .setSmallIcon(MyBuildManager.getNotificationIcon())
                        .setChannelId("android.padidar.madarsho.Firebase")
                        .build();
            } else {
                builtNotification = new Notification.Builder(context)
                        .setContent(remoteView)
                        .setAutoCancel(true)
                        .setSmallIcon(MyBuildManager.getNotificationIcon())
                        .build();
            }

            // OR-ing adds sound and vibration to whatever defaults the builder already set,
            // keeping the earlier bits.
            builtNotification.defaults |= Notification.DEFAULT_SOUND;
            builtNotification.defaults |= Notification.DEFAULT_VIBRATE;

            NotificationManager mNotifManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On API 26+ the channel must exist before notify; creating it again with the same id
            // keeps the existing channel rather than adding a second one.
            if (26 <= android.os.Build.VERSION.SDK_INT)
                mNotifManager.createNotificationChannel(new NotificationChannel(
                        "android.padidar.madarsho.Firebase",
                        "مادرشو",
                        NotificationManager.IMPORTANCE_HIGH
                ));

            // Id 1 is shared with showNotification, so each new notification replaces the earlier
            // one of either kind; showMessageNotification's id 2 stays separate.
            mNotifManager.notify(/*notification id*/1, builtNotification);
        }
    }


    /**
     * Shows a standard notification whose tap opens WebActivity with a "url" extra, which is null
     * when the message had none.
     */
    private void showNotification(String title, String text, String url, String imageUrl) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(MyBuildManager.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(text);

        Intent onNotificationClickIntent = new Intent(this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        onNotificationClickIntent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT with request code 0 reuses any matching WebActivity PendingIntent
        // and replaces its extras with this url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, onNotificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later show a notification only on a channel that exists: the one the custom
        // notifications use.
        builder.setChannelId("android.padidar.madarsho.Firebase");
        if (26 <= android.os.Build.VERSION.SDK_INT)
            notificationManager.createNotificationChannel(new NotificationChannel("android.padidar.madarsho.Firebase", "مادرشو", NotificationManager.IMPORTANCE_HIGH));
        // Same id 1 as the custom notification, so the two kinds replace each other.
        notificationManager.notify(/*Notification ID*/1, builder.build());
    }

    /**
     * Shows a fixed-text notification whose tap opens MessagesActivity with no extras; its id 2
     * lets it stay alongside whatever notification holds id 1.
     */
    private void showMessageNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(MyBuildManager.getNotificationIcon())
                .setContentTitle("به پیام شما جواب داده شد")
                .setContentText("به صفحه پیام‌ها بروید");

        Intent onNotificationClickIntent = new Intent(this, MessagesActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, onNotificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same shared channel id as the other notifications; the channel is created below on API
        // 26+ before notify.
        builder.setChannelId("android.padidar.madarsho.Firebase");
        if (26 <= android.os.Build.VERSION.SDK_INT)
            notificationManager.createNotificationChannel(new NotificationChannel("android.padidar.madarsho.Firebase", "مادرشو", NotificationManager.IMPORTANCE_HIGH));
        notificationManager.notify(/*Notification ID*/2, builder.build());
    }

}
