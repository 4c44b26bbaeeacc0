package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.padidar.madarsho.R;
import android.view.Display;

/**
 * Display values are computed once and cached in static fields for the life of the process.
 */
public class DisplayManager {

    private static Float density;
    private static Boolean displayIsTooSmall;

    private static int[] mDisplay;
    /**
     * The size from the first call is kept and returned thereafter, even after rotation. The same
     * array instance is returned to every caller.
     */
    public static int[] displayInPixels(final Activity activity)
    {
        if (mDisplay != null)
            return mDisplay;

        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        mDisplay = new int[] {size.x, size.y};
        return mDisplay;
    }

    public static int displayWidth(final Activity activity)
    {
        return displayInPixels(activity)[0];
    }

    public static int displayHeight(final Activity activity)
    {
        return displayInPixels(activity)[1];
    }

    public static boolean isPortrait(final Activity activity)
    {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

    }


    public static float getDensity(final Context context)
    {
        if (density == null)
            density = context.getResources().getDisplayMetrics().density;
        return density;
    }

    /**
     * Returns 1 until getDensity(Context) has run at least once.
     */
    public static float getDensity()
    {
        if (density == null)
            return 1;
        return density;
    }

    public static boolean displayIsTooSmall(final Context context) {
        if (displayIsTooSmall != null)
            return displayIsTooSmall;

        // Converts the dimension from pixels to dp; 18 dp or less counts as too small. For
        // example, 54 px at density 3 is 18 dp. If density is not yet known, it is read from the
        // context. The result is cached after the first call.
        displayIsTooSmall = context.getResources().getDimension(R.dimen.pregnantlanding_cardview_marginbottom) / getDensity(context) <= 18;
        return displayIsTooSmall;
    }
}
