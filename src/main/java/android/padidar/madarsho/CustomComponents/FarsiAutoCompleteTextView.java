/*
 * An autocomplete field with a Farsi typeface and right-to-left text setup. Every constructor
 * passes null to init, so no font attribute is read and the typeface is always "mobile_normal_fa"
 * unless a subclass calls init with a name.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.os.Build;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class FarsiAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public FarsiAutoCompleteTextView(Context context) {
        super(context);
        init(null);
    }

    public FarsiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null);
    }

    public FarsiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(null);
    }

    protected void init(String fontName)
    {
        if (!TextUtils.isEmpty(fontName)) {
            setTypeface(TypefaceFactory.getTypeface(getContext(), fontName));
        }
        else
            setTypeface(TypefaceFactory.getTypeface(getContext(), "mobile_normal_fa"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // With ANY_RTL, the text is laid out right-to-left if it contains any strong RTL
            // character. This setting exists only from API 17.
            setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }
        // 5 is the value of Gravity.RIGHT. It replaces any gravity set in XML, and vertical
        // placement falls back to TextView's top default.
        setGravity( 5);
    }
}
