/*
 * Stores the ids a user has liked as a JSON array in shared preferences and keeps a copy in a
 * lazily created singleton. Each like or unlike rewrites the whole list and raises a changed flag,
 * which changedLikeRecently reads and clears in one call.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class LocalLiker {

    private static final String PARENT = "lpar";
    private ArrayList<Long> likeds;
    private static LocalLiker INSTANCE;

    public static LocalLiker getInstance(Context context){
        if (INSTANCE == null)
            INSTANCE = new LocalLiker(context);
        return INSTANCE;
    }

    private LocalLiker(Context context) {
        // The string "null" stands for no saved list and gives an empty one; otherwise Gson
        // decodes the stored JSON into Long values.
        String likedsString = SharedPreferencesHelper.GetString(context, PARENT, "likeds", "null");
        if (likedsString.equals("null"))
            likeds = new ArrayList<>();
        else
            likeds = new Gson().fromJson(likedsString, new TypeToken<ArrayList<Long>>() {
            }.getType());
    }

    private void saveToDisk(Context context) {
        SharedPreferencesHelper.SetString(context, PARENT, "likeds", new Gson().toJson(likeds));
        SharedPreferencesHelper.SetString(context, PARENT, "changed", "yes");
    }

    /**
     * Duplicates are ignored, so an id appears at most once and the disk write is skipped.
     */
    public void like(Context context, long id){
        if (likeds.contains(id))
            return;
        likeds.add(id);
        saveToDisk(context);
    }
    public void unlike(Context context, long id){
        if (likeds.contains(id)){
            likeds.remove(id);
            saveToDisk(context);
        }
    }
    public ArrayList<Long> getLikeds(){
        // A shallow copy, so callers cannot change the stored list.
        return (ArrayList<Long>) likeds.clone();
    }
    public boolean hasLiked(long id){
        if (likeds.contains(id))
            return true;
        return false;
    }
    public void toggle(Context context, long id){
        if (hasLiked(id))
            unlike(context, id);
        else
            like(context, id);
    }

    /**
     * Read-once flag: the first call after a change returns true and resets it to "no", and later
     * calls return false until the next like or unlike.
     */
    public boolean changedLikeRecently(Context context){
        String changed = SharedPreferencesHelper.GetString(context, PARENT, "changed", "no");
        if (changed.equals("no"))
            return false;
        else
            SharedPreferencesHelper.SetString(context, PARENT, "changed", "no");
        return true;
    }
}
