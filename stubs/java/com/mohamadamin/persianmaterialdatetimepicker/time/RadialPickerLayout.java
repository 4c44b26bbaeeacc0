// Stand-in for the persianmaterialdatetimepicker library (not served here): only the members this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that holds the time choice inside a TimePickerDialog; it is handed to
 * OnTimeSetListener.onTimeSet with the chosen time.
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
