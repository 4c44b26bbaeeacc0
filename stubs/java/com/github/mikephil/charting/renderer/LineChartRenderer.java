// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the parts of a line chart. Subclasses may change how the area under a line is filled.
 */
public class LineChartRenderer {

    protected ViewPortHandler viewPortHandler;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /**
     * Paints the drawable over the chart's content area, clipped to the filled path.
     */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        RectF content = viewPortHandler.getContentRect();
        c.save();
        c.clipPath(filledPath);
        drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
        drawable.draw(c);
        c.restore();
    }
}
