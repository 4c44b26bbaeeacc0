/*
 * Prefetches pregnancy week overviews in the background, around a given week. Each intent resets a
 * shared request counter and starts two chains, one walking upward from the given week and one
 * walking downward from the week before it. Each chain sends one asynchronous request and caches a
 * successful body. One second after any response or failure, it schedules the next week in its
 * direction. A chain stops at week 41 or 3, or when the counter that both chains share has no
 * requests left of its nine.
 */
package android.padidar.madarsho.IntentServices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Network.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadWeekByWeekDataIntentService extends IntentService {

    /**
     * The name is passed to IntentService, which uses it to name its worker thread.
     */
    public LoadWeekByWeekDataIntentService(String name) {
        super(name);
    }

    public LoadWeekByWeekDataIntentService() {
        super("LoadWeekByWeekDataIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The counter is static and shared by all chains, so resetting it here also restores the
        // budget of chains still waiting from an earlier intent.
        resetCounter();
        loadWeekByWeekData(intent.getExtras().getInt("weekNumber"), true);
        // The downward chain starts one below the given week, so that week is fetched only once.
        // With week 20 the upward chain covers 20, 21 and so on, and the downward chain covers 19,
        // 18 and so on.
        loadWeekByWeekData(intent.getExtras().getInt("weekNumber")-1, false);
    }

    private void loadWeekByWeekData(final int weekNumber, final boolean Next) {
        // The week checks come first, so reaching week 41 or 3 ends a chain without spending
        // budget. incrementCounter returns the value before adding one, so the calls that return 0
        // through 8 pass. That allows nine requests at most, whichever chain makes them. When the
        // start week lies between 4 and 40, the fetched weeks stay in that range.
        if (weekNumber!=41 && weekNumber!=3 && incrementCounter() <= COUNTER_THRESHOLD) {
            if (Next) {
                NetworkManager.with(getApplicationContext()).madarshoClient().PregnantWeekOverview(weekNumber, 20).enqueue(new Callback<PregnantWeekOverview>() {
                    @Override
                    public void onResponse(Call<PregnantWeekOverview> call, Response<PregnantWeekOverview> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The body is stamped with its week number, the application context
                            // and the name "parent" before Cache() is called on it.
                            response.body().weekNumber = weekNumber;
                            response.body().mContext = getApplicationContext();
                            response.body().parentName = "parent";
                            response.body().Cache();
                        }
                        // The next step is scheduled whether or not the response succeeded. new
                        // Handler() binds to the looper of the thread running this callback, so
                        // that thread must have one.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadWeekByWeekData(weekNumber+1, true);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailure(Call<PregnantWeekOverview> call, Throwable t) {
                        // A failed call advances the chain just as a response does, so one
                        // unreachable week does not stop the weeks after it.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadWeekByWeekData(weekNumber+1, true);
                            }
                        }, 1000);
                    }
                });
            } else {
                // This mirrors the upward branch, stepping down one week per request and stopping
                // at week 3.
                NetworkManager.with(getApplicationContext()).madarshoClient().PregnantWeekOverview(weekNumber, 20).enqueue(new Callback<PregnantWeekOverview>() {
                    @Override
                    public void onResponse(Call<PregnantWeekOverview> call, Response<PregnantWeekOverview> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            response.body().weekNumber = weekNumber;
                            response.body().mContext = getApplicationContext();
                            response.body().parentName = "parent";
                            response.body().Cache();
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadWeekByWeekData(weekNumber-1, false);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailure(Call<PregnantWeekOverview> call, Throwable t) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadWeekByWeekData(weekNumber-1, false);
                            }
                        }, 1000);
                    }
                });
            }
        }
    }

    /**
     * A single static count is shared by every chain in the process and is touched only through
     * the synchronized helpers below.
     */
    private static int Counter = 0;
    /**
     * This is the largest value incrementCounter may return while still allowing a request; values
     * 0 to 8 give nine requests per reset.
     */
    private static final int COUNTER_THRESHOLD = 8;

    private static synchronized void resetCounter() {
        Counter = 0;
    }

    /**
     * The first call after a reset returns 0.
     */
    private static synchronized int incrementCounter() {
        return Counter++;
    }
}
