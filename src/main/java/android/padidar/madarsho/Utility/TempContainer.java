/*
 * Holds one process-wide selected Persian date that screens share. getSelectedDate creates a
 * calendar for the current moment on first use or after null is set. It returns the same mutable
 * instance each time, so changes made through it are seen by every caller.
 */
package android.padidar.madarsho.Utility;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

public class TempContainer {
    private static PersianCalendar selectedDate;

    public static PersianCalendar getSelectedDate() {
        if (selectedDate == null) {
            selectedDate = new PersianCalendar();
        }
        return selectedDate;
    }

    public static void setSelectedDate(PersianCalendar selectedDate) {
        TempContainer.selectedDate = selectedDate;
    }

}
