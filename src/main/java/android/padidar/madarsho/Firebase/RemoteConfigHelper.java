/*
 * Reads Firebase Remote Config string values by key while refreshing them in the background.
 * getRemote returns the value active at call time and then starts a fetch. A successful fetch
 * activates the new values, so they show up on the next call, and an optional callback learns
 * whether this key's value changed.
 */
package android.padidar.madarsho.Firebase;

import android.padidar.madarsho.Interfaces.IDataReceiver;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigHelper {

    /**
     * Keys looked up through getRemote; each must match a parameter name in the Remote Config
     * project.
     */
    public static final String BASE_ADDRESS = "base_address";
    public static final String CONTENT_BASE_ADDRESS = "content_base_address";
    public static final String TEBYAN_BASE_ADDRESS = "tebyan_base_address";
    public static final String ANALYTICS_BASE_ADDRESS = "analytics_base_address";
    public static final String ANALYTICS_API_KEY = "analytics_api_key";
    public static final String ANALYTICS_DURATION_CONSTANTS = "analytics_duration_constants";
    public static final String APPSEE_TOKEN = "appsee_token";
    public static final String SHOULD_RECORD = "should_record";
    public static final String SHOULD_LOG_FIREBASE = "should_log_firebase";
    public static final String SHOULD_LOG_APPSEE = "should_log_appsee";
    public static final String SHOULD_LOG_MARVIN = "should_log_marvin";
    public static final String WHEEL_MAX_WEEK = "wheel_max_week";
    public static final String WHEEL_MIN_WEEK = "wheel_min_week";
    public static final String WBW_MAX_WEEK = "wbw_max_week";
    public static final String WBW_MIN_WEEK = "wbw_min_week";
    public static final String PREGNANCY_MAX_WEEK = "pregnancy_max_week";
    public static final String PREGNANCY_MIN_WEEK = "pregnancy_min_week";
    public static final String PREGNANCY_AGE_DIFF = "pregnancy_age_diff";
    public static final String REGISTER_TEXT = "register_text";
    public static final String LOGIN_TEXT = "login_text";
    public static final String CONTENT_TEXT = "content_text";
    public static final String CONTENT_THRESHOLD = "content_threshold";
    public static final String INTRO_TEXT = "intro_text";
    public static final String DAILY_NOTIF = "daily_notif";
    public static final String DOCTOR_IMAGE = "doctor_image";
    public static final String DOCTOR_NAME = "doctor_name";
    public static final String ROOYESH_INTRO = "rooyesh_intro_image";
    public static final String ENCOURAGEMENT_VALUES = "encouragement_values";
    public static final String SHOULD_SKIP_41 = "should_skip_41";
    public static final String SC1 = "sc1";
    public static final String SC2 = "sc2";
    public static final String SC3 = "sc3";
    public static final String SC4 = "sc4";
    public static final String SC5 = "sc5";


    /**
     * Shortcut that uses the 12-hour fetch cache and no change callback.
     */
    public static String getRemote(String key){
        return getRemote(key, null, null);
    }

    public static String getRemote(final String key, Long cacheExpiration, final IDataReceiver<Boolean> hasChangedCallback){
        // Expiration is in seconds: 43200 = 12 × 60 × 60, so a fetch within 12 hours of the last
        // one can be served from the cache.
        if (cacheExpiration == null) cacheExpiration = 43200L; // 12hrs

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Read before the fetch starts, so the caller always gets the previously activated value,
        // never the one this fetch brings.
        final String stringToReturn = mFirebaseRemoteConfig.getString(key);

        mFirebaseRemoteConfig.fetch(cacheExpiration ).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values visible to later getString calls,
                    // including the comparison just below.
                    mFirebaseRemoteConfig.activateFetched();

                    // Called only on success, with true when the newly active value differs from
                    // the returned one, e.g. "a" before and "b" after; a failed fetch never calls
                    // it.
                    if (hasChangedCallback != null)
                        hasChangedCallback.onDataArrived(!stringToReturn.equals(mFirebaseRemoteConfig.getString(key)));
                }
            }
        });

        // Returns at once, without waiting for the fetch listener.
        return stringToReturn;
    }
}
