/*
 * The base Farsi text view, also extended by the circular views. Construction sets the typeface
 * from FontTextViewStylable (default light Farsi), RTL detection, and right alignment unless the
 * text is centred horizontally. setText ignores null. The setHtmlText variants render HTML through
 * Html.fromHtml.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class FarsiTextView extends TextView {

    public FarsiTextView(Context context) {
        super(context);
        init(null);
    }

    public FarsiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextViewStylable, 0, 0);
        try {
            init(a.getString(0));
        } finally {
            a.recycle();
        }
    }

    public FarsiTextView(Context context, AttributeSet attrs, int defStyle) {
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
            setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }
        // Horizontal centring from XML is kept, and every other horizontal gravity becomes 5
        // (Gravity.RIGHT) with vertical placement reset to top. For example, "center" is kept,
        // while "left|bottom" becomes right|top.
        if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.CENTER_HORIZONTAL)
            setGravity( 5);
    }

    @Override
    public void setText(CharSequence text,
                        BufferType type) {
        // A null text is ignored and the previous text stays, where TextView would show an empty
        // string.
        if(text != null)
            super.setText(text, type);
    }

    public void setHtmlText(CharSequence body, BufferType normal) {
        // The whole body is parsed as HTML, including any paragraph tags.
        if(body != null)
            super.setText(Html.fromHtml(body.toString()), normal);
    }

    public void setHtmlText(CharSequence body) {
        if(body != null) {
            // Removing <p> and </p> before parsing stops Html.fromHtml from adding paragraph
            // breaks around the body.
            super.setText(Html.fromHtml(body.toString().replace("<p>","").replace("</p>","")), TextView.BufferType.NORMAL);
        }
    }

}
