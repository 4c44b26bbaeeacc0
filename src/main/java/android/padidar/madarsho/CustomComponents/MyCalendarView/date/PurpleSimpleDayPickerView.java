/*
 * Specializes the purple day picker so that its months come from PurpleSimpleMonthAdapter, and
 * adds a jump to today's date.
 */
package android.padidar.madarsho.CustomComponents.MyCalendarView.date;

import android.content.Context;
import android.padidar.madarsho.Utility.TodayHelper;
import android.util.AttributeSet;

public class PurpleSimpleDayPickerView extends PurpleDayPickerView {

  public PurpleSimpleDayPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PurpleSimpleDayPickerView(Context context, PurpleDatePickerController controller) {
    super(context, controller);
  }

  @Override
  public PurpleSimpleMonthAdapter createMonthAdapter(Context context, PurpleDatePickerController controller) {
    return new PurpleSimpleMonthAdapter(context, controller);
  }

  public void goToday(boolean smoothScroll) {
    // Scrolls to the day returned by TodayHelper, passing smoothScroll through and keeping the
    // other two goTo flags false.
    goTo(new PurpleMonthAdapter.CalendarDay(TodayHelper.getToday()), false, smoothScroll, false);
  }
}
