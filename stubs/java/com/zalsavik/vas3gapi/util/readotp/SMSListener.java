// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.util.readotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the listener that a received code would go to. Reading the code out of an SMS is the
 * SDK's part and is not served, so no code is ever delivered.
 */
public class SMSListener extends BroadcastReceiver {

    private static OtpListener otpListener;

    public static void setOtpListener(OtpListener listener) {
        otpListener = listener;
    }

    public static void clearDelegate() {
        otpListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
