// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a chart: its entries (in ascending x), a label for the legend and how it is drawn.
 * Sizes are in dp.
 */
public class LineDataSet {

    private static final int DEFAULT_COLOR = Color.rgb(64, 160, 220);

    private final List<Entry> entries;
    private final String label;
    private int color = DEFAULT_COLOR;
    private int circleColor = DEFAULT_COLOR;
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;
    private float lineWidth = 1f;
    private Typeface valueTypeface;
    private int valueTextColor = Color.BLACK;
    private ValueFormatter valueFormatter;
    private boolean drawFilled;
    private int fillColor = DEFAULT_COLOR;
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radiusDp) {
        circleRadius = radiusDp;
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    /**
     * The hole is a white disc drawn inside each circle; 0 draws none.
     */
    public void setCircleHoleRadius(float radiusDp) {
        circleHoleRadius = radiusDp;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * 0 draws no line, only the circles and any fill.
     */
    public void setLineWidth(float widthDp) {
        lineWidth = widthDp;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Lines are always drawn solid here, so this leaves nothing to turn off.
     */
    public void disableDashedLine() {
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    /**
     * When on, the area between the line and the bottom of the chart is filled.
     */
    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    /**
     * 0 (clear) to 255 (opaque).
     */
    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }
}
