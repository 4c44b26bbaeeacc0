// Stand-in for Firebase Remote Config (not served here): only the members this app calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers every key from the defaults the application hands in with setDefaults. There is no
 * remote side: a fetch succeeds at once and brings no new values, so the defaults stay active.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Values are kept as their String.valueOf text, so numbers and booleans read back as strings.
     * Keys already set are replaced.
     */
    public synchronized void setDefaults(Map<String, Object> newDefaults) {
        for (Map.Entry<String, Object> entry : newDefaults.entrySet())
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
    }

    /**
     * An unknown key gives "", never null.
     */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /**
     * The returned task has already succeeded; a listener added to it is called at once, on the
     * calling thread.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<Void>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public Task<Void> addOnCompleteListener(OnCompleteListener<Void> listener) {
                listener.onComplete(this);
                return this;
            }
        };
    }

    /**
     * A fetch never brings values that differ from the active ones, so there is nothing to
     * activate and this answers false.
     */
    public boolean activateFetched() {
        return false;
    }
}
