/*
 * Draws one day cell of the full-screen Persian month view with the user's data laid over it. The
 * constructor reads the user's state once and collects symptom, prenatal-care and period dates
 * into sets, plus pregnancy milestone dates. That state is pregnant (only when fixed application
 * data exists), or TTC or none. drawMonthDay builds a PersianCalendar for the cell and looks it up
 * in these collections, so each lookup relies on PersianCalendar's equals and hashCode. TTC or
 * none users get cycle shading from PregnancyHelper, pregnant users get milestone stars, and every
 * user gets small symptom and prenatal markers; today's ring and the day number are drawn last.
 */
package android.padidar.madarsho.CustomComponents.MyCalendarView.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.LanguageUtils;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Dtos.SubDtos.UserSymptom;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.PregnancyHelper;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.padidar.madarsho.ViewModels.DateSituation;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashSet;

public class SimpleMonthView extends MonthView {

    /**
     * Default day-number colour for days within range.
     */
    private final int textColor = Color.parseColor("#696969");
    /**
     * Milestone dates from fixed application data, or empty when that data is absent; scanned one
     * by one for each cell.
     */
    private final ArrayList<PersianCalendar> milestoneDays;
    private final HashSet<PersianCalendar> prenatalDays;
    /**
     * Dates parsed from the user's period strings; for TTC or none users they also force the
     * second period shading.
     */
    private final HashSet<PersianCalendar> periodDays;
    private final HashSet<PersianCalendar> symptomDays;
    /**
     * Layout dimensions read in the constructor: xstart/xend/ystart/yend are offsets from the cell
     * point, and starMargin is the unit used to place markers, stars and numbers.
     */
    final float extrastar;
    final float nummarginy;
    final float starMargin;
    final float roundradius;
    final float yend;
    final float ystart;
    final float xend;
    final float xstart;
    final float selectedCircleSize;
    /**
     * At most one of these flags is set, decided once at construction; when neither is set, only
     * symptom and prenatal markers are drawn.
     */
    private boolean isPregnant;
    private boolean isTtcOrNone;

    public SimpleMonthView(Context context, AttributeSet attr, DatePickerController controller) {
        super(context, attr, controller);
        // A pregnant user gets milestone stars only when fixed application data is loaded;
        // otherwise the checks fall through to the none and TTC cases.
        if (ThisUser.getInstance(context).isPregnant() && ApplicationData.getInstance().getFixedApplicationData() != null) {
            isPregnant = true;
        } else if (ThisUser.getInstance().isNone()) {
            isTtcOrNone = true;
        } else if (ThisUser.getInstance().isTtc()) {
            isTtcOrNone = true;
        }

        symptomDays = new HashSet<>();
        // Each symptom can contribute several dates, and the set merges duplicates across
        // symptoms.
        if (ThisUser.getInstance().user.symptoms != null) {
            for (UserSymptom userSymptom : ThisUser.getInstance().user.getSymptoms()) {
                symptomDays.addAll(userSymptom.getDates());
            }
        }
        prenatalDays = new HashSet<>();
        if (ThisUser.getInstance().user.prenatalCares != null) {
            for (UserPrenatalCare userPrenatalCare : ThisUser.getInstance().user.getPrenatals()) {
                prenatalDays.add(new PersianCalendar(userPrenatalCare.date));
            }
        }
        periodDays = new HashSet<>();
        if (ThisUser.getInstance().user.periods != null) {
            for (String period : ThisUser.getInstance().user.getPeriodsArrayList()) {
                periodDays.add(new PersianCalendar(period));
            }
        }

        // The empty list lets the star loop in drawMonthDay run with nothing to match.
        if (ApplicationData.getInstance().getFixedApplicationData() == null) {
            milestoneDays = new ArrayList<>();
        } else {
            milestoneDays = ApplicationData.getInstance().getFixedApplicationData().getPregnantMiletoneDates();
        }

        selectedCircleSize = getResources().getDimension(R.dimen.fscallendar_circlesize);
        xstart = getResources().getDimension(R.dimen.fscallendar_xstart);
        xend = getResources().getDimension(R.dimen.fscallendar_xend);
        ystart = getResources().getDimension(R.dimen.fscallendar_ystart);
        yend = getResources().getDimension(R.dimen.fscallendar_yend);
        roundradius = getResources().getDimension(R.dimen.fscallendar_roundradius);
        starMargin = getResources().getDimension(R.dimen.fscallendar_star_margin);
        nummarginy = getResources().getDimension(R.dimen.fscallendar_nummarginy);
        extrastar = getResources().getDimension(R.dimen.fscallednar_extrastar);
    }

    @Override
    public void drawMonthDay(Canvas canvas, int year, int month, int day, int x, int y,
                             int startX, int stopX, int startY, int stopY) {
        // A new PersianCalendar for each cell serves as the key for every set lookup and for the
        // today check.
        PersianCalendar date = new PersianCalendar();
        date.setPersianDate(year, month, day);

        // The colour set here can be overridden below: white for the selected day or for a type-1
        // situation.
        if (isOutOfRange(year, month, day)) {
            mMonthNumPaint.setColor(mDisabledDayTextColor);
        } else {
            mMonthNumPaint.setColor(textColor);
        }
        // Selection needs day, month and year to match, because mSelectedDay alone would match the
        // same day number in every month.
        if (mSelectedDay == day && mMonth == month && mYear == year) {
            mMonthNumPaint.setTypeface(TypefaceFactory.getMobileNormalTypeface(getContext()));
            // The shadow circle is drawn 3 px larger and nearly transparent (alpha 10 of 255),
            // then the filled circle 1 px higher on top of it; the white number is drawn here, not
            // at the end.
            mSelectedShadowCirclePaint.setAlpha(10);
            canvas.drawCircle(x, y - starMargin, selectedCircleSize + 3, mSelectedShadowCirclePaint);
            canvas.drawCircle(x, y - starMargin - 1, selectedCircleSize, mSelectedCirclePaint);
            mMonthNumPaint.setColor(Color.WHITE);
            canvas.drawText(LanguageUtils.getPersianNumbers(String.format("%d", day)),
                    x,
                    y + starMargin + 1,
                    mMonthNumPaint);
        } else {
            mMonthNumPaint.setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));

            // Neutral tile for every unselected day; any cycle shading below paints over the same
            // rectangle.
            RectF baseRect = new RectF(x + xstart, y + ystart, x + xend, y + yend);
            canvas.drawRoundRect(baseRect, roundradius, roundradius, mRoundRectPaint);

            if (isTtcOrNone) {
                // The situation comes from the user's last period and cycle length; types 1 to 5
                // pick different paints and shapes, and any other type leaves only the base tile.
                DateSituation situation = PregnancyHelper.getDateSituation(date, ThisUser.getInstance().user.getLastPeriod(), ThisUser.getInstance().user.cycle);
                if (situation.type == 1) {
                    mMonthNumPaint.setColor(Color.WHITE);
                    RectF rect = new RectF(x + xstart, y + ystart, x + xend, y + yend);
                    canvas.drawRoundRect(rect, roundradius, roundradius, mPeriodCirclePaint);
                } else if (situation.type == 2 || periodDays.contains(date)) {
                    RectF rect = new RectF(x + xstart, y + ystart, x + xend, y + yend);
                    canvas.drawRoundRect(rect, roundradius, roundradius, mPeriodCirclePaint2);


                } else if (situation.type == 3) {
                    RectF rect = new RectF(x + xstart, y + ystart, x + xend, y + yend);
                    canvas.drawRoundRect(rect, roundradius, roundradius, mOvulationCirclePaint2);
                    // Type 3 also stretches the ovulation symbol drawable over the tile bounds,
                    // loading it again on every draw.
                    Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.symbols_ovulation);
                    d.setBounds((int) (x + xstart), (int) (y + ystart), (int) (x + xend), (int) (y + yend));
                    d.draw(canvas);
                } else if (situation.type == 4) {
                    RectF rect = new RectF(x + xstart, y + ystart, x + xend, y + yend);
                    canvas.drawRoundRect(rect, roundradius, roundradius, mOvulationCirclePaint2);
                } else if (situation.type == 5) {
                    // Type 5 starts the tile at y - roundradius and covers its upper part with a
                    // square-cornered rectangle, so only the bottom corners stay rounded.
                    RectF rect = new RectF(x + xstart, y - roundradius, x + xend, y + yend);
                    canvas.drawRoundRect(rect, roundradius, roundradius, mOvulationCirclePaint);
                    rect = new RectF(x + xstart, y - roundradius, x + xend, y + roundradius);
                    canvas.drawRect(rect, mOvulationCirclePaint);
                }
            } else if (isPregnant) {
                // Draws a star for each milestone equal to this date; the star box is 6 starMargin
                // wide and tall, starting one starMargin right of the tile's left offset and
                // extrastar below y.
                for (PersianCalendar date1 : milestoneDays) {
                    if (date1.equals(date)) {
                        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_star_orange_18dp);
                        drawable.setBounds((int) (x + xstart + starMargin), (int) (y + extrastar), (int) (x + xstart + starMargin * 7),
                                (int) (y + extrastar + starMargin * 6));
                        drawable.draw(canvas);
                    }
                }
            }

            // The symptom marker fills a 3-unit square at starMargin units 2 to 5. When a prenatal
            // visit shares the date, its marker sits beside it at units 6 to 9; otherwise the
            // prenatal marker takes the first slot.
            if (symptomDays.contains(date)) {
                RectF rectF = new RectF(x + xstart + starMargin * 2, y + ystart + starMargin * 2, x + xstart + starMargin * 5, y + ystart + starMargin * 5);
                canvas.drawRoundRect(rectF, roundradius / 4, roundradius / 4, symptomPaint);
                if (prenatalDays.contains(date)) {
                    rectF = new RectF(x + xstart + starMargin * 6, y + ystart + starMargin * 2, x + xstart + 9 * starMargin, y + ystart + starMargin * 5);
                    canvas.drawRoundRect(rectF, roundradius / 4, roundradius / 4, prenatalPaint);
                }
                if (periodDays.contains(date)) {
                }
            } else if (prenatalDays.contains(date)) {
                RectF rectF = new RectF(x + xstart + starMargin * 2, y + ystart + starMargin * 2, x + xstart + starMargin * 5, y + ystart + starMargin * 5);
                canvas.drawRoundRect(rectF, roundradius / 4, roundradius / 4, prenatalPaint);
                if (periodDays.contains(date)) {
                }

            } else if (periodDays.contains(date)) {
            }

        }

        // Today's ring is drawn whenever the date equals today, selected or not, after the tile
        // and markers so that it lies on top.
        if (date.equals(TodayHelper.getToday())) {
            canvas.drawCircle(x, y - (MINI_DAY_NUMBER_TEXT_SIZE / 3), DAY_SELECTED_CIRCLE_SIZE, mTodayPaint);
        }

        // Unselected numbers are offset from the cell point by -xstart minus 5.5 starMargin (cast
        // to int, so starMargin 3 gives 16) and by -ystart minus nummarginy; the selected number
        // was already drawn above.
        if (!(mSelectedDay == day && mMonth == month && mYear == year)) {
            canvas.drawText(LanguageUtils.getPersianNumbers(String.format("%d", day)), x - xstart - (int) (starMargin * 5.5), y - ystart - nummarginy, mMonthNumPaint);
        }
    }

}
