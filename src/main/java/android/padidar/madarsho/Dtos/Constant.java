/*
 * Holds app-wide constants fetched from the main client and cached for a day under the "c-parent"
 * group: cycle length bounds, pregnancy length, ovulation offset and version info. Both a cache
 * load and a successful request publish the object into the ApplicationData singleton, so readers
 * there see the latest values.
 */
package android.padidar.madarsho.Dtos;

import android.app.Activity;
import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.text.TextUtils;

import retrofit2.Response;

public class Constant extends RemoteData2 {

    public int  minCycle;
    public int  maxCycle;
    public int  totalPregnancyDays;
    public int  ovulationDayDistanceFromNextPeriod;
    public String newVerisonMessage;

    public String getNewVersionMessage() {
        // A null or empty server message falls back to a fixed built-in text.
        if (TextUtils.isEmpty(newVerisonMessage))
            return "نسخه جدید مادرشو را دانلود کنید";
        return newVerisonMessage;
    }

    public String applicationLastVersion;
    public String applicationMinVersion;


    public Constant(Context context){
        super(context);
        // one day in milliseconds
        SetCachingTime(86400000L);
        parentName ="c-parent";
    }

    @Override
    public void LoadFromCache(IRemoteDataReceiver remoteDataReceiver,Activity cachedActivity){
        // Publishes whatever LoadFromSp returns to the singleton before handing over to the base
        // LoadFromCache.
        ApplicationData.getInstance().setConstants((Constant) super.LoadFromSp());

        super.LoadFromCache(remoteDataReceiver, cachedActivity);
    }

    @Override
    public void setCall(){
        mCall = NetworkManager.with(mContext).madarshoClient().Constants("padidar");
    }

    @Override
    public Boolean onSuccessfullReq(Response response){
        Constant constant = (Constant)response.body();

        // A null body leaves the singleton's constants untouched, yet the method still returns
        // true.
        if (constant!=null)
            ApplicationData.getInstance().setConstants(constant);

        return true;
    }
}
