// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/**
 * A chart that can hand its line data to a renderer.
 */
public interface LineDataProvider {

    LineData getLineData();
}
