/*
 * Shows a showcase overlay that highlights the view with id viewId in the given activity and
 * explains it with message. It replaces the library's end button with a white FarsiButton with
 * purple text. One white text paint in the app's Farsi typeface serves both the title and the
 * body. The highlight is drawn by MyNewShowCase using the caller's style value.
 */
package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.graphics.Color;
import android.padidar.madarsho.CustomComponents.FarsiButton;
import android.padidar.madarsho.CustomComponents.MyNewShowCase;
import android.padidar.madarsho.R;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowCaseHelper {
    public static void ShowShowCase(Activity activity, int style, int viewId, String message) {
        FarsiButton btn = new FarsiButton(activity);
        btn.setText("بسیار خوب");
        btn.setTextColor(ContextCompat.getColor(activity, R.color.purple));
        btn.setBackgroundColor(Color.WHITE);
        TextPaint stylePaint = new TextPaint();
        stylePaint.setTypeface(TypefaceFactory.getTypeface(activity, "mobile_normal_fa"));
        stylePaint.setTextSize(activity.getResources().getDimension(R.dimen.bigerertext));
        stylePaint.setColor(Color.WHITE);
        // The title is empty, so only the message shows; touching outside the highlight dismisses
        // the overlay, and this method does not keep the built view.
        new ShowcaseView.Builder(activity).
                setTarget(new ViewTarget(viewId, activity))
                .replaceEndButton(btn).setContentTextPaint(stylePaint).setContentTitlePaint(stylePaint).withNewStyleShowcase()
                .setShowcaseDrawer(new MyNewShowCase(activity.getResources(), activity.getTheme(), style))
                .setContentTitle("")
                .setContentText(message)
                .hideOnTouchOutside()
                .build();
    }

}
