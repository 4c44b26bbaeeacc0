/*
 * Fetches a response of type T through a Retrofit call, or reads a shared-preferences copy of it,
 * and reports the result to an IRemoteDataReceiver on the UI thread. The constructor keeps the
 * application context and calls the subclass's setCall to build mCall. Fetch starts FetchTask,
 * which either enqueues mCall (when only online data is wanted or the cache is stale) or loads the
 * cached copy. A good response is cached and delivered; a failed one falls back to the cache and
 * then reports OnFailure. Caching uses the same getKey()-derived keys under parentName as
 * RemoteData, plus a foreign-promoted flag.
 */
package android.padidar.madarsho.AbstractClasses;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Toaster;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RemoteData2<T extends RemoteData2> {
    /**
     * Transient, so it is left out of the cached JSON. It is copied onto each response body before
     * that body is cached.
     */
    public transient String parentName = "parent";
    public long defaultCacheTime = 10 * 60 * 1000;
    public transient Context mContext;

    /**
     * mContext is set before setCall runs, so setCall may use it. Because this is a superclass
     * constructor, setCall runs before the subclass's own field initializers. A null context
     * leaves mContext null.
     */
    public RemoteData2(Context context) {
        if (context != null)
            this.mContext = context.getApplicationContext();
        setCall();
    }

    /**
     * Set by setCall. A Retrofit call can run only once, so FetchTask clones it when it has
     * already been executed, which lets the same object Fetch again.
     */
    public transient Call<T> mCall;
    abstract public void setCall();

    /**
     * Hooks for subclasses. Each returns true by default, and returning false stops the default
     * handling for that outcome.
     */
    public Boolean onUnsuccessfulReq(Response<T> response) {
        return true;
    }

    public Boolean onFailureReq(Throwable t) {
        return true;
    }
    public Boolean onSuccessfullReq(Response<T> response){
        return true;
    }

    public Object LoadFromSp() {
        String result = SharedPreferencesHelper.GetString(mContext, parentName, getResponseString(), null);
        if (result == null)
            return null;
        Gson gson = new Gson();
        try {
            // Transient fields such as mContext are not read from the JSON.
            Object obj = gson.fromJson(result, this.getClass());
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    private class FetchTask extends AsyncTask<Activity, Void, Void> {
        public final IRemoteDataReceiver remoteDataReceiver;
        public final boolean loadOnlineOnly;

        public FetchTask(IRemoteDataReceiver remoteDataReceiver, boolean loadOnlineOnly) {
            this.remoteDataReceiver = remoteDataReceiver;
            this.loadOnlineOnly = loadOnlineOnly;
        }

        @Override
        protected Void doInBackground(final Activity... activities) {
            // Reached when setCall left mCall unset.
            if (mCall == null)
                throw new RuntimeException("call is null");
            // A receiver that reports itself irrelevant gets no callback at all.
            if (remoteDataReceiver.isIrrelevant()) return null;

            if (mCall.isExecuted())
                mCall = mCall.clone();
            // enqueue returns at once, so this task finishes before the response arrives and the
            // callbacks run later. When the cache is fresh and online-only is off, the else branch
            // loads the cache instead.
            if (loadOnlineOnly || !ShouldLoadFromCache())
                mCall.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, final Response<T> response) {
                        if (remoteDataReceiver.isIrrelevant()) return;
                        // The body comes from Gson without its transient fields, so it is given
                        // mContext and parentName here. Its Cache call at 200 writes through
                        // mContext.
                        if (response != null && response.body() != null) {
                            response.body().mContext = mContext;
                            response.body().parentName = parentName;
                        }

                        // When onSuccessfullReq returns false, even an HTTP success goes down the
                        // else branch and through onUnsuccessfulReq.
                        if (response.isSuccessful() && onSuccessfullReq(response)) {
                            // server marks foreign promoted content with this header
                            String headerResponse = response.headers().get("x-foreign-promo");
                            // A header value of exactly "1" is stored as "true". Any other value,
                            // or no header, is stored as "false".
                            response.body().Cache((headerResponse != null && headerResponse.equals("1")));

                            activities[0].runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    remoteDataReceiver.OnSuccess(response.body());
                                }
                            });
                        } else {
                            // Starts a cache load and then posts OnFailure, for example "Foo -
                            // 500". The receiver can therefore get a cached OnSuccess as well as
                            // this OnFailure, in either order.
                            if (onUnsuccessfulReq(response)) {
                                LoadFromCache(remoteDataReceiver, activities[0]);
                                activities[0].runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        remoteDataReceiver.OnFailure(this, getKey() + " - " + response.code());
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<T> call, final Throwable t) {
                        if (remoteDataReceiver.isIrrelevant()) return;
                        // Like the error path, this loads the cache and then reports failure. The
                        // message tests run in order and the first match wins, so a message
                        // containing both "resolve" and "timeout" only logs CantResolve and shows
                        // the first toast.
                        if (onFailureReq(t)){
                            LoadFromCache(remoteDataReceiver, activities[0]);
                            activities[0].runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(t != null && t.getMessage() != null){
                                        if (t.getMessage().contains("resolve")) {
                                            new ActionView(ActionEnum.CantResolve, getKey(),null).Log();
                                            Toaster.ToastLong("لطفا به اینترنت وصل شوید", mContext, true);
                                            remoteDataReceiver.OnFailure(this, getKey() + " " + t.getMessage());
                                        } else if (t.getMessage().contains("failed to connect") || t.getMessage().contains("timeout")) {
                                            Toaster.ToastLong("خطا در برقراری ارتباط با سرور", mContext, true);
                                            remoteDataReceiver.OnFailure(this, getKey() + " " + t.getMessage());
                                        } else if (t.getMessage().contains("401")) {
                                            new ActionView(ActionEnum.Get401, getKey(),null).Log();
                                            remoteDataReceiver.OnFailure(this, getKey() + " " + t.getMessage());

                                        } else if (t.getMessage().contains("Connection reset")) {
                                            Toaster.ToastLong("استفاده شما از یک ابزار دور زدن فیلترینگ عملکرد این برنامه را دچار اختلال کرده است", mContext, true);
                                            remoteDataReceiver.OnFailure(this, getKey() + " " + t.getMessage());

                                        } else {
                                            remoteDataReceiver.OnFailure(this, getKey() + " " + t.getMessage());

                                        }

                                    }else {
                                        // A throwable with no message still reports a failure,
                                        // with " " as the text.
                                        remoteDataReceiver.OnFailure(this, " ");

                                    }
                                }
                            });
                        }
                    }
                });
            else
                LoadFromCache(remoteDataReceiver, activities[0]);
            return null;
        }
    }

    /**
     * A null activity returns without any callback, because every result is posted through that
     * activity's UI thread.
     */
    public void Fetch(IRemoteDataReceiver remoteDataReceiver, boolean loadOnlineOnly, final Activity activity) {
        if (activity == null) return;
        new FetchTask(remoteDataReceiver, loadOnlineOnly).execute(activity);
    }

    /**
     * Two subclasses with the same simple name in different packages share the same cache entries.
     */
    public String getKey() {
        return getClass().getSimpleName();
    }

    public void Cache() {
        Cache(false);
    }

    /**
     * Writes the timestamp, the foreign-promoted flag ("true" or "false") and the JSON, then
     * re-enables the should-cache flag.
     */
    public void Cache(boolean isForeignPromoted) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = new Date();
        SharedPreferencesHelper.SetString(mContext, parentName, getResponseTimeString(), sdf.format(date));
        SharedPreferencesHelper.SetString(mContext, parentName, isForeignPromotedString(), String.valueOf(isForeignPromoted));
        Gson gson = new Gson();
        String result = gson.toJson(this);
        SharedPreferencesHelper.SetString(mContext, parentName, getResponseString(), result);
        EnforceCache();
    }

    /**
     * Reads and parses the JSON off the UI thread and posts the result back to the UI thread.
     * There is no freshness check.
     */
    public class LoadFromCacheTask extends AsyncTask<Activity, Void, Void> {
        final IRemoteDataReceiver remoteDataReceiver;

        public LoadFromCacheTask(IRemoteDataReceiver remoteDataReceiver) {
            this.remoteDataReceiver = remoteDataReceiver;
        }

        @Override
        protected Void doInBackground(Activity... activitys) {
            final Object loadedData = LoadFromSp();
            if (loadedData == null)
                activitys[0].runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remoteDataReceiver.OnFailure(null, getKey() + " no cache");
                    }
                });
            else
                activitys[0].runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remoteDataReceiver.OnSuccess(loadedData);
                    }
                });
            return null;
        }
    }

    public void LoadFromCache(final IRemoteDataReceiver remoteDataReceiver, final Activity activity) {
        LoadFromCacheTask loadFromCacheTask = new LoadFromCacheTask(remoteDataReceiver);
        loadFromCacheTask.execute(activity);

    }

    public boolean ShouldLoadFromCache() {
        String offlineResult = SharedPreferencesHelper.GetString(mContext, parentName, getResponseString(), null);
        if (offlineResult == null)
            return false;
        // Same rules as RemoteData: a missing flag means enabled, and only "false" disables the
        // cache.
        String shouldCache = SharedPreferencesHelper.GetString(mContext, parentName, getShouldCacheString(), "true");
        if (shouldCache.equalsIgnoreCase("false"))
            return false;
        String responseTimeString = SharedPreferencesHelper.GetString(mContext, parentName, getResponseTimeString(), null);
        if (responseTimeString == null)
            return false;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date now = new Date();
        Date responseDate;
        try {
            responseDate = sdf.parse(responseTimeString);
        } catch (Exception e) {
            return false;
        }
        long diff = now.getTime() - responseDate.getTime();
        // After SetCachingTime(0), a past timestamp gives diff of zero or more, which is never
        // below 0, so every Fetch goes to the network.
        return (diff < defaultCacheTime);
    }

    public void SetCachingTime(long milliSeconds) {
        defaultCacheTime = milliSeconds;
    }

    /**
     * Keeps the stored JSON but makes ShouldLoadFromCache return false until the next Cache or
     * EnforceCache. LoadFromCache still reads the entry.
     */
    public void InvalidateCache() {
        SharedPreferencesHelper.SetString(mContext, parentName, getShouldCacheString(), "false");
    }

    public void EnforceCache() {
        SharedPreferencesHelper.SetString(mContext, parentName, getShouldCacheString(), "true");
    }

    public String getShouldCacheString() {
        return getKey() + "ShouldCache";
    }

    public String getResponseTimeString() {
        return getKey() + "ResponseTime";
    }

    public String getResponseString() {
        return getKey() + "Response";
    }
    /**
     * Key for the flag that Cache(boolean) writes, for example "FooisForeignPromoted".
     */
    public String isForeignPromotedString(){
        return getKey() + "isForeignPromoted";
    }
}
