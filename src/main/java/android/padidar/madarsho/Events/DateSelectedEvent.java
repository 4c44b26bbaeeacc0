/*
 * Carries a selected PersianCalendar date; the no-argument constructor leaves the public field
 * null.
 */
package android.padidar.madarsho.Events;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

public class DateSelectedEvent {

    public PersianCalendar datePersianCalendar;

    public DateSelectedEvent(){}

    public DateSelectedEvent(PersianCalendar date) {
        this.datePersianCalendar = date;
    }


}
