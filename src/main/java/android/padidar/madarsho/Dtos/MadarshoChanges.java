/*
 * Fetches a list of changed content ids from the content client with a three-hour cache time. The
 * constructor does not call setCall itself, unlike the id-based classes beside it.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;

import java.util.ArrayList;

public class MadarshoChanges extends RemoteData2<MadarshoChanges> {

    public ArrayList<Long> contentIds;

    public MadarshoChanges(Context context) {
        super(context);

    }

    @Override
    public void setCall(){
        // three hours in milliseconds
        SetCachingTime(10800000L);
        mCall = NetworkManager.with(mContext).contentClient().GetChanges();
    }
}
