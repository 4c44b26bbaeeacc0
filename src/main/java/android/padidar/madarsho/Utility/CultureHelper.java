package android.padidar.madarsho.Utility;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class CultureHelper {

    /**
     * Puts the given language (e.g. "fa") into the activity's resources configuration, so its
     * strings and layout direction follow it. The JVM's default locale is left alone, so number
     * and date formatting elsewhere do not change.
     */
    public static void ChangeCulture(AppCompatActivity activity, String language) {
        Locale locale = new Locale(language);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
