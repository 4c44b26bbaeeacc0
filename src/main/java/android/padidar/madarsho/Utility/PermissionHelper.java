/*
 * Checks and requests runtime permissions for storage and phone state. Each check returns true at
 * once when the permission is already granted. Otherwise it may fire a request and returns false.
 * The outcome then arrives later through the activity's permission callback under the request
 * codes declared here.
 */
package android.padidar.madarsho.Utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    /**
     * Request codes that tell the permission results apart in the activity's callback.
     */
    public final static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1366,
            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1367
            ;

    @TargetApi(16)
    public static boolean checkForReadPermission(Activity activity) {
        // Either storage permission being granted is treated as enough.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            // When a rationale should be shown for both permissions, nothing is requested and the
            // method returns false without prompting.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //empty on purpose
            } else {
                // Both storage permissions are requested together under code 1366.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
            return false;
        }
    }

    public static boolean checkForReadPhoneStatePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            // No request is made while a rationale should be shown; either way, false is returned
            // until the permission is granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_PHONE_STATE)) {
                //empty on purpose
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
            return false;
        }
    }

    /**
     * Requests the permission without checking whether it is already granted or whether a
     * rationale should be shown.
     */
    public static void checkForReadPhoneStatePermissionForce(Activity activity){
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
    }
}
