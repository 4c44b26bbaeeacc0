/*
 * Keeps an in-memory list of content ids fetched from the server's change list and answers whether
 * a given id is in it.
 */
package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.padidar.madarsho.Dtos.MadarshoChanges;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;

import java.util.ArrayList;

public class JadidChecker {

    private static final String PARENT = "j-par";
    private static ArrayList<Long> mContentIds = new ArrayList<>();

    public static void init(Activity activity){
        MadarshoChanges changes = new MadarshoChanges(activity);
        changes.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object o) {
                // A successful fetch replaces the whole list; a failure leaves the previous list,
                // empty at start, in place.
                if (o instanceof MadarshoChanges) {
                    MadarshoChanges changes = (MadarshoChanges) o;
                    mContentIds = changes.contentIds;
                }
            }

            @Override
            public void OnFailure(Object o, String errorMessage) {

            }

            @Override
            public boolean isIrrelevant() {
                return false;
            }
        }, false, activity);

    }

    /**
     * Returns false until init's fetch has succeeded, then does a linear scan; each Long is
     * unboxed for the comparison.
     */
    public static boolean isJadid(long id){
        if (mContentIds.size() == 0)
            return false;
        for (Long contentId : mContentIds)
            if (contentId == id)
                return true;
        return false;
    }
}
