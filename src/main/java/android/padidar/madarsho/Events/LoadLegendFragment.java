/*
 * Holds a PersianCalendar date; the empty constructor leaves it null for later assignment.
 */
package android.padidar.madarsho.Events;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

public class LoadLegendFragment {

    public PersianCalendar date;

    public LoadLegendFragment(PersianCalendar date){
        this.date = date;
    }

    public LoadLegendFragment() {
    }
}
