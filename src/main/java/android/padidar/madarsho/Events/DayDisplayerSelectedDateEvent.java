/*
 * Holds a PersianCalendar date in a public field; the empty constructor leaves it null for later
 * assignment.
 */
package android.padidar.madarsho.Events;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

public class DayDisplayerSelectedDateEvent {

    public PersianCalendar date;

    public DayDisplayerSelectedDateEvent(PersianCalendar date){
        this.date = date;
    }

    public DayDisplayerSelectedDateEvent() {
    }
}
