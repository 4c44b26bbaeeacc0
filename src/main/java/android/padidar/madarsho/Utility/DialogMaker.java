package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds dialogs from a layout resource. The dialog is returned unshown; callers wire its views
 * and call show().
 *
 * In createDialog and createDialogActual, x is the distance of the dialog's left edge from the
 * left of the screen and y its offset along the gravity's vertical axis; with Gravity.CENTER,
 * x = (screen width - width) / 2 centers the dialog.
 */
public class DialogMaker {

    /**
     * Standard and longer dialogs are 86% of the screen wide; longer ones are also 60% of it tall.
     */
    static final double STANDARD_WIDTH_RATIO = 0.86;
    static final double LONGER_HEIGHT_RATIO = 0.6;

    /**
     * A cancelable, untitled dialog as tall as its content.
     */
    public static Dialog createStandardDialog(FragmentActivity activity, int layout) {
        Dialog dialog = makeDialog(activity, Window.FEATURE_NO_TITLE, null, layout, true);
        int width = (int) (DisplayManager.displayWidth(activity) * STANDARD_WIDTH_RATIO);
        setSize(dialog, Gravity.CENTER, (DisplayManager.displayWidth(activity) - width) / 2, 0,
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Like createStandardDialog, with a fixed height of 60% of the screen.
     */
    public static Dialog createLongerDialog(Activity activity, int layout) {
        Dialog dialog = makeDialog(activity, Window.FEATURE_NO_TITLE, null, layout, true);
        int width = (int) (DisplayManager.displayWidth(activity) * STANDARD_WIDTH_RATIO);
        setSize(dialog, Gravity.CENTER, (DisplayManager.displayWidth(activity) - width) / 2, 0,
                width, (int) (DisplayManager.displayHeight(activity) * LONGER_HEIGHT_RATIO));
        return dialog;
    }

    /**
     * Position and size as fractions of the screen: x and width of its width, y and height of its
     * height, e.g. x 0.08 and width 0.86 on a 1080 px screen give left 86 px and width 928 px.
     * feature is a Window feature such as Window.FEATURE_NO_TITLE (1); a null background makes the
     * window transparent so the layout's own shape shows.
     */
    public static Dialog createDialog(AppCompatActivity activity, int feature, Drawable background, int layout, int gravity,
                                      double x, double y, boolean cancelable, double width, double height) {
        Dialog dialog = makeDialog(activity, feature, background, layout, cancelable);
        int screenWidth = DisplayManager.displayWidth(activity);
        int screenHeight = DisplayManager.displayHeight(activity);
        setSize(dialog, gravity, (int) (x * screenWidth), (int) (y * screenHeight),
                (int) (width * screenWidth), (int) (height * screenHeight));
        return dialog;
    }

    /**
     * Same as createDialog with position and size in pixels.
     */
    public static Dialog createDialogActual(FragmentActivity activity, int feature, Drawable background, int layout, int gravity,
                                            int x, int y, boolean cancelable, int width, int height) {
        Dialog dialog = makeDialog(activity, feature, background, layout, cancelable);
        setSize(dialog, gravity, x, y, width, height);
        return dialog;
    }

    private static Dialog makeDialog(Activity activity, int feature, Drawable background, int layout, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before the content is set.
        dialog.requestWindowFeature(feature);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * The window is placed x pixels from the left edge, so only the vertical part of gravity
     * applies.
     */
    private static void setSize(Dialog dialog, int gravity, int x, int y, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.gravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);
    }
}
