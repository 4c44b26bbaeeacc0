/*
 * Static wrappers that read, write and clear string values in private SharedPreferences files
 * named by `parent`; each method does nothing when the context is null.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    /**
     * A null context returns null rather than defaultValue.
     */
    public static String GetString(Context context, String parent, String key, String defaultValue) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(parent, context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);

    }

    public static void SetString(Context context, String parent, String key, String data) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(parent, context.MODE_PRIVATE);
        // apply() updates the in-memory copy at once and writes to disk in the background; passing
        // null data removes the key.
        pref.edit().putString(key, data).apply();
    }

    public static void ClearParent(Context context, String parent) {

        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(parent, context.MODE_PRIVATE);
        // Removes every key in the named file, not just one value, so all settings stored under
        // that parent are lost.
        pref.edit().clear().apply();
    }


}
