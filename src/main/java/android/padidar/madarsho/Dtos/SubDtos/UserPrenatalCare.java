/*
 * Records that a prenatal care item was done on a date, stored as the PersianCalendar's string
 * form.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;

public class UserPrenatalCare {

    public final String date;

    public final long prenatalCareId;

    public UserPrenatalCare(PersianCalendar date, long prenatalCareId) {
        // date.toString() is stored once, so equality compares date strings, not calendar objects.
        this.date = date.toString();
        this.prenatalCareId = prenatalCareId;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof UserPrenatalCare) {
            UserPrenatalCare care = (UserPrenatalCare) obj;
            return care.date.equals(date) && care.prenatalCareId == prenatalCareId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 1, so in hash-based collections only equals tells entries
        // apart.
        return 1;
    }
}
