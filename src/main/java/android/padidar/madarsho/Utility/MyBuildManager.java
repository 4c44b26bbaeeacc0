package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.padidar.madarsho.Alarm.MyAlarmManager;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.R;

public class MyBuildManager {

    public static boolean isVersionGreaterOrEqualToLollipop(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when either the madarsho or the Play Store predicate holds; both are fixed to true
     * here, so it always returns true.
     */
    public static boolean isMadarsho(){
        return isPadidarsMadarsho() || isPlayStoreFlavor();
    }

    /**
     * Removes every occurrence of "Flavor", not just a suffix, so "googlePlayFlavor" becomes
     * "googlePlay".
     */
    public static String getShortFlavorString(){
        String s = getFlavorString();

        return s.replace("Flavor","");
    }

    public static boolean hasCharkhoone2(){
        return isRooyesh()
                ||isShokoofe();
    }

    /**
     * Unlike hasCharkhoone2, the Shokoofe branch also needs the login method to be exactly
     * "charkhoone"; the null check comes first because calling equals on the unset field would
     * throw.
     */
    public static boolean hasCharkhoone(){
        return isRooyesh()
                || (isShokoofe()&&getShokoofeLoginMethod()!=null&&getShokoofeLoginMethod().equals("charkhoone"));
    }

    public static boolean hasNewUnsubscribeButton(){
        return isJavaneh();
    }

    public static boolean hasContentPage(){
        return isPadidarsMadarsho()||isShokoofe();
    }

    /**
     * This switch and the others built on isJavanehOrRooyesh are all false with the current
     * predicates.
     */
    public static boolean hasOneSignal(){
        return isJavanehOrRooyesh();
    }

    public static boolean hasPaidContents() {
        return false;
    }

    public static boolean hasGoogleAnalytics() {
        return isJavanehOrRooyesh();
    }

    public static boolean hasMaleSection() {
        return isJavanehOrRooyesh();
    }

    public static boolean hasVideosInsteadOfArticles() {
        return isJavanehOrRooyesh();
    }

    /**
     * The flavor-specific getters fall back to "!" when no branch matches, so callers get a
     * non-null marker instead of null; with the current predicates only that fallback is returned.
     */
    public static String getCharkhoonePublicKey(){
        if(isRooyesh()){
            return "YOUR_ROOYESH_CHARKHOONE_PUBLIC_KEY";
        }
        else if(isShokoofe()){
            return "YOUR_SHOKOOFE_CHARKHOONE_PUBLIC_KEY";
        }
        return "!";
    }


    public static String getSubscriptionSku(){
        if(isRooyesh()){
            return "SUBS-ROOYESHNEW-1MONTH-DAILY";
        }
        else if(isShokoofe()){
            return "shokoofe_tebyan";
        }
        return "!";
    }

    public static String getShokoofeSku500(){
        if(isShokoofe()){
            return "shokoofe_tebyan500";
        }
        return "!";
    }

    public static String getShokoofeSku1000(){
        if(isShokoofe()){
            return "shokoofe_tebyan1000";
        }
        return "!";
    }

    /**
     * getShortFlavorString derives its result from this value.
     */
    public static String getFlavorString() {
        return "googlePlayFlavor";
    }

    /**
     * Flavor predicates: every feature switch below is computed from these constants, so together
     * they decide the whole variant.
     */
    private static boolean isJavaneh() { return false; }

    private static boolean isRooyesh() { return false; }

    public static boolean isShokoofe() { return false; }

    private static boolean isPlayStoreFlavor(){
        return true;
    }

    private static boolean isBazaarPadidarsMadarsho(){
        return false;
    }

    private static boolean isPadidarsMadarsho(){
        return true;
    }

    /**
     * True if either flavor holds; both are fixed false, so every switch built on this is off and
     * hasLogin, its negation, is on.
     */
    private static boolean isJavanehOrRooyesh(){
        return isJavaneh() || isRooyesh() ;
    }

    public static boolean hasMono() {
        return isJavaneh();
    }

    public static String getMonoAppId(){
        if(isJavaneh()){
            return "YOUR_MONO_APP_ID";
        }
        return "!";
    }

    public static String getMonoSid(){
        if(isJavaneh()){
            return "YOUR_MONO_SID";
        }
        return "!";
    }

    public static boolean hasLeakCanary() {
        return true;
    }

    public static String getGoogleAnalyticsTrackingId(){
        if(isRooyesh()){
            return "YOUR_ROOYESH_GA_TRACKING_ID";
        }
        else if(isJavaneh()){
            return "YOUR_JAVANEH_GA_TRACKING_ID";
        }
        return "!";

    }

    /**
     * The madarsho predicate is true, so this switch and the others built on it are on.
     */
    public static boolean hasShare() {
        return isPadidarsMadarsho();
    }

    public static boolean hasSocialMedia() {
        return isPadidarsMadarsho();
    }

    public static boolean hasWebPage() {
        return isPadidarsMadarsho();
    }

    public static boolean hasPushNotif(){
        return isPadidarsMadarsho();
    }


    /**
     * Stays null until setShokoofeLoginMethod is called; hasCharkhoone guards against that null.
     */
    private static String shokoofeLoginMethod;
    public static void setShokoofeLoginMethod(String method){
        shokoofeLoginMethod = method;
    }

    public static String getShokoofeLoginMethod(){
        return shokoofeLoginMethod;
    }

    /**
     * Branches are tested in order, so the madarsho icon wins whenever that predicate is true; 0
     * is returned only when no predicate matches.
     */
    public static int getNotificationIcon(){
        if(isPadidarsMadarsho()){
            return R.drawable.logopng;
        }
        else if(isShokoofe()){
            return R.drawable.ic_favorite_darkred_24dp;
        }
        else if (isRooyesh()){
            return R.drawable.ic_favorite_darkred_24dp;
        }
        else if (isJavaneh()){
            return R.drawable.ic_favorite_darkred_24dp;
        }

        return 0;
    }

    public static boolean hasAuthor() {
        return isPadidarsMadarsho();
    }

    public static boolean shouldGoToBazaar() {
        return isPadidarsMadarsho();
    }

    public static boolean hasAboutUsMenu() {
        return isJavanehOrRooyesh();
    }

    public static boolean hasMadarshoAnalytics() {
        return isPadidarsMadarsho();
    }

    public static boolean hasLimitedAccessFeature() {
        return isShokoofe();
    }

    /**
     * Each block runs only when its feature switch is on; the notification cancel and alarm
     * scheduling at the end run on every call.
     */
    public static void init(Activity mainActivity){
        if(MyBuildManager.hasContentPage())
            JadidChecker.init(mainActivity);


        if (MyBuildManager.hasMadarshoAnalytics()) {
            MadarshoAnalyticsLogger.GetInstance().Init(mainActivity);

            // The app version is attached to the AppOpen event; if the package lookup fails, the
            // event is still logged with a null version.
            try {
                String appVersion = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
                new ActionView(ActionEnum.AppOpen, appVersion, null).Log();
            } catch (PackageManager.NameNotFoundException e) {
                new ActionView(ActionEnum.AppOpen, null, null).Log();
            }

            // A "beenOpened" flag in the "fo-parent" preferences makes FirstOpen fire only until
            // that flag is stored. The flag is written before logging, so a failed version lookup
            // still marks the app as opened.
            if (SharedPreferencesHelper.GetString(mainActivity, "fo-parent", "beenOpened", "false").equals("false")) {
                SharedPreferencesHelper.SetString(mainActivity, "fo-parent", "beenOpened", "true");
                try {
                    String appVersion = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
                    new ActionView(ActionEnum.FirstOpen, appVersion, null).Log();
                } catch (PackageManager.NameNotFoundException e) {
                    new ActionView(ActionEnum.FirstOpen, null, null).Log();
                }
            }
        }

        if(hasPushNotif()){
            FirebaseSubscriber.init(mainActivity);
        }

        // cancel the earlier notification with id 1
        NotificationManager notifManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(1);
        // The stored or remote notification time is read twice, index 0 for the hour and index 1
        // for the minute, and the recurring alarm is set at that time.
        MyAlarmManager.setRecurringAlarm(mainActivity,(MyNotifHelper.getHourAndMinuteOfNotification(mainActivity)[0]),(MyNotifHelper.getHourAndMinuteOfNotification(mainActivity)[1]));

    }

    public static boolean hasBranch() {
        return isPadidarsMadarsho();
    }

    public static boolean hasDelayedCharkhoone() {
        return false;
    }

    /**
     * hasPiwik is false with the current predicates, so this returns "?".
     */
    public static String getPiwikE() {
        if(hasPiwik())return "e1";
        else return "?";
    }

    public static String getOneSignalE() {
        return "e1";
    }

    public static boolean hasBlog() {
        return isShokoofe();
    }

    public static boolean hasVas3gApiServices() {
        return isJavanehOrRooyesh();
    }

    public static boolean hasPadidarThumbnail() {
        return isPadidarsMadarsho();
    }

    public static boolean hasAdjust() {
        return isPadidarsMadarsho();
    }

    public static boolean hasFeedback() {
        return isPadidarsMadarsho();
    }

    public static boolean hasTwoFeedbackParts() {
        return isJavaneh();
    }

    public static boolean hasHusbandSection() {
        return isRooyesh();
    }

    /**
     * The fallback here is "123" rather than the "!" used by the other getters.
     */
    public static String getOneSignalId(){
        if(isJavaneh()){
            return "YOUR_JAVANEH_ONESIGNAL_APP_ID";
        }
        else if(isRooyesh()){
            return "YOUR_ROOYESH_ONESIGNAL_APP_ID";
        }
        return "123";
    }

    public static boolean hasUnverified() {
        return isPadidarsMadarsho();
    }

    /**
     * Negation of isJavanehOrRooyesh, so it is true for this build.
     */
    public static boolean hasLogin() {
        return !isJavanehOrRooyesh();
    }

    public static Uri getStoreUrl(Context context) {
        if (MyBuildManager.isPlayStoreFlavor()) {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            return uri;
        } else {
            Uri uri = Uri.parse("bazaar://details?Id=" + context.getPackageName());
            return uri;
        }
    }

    /**
     * Empty for the Play Store build; otherwise the other store's package name.
     */
    public static String getStorePackage() {
        if (MyBuildManager.isPlayStoreFlavor()) {
            return "";
        } else {
            return "com.farsitel.bazaar";
        }
    }

    public static String getStoreError() {
        if (MyBuildManager.isPlayStoreFlavor()) {
            return "خطا در باز کردن اپلیکیشن پلی استور";
        } else {
            return "خطا در باز کردن اپلیکیشن بازار";
        }
    }

    /**
     * Its predicate is used only here and is false, so this switch is off.
     */
    public static boolean hasEncouragement() {
        return isBazaarPadidarsMadarsho();
    }

    public static boolean hasAmaroid() {
        return isRooyesh();
    }

    public static boolean hasPiwik() {
        return isJavanehOrRooyesh();
    }

    /**
     * Reads remote config on every call, unlike hasAppSee, which keeps its first answer.
     */
    public static String getAppSeeToken() {
        if(isPadidarsMadarsho() && RemoteConfigHelper.getRemote("should_log_appsee").equals("true"))
            return RemoteConfigHelper.getRemote("appsee_token");
        else
            return "!";
    }


    /**
     * A boxed Boolean, so null means not yet computed; the first call fixes the answer for as long
     * as the class stays loaded, and later remote config changes are not seen.
     */
    private static Boolean hasAppSee = null;
    public static boolean hasAppSee() {
        if(hasAppSee == null)
            hasAppSee = isPadidarsMadarsho() && RemoteConfigHelper.getRemote("should_log_appsee").equals("true");
        return hasAppSee;
    }

    public static boolean hasTebyanServices() {
        return isShokoofe();
    }

    public static boolean hasNewSplash() {
        return isPadidarsMadarsho();
    }

    public static boolean hasTutorial() {
        return isPadidarsMadarsho();
    }
}
