/*
 * Builds the body of an activation request from a phone number, fixed service fields and a device
 * identifier. The identifier comes from the telephony service when READ_PHONE_STATE is granted.
 * When that gives nothing, the secure Android ID is used instead.
 */
package android.padidar.madarsho.Dtos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.padidar.madarsho.Utility.PermissionHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class TebyanActivationRequest {
    public String securityToken;
    public String serviceId;
    public String phoneNumber;
    public String IMEI;
    public String activationCode;

    /**
     * Leaves every field null.
     */
    public TebyanActivationRequest() {
    }

    @SuppressLint("HardwareIds")
    public TebyanActivationRequest(Activity activity, String phoneNumber, String code) {
        securityToken = "YOUR_SECURITY_TOKEN";
        this.phoneNumber = phoneNumber;
        serviceId = "YOUR_SERVICE_ID";
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toaster.Toast("Failed to retrieve IMEI", activity, false);
                PermissionHelper.checkForReadPhoneStatePermissionForce(activity);
                return;
            }
            IMEI = tm.getDeviceId();
        }

        // This fallback runs only when there is no telephony service or the permission was granted
        // but returned a null or empty id.
        if (IMEI == null || IMEI.length() == 0)
            IMEI = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        activationCode = code;
    }

    @SuppressLint("HardwareIds")
    public TebyanActivationRequest(final Context context, String phoneNumber) {
        securityToken = "YOUR_SECURITY_TOKEN";
        this.phoneNumber = phoneNumber;
        serviceId = "YOUR_SERVICE_ID";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            IMEI = tm.getDeviceId();
        }

        if (IMEI == null || IMEI.length() == 0)
            IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
