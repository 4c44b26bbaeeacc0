/*
 * Queues analytics actions in memory and uploads them in batches. A lazily created singleton holds
 * the list: ActionView.Log() appends to it, SaveToSp stores it as JSON in shared preferences, and
 * Init restores that JSON and then flushes at once. A successful upload removes exactly the batch
 * it sent and saves the returned user id. After a failed upload the queue is kept unless it has
 * grown past 80 entries. When analytics are disabled by the build or by remote config, Flush drops
 * the queue.
 */
package android.padidar.madarsho.MadarshoAnalytics;

import android.content.Context;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MadarshoAnalyticsLogger {
    private MadarshoAnalyticsLogger(){
        Actions = new ArrayList<>();
    }

    private static MadarshoAnalyticsLogger INSTANCE = null;

    public static MadarshoAnalyticsLogger GetInstance(){
        if (INSTANCE == null)
            INSTANCE = new MadarshoAnalyticsLogger();
        return INSTANCE;
    }

    public void Init(Context context){
        String json = SharedPreferencesHelper.GetString(context, "a-parent", "a-actions", null);
        // If nothing was saved, the in-memory queue is kept and no flush happens. Otherwise the
        // saved list replaces the queue, dropping anything added before Init.
        if (json!=null) {
            Actions = new Gson().fromJson(json, new TypeToken<ArrayList<ActionView>>() {
            }.getType());
            Flush(context);
        }
    }


    public void SaveToSp(Context context){
        if (context!=null)
            SharedPreferencesHelper.SetString(context, "a-parent", "a-actions", new Gson().toJson(Actions));
    }

    private void Reset(Context context){
        // Clears the queue and writes null over its saved copy, so the dropped actions are not
        // restored by the next Init.
        Actions = new ArrayList<>();
        if (context != null)
            SharedPreferencesHelper.SetString(context, "a-parent", "a-actions", null);
    }

    public void AddLog(ActionView view){
        Actions.add(view);
    }

    public void Flush(final Context context){
        if (context!=null && Actions.size() != 0) {
            // Both the build flag and the remote value "should_log_marvin" equal to "true" are
            // required. Otherwise the queue is discarded rather than kept.
            if (MyBuildManager.hasMadarshoAnalytics() && RemoteConfigHelper.getRemote("should_log_marvin").equals("true")){
                // Only what is sent is dropped once it arrives: actions logged meanwhile (the AppOpen
                // that follows Init) stay queued.
                final ArrayList<ActionView> sent = new ArrayList<>(Actions);
                NetworkManager.with(context).analyticsClient().Log(new UserActionView(context, sent)).enqueue(new Callback<Long>() {
                    @Override
                    public void onResponse(Call<Long> call, Response<Long> response) {
                        // removeAll matches by equals, which ActionView does not override, so only
                        // these same objects leave the queue. With 5 sent and 2 logged while the
                        // request was out, 2 remain and are saved.
                        if (response.isSuccessful() && context != null) {
                            Actions.removeAll(sent);
                            SaveToSp(context);
                            // A positive body is stored as the user id, which UserActionView sends
                            // with later uploads.
                            if (response.body()!=null && response.body()>0)
                                SharedPreferencesHelper.SetString(context, "a-parent", "a-userId", String.valueOf(response.body()));
                        } else {
                            // A failed upload keeps the queue for a later flush; the queue is
                            // reset only once it holds 81 or more actions.
                            if (Actions.size() > ACTIONS_SIZE_THRESHOLD)
                                Reset(context);
                        }
                    }

                    @Override
                    public void onFailure(Call<Long> call, Throwable t) {
                        if (Actions.size() > ACTIONS_SIZE_THRESHOLD)
                            Reset(context);
                    }
                });
            } else
                Reset(context);
        }
    }

    private ArrayList<ActionView> Actions;

    private static final int ACTIONS_SIZE_THRESHOLD = 80;
}
