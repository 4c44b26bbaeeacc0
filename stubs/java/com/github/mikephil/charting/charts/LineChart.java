// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws its data sets as lines through their entries, with optional fills below, circles at the
 * points and value texts above them, on a grid with a left and right y axis and an x axis at the
 * bottom. The whole x range of the data is always in view; there is no zooming or panning.
 */
public class LineChart extends Chart implements LineDataProvider {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean scaleEnabled = true;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /**
     * Drops the data, so the no-data text shows until new data is set.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * The chart is never zoomed, so this only redraws.
     */
    public void fitScreen() {
        invalidate();
    }

    /**
     * The whole x range is always in view, so there is nothing to scroll to.
     */
    public void moveViewToX(float xValue) {
        invalidate();
    }

    /**
     * The flag is only stored here, since no touch handling reads it. In MPAndroidChart,
     * setScaleEnabled turns pinch and double-tap zooming on or off.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected boolean hasData() {
        if (data == null)
            return false;
        for (LineDataSet set : data.getDataSets())
            if (!set.getEntries().isEmpty())
                return true;
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        List<LineDataSet> sets = data.getDataSets();

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (axisLeft.hasAxisMinValue())
            yMin = axisLeft.getAxisMinValue();
        if (yMax <= yMin)
            yMax = yMin + 1;
        // Headroom so the top points and their texts stay inside.
        yMax += (yMax - yMin) * 0.1f;
        if (xMax <= xMin) {
            xMin -= 1;
            xMax += 1;
        }

        List<Float> yValues = labelValues(yMin, yMax, axisLeft);
        List<Float> yValuesRight = labelValues(yMin, yMax, axisRight);
        List<Float> xValues = labelValues(xMin, xMax, xAxis);

        // Lay out the content area from the outside in.
        float left = getPaddingLeft() + dp(4);
        if (axisLeft.isEnabled())
            left += widestLabel(yValues, axisLeft) + dp(4);
        float right = getWidth() - getPaddingRight() - dp(8);
        if (axisRight.isEnabled())
            right -= widestLabel(yValuesRight, axisRight) + dp(4);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom();
        float stripHeight = 0;
        if (legend.isEnabled() || description.length() > 0) {
            setTextStyle(legend);
            stripHeight = Math.max(textHeight(textPaint), textHeight(descriptionPaint)) + dp(4);
        }
        float stripBottom = bottom;
        bottom -= stripHeight + dp(extraBottomOffset);
        float xLabelHeight = 0;
        if (xAxis.isEnabled()) {
            setTextStyle(xAxis);
            xLabelHeight = textHeight(textPaint) + dp(4);
        }
        bottom -= xLabelHeight;
        RectF content = viewPortHandler.getContentRect();
        content.set(left, top, right, bottom);

        drawGridAndAxes(canvas, content, xMin, xMax, yMin, yMax, xValues, yValues, yValuesRight);

        // Points below a fixed axis minimum are cut off at the x axis.
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), bottom);
        for (LineDataSet set : sets)
            drawLine(canvas, set, content, xMin, xMax, yMin, yMax);
        for (int i = 0; i < sets.size(); i++)
            drawPointsAndValues(canvas, sets.get(i), i, content, xMin, xMax, yMin, yMax);
        canvas.restore();

        drawLegendAndDescription(canvas, sets, stripBottom);
    }

    private float toPixelX(float x, RectF content, float xMin, float xMax) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toPixelY(float y, RectF content, float yMin, float yMax) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void drawGridAndAxes(Canvas canvas, RectF content, float xMin, float xMax, float yMin, float yMax,
                                 List<Float> xValues, List<Float> yValues, List<Float> yValuesRight) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(0.75f));
        linePaint.setPathEffect(null);

        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            linePaint.setColor(axisLeft.getGridColor());
            for (float v : yValues) {
                float y = toPixelY(v, content, yMin, yMax);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            linePaint.setColor(xAxis.getGridColor());
            for (float v : xValues) {
                float x = toPixelX(v, content, xMin, xMax);
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
        }
        if (axisLeft.isEnabled() && yMin < 0 && yMax > 0) {
            linePaint.setColor(axisLeft.getZeroLineColor());
            float y = toPixelY(0, content, yMin, yMax);
            canvas.drawLine(content.left, y, content.right, y, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            linePaint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            linePaint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }

        if (axisLeft.isEnabled()) {
            setTextStyle(axisLeft);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v : yValues) {
                float y = toPixelY(v, content, yMin, yMax) + textHeight(textPaint) / 3;
                canvas.drawText(axisLabel(v, axisLeft, yValues), content.left - dp(4), y, textPaint);
            }
        }
        if (axisRight.isEnabled()) {
            setTextStyle(axisRight);
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (float v : yValuesRight) {
                float y = toPixelY(v, content, yMin, yMax) + textHeight(textPaint) / 3;
                canvas.drawText(axisLabel(v, axisRight, yValuesRight), content.right + dp(4), y, textPaint);
            }
        }
        if (xAxis.isEnabled()) {
            setTextStyle(xAxis);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = content.bottom + dp(4) - textPaint.getFontMetrics().ascent;
            for (float v : xValues) {
                String label = axisLabel(v, xAxis, xValues);
                float half = textPaint.measureText(label) / 2;
                // Labels at the ends are pushed inwards so that they stay on the view.
                float x = Math.max(half, Math.min(getWidth() - half, toPixelX(v, content, xMin, xMax)));
                canvas.drawText(label, x, baseline, textPaint);
            }
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set, RectF content, float xMin, float xMax, float yMin, float yMax) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty())
            return;
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = toPixelX(e.getX(), content, xMin, xMax);
            float y = toPixelY(e.getY(), content, yMin, yMax);
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(toPixelX(entries.get(entries.size() - 1).getX(), content, xMin, xMax), content.bottom);
            fill.lineTo(toPixelX(entries.get(0).getX(), content, xMin, xMax), content.bottom);
            fill.close();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(set.getFillColor());
            fillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, fillPaint);
        }
        if (set.getLineWidth() > 0) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);
        }
    }

    private void drawPointsAndValues(Canvas canvas, LineDataSet set, int dataSetIndex, RectF content,
                                     float xMin, float xMax, float yMin, float yMax) {
        float radius = dp(set.getCircleRadius());
        float holeRadius = dp(set.getCircleHoleRadius());
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(set.getValueTypeface());
        textPaint.setTextSize(dp(9));
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        ValueFormatter formatter = set.getValueFormatter();
        for (Entry e : set.getEntries()) {
            float x = toPixelX(e.getX(), content, xMin, xMax);
            float y = toPixelY(e.getY(), content, yMin, yMax);
            if (radius > 0) {
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, fillPaint);
                if (holeRadius > 0 && holeRadius < radius) {
                    fillPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, holeRadius, fillPaint);
                }
            }
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getY(), e, dataSetIndex, viewPortHandler)
                    : String.format(Locale.US, "%.1f", e.getY());
            if (text != null && text.length() > 0)
                canvas.drawText(text, x, y - radius - dp(3), textPaint);
        }
    }

    private void drawLegendAndDescription(Canvas canvas, List<LineDataSet> sets, float stripBottom) {
        float baseline = stripBottom - dp(2);
        if (legend.isEnabled()) {
            setTextStyle(legend);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float box = dp(8);
            float x = getPaddingLeft() + dp(4);
            for (LineDataSet set : sets) {
                if (set.getLabel() == null || set.getLabel().length() == 0)
                    continue;
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - box, x + box, baseline, fillPaint);
                x += box + dp(4);
                canvas.drawText(set.getLabel(), x, baseline, textPaint);
                x += textPaint.measureText(set.getLabel()) + dp(8);
            }
        }
        if (description.length() > 0)
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4), baseline, descriptionPaint);
    }

    private void setTextStyle(com.github.mikephil.charting.components.ComponentBase component) {
        textPaint.setTypeface(component.getTypeface());
        textPaint.setTextSize(dp(component.getTextSize()));
        textPaint.setColor(component.getTextColor());
    }

    private static float textHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float widestLabel(List<Float> values, AxisBase axis) {
        setTextStyle(axis);
        float widest = 0;
        for (float v : values)
            widest = Math.max(widest, textPaint.measureText(axisLabel(v, axis, values)));
        return widest;
    }

    /**
     * The axis formatter's text, or the plain number with as many decimals as the label step
     * needs.
     */
    private static String axisLabel(float value, AxisBase axis, List<Float> values) {
        if (axis.getValueFormatter() != null)
            return axis.getValueFormatter().getFormattedValue(value, axis);
        float step = values.size() > 1 ? Math.abs(values.get(1) - values.get(0)) : 1;
        int decimals = step >= 1 || step == 0 ? 0 : (int) Math.ceil(-Math.log10(step));
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * Forced: exactly labelCount values spread evenly over min..max. Otherwise: the multiples of a
     * round step (1, 2 or 5 times a power of ten) that fall in min..max, with the step the
     * smallest that gives at most labelCount of them.
     */
    private static List<Float> labelValues(float min, float max, AxisBase axis) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        if (count < 1)
            return values;
        if (count == 1) {
            values.add(min);
            return values;
        }
        if (axis.isForceLabelsEnabled()) {
            float step = (max - min) / (count - 1);
            for (int i = 0; i < count; i++)
                values.add(min + i * step);
            return values;
        }
        double rawStep = (max - min) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double step = 10 * magnitude;
        for (double factor : new double[]{1, 2, 5, 10}) {
            if (factor * magnitude >= rawStep) {
                step = factor * magnitude;
                break;
            }
        }
        double first = Math.ceil(min / step) * step;
        for (double v = first; v <= max + step * 1e-6; v += step)
            values.add((float) v);
        return values;
    }
}
