/*
 * Shows short or long toasts in a dark grey box, with the app's light typeface at 13sp. Both
 * two-argument wrappers end in the int-length overload. That overload shows nothing unless the
 * context is non-null, the text is non-empty and canShow is true, so callers can pass false to
 * suppress a toast.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster {
    public static void Toast(String text, Context context, boolean canShow) {
        Toast(text, context, Toast.LENGTH_SHORT, canShow);
    }

    public static void ToastLong(String text, Context context, boolean canShow) {
        Toast(text, context, Toast.LENGTH_LONG, canShow);
    }

    public static void Toast(String text, Context context, int len, boolean canShow) {
        if (context != null && !TextUtils.isEmpty(text) && canShow) {
            if (context == null) {
                return;
            }
            Toast toast = Toast.makeText(context, text, len);
            // The styling assumes the toast view is a LinearLayout whose first child is the
            // TextView. If the view is null or laid out differently, the exception is caught and
            // the unstyled toast is shown.
            try {
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                toastLayout.setBackgroundColor(Color.parseColor("#4D4D4D"));
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setTypeface(TypefaceFactory.getMobileLightTypeface(context));
                toastTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } catch (Exception e) {
                // styling is optional; show the default toast
            }
            toast.show();
        }
    }
}
