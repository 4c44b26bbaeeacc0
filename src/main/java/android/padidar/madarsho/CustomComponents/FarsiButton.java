/*
 * A Button whose typeface comes from the first FontTextViewStylable attribute, defaulting to bold
 * Farsi. Unlike the Farsi text views, it leaves text direction and gravity alone.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class FarsiButton extends Button {

    public FarsiButton(Context context) {
        super(context);
        // Without attributes, init gets null and the bold default applies.
        init(null);
    }

    public FarsiButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextViewStylable, 0, 0);
        try {
            // Index 0 is the font-name attribute. When the attribute is absent, getString gives
            // null, and TextUtils.isEmpty sends it to the default.
            init(a.getString(0));
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if init throws.
            a.recycle();
        }
    }

    public FarsiButton(Context context, AttributeSet attrs, int defStyle) {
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
            setTypeface(TypefaceFactory.getTypeface(getContext(), "mobile_bold_fa"));
        }
    }
}
