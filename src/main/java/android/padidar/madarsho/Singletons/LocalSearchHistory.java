/*
 * Keeps recent search terms in a static list loaded lazily from SharedPreferences, where the
 * string "null" marks that no history is saved. addTerm changes only memory, so saveTerms must
 * follow to persist it, while removeTerm saves at once. resetTerms clears only the stored copy and
 * leaves the cached list in place.
 */
package android.padidar.madarsho.Singletons;

import android.content.Context;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class LocalSearchHistory {

    private static final String LSH_PARENT = "lshp";

    private static ArrayList<String> terms;

    private static final int THRESHOLD = 7;

    public static ArrayList<String> getTerms(Context context) {

        if(terms == null){

            String json = SharedPreferencesHelper.GetString(context, LSH_PARENT, "terms", "null");
            if(json.equals("null")){

                terms = new ArrayList<>();

            }else{

                terms = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());

            }

        }

        return terms;
    }

    public static void removeTerm(Context context, String term){

        // This uses the cached list directly, so getTerms must have run first in this process.
        terms.remove(term);

        saveTerms(context);

    }

    public static void addTerm(Context context, String term){

        if(getTerms(context).contains(term) == false){

            terms.add(term);

        }

        // One term is added per call, so dropping index 0, the oldest, keeps the list at 7 terms
        // at most.
        if(terms.size() > THRESHOLD){

            terms.remove(0);

        }
    }

    public static void saveTerms(Context context){

        SharedPreferencesHelper.SetString(context, LSH_PARENT, "terms", new Gson().toJson(getTerms(context)));

    }

    public static void resetTerms(Context context){

        SharedPreferencesHelper.SetString(context, LSH_PARENT, "terms", "null");

    }

}
