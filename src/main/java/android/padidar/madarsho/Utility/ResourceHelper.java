/*
 * Maps an integer resource, whose value comes from the resource set Android selects for the
 * current device, to the name of the matching qualifier bucket, such as a height or smallest-width
 * folder; any value other than 1 to 5 gives "none".
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.R;

public class ResourceHelper {
    public static String getResourceString(Context context) {
        switch (context.getResources().getInteger(R.integer.testint)) {
            case 1:
                return "h300dp";//small screen
            case 2:
                return "h480dp";
            case 3:
                return "h530dp";//medium
            case 5:
                return "sw600dp";//tablet
            case 4:
                return "h530dp-xxhdpi";//big screen
            default:
                return "none";
        }
    }
}
