package android.padidar.madarsho.CustomComponents;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * Marker of the weight charts, built from the given layout (R.layout.madarsho_marker). The chart
 * shows it over a selected point.
 */
public class MadarshoMarkerView extends MarkerView {

    public MadarshoMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
