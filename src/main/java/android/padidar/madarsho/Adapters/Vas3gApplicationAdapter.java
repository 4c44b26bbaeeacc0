/*
 * Application subclass whose synchronized vas3G accessor always returns null.
 */
package android.padidar.madarsho.Adapters;

import android.app.Application;

import com.zalsavik.vas3gapi.Vas3G;

public class Vas3gApplicationAdapter extends Application {
    public synchronized Vas3G vas3G() {
        return null;
    }
}
