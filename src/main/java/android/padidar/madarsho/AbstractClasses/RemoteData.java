/*
 * Stores a subclass instance as JSON in shared preferences and decides whether that stored copy is
 * still fresh enough to use instead of fetching again. Every entry sits in the "parent" group
 * under keys built from getKey(), holding the JSON, a save timestamp and a should-cache flag.
 * Cache writes all three, ShouldLoadFromCache checks them against defaultCacheTime, and LoadFromSp
 * or LoadFromCache read the JSON back. The static helpers flip the flag for a class name or key
 * without needing an instance.
 */
package android.padidar.madarsho.AbstractClasses;

import android.content.Context;
import android.padidar.madarsho.Interfaces.IRemoteData;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class RemoteData implements IRemoteData {
    // shared preferences group all cached responses are stored under
    public transient final String parentName = "parent";
    public abstract String getKey();

    /**
     * Ten minutes (10 * 60 * 1000 = 600000 ms) unless SetCachingTime replaces it. The field is not
     * transient, so Gson also writes it into the cached JSON.
     */
    public long defaultCacheTime = 10 * 60 * 1000;
    /**
     * With getKey() returning "Foo", the three keys are "FooShouldCache", "FooResponseTime" and
     * "FooResponse".
     */
    public String getShouldCacheString(){
        return getKey()+"ShouldCache";
    }
    public String getResponseTimeString(){
        return getKey()+"ResponseTime";
    }
    public String getResponseString(){
        return getKey()+"Response";
    }
    public abstract void Fetch(Context context, IRemoteDataReceiver remoteDataReceiver,boolean onlineOnly);

    public Object LoadFromSp(Context context){
        String result = SharedPreferencesHelper.GetString(context,parentName,getResponseString(),null);
        if (result == null)
            return null;
        Gson gson = new Gson();
        try
        {
            // Builds a new object of the runtime subclass, not this one. A parse error gives null,
            // the same as having no entry.
            Object obj = gson.fromJson(result, this.getClass());
            return obj;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void Cache(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = new Date();
        // The timestamp is written before the JSON, and EnforceCache runs last so that an entry
        // invalidated earlier becomes usable again.
        SharedPreferencesHelper.SetString(context, parentName, getResponseTimeString(), sdf.format(date));
        Gson gson = new Gson();
        String result = gson.toJson(this);
        SharedPreferencesHelper.SetString(context, parentName, getResponseString(), result);
        EnforceCache(context);
    }

    /**
     * Skips the freshness check and delivers whatever JSON is stored, or a failure such as "Foo no
     * cache".
     */
    public void LoadFromCache(Context context,IRemoteDataReceiver remoteDataReceiver){
        Object loadedData = LoadFromSp(context);
        if (loadedData == null)
            remoteDataReceiver.OnFailure(null,getKey()+" no cache");
        else
            remoteDataReceiver.OnSuccess(loadedData);
    }

    public boolean ShouldLoadFromCache(Context context){
        String offlineResult = SharedPreferencesHelper.GetString(context, parentName, getResponseString(), null);
        if(offlineResult == null)
            return false;
        // A missing flag defaults to "true", so only a stored case-insensitive "false" disables
        // the cache.
        String shouldCache = SharedPreferencesHelper.GetString(context, parentName, getShouldCacheString(), "true");
        if (shouldCache.equalsIgnoreCase("false"))
            return false;
        String responseTimeString = SharedPreferencesHelper.GetString(context, parentName,getResponseTimeString(), null);
        if (responseTimeString == null)
            return  false;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date now = new Date();
        Date responseDate;
        try
        {
            responseDate = sdf.parse(responseTimeString);
        } catch(Exception e){
            return false;
        }
        // Saved exactly 600000 ms ago gives diff 600000, which is not below 600000, so the result
        // is false. A timestamp in the future gives a negative diff and counts as fresh.
        long diff = now.getTime() - responseDate.getTime();
        return (diff < defaultCacheTime);
    }

    public void SetCachingTime(long milliSeconds){
        defaultCacheTime = milliSeconds;
    }
    public void InvalidateCache(Context context){
        SharedPreferencesHelper.SetString(context, parentName, getShouldCacheString(), "false");
    }
    public void EnforceCache(Context context){
        SharedPreferencesHelper.SetString(context, parentName, getShouldCacheString(), "true");
    }

    /**
     * The key is className.getSimpleName() + "ShouldCache", so this reaches an instance's entry
     * only when that instance's getKey() and parentName give the same values.
     */
    public static void InvalidateCacheStatically(Context context,Class className,String parentName)
    {
        SharedPreferencesHelper.SetString(context,parentName, className.getSimpleName() + "ShouldCache", "false");
    }
    public static void InvalidateCacheStatically(Context context,String key,String parentName)
    {
        SharedPreferencesHelper.SetString(context,parentName, key + "ShouldCache", "false");
    }
    /**
     * Sets the flag back to "true" under the same simple-name key.
     */
    public static void EnforceCacheStaticStatically(Context context,Class className,String parentName)
    {
        SharedPreferencesHelper.SetString(context,parentName, className.getSimpleName() + "ShouldCache", "true");
    }
}
