/*
 * Singleton holding the user's current selections across screens, saved to SharedPreferences as
 * Gson JSON under a fixed key. horizontalSelectedDate is transient, so it is never stored and is
 * recreated as a new PersianCalendar on the first read after a load. loadFromSp copies seen tips,
 * phase and week back into the existing instance and starts selectedUserWeights empty.
 * ttcSelectedDate, shouldResetLmp and selectedSymptomId are written but not restored.
 */
package android.padidar.madarsho.Singletons;

import android.content.Context;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PageState {
    private transient PersianCalendar horizontalSelectedDate;
    private ArrayList<Long> seenTips;
    public PersianCalendar ttcSelectedDate;

    public ArrayList<UserWeight> selectedUserWeights;

    public boolean shouldResetLmp;
    public int selectedPhase;
    public int selectedWeek;
    public long selectedSymptomId = -1;


    /**
     * selectedWeek is still 0 here, so the user's pregnancy week is always requested; any
     * exception leaves it at 0.
     */
    private PageState() {
        try {
            if (selectedWeek <= 0)
                selectedWeek = ThisUser.getInstance().user.getPregnancyWeek();
        } catch (Exception ignored) {
        }
    }

    public void setHorizontalSelectedDate(PersianCalendar pc) {
        if (pc == null) return;
        horizontalSelectedDate = pc;
    }

    public ArrayList<Long> getSeenTips() {
        // A new empty list is returned when none is held, so adding to it stores nothing; use
        // addToSeenTips instead.
        return seenTips == null ? new ArrayList<>() : seenTips;
    }

    public void addToSeenTips(ArrayList<Long> seenTips) {
        if (this.seenTips == null)
            this.seenTips = new ArrayList<>();
        if (seenTips == null)
            seenTips = new ArrayList<>();

        // Each new id is checked against the list as it grows, so an id repeated in the argument
        // is added once, and a null argument adds nothing.
        for (Long newTipId : seenTips) {
            boolean seen = false;
            for (Long tipId : this.seenTips) {
                if (newTipId.equals(tipId)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                this.seenTips.add(newTipId);
            }
        }
    }

    public PersianCalendar getHorizontalSelectedDate() {
        if (horizontalSelectedDate == null)
            horizontalSelectedDate = new PersianCalendar();
        return horizontalSelectedDate;
    }

    public static PageState getInstance() {
        if (INSTANCE == null)
            INSTANCE = new PageState();
        return INSTANCE;
    }

    /**
     * Clears week, phase, date, weights and seen tips and saves at once; the other fields keep
     * their values.
     */
    public void reset(Context context) {
        this.selectedWeek = 0;
        this.selectedPhase = 0;
        this.horizontalSelectedDate = null;

        selectedUserWeights = null;

        seenTips = null;
        this.saveToSp(context);
    }

    public void addToSelectedUserWeights(UserWeight userWeight){
        if(selectedUserWeights == null)
            selectedUserWeights = new ArrayList<>();
        selectedUserWeights.add(userWeight);
    }

    public void removeFromSelectedUserWeights(UserWeight userWeight){
        if(selectedUserWeights == null)
            return;
       int pos = -1;
       int counter = 0;
        // pos is overwritten on every match, so the last element equal to userWeight is the one
        // removed.
        for (UserWeight item :
                selectedUserWeights) {
            if(item.equals(userWeight))
                pos = counter;
            counter++;
        }
        if(pos!= -1)
            selectedUserWeights.remove(pos);
    }

    public void saveToSp(Context context) {
        SharedPreferencesHelper.SetString(context,
                "parent", getKey(), new Gson().toJson(this));
    }

    public void loadFromSp(Context context) {
        String jsonOfPageState = SharedPreferencesHelper.GetString(context,
                "parent", getKey(), null);
        if (jsonOfPageState != null) {
            try {
                PageState loadedPageState = new Gson().fromJson(jsonOfPageState, PageState.class);
                this.seenTips = loadedPageState.seenTips;
                this.selectedUserWeights = new ArrayList<>();
                this.horizontalSelectedDate = loadedPageState.horizontalSelectedDate;
                this.selectedPhase = loadedPageState.selectedPhase;
                this.selectedWeek = loadedPageState.selectedWeek;
            } catch (Exception error) {
                // On a parse error the stored JSON is replaced with that of a new PageState, whose
                // constructor may fill selectedWeek; this instance's fields stay unchanged.
                SharedPreferencesHelper.SetString(context, "parent", getKey(), new Gson().toJson(new PageState()));
            }
        }
    }

    private String getKey() {
        return "PageState";
    }

    // singleton code
    private static PageState INSTANCE;
}
