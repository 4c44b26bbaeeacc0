// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base of the charts: the parts every chart has besides its data. With no data it shows the
 * no-data text in the middle of the view.
 */
public abstract class Chart extends View {

    /**
     * getPaint key of the paint the no-data text is drawn with.
     */
    public static final int PAINT_INFO = 7;

    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private String noDataText = "No chart data available.";
    protected String description = "";
    protected float extraBottomOffset;
    protected boolean drawMarkerViews = true;
    protected MarkerView markerView;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        infoPaint.setColor(Color.GRAY);
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(dp(12));
        descriptionPaint.setColor(Color.GRAY);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setTextSize(dp(8));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The paint for key PAINT_INFO; null for any other key.
     */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /**
     * Text drawn in the bottom-right corner; "" draws none.
     */
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setDescriptionTypeface(Typeface typeface) {
        descriptionPaint.setTypeface(typeface);
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Extra space (dp) kept free below the x-axis labels.
     */
    public void setExtraBottomOffset(float offsetDp) {
        extraBottomOffset = offsetDp;
        invalidate();
    }

    public void setDrawMarkerViews(boolean draw) {
        drawMarkerViews = draw;
    }

    /**
     * Kept with the chart. This stand-in has no point selection, so the marker is never shown.
     */
    public void setMarkerView(MarkerView view) {
        markerView = view;
    }

    protected abstract boolean hasData();

    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            if (noDataText != null && noDataText.length() > 0)
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        drawChart(canvas);
    }
}
