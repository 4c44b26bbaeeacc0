package android.padidar.madarsho.Events;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

/**
 * Carries the date picked in the calendar.
 */
public class SelectedDateEvent {

    public PersianCalendar date;

    public SelectedDateEvent(PersianCalendar date){
        this.date = date;
    }
}
