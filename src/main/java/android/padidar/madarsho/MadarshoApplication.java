package android.padidar.madarsho;

import android.padidar.madarsho.Adapters.Vas3gApplicationAdapter;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalsavik.vas3gapi.Vas3gApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The application. Activities and fragments report themselves through IScreenTracker; the
 * vas3g activity bases read vas3G() through Vas3gApplication (the adapter answers null).
 */
public class MadarshoApplication extends Vas3gApplicationAdapter implements IScreenTracker, Vas3gApplication {

    /**
     * Remote-config defaults shipped in assets, one "key=value" a line, read as UTF-8.
     */
    public static final String REMOTE_CONFIG_DEFAULTS = "remote_config_defaults.properties";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any remote-config read: the server addresses and the week ranges are
        // parsed from it, and FirebaseLogger reads analytics_duration_constants when its class
        // loads.
        FirebaseRemoteConfig.getInstance().setDefaults(loadRemoteConfigDefaults());
    }

    /**
     * The file ships with the app, so failing to read it is an error of the build.
     */
    private Map<String, Object> loadRemoteConfigDefaults() {
        Properties properties = new Properties();
        try {
            InputStream stream = getAssets().open(REMOTE_CONFIG_DEFAULTS);
            try {
                properties.load(new InputStreamReader(stream, "UTF-8"));
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read assets/" + REMOTE_CONFIG_DEFAULTS, e);
        }
        Map<String, Object> defaults = new HashMap<>();
        for (String key : properties.stringPropertyNames())
            defaults.put(key, properties.getProperty(key));
        return defaults;
    }

    @Override
    public void trackScreen(String screenTitle) {
        Log.d("trackScreen", screenTitle);
    }

    @Override
    public void trackFragment(String fragmentName) {
        Log.d("trackFragment", fragmentName);
    }
}
