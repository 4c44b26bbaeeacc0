package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.support.v4.app.FragmentActivity;

public class IntentHelper {

    private static final String TELEGRAM_PAGE = "https://t.me/madarsho";
    private static final String INSTAGRAM_PAGE = "https://www.instagram.com/madarsho";
    private static final String APARAT_PAGE = "https://www.aparat.com/madarsho";
    private static final String YOUTUBE_PAGE = "https://www.youtube.com/madarsho";

    /**
     * Opens the address in whatever app handles it (usually the browser). A context that is not an
     * activity gets a new task for it.
     */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // no installed app can open this link
        }
    }

    /**
     * Shares the app's name and its store page (the flavor's store, as the update prompts open it)
     * through the share sheet.
     */
    public static void shareApp(Activity activity) {
        new ActionView(ActionEnum.ShareApp, null, null).Log();
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String text = appName + "\n" + MyBuildManager.getStoreUrl(activity);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "اشتراک گذاری"));
    }

    /**
     * Shares a text through the share sheet. The link and the tag (where the share button was,
     * e.g. "anon-header"; may be null) are logged.
     */
    public static void shareLink(FragmentActivity activity, String link, String text, String tag) {
        new ActionView(ActionEnum.ShareLink, link, tag).Log();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "اشتراک گذاری"));
    }

    public static void goToTelegram(Activity activity) {
        goToSocialPage(activity, "telegram", TELEGRAM_PAGE);
    }

    public static void goToInstagram(Activity activity) {
        goToSocialPage(activity, "instagram", INSTAGRAM_PAGE);
    }

    public static void goToAparat(Activity activity) {
        goToSocialPage(activity, "aparat", APARAT_PAGE);
    }

    public static void goToYoutube(Activity activity) {
        goToSocialPage(activity, "youtube", YOUTUBE_PAGE);
    }

    private static void goToSocialPage(Activity activity, String name, String url) {
        new ActionView(ActionEnum.ViewSocialMedia, name, null).Log();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Leaves the app for the home screen, as the back-press exits do. Callers pass the application
     * context, so the intent gets a new task.
     */
    public static void quit(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
