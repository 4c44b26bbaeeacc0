/*
 * Draws one day cell of the purple month grid. The selected day gets a filled circle and a white
 * number, and every other day gets a rounded rectangle sized from dimension resources. The
 * typeface follows highlighting. The colour follows selection, range, today and highlighting, in
 * that order, and the number is then drawn in Persian digits.
 */
package android.padidar.madarsho.CustomComponents.MyCalendarView.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.LanguageUtils;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.util.AttributeSet;

public class PurpleSimpleMonthView extends PurpleMonthView {

    /**
     * Screen density, used to scale the offset of unselected day numbers.
     */
    float density;
    /**
     * Offsets of the background rectangle from the cell point, and its corner radius, read once in
     * the three-argument constructor; the one-argument constructor leaves them at zero.
     */
    float xStart, yStart, xEnd, yEnd, roundedge;

    public PurpleSimpleMonthView(Context context) {
        super(context);
    }

    public PurpleSimpleMonthView(Context context, AttributeSet attrs, PurpleDatePickerController controller) {
        super(context, attrs, controller);
        density = DisplayManager.getDensity(context);
        xStart = getResources().getDimension(R.dimen.calendar_xstart);
        xEnd = getResources().getDimension(R.dimen.calendar_xend);
        yStart = getResources().getDimension(R.dimen.calendar_ystart);
        yEnd = getResources().getDimension(R.dimen.calendar_yend);
        roundedge = getResources().getDimension(R.dimen.calendar_roundedge);
    }

    @Override
    public void drawMonthDay(Canvas canvas, int year, int month, int day, int x, int y,
                             int startX, int stopX, int startY, int stopY) {
        // Compresses the vertical position and shifts it down by 31 px; for example, y = 70
        // becomes 70 / 1.4 = 50, plus 31 = 81.
        y = (int) ((double) y / 1.4) + 31;
        if (mSelectedDay == day) {
            float size = DAY_SELECTED_CIRCLE_SIZE;
            // The circle centre is raised by a third of the day-number text size above the text
            // baseline y.
            canvas.drawCircle(x, y - MINI_DAY_NUMBER_TEXT_SIZE / 3, size, mSelectedCirclePaint);
        } else {
            RectF baseRect = new RectF(x + xStart, y + yStart, x + xEnd, y + yEnd);
            canvas.drawRoundRect(baseRect, roundedge, roundedge, mRoundRectPaint);
        }

        if (isHighlighted(year, month, day)) {
            mMonthNumPaint.setTypeface(TypefaceFactory.getMobileBoldTypeface(getContext()));
        } else {
            mMonthNumPaint.setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
        }

        // The first matching case wins: selection, then out of range, then today (which also draws
        // the today ring), then highlighted or plain.
        if (mSelectedDay == day) {
            mMonthNumPaint.setColor(Color.WHITE);
        } else if (isOutOfRange(year, month, day)) {
            mMonthNumPaint.setColor(mDisabledDayTextColor);
        } else if (mSelectedDay == day) {
            mMonthNumPaint.setColor(mSelectedDayTextColor);
        } else if (mHasToday && mToday == day) {
            mMonthNumPaint.setColor(mDayTextColor);
            // The today ring's radius is the selected-circle size minus the stroke-width
            // dimension.
            canvas.drawCircle(x, y - MINI_DAY_NUMBER_TEXT_SIZE / 3, DAY_SELECTED_CIRCLE_SIZE - getResources().getDimension(R.dimen.today_circle_strokewidth), mTodayPaint);
        } else {
            mMonthNumPaint.setColor(isHighlighted(year, month, day) ? mHighlightedDayTextColor : mDayTextColor);
        }
        // Unselected numbers are shifted right and down by 6 × density px, while the selected
        // number stays on the circle's x and y.
        if (mSelectedDay != day) {
            canvas.drawText(LanguageUtils.getPersianNumbers(String.format("%d", day)),
                    x + 6 * density,
                    y + 6 * density, mMonthNumPaint);
        } else {
            canvas.drawText(LanguageUtils.getPersianNumbers((String.format("%d", day))), x, y, mMonthNumPaint);
        }
    }
}
