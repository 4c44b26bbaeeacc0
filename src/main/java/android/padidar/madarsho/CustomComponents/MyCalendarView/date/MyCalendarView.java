package android.padidar.madarsho.CustomComponents.MyCalendarView.date;

import android.content.Context;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.LanguageUtils;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Events.SelectedDateEvent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * The calendar page's month calendar: a header with the month's name and year between the
 * previous and next month arrows (previous on the right, as the page reads right to left), over
 * a SimpleMonthView of that month.
 * <p>
 * Today is selected from the start. A tapped day becomes the selection and is posted as a
 * SelectedDateEvent; goToDate and goToday select a day without posting, as their caller handles
 * that date itself. SimpleMonthView reads the user's days once when it is built, so every month
 * change and redraw builds a new one.
 */
public class MyCalendarView extends LinearLayout implements DatePickerController {

    private final TextView titleView;
    private SimpleMonthView monthView;

    private PersianCalendar selectedDay;
    private int shownYear;
    private int shownMonth;

    public MyCalendarView(Context context) {
        this(context, null);
    }

    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ViewCompat.setLayoutDirection(header, ViewCompat.LAYOUT_DIRECTION_LTR);

        TextView nextView = arrow(context, "\u200E‹");
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.darkPurple));
        titleView.setTypeface(TypefaceFactory.getMobileNormalTypeface(context));
        TextView previousView = arrow(context, "\u200E›");
        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });

        int headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        header.addView(nextView, new LayoutParams(headerHeight, headerHeight));
        header.addView(titleView, new LayoutParams(0, headerHeight, 1f));
        header.addView(previousView, new LayoutParams(headerHeight, headerHeight));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        selectedDay = copy(TodayHelper.getToday());
        shownYear = selectedDay.getPersianYear();
        shownMonth = selectedDay.getPersianMonth();
        showTitle();
    }

    /**
     * The text starts with a left-to-right mark, so an RTL page does not mirror the arrow.
     */
    private static TextView arrow(Context context, String text) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        arrow.setTextColor(ContextCompat.getColor(context, R.color.darkPurple));
        return arrow;
    }

    private static PersianCalendar copy(PersianCalendar date) {
        return date.addPersianDateToClone(Calendar.DAY_OF_YEAR, 0);
    }

    /**
     * Gives the calendar its height in pixels and draws the selected day's month.
     */
    public void init(float height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) height;
        setLayoutParams(params);
        showMonth();
    }

    public void goToDate(PersianCalendar date) {
        selectedDay = copy(date);
        shownYear = selectedDay.getPersianYear();
        shownMonth = selectedDay.getPersianMonth();
        showMonth();
    }

    public void goToday() {
        goToDate(TodayHelper.getToday());
    }

    /**
     * The selected day in PersianCalendar's stored form, e.g. "1399-05-12".
     */
    public String getSelectedDay() {
        return selectedDay.toString();
    }

    /**
     * Builds the month again, so changes to the user's days show.
     */
    public void redraw() {
        showMonth();
    }

    private void moveMonth(int amount) {
        int months = shownYear * 12 + shownMonth - 1 + amount;
        shownYear = months / 12;
        shownMonth = months % 12 + 1;
        showMonth();
    }

    private void showTitle() {
        PersianCalendar first = new PersianCalendar();
        first.setPersianDate(shownYear, shownMonth, 1);
        titleView.setText(first.getPersianMonthName() + " " + LanguageUtils.getPersianNumbers(String.valueOf(shownYear)));
    }

    private void showMonth() {
        showTitle();
        if (monthView != null) {
            removeView(monthView);
        }
        monthView = new SimpleMonthView(getContext(), null, this);
        monthView.setMonthParams(shownYear, shownMonth, selectedDayInShownMonth());
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private int selectedDayInShownMonth() {
        if (selectedDay.getPersianYear() == shownYear && selectedDay.getPersianMonth() == shownMonth) {
            return selectedDay.getPersianDay();
        }
        return -1;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        PersianCalendar date = new PersianCalendar();
        date.setPersianDate(year, month, day);
        selectedDay = date;
        monthView.setMonthParams(shownYear, shownMonth, day);
        EventBus.getDefault().post(new SelectedDateEvent(copy(date)));
    }

    /**
     * Every day of the calendar can be selected, past and future.
     */
    @Override
    public boolean isOutOfRange(int year, int month, int day) {
        return false;
    }
}
