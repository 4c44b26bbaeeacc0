/*
 * Keeps the user's notification topic choices as "true"/"false" strings in the "np" preference
 * group and mirrors them to Firebase Cloud Messaging topic subscriptions. subscribe and
 * unsubscribe store one choice, then re-sync every topic through init.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class FirebaseSubscriber {

    public static final String PARENT = "np";
    public static final String MADARSHO_WEEK = "mw";
    public static final String MADARANE_NEWS = "mn";
    public static final String MADARHSO_OVULATION = "mo";

    /**
     * Collects the three known topics whose stored value equals "true" when yes is set, or "false"
     * when it is not. An unset topic defaults to "true", and a value that is neither lands in
     * neither list.
     */
    private static ArrayList<String> getTopics(Context context,boolean yes) {
        String toLookFor;
        if (yes)
            toLookFor = "true";
        else
            toLookFor = "false";
        ArrayList<String> topics = new ArrayList<>();

        String value = SharedPreferencesHelper.GetString(context,PARENT,MADARANE_NEWS,"true");
        if (value.equals(toLookFor))
        {
            topics.add(MADARANE_NEWS);
        }
        value = SharedPreferencesHelper.GetString(context,PARENT,MADARHSO_OVULATION,"true");
        if (value.equals(toLookFor))
        {
            topics.add(MADARHSO_OVULATION);
        }
        value = SharedPreferencesHelper.GetString(context,PARENT,MADARSHO_WEEK,"true");
        if (value.equals(toLookFor))
        {
            topics.add(MADARSHO_WEEK);
        }
        return topics;
    }

    /**
     * Topics never set count as subscribed.
     */
    public static boolean hasSubscribed(Context context,String topic)
    {
        return SharedPreferencesHelper.GetString(context,PARENT,topic,"true").equals("true");
    }

    public static void subscribe(Context context,String topic) {
        SharedPreferencesHelper.SetString(context,PARENT,topic,"true");
        init(context);
    }

    public static void unsubscribe(Context context,String topic) {
        new ActionView(ActionEnum.DisableNotification,topic,null).Log();
        SharedPreferencesHelper.SetString(context,PARENT,topic,"false");
        init(context);
    }

    /**
     * Subscribes the chosen topics and unsubscribes the rejected ones. It always subscribes to
     * "all", which no stored choice turns off.
     */
    public static void init(Context context) {
        for (String isTrue: getTopics(context,true))
        {
            FirebaseMessaging.getInstance().subscribeToTopic(isTrue);
        }

        for (String isFalse: getTopics(context,false))
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(isFalse);
        }

        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }
}
