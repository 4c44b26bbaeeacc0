// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.b;

import android.content.Context;

/**
 * Obfuscated name kept as written. The SDK's log holder: nothing is logged here, so the log
 * is empty.
 */
public class a {

    public a(Context context) {
    }

    public String d() {
        return "";
    }
}
