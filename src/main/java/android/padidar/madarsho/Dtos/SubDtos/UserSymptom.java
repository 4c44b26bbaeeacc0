/*
 * Records when a user had one symptom as a list of start/end date strings. getDates expands the
 * list into single days, and isThisChecked tests one day. Entries with no start are skipped by
 * both. Open-ended entries run up to TodayHelper.getToday().
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Utility.TodayHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class UserSymptom implements Cloneable {
    public final long symptomId;
    public final ArrayList<StartEnd> startEndDates = new ArrayList<>();

    /**
     * Object.clone is shallow, so the clone shares the same startEndDates list. null comes back
     * only if cloning throws.
     */
    public UserSymptom getClone() {
        try {
            return (UserSymptom)this.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public ArrayList<PersianCalendar> getDates() {
        ArrayList<PersianCalendar> res = new ArrayList<>();
        if(startEndDates == null || startEndDates.size() == 0)
            return res;
        for (StartEnd startEnd : startEndDates) {
            if(!startEnd.hasStart())
                continue;
            // The start day is always added, even when an end follows.
            PersianCalendar current = new PersianCalendar(startEnd.start);
            res.add(current);
            if(startEnd.end != null) {
                // With an end later than the start, the days after the start are added up to, but
                // not including, the end. For example, start day 1 and end day 4 give 1, 2, 3.
                if (new PersianCalendar(startEnd.end).getTimeInMillis() > new PersianCalendar(startEnd.start).getTimeInMillis()) {
                    int i = 1;
                    while (!current.toString().equals(startEnd.end)) {
                        PersianCalendar next = current.addPersianDateToClone(GregorianCalendar.DAY_OF_YEAR, i++);
                        if(next.toString().equals(startEnd.end))
                            break;
                        res.add(next);
                    }
                } else
                    res.clear();
                continue;
            }
            // An open entry that starts after today adds only its start day.
            if(current.after(TodayHelper.getToday()))
                continue;
            // An open entry adds each day after the start through today. A start two days before
            // today gives start, start+1 and today.
            int k = 1;
            while (!current.equals(TodayHelper.getToday())) {
                PersianCalendar next = current.addPersianDateToClone(GregorianCalendar.DAY_OF_YEAR, k++);
                res.add(next);
                if(next.equals(TodayHelper.getToday()))
                    break;
            }
        }
        return res;
    }

    /**
     * A complete symptom starts on date with no end. Otherwise only the end is set, and getDates
     * and isThisChecked ignore that entry.
     */
    public UserSymptom(PersianCalendar date, Content symptom, boolean isComplete) {
        if(isComplete)
            startEndDates.add(new StartEnd(date.toString(), null));
        else
            startEndDates.add(new StartEnd(null, date.toString()));
        symptomId = symptom.id;
    }

    public boolean isThisChecked(PersianCalendar date) {
        for (StartEnd se : startEndDates) {
            // The day is checked when an entry starts on or before it and has no end, or ends
            // after it. The end day itself is excluded: start 1 and end 4 check days 1 to 3.
            if(se.hasStart() && (se.start.equals(date.toString()) || new PersianCalendar(se.start).getTimeInMillis() < date.getTimeInMillis())) {
                if(!se.hasEnd())
                    return true;
                else if (!se.end.equals(date.toString()) && new PersianCalendar(se.end).getTimeInMillis() > date.getTimeInMillis())
                    return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof UserSymptom) {
            UserSymptom symptom = (UserSymptom) obj;
            if(symptomId != symptom.symptomId)
                return false;
            if(symptom.startEndDates != null) {
                // The lists are compared through their Gson JSON, so entry order and every field
                // must match.
                if(!new Gson().toJson(symptom.startEndDates).equals(new Gson().toJson(startEndDates)))
                    return false;
            } else if(startEndDates != null)
                return false;
            return true;
        }
        return false;
    }
}
