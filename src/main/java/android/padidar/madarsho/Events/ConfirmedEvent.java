package android.padidar.madarsho.Events;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

/**
 * Carries the date a prenatal care was confirmed for and the position of that care in the list.
 */
public class ConfirmedEvent {

    public PersianCalendar date;
    public int position;

    public ConfirmedEvent(PersianCalendar date, int position){
        this.date = date;
        this.position = position;
    }
}
