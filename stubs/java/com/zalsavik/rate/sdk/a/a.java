// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.sdk.a;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.zalsavik.rate.sdk.callback.GoogleAdIdCallback;

/**
 * Obfuscated names kept as written. Device facts that RateAPIServices sends with a user, each
 * as text (the meaning of each method is the name of the variable RateAPIServices stores it in).
 */
public class a {

    /**
     * No advertising-id provider is on this build, so the id is null.
     */
    public static void a(Context context, GoogleAdIdCallback callback) {
        callback.onResponse(null);
    }

    /**
     * The device's own id (Settings.Secure.ANDROID_ID).
     */
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Battery level in percent, from the last battery broadcast.
     */
    public static String d(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return "";
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0)
            return "";
        return String.valueOf(level * 100 / scale);
    }

    public static String c(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String e(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static String f(Context context) {
        return Build.MODEL;
    }

    public static String g(Context context) {
        return Build.BRAND;
    }

    public static String h(Context context) {
        return Build.DEVICE;
    }

    public static String i(Context context) {
        return Build.SERIAL;
    }

    public static String b(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }
}
