/*
 * Fetches the content items of one author from the content client, with a three-day cache time.
 * The author id is set before the constructor runs setCall, is copied onto the parsed response,
 * and is appended to the cache key, so each author gets a separate entry.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;

import java.util.ArrayList;

import retrofit2.Response;

public class MadarshoAuthorWorks extends RemoteData2<MadarshoAuthorWorks> {
    public ArrayList<MadarshoMegaItem> contents;
    public long authorId;

    public MadarshoAuthorWorks(Context context,long authorId) {
        super(context);
        this.authorId=authorId;
        setCall();
    }

    @Override
    public void setCall(){
        // three days in milliseconds
        SetCachingTime(259200000L);
        mCall = NetworkManager.with(mContext).contentClient().GetAuthorWorks(authorId);
    }

    @Override
    public Boolean onSuccessfullReq(Response<MadarshoAuthorWorks> response){

        if(response.body()==null)
            return false;

        response.body().authorId=authorId;

        return true;
    }

    @Override
    public String getKey(){
        return super.getKey()+ authorId;
    }
}
