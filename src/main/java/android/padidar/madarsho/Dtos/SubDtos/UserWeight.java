/*
 * Records one weight entry on a date and works out the pregnancy or cycle week it belongs to,
 * along with BMI. Both depend on the ThisUser singleton.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;

import java.util.Calendar;

public class UserWeight implements Comparable<UserWeight> {

    public String date;
    public Float weight;
    private Integer week;

    /**
     * The week is computed once and cached. With no user it is 4. For a pregnant user it is the
     * current pregnancy week minus the weeks between now and the entry date. For TTC or none it is
     * the weeks from the last period plus one. Otherwise it is -1.
     */
    public Integer getWeek() {
        if(this.week != null)
            return this.week;
        if(ThisUser.getInstance() == null) {
            this.week = 4;
            return week;
        }
        if(ThisUser.getInstance().isPregnant()) {
            int subDate = new PersianCalendar().getDifferenceInWeek(new PersianCalendar(date));
            week = ThisUser.getInstance().user.getPregnancyWeek() - subDate;
        }
        else if(ThisUser.getInstance().isTtc() || ThisUser.getInstance().isNone()) {
            week = getDate().getDifferenceInWeek(ThisUser.getInstance().user.getLastPeriod()) + 1;
        } else {
            week = -1;
        }
        return week;
    }

    public PersianCalendar getDate() {
        return new PersianCalendar(date);
    }

    public UserWeight(int week, Float weight, PersianCalendar lastPeriod) {
        this.week = week;
        // The date is the last period plus week * 7 days, so week 10 is 70 days after it.
        this.date = lastPeriod.addPersianDateToClone(Calendar.DAY_OF_YEAR, week * 7).toString();
        this.weight = weight;
    }

    public UserWeight(PersianCalendar date, float weight) {
        // A null date means today, and the week is computed at once so it is cached from the
        // start.
        if(date == null)
            date = TodayHelper.getToday();
        this.date = date.toString();
        this.weight = weight;
        getWeek();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof UserWeight) {
            UserWeight w = (UserWeight) obj;
            // Only weight and date are compared; the cached week plays no part.
            return w.weight.equals(weight) && w.date.equals(date);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public int compareTo(UserWeight o) {
        // The order follows the sign of getDifferenceInDays between the two dates.
        return Integer.compare(getDate().getDifferenceInDays(o.getDate()), 0);
    }

    public Float getBmi(int digitsAfterPoint) {
        // The weight is divided twice by the height truncated to int, then multiplied by 10,000.
        // For 60 and 160 this gives 23.4375.
        Float bmi = weight / ThisUser.getInstance().user.height.intValue() / ThisUser.getInstance().user.height.intValue() * 100.0F * 100.0F;
        String st;
        try {
            // The result is truncated, not rounded, to the first digitsAfterPoint + 3 characters:
            // with 1 digit, 23.4375 becomes "23.4". If the text is shorter, the whole string is
            // kept.
            st = String.valueOf(bmi).substring(0, digitsAfterPoint + 3);
        } catch (Exception e) {
            st = String.valueOf(bmi);
        }
        return Float.parseFloat(st);
    }
}
