/*
 * Builds its whole view in code: a title, three NumberPicker wheels and two buttons. The picked
 * date lives in mYear, mMonth and mDay. Every wheel change writes one of them, then fitDate pulls
 * the date back inside the allowed ranges and the selectable days, and showDate rebuilds all three
 * wheels from the result. The ranges come from mMinDay and mMaxDay when selectable days are set,
 * and otherwise from fixed bounds. The confirm button reports the fitted date, and cancel
 * dismisses without a callback.
 */
package android.padidar.madarsho.CustomComponents.MyCalendarView.date;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.LanguageUtils;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.HashSet;

/**
 * Persian date picker: a title over three wheels, year, month and day (the day on the right, as
 * the date is read), and confirm and cancel buttons. Months are 1-based, as in PersianCalendar;
 * newInstance takes the date shown first and onDateSet hands back the date picked.
 * <p>
 * With setSelectableDays only those days can be picked: the wheels offer only the years, months
 * and days between the first and last of them, and a day in between that is not one of them is
 * moved to the nearest one that is. The date shown first is moved the same way.
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * Receives the date after fitDate, with a 1-based month.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Indexed by month - 1 when the month wheel is labelled.
     */
    private static final String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private OnDateSetListener mCallBack;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private String mTitle;
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * The array keeps the caller's order, which decides ties in fitDate. The set gives quick
     * membership tests, and min and max bound the wheels.
     */
    private PersianCalendar[] mSelectableDays;
    private HashSet<PersianCalendar> mSelectableSet;
    private PersianCalendar mMinDay;
    private PersianCalendar mMaxDay;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, String title) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        dialog.mTitle = title;
        return dialog;
    }

    /**
     * Takes effect the next time fitDate runs, which happens in onCreateView and on each wheel
     * change. It should therefore be called before the dialog is shown.
     */
    public void setSelectableDays(PersianCalendar[] selectableDays) {
        mSelectableDays = selectableDays;
        mSelectableSet = new HashSet<>();
        mMinDay = null;
        mMaxDay = null;
        for (PersianCalendar day : selectableDays) {
            mSelectableSet.add(day);
            // Keeps the entry with the smallest difference as the minimum and the largest as the
            // maximum. On equal differences the earlier entry stays.
            if (mMinDay == null || day.getDifferenceInDays(mMinDay) < 0) {
                mMinDay = day;
            }
            if (mMaxDay == null || day.getDifferenceInDays(mMaxDay) > 0) {
                mMaxDay = day;
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog's own title bar is removed, since titleView serves as the title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getActivity();
        int purple = ContextCompat.getColor(context, R.color.purple);
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(mTitle);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(purple);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(TypefaceFactory.getMobileNormalTypeface(context));
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(padding, padding, padding, padding);
        // Forcing left-to-right keeps the year at the left and the day at the right, even when the
        // app lays out right-to-left.
        ViewCompat.setLayoutDirection(wheels, ViewCompat.LAYOUT_DIRECTION_LTR);
        yearPicker = wheel(context);
        monthPicker = wheel(context);
        dayPicker = wheel(context);
        wheels.addView(yearPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // The larger weight gives the month wheel room for month names.
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Left-to-right order places cancel on the left and confirm on the right in every locale.
        ViewCompat.setLayoutDirection(buttons, ViewCompat.LAYOUT_DIRECTION_LTR);
        TextView cancelButton = button(context, "انصراف", purple);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView okButton = button(context, "تایید", purple);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    // fitDate has already run for every change, so the reported date is within
                    // range and, when selectable days are set, one of them.
                    mCallBack.onDateSet(DatePickerDialog.this, mYear, mMonth, mDay);
                }
                dismiss();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // For example, day 31 of month 1 with the month moved to 7 becomes day 30, because
                // fitDate clamps the day to that month's length.
                if (picker == yearPicker) {
                    mYear = newVal;
                } else if (picker == monthPicker) {
                    mMonth = newVal;
                } else {
                    mDay = newVal;
                }
                fitDate();
                showDate();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);

        // Fits the starting date before the first display, so a start outside the range or set
        // opens on the nearest allowed day.
        fitDate();
        showDate();
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    private int dp(int value) {
        // The result is cast to int and so truncated, e.g. 16dp at density 1.5 gives 24px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static NumberPicker wheel(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's text field from taking focus and opening the
        // keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, a wheel stops at its first and last value.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private static TextView button(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTypeface(TypefaceFactory.getMobileNormalTypeface(context));
        return button;
    }

    // ---------------------------------------------------------------------------------------
    // The picked date, kept inside the selectable days.

    private int minYear() {
        // Without selectable days the years run from 1300 to 1499.
        return mMinDay == null ? 1300 : mMinDay.getPersianYear();
    }

    private int maxYear() {
        return mMaxDay == null ? 1499 : mMaxDay.getPersianYear();
    }

    private int minMonth(int year) {
        // Only the first selectable year restricts the months. Every other year starts at month 1.
        return mMinDay != null && year == mMinDay.getPersianYear() ? mMinDay.getPersianMonth() : 1;
    }

    private int maxMonth(int year) {
        return mMaxDay != null && year == mMaxDay.getPersianYear() ? mMaxDay.getPersianMonth() : 12;
    }

    private int minDay(int year, int month) {
        // The lower day limit applies only in the minimum day's own year and month.
        return mMinDay != null && year == mMinDay.getPersianYear() && month == mMinDay.getPersianMonth()
                ? mMinDay.getPersianDay() : 1;
    }

    private int maxDay(int year, int month) {
        return mMaxDay != null && year == mMaxDay.getPersianYear() && month == mMaxDay.getPersianMonth()
                ? mMaxDay.getPersianDay() : PersianCalendar.getPersianMonthLength(year, month);
    }

    /**
     * Brings year, month and day within the wheels' ranges, then onto the nearest selectable day.
     */
    private void fitDate() {
        // The order matters: the month range depends on the year, and the day range depends on
        // both. For example, with a minimum of 1402/5/10 and a maximum of 1403/2/3, the date
        // 1401/12/20 becomes 1402/12/20.
        mYear = Math.max(minYear(), Math.min(maxYear(), mYear));
        mMonth = Math.max(minMonth(mYear), Math.min(maxMonth(mYear), mMonth));
        mDay = Math.max(minDay(mYear, mMonth), Math.min(maxDay(mYear, mMonth), mDay));
        if (mSelectableSet == null) {
            return;
        }
        PersianCalendar date = new PersianCalendar();
        date.setPersianDate(mYear, mMonth, mDay);
        // Membership relies on PersianCalendar's equals and hashCode for dates set the same way.
        if (mSelectableSet.contains(date)) {
            return;
        }
        PersianCalendar nearest = null;
        for (PersianCalendar day : mSelectableDays) {
            // Chooses the entry with the smallest absolute distance in days. On a tie the one
            // earlier in the array is kept.
            if (nearest == null || Math.abs(day.getDifferenceInDays(date)) < Math.abs(nearest.getDifferenceInDays(date))) {
                nearest = day;
            }
        }
        mYear = nearest.getPersianYear();
        mMonth = nearest.getPersianMonth();
        mDay = nearest.getPersianDay();
    }

    private void showDate() {
        setRange(yearPicker, minYear(), maxYear(), null, mYear);
        setRange(monthPicker, minMonth(mYear), maxMonth(mYear), monthNames, mMonth);
        setRange(dayPicker, minDay(mYear, mMonth), maxDay(mYear, mMonth), null, mDay);
    }

    /**
     * Shows min to max on a wheel, by name from names (index value - 1) or else in Persian digits.
     */
    private static void setRange(NumberPicker picker, int min, int max, String[] names, int value) {
        // One label per value, e.g. 10 to 30 gives 21 labels.
        String[] labels = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            labels[i - min] = names != null ? names[i - 1] : LanguageUtils.getPersianNumbers(String.valueOf(i));
        }
        // Clearing the old labels first keeps a label array that no longer matches from being used
        // while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        // value already lies in min..max, because fitDate clamped it to the same limits.
        picker.setValue(value);
    }
}
