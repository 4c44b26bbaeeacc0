/*
 * Draws the view's text along a 130-degree arc instead of a normal text layout. The attribute
 * constructors read the start angle, the square size and the margin from CircularTextViewStylable.
 * They then call initCircular, which builds the arc Path and a white anti-aliased Paint. onDraw
 * renders through these two objects alone and skips TextView's own drawing. Only the attribute
 * constructors build the path and paint.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.util.AttributeSet;

public class CircularFarsiTextView extends FarsiTextView {


    Path path;
    Paint mPaintText;

    /**
     * Holds -1 until the attributes are read; the attribute default is 175 degrees.
     */
    int startAngle=-1;
    int parentWidthHeight;
    int margin ;

    public CircularFarsiTextView(Context context) {
        super(context);
    }

    public CircularFarsiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CircularTextViewStylable, 0, 0);
        try {
            // Indexes 2, 1 and 0 are positions inside CircularTextViewStylable. The defaults are
            // 175 degrees, 200 px for the square and no margin.
            startAngle = a.getInteger(2,175);
            parentWidthHeight = (int)a.getDimension(1,200);
            margin = (int)a.getDimension(0,0);
        } finally {
            a.recycle();
        }
        initCircular();
    }

    public CircularFarsiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CircularTextViewStylable, 0, 0);
        try {
            startAngle = a.getInteger(2,175);
            parentWidthHeight = (int)a.getDimension(1,200);
            margin = (int)a.getDimension(0,0);
        } finally {
            a.recycle();
        }
        initCircular();
    }


    protected void initCircular(){
        path = new Path();
        // The oval is inset by margin on every side. For example, a size of 200 with margin 10
        // gives bounds 10..190 and a diameter of 180.
        RectF oval = new RectF(margin, margin, parentWidthHeight-margin, parentWidthHeight-margin);
        // Android angles start at 3 o'clock and run clockwise. From 175, a 130-degree sweep ends
        // at 305, so the text runs up from just below 9 o'clock over the top.
        path.addArc(oval, startAngle, 130);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setColor(Color.WHITE);
        mPaintText .setTextSize((int)getResources().getDimension(R.dimen.ttc_pointer_big_textsize));
        mPaintText.setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this arc text appears. The 20 px vertical offset
        // shifts the glyphs off the arc line.
        canvas.drawTextOnPath(getText().toString(),path, 0, 20, mPaintText);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only defers to TextView, so the view's size is not derived from the arc.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
