/*
 * Logs analytics for logins and for how long the user stays in named screen areas. EnteredArea
 * records an entry time per area, and ExitedArea turns the elapsed seconds into one of four stay
 * buckets. Each bucket is sent both to Firebase and as an app ActionView. Firebase events go
 * through logThing, which a constant switches off, so with it false only the ActionView calls and
 * the user-property setters take effect.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.os.Bundle;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.ViewModels.DelayConstants;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.HashMap;

public class FirebaseLogger {

    /**
     * Compile-time switch: while false, logThing returns before building any event.
     */
    private static final boolean FIREBASE_SHOULD_LOG = false;

    private static DelayConstants delayConstants = new DelayConstants();

    /**
     * Entry time in milliseconds for each area name. EnteredArea fills it and ExitedArea consumes
     * it, and it lives only in static state.
     */
    private static HashMap<String,Long> areaLog = new HashMap<>();

    private static FirebaseAnalytics mFirebaseAnalytics;
    public static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return mFirebaseAnalytics;
    }

    /**
     * Callers reuse Firebase's standard event names as labels, so a failed login goes out as
     * PURCHASE_REFUND and a quick pass as BEGIN_CHECKOUT.
     */
    private static void logThing(Context context,String key,String value,String event) {
        if (!FIREBASE_SHOULD_LOG)
            return;
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        getFirebaseAnalytics(context).logEvent(event,bundle);
    }

    public static void logLogin(Context context,String method) {
        logThing(context, FirebaseAnalytics.Param.ITEM_NAME, method, FirebaseAnalytics.Event.LOGIN);
    }

    public static void logFailedLogin(Context context,String method,String reason) {
        logThing(context, FirebaseAnalytics.Param.ITEM_NAME, method + ":" + reason, FirebaseAnalytics.Event.PURCHASE_REFUND);
    }

    private static void logQuickPass(Context context,String area) {
        logThing(context, FirebaseAnalytics.Param.ITEM_NAME, area, FirebaseAnalytics.Event.BEGIN_CHECKOUT);
        new ActionView(ActionEnum.ViewSection,"xqp",area).Log();
    }

    private static void logMediumStay(Context context,String area) {
        logThing(context, FirebaseAnalytics.Param.ITEM_NAME, area, FirebaseAnalytics.Event.LEVEL_UP);
        new ActionView(ActionEnum.ViewSection,"xms",area).Log();
    }

    private static void logLongStay(Context context,String area) {
        logThing(context, FirebaseAnalytics.Param.ITEM_NAME, area, FirebaseAnalytics.Event.ADD_TO_CART);
        new ActionView(ActionEnum.ViewSection,"xls",area).Log();
    }

    private static void logVeryLongStay(Context context,String area) {
        logThing(context, FirebaseAnalytics.Param.ITEM_NAME, area, FirebaseAnalytics.Event.ECOMMERCE_PURCHASE);
        new ActionView(ActionEnum.ViewSection,"xvls",area).Log();
    }

    private static void logTappedOn(Context context,String area) {
        logThing(context, FirebaseAnalytics.Param.ITEM_NAME, area, FirebaseAnalytics.Event.GENERATE_LEAD);
    }

    /**
     * Sets the pregnancyStatus user property directly, so the FIREBASE_SHOULD_LOG switch does not
     * apply.
     */
    public static void IsPregnant(Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("pregnancyStatus","pregnant");
    }

    public static void IsTtc(Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("pregnancyStatus","ttc");
    }

    public static void IsNone(Context context) {
        FirebaseAnalytics.getInstance(context).setUserProperty("pregnancyStatus","none");
    }

    /**
     * Entry and exit both require the remote flag "should_log_firebase" to be exactly "true". Both
     * methods shorten the two landing fragment names the same way so their keys match.
     */
    public static void EnteredArea(Context context,String area) {
        if (!RemoteConfigHelper.getRemote("should_log_firebase").equals("true"))
            return;
        if ("PregnantLandingFragment".equals(area))
            area = "PLF";
        if ("TtcLandingFragment".equals(area))
            area = "TLF";

        logTappedOn(context,area);
        // Entering an area again before leaving it overwrites its start time.
        areaLog.put(area,new Date().getTime());
        new ActionView(ActionEnum.ViewSection,"e",area).Log();
    }

    public static void ExitedArea(Context context,String area) {
        if (!RemoteConfigHelper.getRemote("should_log_firebase").equals("true"))
            return;
        if ("PregnantLandingFragment".equals(area))
            area = "PLF";
        if ("TtcLandingFragment".equals(area))
            area = "TLF";
        Date currentTime = new Date();
        Long enteredTime = areaLog.get(area);
        // An exit with no recorded entry logs nothing, for example when the flag changed between
        // the two calls.
        if (enteredTime != null) {
            long diff = currentTime.getTime() - enteredTime;
            // Integer division truncates, so entry at 10,000 ms and exit at 17,500 ms give 7
            // seconds. Each bound is inclusive and checked from shortest to longest, and anything
            // past longStayTime counts as a very long stay.
            long seconds = diff / 1000;
            // Removing the entry makes a second exit without a new entry do nothing.
            areaLog.remove(area);
            if (seconds <= delayConstants.quickPassTime)
                logQuickPass(context,area);
            else if (seconds <= delayConstants.mediumTime)
                logMediumStay(context,area);
            else if (seconds <= delayConstants.longStayTime)
                logLongStay(context,area);
            else {
                logVeryLongStay(context,area);
            }
        }
    }

}
