// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A vertical axis, on the left or right of the chart.
 */
public class YAxis extends AxisBase {

    private boolean hasAxisMinValue;
    private float axisMinValue;
    private int zeroLineColor = Color.GRAY;

    public boolean hasAxisMinValue() {
        return hasAxisMinValue;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }

    /**
     * Fixes the bottom of the axis at min instead of the lowest data value.
     */
    public void setAxisMinValue(float min) {
        hasAxisMinValue = true;
        axisMinValue = min;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    /**
     * Colour of the line drawn at value 0 when 0 lies on the axis.
     */
    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }
}
