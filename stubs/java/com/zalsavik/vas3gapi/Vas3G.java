// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * The SDK's entry object. Its services answer as for a user with no subscription: every call
 * reports "not activated" (see c). Nothing in the app creates one; Vas3gApplication.vas3G() of
 * the app answers null.
 */
public class Vas3G {

    private final Vas3gServices api = new Vas3gServices(null, null, null, null, null, null, 0, 0);

    public Vas3gServices api() {
        return api;
    }

    /**
     * The SDK's own page (banner, messages) is not served, so nothing is added to the activity.
     */
    public void inject(Activity activity, Page page) {
    }

    /**
     * Touches are not recorded.
     */
    public void handleMotion(Activity activity, MotionEvent event) {
    }

    public enum Page {
        ActivationPage
    }
}
