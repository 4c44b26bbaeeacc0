/*
 * Describes one change to the user's data as two partial Users, added and removed. Each
 * constructor fills one side with a single prenatal care, symptom or period, based on the action
 * string. The context is transient, so Gson leaves it out when the object is serialized.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Dtos.SubDtos.UserSymptom;

import java.util.HashSet;

/**
 * push any user changes.
 */
public class UserChange {

    /**
     * Gson skips transient fields, so only added, removed and macAddress take part in
     * serialization.
     */
    public final transient Context mContext;

    public UserChange(Context context){
        mContext = context;
    }

    public User added;

    public User removed;

    public String macAddress;



    // region prenatal

    public UserChange(Context context, String action, UserPrenatalCare item){
        mContext = context;
        // Only the exact strings "added" and "removed" are recognised; any other action leaves
        // both sides null.
        if(action.equals("added")){
            added = new User(mContext);
            added.prenatalCares = new HashSet<>();
            added.prenatalCares.add(item);
        } else if(action.equals("removed")){
            removed = new User(mContext);
            removed.prenatalCares = new HashSet<>();
            removed.prenatalCares.add(item);
        }
    }

    // endregion prenatal

    // region symptom

    public UserChange(Context context, String action, UserSymptom item){
        mContext = context;
        if(action.equals("added")){
            added = new User(mContext);
            added.symptoms = new HashSet<>();
            added.symptoms.add(item);
        } else if(action.equals("removed")){
            removed = new User(mContext);
            removed.symptoms = new HashSet<>();
            removed.symptoms.add(item);
        }
    }

    // endregion symptom

    // region periods

    public UserChange(Context context, String action, PersianCalendar period){
        mContext = context;
        if(action.equals("added")){
            added = new User(mContext);
            added.periods = new HashSet<>();
            // The period is stored in its string form, the same form User.periods uses.
            added.periods.add(period.toString());
        } else if(action.equals("removed")){
            removed = new User(mContext);
            removed.periods = new HashSet<>();
            removed.periods.add(period.toString());
        }
    }

    // endregion periods
}
