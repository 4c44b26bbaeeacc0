// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into its label text.
 */
public interface AxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);

    /**
     * Number of decimal digits the labels show.
     */
    int getDecimalDigits();
}
