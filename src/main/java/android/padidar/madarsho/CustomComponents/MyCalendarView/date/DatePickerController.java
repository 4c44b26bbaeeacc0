package android.padidar.madarsho.CustomComponents.MyCalendarView.date;

/**
 * What a MonthView asks of the screen that holds it. Months are 1-based, as in PersianCalendar.
 */
public interface DatePickerController {

    /**
     * Called when the user taps a day that is not out of range.
     */
    void onDayOfMonthSelected(int year, int month, int day);

    /**
     * True for a day that is drawn disabled and cannot be tapped.
     */
    boolean isOutOfRange(int year, int month, int day);
}
