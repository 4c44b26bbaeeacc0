// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.util;

import android.util.Log;

/**
 * Obfuscated name kept as written. A logger for one tag; lines go to logcat only.
 */
public class i {

    private final String tag;

    public i(String tag) {
        this.tag = tag;
    }

    public void a(String method, String message) {
        Log.d(tag, method + ": " + message);
    }
}
