package android.padidar.madarsho.CustomComponents;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span that keeps the link colour and click behaviour of URLSpan but draws no underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
