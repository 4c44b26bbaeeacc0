package android.padidar.madarsho.CustomComponents.MyCalendarView.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * One Persian month as a grid of seven columns under a row of weekday letters. The week runs
 * from Saturday in the right-hand column to Friday in the left-hand one, and the rows share the
 * height below the letters as six equal weeks, so the grid keeps its size from month to month.
 * <p>
 * mYear and mMonth are the month shown (month 1 to 12) and mSelectedDay is the selected day in
 * it, or -1 when the selection lies in another month. Each day is drawn by the subclass in
 * drawMonthDay at x, the middle of its column, and y, the baseline of a number of
 * MINI_DAY_NUMBER_TEXT_SIZE centred in its row, so y - MINI_DAY_NUMBER_TEXT_SIZE / 3 is the
 * middle of the cell. A tap on a day that is not out of range goes to the controller.
 */
public abstract class MonthView extends View {

    private static final String[] weekDayLetters = {"ش", "ی", "د", "س", "چ", "پ", "ج"};

    protected final DatePickerController mController;

    protected int mYear;
    protected int mMonth;
    protected int mSelectedDay = -1;

    protected final int MINI_DAY_NUMBER_TEXT_SIZE;
    protected final float DAY_SELECTED_CIRCLE_SIZE;
    private final int weekDayLabelHeight;

    protected int mDisabledDayTextColor;

    protected Paint mMonthNumPaint;
    protected Paint mTodayPaint;
    protected Paint mRoundRectPaint;
    protected Paint mSelectedCirclePaint;
    protected Paint mSelectedShadowCirclePaint;
    protected Paint mPeriodCirclePaint;
    protected Paint mPeriodCirclePaint2;
    protected Paint mOvulationCirclePaint;
    protected Paint mOvulationCirclePaint2;
    protected Paint symptomPaint;
    protected Paint prenatalPaint;
    private Paint weekDayLabelPaint;

    /**
     * Days in the month shown and the column (0 for Saturday) of its first day.
     */
    private int numDays;
    private int firstDayColumn;

    public MonthView(Context context, AttributeSet attr, DatePickerController controller) {
        super(context, attr);
        mController = controller;

        MINI_DAY_NUMBER_TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        DAY_SELECTED_CIRCLE_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        weekDayLabelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());

        mDisabledDayTextColor = ContextCompat.getColor(context, R.color.grey);
        int purple = ContextCompat.getColor(context, R.color.purple);
        int pink = ContextCompat.getColor(context, R.color.ttcPink);
        int blue = ContextCompat.getColor(context, R.color.paleBlue);

        mMonthNumPaint = new Paint();
        mMonthNumPaint.setAntiAlias(true);
        mMonthNumPaint.setTextSize(MINI_DAY_NUMBER_TEXT_SIZE);
        mMonthNumPaint.setTextAlign(Paint.Align.CENTER);
        mMonthNumPaint.setStyle(Paint.Style.FILL);

        weekDayLabelPaint = new Paint(mMonthNumPaint);
        weekDayLabelPaint.setColor(ContextCompat.getColor(context, R.color.neutralGrey));
        weekDayLabelPaint.setTypeface(TypefaceFactory.getMobileNormalTypeface(context));

        mTodayPaint = fillPaint(purple);
        mTodayPaint.setStyle(Paint.Style.STROKE);
        mTodayPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        mRoundRectPaint = fillPaint(ContextCompat.getColor(context, R.color.eeeapple));
        mSelectedCirclePaint = fillPaint(purple);
        mSelectedShadowCirclePaint = fillPaint(purple);
        mPeriodCirclePaint = fillPaint(pink);
        mPeriodCirclePaint2 = fillPaint(pink);
        mPeriodCirclePaint2.setAlpha(100);
        mOvulationCirclePaint = fillPaint(blue);
        mOvulationCirclePaint2 = fillPaint(blue);
        mOvulationCirclePaint2.setAlpha(120);
        symptomPaint = fillPaint(ContextCompat.getColor(context, R.color.orange));
        prenatalPaint = fillPaint(ContextCompat.getColor(context, R.color.prenatalGreen));
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /**
     * Shows the given month (1 to 12); selectedDay is a day in it, or -1 for none.
     */
    public void setMonthParams(int year, int month, int selectedDay) {
        mYear = year;
        mMonth = month;
        mSelectedDay = selectedDay;
        numDays = PersianCalendar.getPersianMonthLength(year, month);
        PersianCalendar first = new PersianCalendar();
        first.setPersianDate(year, month, 1);
        firstDayColumn = first.getPersianWeekDay() - 1;
        invalidate();
    }

    public boolean isOutOfRange(int year, int month, int day) {
        return mController.isOutOfRange(year, month, day);
    }

    public abstract void drawMonthDay(Canvas canvas, int year, int month, int day, int x, int y,
                                      int startX, int stopX, int startY, int stopY);

    private float columnWidth() {
        return getWidth() / 7f;
    }

    private float rowHeight() {
        return (getHeight() - weekDayLabelHeight) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = columnWidth();
        float labelY = weekDayLabelHeight / 2f + MINI_DAY_NUMBER_TEXT_SIZE / 3f;
        for (int column = 0; column < 7; column++) {
            canvas.drawText(weekDayLetters[column], getWidth() - (column + 0.5f) * columnWidth, labelY, weekDayLabelPaint);
        }

        float rowHeight = rowHeight();
        for (int day = 1; day <= numDays; day++) {
            int index = firstDayColumn + day - 1;
            int row = index / 7;
            int column = index % 7;
            int stopX = (int) (getWidth() - column * columnWidth);
            int startX = (int) (stopX - columnWidth);
            int startY = (int) (weekDayLabelHeight + row * rowHeight);
            int stopY = (int) (startY + rowHeight);
            int x = (startX + stopX) / 2;
            int y = (startY + stopY) / 2 + MINI_DAY_NUMBER_TEXT_SIZE / 3;
            drawMonthDay(canvas, mYear, mMonth, day, x, y, startX, stopX, startY, stopY);
        }
    }

    /**
     * The day under a point of the grid, or -1 outside the days of the month.
     */
    private int getDayFromLocation(float x, float y) {
        if (y < weekDayLabelHeight || x < 0 || x >= getWidth()) {
            return -1;
        }
        int row = (int) ((y - weekDayLabelHeight) / rowHeight());
        int column = (int) ((getWidth() - x) / columnWidth());
        int day = row * 7 + column - firstDayColumn + 1;
        if (column > 6 || day < 1 || day > numDays) {
            return -1;
        }
        return day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int day = getDayFromLocation(event.getX(), event.getY());
                if (day > 0 && !isOutOfRange(mYear, mMonth, day)) {
                    mController.onDayOfMonthSelected(mYear, mMonth, day);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
