/*
 * Builds the display state for one seven-day calendar row. The constructor expands a start date
 * into seven consecutive days. It then records, as nullable indices 0–6, the first future day, the
 * last day before a projected next period (only when isPregnant() is true), a day matching a
 * supplied period date, and six days around a projected ovulation day. getBackgroundResource and
 * getTextColor read those indices for one cell to choose its drawable, margins and text colour.
 * Neither constructor sets selectedDayPosition, so it must be assigned from outside before the
 * selected-day branches can apply.
 */
package android.padidar.madarsho.ViewModels;

import android.graphics.Color;
import android.os.Build;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class TtcInfoDateViewModel {
    /**
     * Seven dates in ascending order; index 0 is the weekStartDate object itself and indices 1–6
     * are offsets of 1 to 6 days from it.
     */
    public ArrayList<PersianCalendar> weekDays;
    /**
     * Index of a week day equal to some entry of datesList; if several match, the last match found
     * wins.
     */
    public Integer periodDayPosition;
    /**
     * First index whose time is after the current instant; because the days ascend, every later
     * index is in the future too.
     */
    public Integer futurePosition;
    /**
     * Last index, before the first future day, that lies more than three hours before the
     * projected next period start.
     */
    public Integer startPosition;
    public Integer selectedDayPosition;
    /**
     * The field numbers do not follow the local variables of the same names: fields 1–5 hold the
     * days from four days before the projected ovulation day up to that day, in order, and field 6
     * holds the day after it.
     */
    public Integer ovulationDay1;
    public Integer ovulationDay2;
    public Integer ovulationDay3;
    public Integer ovulationDay4;
    public Integer ovulationDay5;
    public Integer ovulationDay6;
    /**
     * Normal colour for past and current days, the lighter one for future days, and the darker one
     * for future days inside the ovulation window.
     */
    static final int textColorNormal = Color.parseColor("#696969");
    static final int textColorFuture = Color.parseColor("#B0B0B0");
    static final int textColorNormalDarker = Color.parseColor("#757575");

    /**
     * datesList needs at least four entries, because indices 1, 2 and 3 each anchor an ovulation
     * window; index 0 is only used when matching period days.
     */
    public TtcInfoDateViewModel(PersianCalendar weekStartDate, ArrayList<PersianCalendar> datesList) {
        weekDays = new ArrayList<>();
        weekDays.add(weekStartDate);
        weekDays.add(weekStartDate.addPersianDateToClone(Calendar.DAY_OF_YEAR,1));
        weekDays.add(weekStartDate.addPersianDateToClone(Calendar.DAY_OF_YEAR,2));
        weekDays.add(weekStartDate.addPersianDateToClone(Calendar.DAY_OF_YEAR,3));
        weekDays.add(weekStartDate.addPersianDateToClone(Calendar.DAY_OF_YEAR,4));
        weekDays.add(weekStartDate.addPersianDateToClone(Calendar.DAY_OF_YEAR,5));
        weekDays.add(weekStartDate.addPersianDateToClone(Calendar.DAY_OF_YEAR,6));

        PersianCalendar today = new PersianCalendar();
        // Compared against the current instant rather than midnight, so whether a day counts as
        // future depends on the time of day stored in each date.
        long todayMillisecond = today.getTimeInMillis();
        long nextPeriodStart = -1;
        if (ThisUser.getInstance().isPregnant())
        {
            // Projected next period start = last period + cycle days; for example, a 28-day cycle
            // puts it 28 days after the last period.
            nextPeriodStart = ThisUser.getInstance().user.getLastPeriod().addPersianDateToClone(Calendar.DAY_OF_YEAR, ThisUser.getInstance().user.cycle).getTimeInMillis();
        }
        int iterator = 0;

        for (PersianCalendar day:weekDays) {

            if (day.getTimeInMillis() > todayMillisecond)
            {
                futurePosition = iterator;
                // Stopping at the first future day means startPosition can only be set on days
                // that are not in the future.
                break;
            }
            // 10800000 ms = three hours
            else if (nextPeriodStart != -1 && day.getTimeInMillis() < (nextPeriodStart - 10800000L))
            {
                startPosition = iterator;
            }

            iterator++;
        }

        int ovulationDayDistanceFromNextPeriod = ApplicationData.getInstance().getConstants(null).ovulationDayDistanceFromNextPeriod;

        // Example: with a distance of 14 and a period date D, the projected day is D+13 and the
        // window runs from D+9 to D+14.
        PersianCalendar ovulationDay1 = datesList.get(1).addPersianDateToClone(Calendar.DAY_OF_YEAR,ovulationDayDistanceFromNextPeriod - 1);
        PersianCalendar ovulationDay2 = ovulationDay1.addPersianDateToClone(Calendar.DAY_OF_YEAR,1);
        PersianCalendar ovulationDay3 = ovulationDay1.addPersianDateToClone(Calendar.DAY_OF_YEAR,-1);
        PersianCalendar ovulationDay4 = ovulationDay1.addPersianDateToClone(Calendar.DAY_OF_YEAR,-2);
        PersianCalendar ovulationDay5 = ovulationDay1.addPersianDateToClone(Calendar.DAY_OF_YEAR,-3);
        PersianCalendar ovulationDay6 = ovulationDay1.addPersianDateToClone(Calendar.DAY_OF_YEAR,-4);

        PersianCalendar ovulationDay1_2 = datesList.get(2).addPersianDateToClone(Calendar.DAY_OF_YEAR,ovulationDayDistanceFromNextPeriod - 1);
        PersianCalendar ovulationDay2_2 = ovulationDay1_2.addPersianDateToClone(Calendar.DAY_OF_YEAR,1);
        PersianCalendar ovulationDay3_2 = ovulationDay1_2.addPersianDateToClone(Calendar.DAY_OF_YEAR,-1);
        PersianCalendar ovulationDay4_2 = ovulationDay1_2.addPersianDateToClone(Calendar.DAY_OF_YEAR,-2);
        PersianCalendar ovulationDay5_2 = ovulationDay1_2.addPersianDateToClone(Calendar.DAY_OF_YEAR,-3);
        PersianCalendar ovulationDay6_2 = ovulationDay1_2.addPersianDateToClone(Calendar.DAY_OF_YEAR,-4);

        PersianCalendar ovulationDay1_3 = datesList.get(3).addPersianDateToClone(Calendar.DAY_OF_YEAR,ovulationDayDistanceFromNextPeriod - 1);
        PersianCalendar ovulationDay2_3 = ovulationDay1_3.addPersianDateToClone(Calendar.DAY_OF_YEAR,1);
        PersianCalendar ovulationDay3_3 = ovulationDay1_3.addPersianDateToClone(Calendar.DAY_OF_YEAR,-1);
        PersianCalendar ovulationDay4_3 = ovulationDay1_3.addPersianDateToClone(Calendar.DAY_OF_YEAR,-2);
        PersianCalendar ovulationDay5_3 = ovulationDay1_3.addPersianDateToClone(Calendar.DAY_OF_YEAR,-3);
        PersianCalendar ovulationDay6_3 = ovulationDay1_3.addPersianDateToClone(Calendar.DAY_OF_YEAR,-4);

        // Each period date is checked against every week day, so a later list entry that also
        // falls in this week replaces an earlier match.
        for (PersianCalendar period: datesList) {
            int i = 0;
            for (PersianCalendar d: weekDays) {
                if (d.equals(period))
                {
                    periodDayPosition = i;
                }
                i++;
            }
        }

        int i = 0;
        // Each window day is tested against all three windows; if more than one week day matches
        // the same field, the later index is kept.
        for (PersianCalendar date: weekDays) {
            if (date.equals(ovulationDay1) || date.equals(ovulationDay1_2) || date.equals(ovulationDay1_3))
            {
                this.ovulationDay5 = i;
            }

            if (date.equals(ovulationDay6) || date.equals(ovulationDay6_2) || date.equals(ovulationDay6_3))
            {
                this.ovulationDay1 = i;
            }

            if (date.equals(ovulationDay5) || date.equals(ovulationDay5_2) || date.equals(ovulationDay5_3))
            {
                this.ovulationDay2 = i;
            }

            if (date.equals(ovulationDay4) || date.equals(ovulationDay4_2) || date.equals(ovulationDay4_3))
            {
                this.ovulationDay3 = i;
            }

            if (date.equals(ovulationDay3) || date.equals(ovulationDay3_2) || date.equals(ovulationDay3_3))
            {
                this.ovulationDay4 = i;
            }

            if (date.equals(ovulationDay2) || date.equals(ovulationDay2_2) || date.equals(ovulationDay2_3))
            {
                this.ovulationDay6 = i;
            }


            i++;
        }
    }

    /**
     * Leaves every position and weekDays null, so getBackgroundResource returns grey and
     * getTextColor returns the normal colour unless selectedDayPosition is set.
     */
    public TtcInfoDateViewModel() {

    }

    /**
     * Hides regularView first; only the projected ovulation day (field 5) shows it again. Priority
     * is selected, then period, then ovulation fields 1–6, then grey. root's layout params are
     * cast to FrameLayout.LayoutParams, so root must sit in a FrameLayout.
     */
    public int getBackgroundResource(int index, View root, View regularView) {

        regularView.setVisibility(View.GONE);
        if (selectedDayPosition != null && index == selectedDayPosition)
        {
            // setMarginStart and setMarginEnd exist from API 17, so on older devices the margins
            // are left as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // Get the current params into a FrameLayout.LayoutParams reference
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
                // The selected cell gets zero margins, so it fills its whole slot.
                lp.setMarginEnd(0);
                lp.setMarginStart(0);
                root.setLayoutParams(lp);
            }

            return R.drawable.ovalshapegreen2;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Get the current params into a FrameLayout.LayoutParams reference
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
            // Other cells get a 3 dp inset each side; at density 2.0 this is (int)(3 × 2.0) = 6
            // px.
            lp.setMarginEnd((int) (3 * DisplayManager.getDensity()));
            lp.setMarginStart((int) (3 * DisplayManager.getDensity()));
            root.setLayoutParams(lp);

        }

        if (periodDayPosition != null && index == periodDayPosition)
        {
            return R.drawable.roundedgebuttonprimaryttc;
        }

        // Fields 1, 2 and 6 share one drawable; fields 3 and 4 each have their own; field 5 reuses
        // field 4's drawable but is told apart by the visible regularView.
        if (ovulationDay1 != null && ovulationDay1 == index)
        {
            return R.drawable.roundedgebuttonovulationday1;
        }

        if (ovulationDay2 != null && ovulationDay2 == index)
        {
            return R.drawable.roundedgebuttonovulationday1;
        }

        if (ovulationDay3 != null && ovulationDay3 == index)
        {
            return R.drawable.roundedgebuttonovulationday3;
        }
        if (ovulationDay4 != null && ovulationDay4 == index)
        {
            return R.drawable.roundedgebuttonovulationday4;
        }

        if (ovulationDay5 != null && ovulationDay5 == index)
        {
            regularView.setVisibility(View.VISIBLE);
            return R.drawable.roundedgebuttonovulationday4;
        }

        if (ovulationDay6 != null && ovulationDay6 == index)
        {
            return R.drawable.roundedgebuttonovulationday1;
        }

        return R.drawable.roundedgebuttongrey;
    }

    /**
     * Period and selected cells always get white text; the other rules apply only after those two
     * checks.
     */
    public int getTextColor(int index) {

        if (periodDayPosition != null && index == periodDayPosition)
        {
            return Color.WHITE;
        }

        if (selectedDayPosition != null && index == selectedDayPosition)
        {
            return Color.WHITE;
        }

        if (startPosition != null)
        {
            // Example: with startPosition 2, indices 0–1 get the future colour and indices 2–6 get
            // the normal one.
            return index >= startPosition ? textColorNormal : textColorFuture;
        }
        else if (futurePosition != null)
        {
            // Future days inside the ovulation window get the darker colour; other future days get
            // the lighter one; days before futurePosition get the normal colour.
            if (index >= futurePosition)
            {
                if (ovulationDay1 != null && index == ovulationDay1)
                {
                    return textColorNormalDarker;
                }

                if (ovulationDay2 != null && index == ovulationDay2)
                {
                    return textColorNormalDarker;
                }

                if (ovulationDay3 != null && index == ovulationDay3)
                {
                    return textColorNormalDarker;
                }
                if (ovulationDay4 != null && index == ovulationDay4)
                {
                    return textColorNormalDarker;
                }

                if (ovulationDay5 != null && index == ovulationDay5)
                {
                    return textColorNormalDarker;
                }

                if (ovulationDay6 != null && index == ovulationDay6)
                {
                    return textColorNormalDarker;
                }

                return textColorFuture;
            }
            else
            {
                return textColorNormal;
            }
        }
        else
        {
            // Reached when no day of the week is after now and no next-period boundary was found.
            return textColorNormal;
        }
    }
}
