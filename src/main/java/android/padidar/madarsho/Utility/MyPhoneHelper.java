/*
 * Tests a phone number against a fixed set of prefixes; the number is either passed in or read
 * from the verified number saved under "teb-par".
 */
package android.padidar.madarsho.Utility;

import android.content.Context;

public class MyPhoneHelper {
    /**
     * Local, country-code and 00-prefixed forms of two prefixes are accepted, so "0912…" and
     * "98912…" both match; a null phone throws.
     */
    public static boolean isHamrahAvval(String phone){
        return phone.startsWith("091")
                || phone.startsWith("9891")
                || phone.startsWith("009891")
                || phone.startsWith("099")
                || phone.startsWith("9899")
                || phone.startsWith("009899");


    }

    public static boolean isHamrahAvval(Context context){
        String phone = getVerifiedPhone(context);
        // The "null" default means no verified number is stored.
        if (phone.equals("null"))return false;
        return isHamrahAvval(phone);
    }

    public static String getVerifiedPhone(Context context){
        return SharedPreferencesHelper.GetString(context,"teb-par","phone","null");
    }

}
