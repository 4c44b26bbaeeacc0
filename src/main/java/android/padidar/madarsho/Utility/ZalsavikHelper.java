/*
 * Reads the phone's device identifier after a permission check: the IMEI on API 26 and above,
 * getDeviceId below that. The result is kept in a static field, so a read that throws or finds no
 * TelephonyManager returns the last stored value, or null if there is none. Errors go to Toaster
 * with canShow false, so nothing is displayed.
 */
package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.os.Build;
import android.telephony.TelephonyManager;

public class ZalsavikHelper {
    private static String _deviceId = null;

    public static String getDeviceId(Activity context) {
        PermissionHelper.checkForReadPhoneStatePermission(context);
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getImei() requires API level 26 or higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    _deviceId = tm.getImei();
                } else {
                    _deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            Toaster.Toast(e.getMessage(), context, false);
        }
        return _deviceId;
    }

    public static String getPrivateKey() {
        return null;
    }
}
