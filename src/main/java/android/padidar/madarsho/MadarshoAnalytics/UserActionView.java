/*
 * The request body for one analytics upload: the batched actions, the app version, and a user id,
 * or the Firebase token when no id is known yet.
 */
package android.padidar.madarsho.MadarshoAnalytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.TokenHelper;

import java.util.ArrayList;

public class UserActionView {
    public UserActionView(Context context, ArrayList<ActionView> actions){
        super();
        // The id is cached statically after the first read from shared preferences. A missing or
        // zero stored id leaves UserId at 0, and the next instance reads preferences again.
        if (StaticUserId != 0)
            UserId = StaticUserId;
        else {
            String userId = SharedPreferencesHelper.GetString(context, "a-parent", "a-userId", null);
            if (userId != null)
                StaticUserId = UserId = Long.parseLong(userId);
        }

        // Only an unknown user, with id 0, sends the Firebase token.
        if (UserId == 0)
            FirebaseToken = TokenHelper.getFirebaseToken();
        try {
            AppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppVersion = "unknown";
        }
        // The suffix "baz" is added to every version, including "unknown".
        AppVersion += "baz";
        Actions = actions;
    }

    private static long StaticUserId;


    public String FirebaseToken;
    public String AppVersion;
    public long UserId;
    public ArrayList<ActionView> Actions;
}
