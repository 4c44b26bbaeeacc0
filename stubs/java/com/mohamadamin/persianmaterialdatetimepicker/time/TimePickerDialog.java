// Stand-in for the persianmaterialdatetimepicker library (not served here): only the members this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * A plain time choice: the platform TimePicker in an alert dialog. OK reports the chosen hour and
 * minute to the listener; Cancel reports nothing.
 */
public class TimePickerDialog extends DialogFragment {

    private OnTimeSetListener listener;
    private int initialHour;
    private int initialMinute;
    private boolean is24HourMode;
    private boolean themeDark;
    private String title;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    public TimePickerDialog() {
    }

    /**
     * The picker opens on hourOfDay (0..23) and minute.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setThemeDark(boolean dark) {
        themeDark = dark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Nothing here is saved to instance state, so a dialog the system rebuilds through the empty
     * constructor opens at 00:00, untitled and without a listener. The library instead saves and
     * restores the hour, minute, mode and theme.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(initialHour);
        timePicker.setCurrentMinute(initialMinute);
        layout.addView(timePicker);

        int theme = themeDark ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        return new AlertDialog.Builder(getActivity(), theme)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null)
                            listener.onTimeSet(layout, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
