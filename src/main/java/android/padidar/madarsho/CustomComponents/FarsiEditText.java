/*
 * An edit field that takes its typeface from FontTextViewStylable, falling back to light Farsi. It
 * always uses RTL text detection and right alignment, vertically centred.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class FarsiEditText extends AppCompatEditText {

    public FarsiEditText(Context context) {
        super(context);
        init(null);
    }

    public FarsiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextViewStylable, 0, 0);
        try {
            // An empty or missing font attribute reaches init as empty or null and selects the
            // default.
            init(a.getString(0));
        } finally {
            a.recycle();
        }
    }

    public FarsiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextViewStylable, 0, 0);
        try {
            init(a.getString(0));
        } finally {
            a.recycle();
        }
    }

    protected void init(String fontName)
    {
        if (!TextUtils.isEmpty(fontName)) {
            setTypeface(TypefaceFactory.getTypeface(getContext(), fontName));
        }

        else // default
        {
            setTypeface(TypefaceFactory.getTypeface(getContext(), "mobile_light_fa"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Any strong RTL character makes the field right-to-left. The call exists only from
            // API 17.
            setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }
        // This overrides any gravity given in XML, so the text always hugs the right edge.
        setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
    }
}
