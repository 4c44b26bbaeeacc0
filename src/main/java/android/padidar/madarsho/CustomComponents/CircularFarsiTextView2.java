/*
 * A fixed-shape variant of the circular text view. Every constructor builds a 120-degree arc from
 * dimension resources and ignores attributes. The text is drawn counter-clockwise along the arc,
 * slightly smaller than in CircularFarsiTextView.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.util.AttributeSet;

public class CircularFarsiTextView2 extends FarsiTextView {

    Path path;
    Paint mPaintText;

    public CircularFarsiTextView2(Context context) {
        super(context);
        initCircular();
    }

    public CircularFarsiTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCircular();
    }

    public CircularFarsiTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCircular();
    }


    protected void initCircular(){
        path = new Path();
        // Dividing by 1.0 leaves the value unchanged. The oval's width is later narrowed by 1.1,
        // so a width of 220 px becomes 200.
        double width = getResources().getDimension(R.dimen.circular_text_width)/1.0;
        int height = (int) (getResources().getDimension(R.dimen.circular_text_height)/1.0);
        RectF oval2 = new RectF(0, 0, (int) (width/1.1), height);
        // A negative sweep runs counter-clockwise. Starting at 98 (just past 6 o'clock) it ends at
        // -22, just above 3 o'clock, so the text climbs the lower-right side.
        path.addArc(oval2, 98, -120);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setColor(Color.WHITE);
        // The text is the big pointer size divided by 1.15, so 23 px becomes about 20.
        mPaintText .setTextSize((int) (getResources().getDimension(R.dimen.ttc_pointer_big_textsize)/1.15));
        mPaintText.setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The text is offset 5 px along the arc and 22 px off it. TextView's normal drawing is
        // skipped.
        canvas.drawTextOnPath(getText().toString(),path, 5, 22, mPaintText);
    }

}
