/*
 * Holds the signed-in user's profile in memory as a process-wide singleton. It is loaded from JSON
 * in the "parent" preferences on first access and written back by save. Edits to symptoms,
 * prenatal cares and the last period change the in-memory User first, then push a UserChange
 * through Sinker.sync, with this class serving as the no-op receiver for most of those syncs. The
 * status helpers read the cached instance, so getInstance(Context) must run before the no-argument
 * getInstance or the helpers are used.
 */
package android.padidar.madarsho.Singletons;

import android.content.Context;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.StartEnd;
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Dtos.SubDtos.UserSymptom;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Sinker;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class ThisUser implements IRemoteDataReceiver {

    private static ThisUser INSTANCE;
    /**
     * Null when nothing is stored, when the stored JSON does not parse, or after reset.
     */
    public User user;

    /**
     * Recomputes the last period from the recorded period days. Only when the result differs from
     * the stored value does it update the user, set the PageState LMP reset flag, and sync a
     * UserChange carrying just the new lastPeriod, ignoring the result. Returns the value in
     * effect afterwards.
     */
    public String resetLastPeriod(Context context)
    {
        String lastPeriod = getLastPeriodFromPeriods();
        if(!user.lastPeriod.equals(lastPeriod))
        {
            user.lastPeriod = lastPeriod;
            PageState.getInstance().shouldResetLmp = true;
            UserChange userChange = new UserChange(context);
            userChange.added = new User(context);
            userChange.added.lastPeriod = lastPeriod;
            Sinker.sync(context, userChange, new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object moduleDataTransferObject) {

                }

                @Override
                public void OnFailure(Object moduleDataTransferObject, String error) {

                }

                @Override
                public boolean isIrrelevant() {
                    return false;
                }
            });
        }

        return user.lastPeriod;
    }

    // walks back from the newest period date over consecutive days and returns the first day of that run
    private String getLastPeriodFromPeriods()
    {
        // With no recorded periods, the stored lastPeriod is returned unchanged.
        if(user.periods == null || user.periods.size() == 0)
            return user.lastPeriod;

        ArrayList<String> list = new ArrayList<>(user.periods);

        // Sorts newest first by reading each date as a number with the dashes removed, e.g.
        // "1399-05-12" becomes 13990512; this only orders correctly when the date parts have fixed
        // width.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.parseInt(o2.replace("-","")) - Integer.parseInt(o1.replace("-",""));
            }
        });

        // Example, assuming PersianCalendar prints dates in the same form: 1399-05-12, 1399-05-11,
        // 1399-05-10, 1399-04-20 starts at 05-12, steps to 05-11 and then 05-10 because each is
        // the previous day, and stops at 04-20, returning 1399-05-10. Repeats of the current
        // candidate are skipped.
        String lastPeriod = list.get(0);
        for(String currentDate: list) {
            if(currentDate.equals(lastPeriod))
                continue;

            PersianCalendar tempDate = new PersianCalendar(lastPeriod);
            tempDate = tempDate.addPersianDateToClone(Calendar.DAY_OF_YEAR,-1);
            if(tempDate.toString().equals(currentDate)) {
                lastPeriod = currentDate;
                continue;
            }
            break;
        }

        return lastPeriod;
    }

    /**
     * Only the user is cleared; INSTANCE stays set, so getInstance will not reload from
     * preferences afterwards.
     */
    public void reset(){
        this.user = null;
    }

    public static ThisUser getInstance(Context context)
    {
        if(INSTANCE == null)
        {
            INSTANCE = new ThisUser(context);
        }

        return INSTANCE;
    }

    /**
     * A null json makes Gson return null, so reading thisUser.user throws and the catch leaves
     * user null; malformed JSON ends the same way.
     */
    private ThisUser(Context context){
        String json = SharedPreferencesHelper.GetString(context,"parent",getKey(),null);

        if(json == null)
            this.user = null;

        try
        {
            ThisUser thisUser = new Gson().fromJson(json, ThisUser.class);
            this.user = thisUser.user;
        }
        catch (Exception e)
        {
            this.user = null;
        }
    }

    private static String getKey() {
        return "ThisUser";
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static ThisUser getInstance()
    {
        return INSTANCE;
    }

    /**
     * Status 1 means pregnant here; unlike isTtc and isNone, this check does not require a cycle.
     */
    public boolean isPregnant(){
        if(ThisUser.getInstance().user != null && ThisUser.getInstance().user.status != null)
            return ThisUser.getInstance().user.status.equals(1); //TODO: very sketchy!
        return false;
    }

    /**
     * Needs both status and cycle to be set; status 2 with no cycle gives false.
     */
    public boolean isTtc(){
        if(ThisUser.getInstance().user != null && ThisUser.getInstance().user.status != null && ThisUser.getInstance().user.cycle != null)
            return ThisUser.getInstance().user.status.equals(2); //TODO: very sketchy!
        return false;
    }

    public boolean isNone(){
        if(ThisUser.getInstance().user != null && ThisUser.getInstance().user.status != null && ThisUser.getInstance().user.cycle != null)
            return ThisUser.getInstance().user.status.equals(3); //TODO: very sketchy!
        return false;
    }

    /**
     * Serializes the whole ThisUser object; Gson skips static fields, so the JSON holds only the
     * user field that the constructor reads back.
     */
    public static void save(Context context)
    {
        SharedPreferencesHelper.SetString(context,"parent",getKey(),new Gson().toJson(ThisUser.getInstance(context)));
    }

    /**
     * Applies one start or end event, taken from the first interval of symptom.startEndDates,
     * which must therefore be non-empty. A symptom not yet present under its symptomId is added
     * whole. For an existing one, a start-only interval is appended; an end-only interval closes
     * the first open interval or, if none is open, is appended.
     */
    public void addRemoveUserSymptom(Context context, UserSymptom symptom) {

        if (ThisUser.getInstance().user.symptoms == null)
            ThisUser.getInstance().user.symptoms = new HashSet<>();

        boolean found = false;
        UserSymptom userSymptom = null;
        ArrayList<StartEnd> removedStartEnds = symptom.startEndDates;

        StartEnd startEnd = removedStartEnds.get(0);

        for(UserSymptom currentUserSymptom: ThisUser.getInstance().user.symptoms)
        {
            if(currentUserSymptom.symptomId == symptom.symptomId)
            {
                found = true;
                userSymptom = currentUserSymptom;
                break;
            }
        }

        if (!found)
        {
            ThisUser.getInstance().user.symptoms.add(symptom);
        }
        else {
            boolean available = false;
            // The clone shares the intervals, so it still equals the entry after the change below
            // and serves as the key for removing it before re-adding.
            UserSymptom tempUserSymptom = userSymptom.getClone();

            if(startEnd.hasStart() && !startEnd.hasEnd())
            {
                userSymptom.startEndDates.add(startEnd);
            }
            else if(!startEnd.hasStart() && startEnd.hasEnd())
            {
                for (StartEnd availableStartEnd : userSymptom.startEndDates) {
                    if (availableStartEnd.hasStart() && !availableStartEnd.hasEnd()) {
                        availableStartEnd.end = startEnd.end;
                        available = true;
                        break;
                    }
                }

                if(!available)
                {
                    userSymptom.startEndDates.add(startEnd);
                }
            }

            ThisUser.getInstance().user.symptoms.remove(tempUserSymptom);
            ThisUser.getInstance().user.symptoms.add(userSymptom);

            // Intervals with an empty start are then dropped from every symptom, which also
            // removes an end-only interval appended above if its start string is empty.
            for (UserSymptom sym : ThisUser.getInstance().user.symptoms) {
                ArrayList<StartEnd> removeList = new ArrayList<StartEnd>();

                for (StartEnd startEnd1 : sym.startEndDates) {
                    if (TextUtils.isEmpty(startEnd1.start))
                        removeList.add(startEnd1);
                }

                sym.startEndDates.removeAll(removeList);
            }

        }

        // An event interval with an end counts as a removal for analytics and the sync, otherwise
        // as an addition; the symptom passed in, not the merged entry, is what gets synced.
        String action = "added";
        if(startEnd.hasEnd()) {
            action = "removed";
            new ActionView(ActionEnum.RemoveSymptom, null, null).Log();
        }
        else
            new ActionView(ActionEnum.EnterSymptom, null, null).Log();

        Sinker.sync(context, new UserChange(context, action, symptom), this);
    }

    public void addToPrenatalCares(UserPrenatalCare userPrenatalCare, Context context) {
        if (ThisUser.getInstance().user.prenatalCares == null)
            ThisUser.getInstance().user.prenatalCares = new HashSet<>();

        new ActionView(ActionEnum.EnterPrenatalCare, null,null).Log();
        // The care is added locally first; HashSet ignores an equal duplicate, but the sync below
        // is still sent.
        user.prenatalCares.add(userPrenatalCare);

        Sinker.sync(context, new UserChange(context, "added", userPrenatalCare), this);
    }

    /**
     * Only the first care with a matching id is removed and synced; the removal is logged to
     * analytics even when nothing matches.
     */
    public void removeFromPrenatalCares(long prenatalCareId, Context context) {
        if (ThisUser.getInstance().user.prenatalCares == null)
            return;

        new ActionView(ActionEnum.RemovePrenatalCare, null,null).Log();
        for (Iterator<UserPrenatalCare> iterator = ThisUser.getInstance().user.prenatalCares.iterator(); iterator.hasNext(); ) {
            UserPrenatalCare prenatalCare = iterator.next();

            if(prenatalCare.prenatalCareId == prenatalCareId)
            {
                iterator.remove();
                Sinker.sync(context, new UserChange(context, "removed", prenatalCare), this);
                break;
            }
        }
    }

    /**
     * The due date is the last period plus the configured total pregnancy days; returns null when
     * the user has no last period.
     */
    public PersianCalendar getDueDate(Context context)
    {
        PersianCalendar lastPeriod =  user.getLastPeriod();
        if(lastPeriod == null)
            return null;

        return lastPeriod.addPersianDateToClone(Calendar.DAY_OF_YEAR, ApplicationData.getInstance().getConstants(context).totalPregnancyDays);
    }

    public boolean isMale() {
        // Status 4 marks a male account; the Integer is unboxed only after the null check.
        return ThisUser.getInstance().user != null && ThisUser.getInstance().user.status != null && ThisUser.getInstance().user.status == 4;
    }


    /**
     * The sync callbacks do nothing. Local state was changed before syncing, so a failed sync is
     * not reflected here.
     */
    @Override
    public void OnSuccess(Object moduleDataTransferObject) {

    }

    @Override
    public void OnFailure(Object moduleDataTransferObject, String error) {
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }
}
