/*
 * Decides when to prompt the user to rate the app or to register. It uses two counters kept as
 * strings in the "enc-par" preference group. The add methods increment the counters and the should
 * methods compare them with thresholds from remote config. setAlreadyEncouragedStar permanently
 * stops both the rating prompt and its counter.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Singletons.SecurityService;

public class Encourager {

    public static final String ENCOURAGEMENT_PARENT = "enc-par";
    public static final String STAR_COUNTER = "sc";
    public static final String REGISTER_COUNTER = "rc";
    public static final String ALREADY_ENCOURAGED_STAR = "aes";

    /**
     * The remote "encouragement_values" holds "register,star", so "10,4" gives 4 here. A missing
     * value, a missing second field or a non-number falls back to 4.
     */
    public static int getStarThreshold() {
        final String val = RemoteConfigHelper.getRemote("encouragement_values", Long.valueOf(86400L), null);
        try {
            return Integer.parseInt(val.split(",")[1]);
        }
        catch (Exception e) {
            return 4;
        }
    }

    /**
     * Reads the first field of the same value, so "10,4" gives 10, and any parse problem falls
     * back to 10. The result is used as a divisor, so it must not be zero.
     */
    public static int getRegisterThreshold() {
        final String val = RemoteConfigHelper.getRemote("encouragement_values", Long.valueOf(86400L), null);
        try {
            return Integer.parseInt(val.split(",")[0]);
        }
        catch (Exception e) {
            return 10;
        }
    }

    /**
     * True only in builds that have encouragement and go to Bazaar, while the prompt is not yet
     * marked as shown, and once the star counter reaches the threshold.
     */
    public static boolean shouldEncourageToStar(final Context context) {
        if (!MyBuildManager.hasEncouragement())
            return false;
        if (!MyBuildManager.shouldGoToBazaar())
            return false;

        boolean alreadyEncouraged = Boolean.parseBoolean(SharedPreferencesHelper.GetString(context,ENCOURAGEMENT_PARENT,ALREADY_ENCOURAGED_STAR,"false"));
        if (alreadyEncouraged)
            return false;

        final int value = Integer.parseInt(SharedPreferencesHelper.GetString(context,ENCOURAGEMENT_PARENT,STAR_COUNTER,"0"));

        return value >= getStarThreshold();

    }

    public static boolean shouldEncourageToRegister(final Context context) {
        if (SecurityService.getInstance().GetAccessToken(context) != null)
            return false;

        final int value = Integer.parseInt(SharedPreferencesHelper.GetString(context,ENCOURAGEMENT_PARENT,REGISTER_COUNTER,"0"));

        // Fires on every multiple of the threshold: with 10 it fires at counts 10, 20 and 30,
        // while a count of 0 never fires.
        return value % getRegisterThreshold() == 0 && value > 0;
    }

    public static void setAlreadyEncouragedStar(final Context context) {
        SharedPreferencesHelper.SetString(context,ENCOURAGEMENT_PARENT,ALREADY_ENCOURAGED_STAR,"true");
    }

    public static void addToStar(final Context context) {
        boolean alreadyEncouraged = Boolean.parseBoolean(SharedPreferencesHelper.GetString(context,ENCOURAGEMENT_PARENT,ALREADY_ENCOURAGED_STAR,"false"));
        if (alreadyEncouraged)
            return;

        final String value = SharedPreferencesHelper.GetString(context, ENCOURAGEMENT_PARENT, STAR_COUNTER, "0");
        SharedPreferencesHelper.SetString(context,ENCOURAGEMENT_PARENT,STAR_COUNTER,String.valueOf((Integer.parseInt(value) + 1  )));
    }

    /**
     * Counting stops once the user has an access token.
     */
    public static void addToRegister(final Context context) {
        if (SecurityService.getInstance().GetAccessToken(context) != null)
            return;

        final String value = SharedPreferencesHelper.GetString(context, ENCOURAGEMENT_PARENT, REGISTER_COUNTER, "0");
        SharedPreferencesHelper.SetString(context,ENCOURAGEMENT_PARENT,REGISTER_COUNTER,String.valueOf((Integer.parseInt(value) + 1)));
    }
}
