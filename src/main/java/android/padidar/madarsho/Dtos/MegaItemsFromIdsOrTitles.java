/*
 * Fetches content items either by a list of titles or by a list of ids, with a cache time twenty
 * times defaultCacheTime. The constructor stores both lists and builds the call. onSuccessfullReq
 * copies both lists onto the parsed body, so the body's cache key matches the request's.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Response;

public class MegaItemsFromIdsOrTitles extends RemoteData2<MegaItemsFromIdsOrTitles> {
    public ArrayList<MadarshoMegaItem> contents;
    public ArrayList<Long> ids;
    public ArrayList<String> titles;

    public MegaItemsFromIdsOrTitles(Context context,ArrayList<Long> ids,ArrayList<String> titles) {
        super(context);
        this.ids=ids;
        this.titles=titles;
        SetCachingTime(defaultCacheTime*20L);
        setCall();
    }

    @Override
    public void setCall(){
        parentName = "c-parent";
        // Titles win when both lists are given; with neither, mCall is left as it was.
        if(titles!=null)
            mCall = NetworkManager.with(mContext).contentClient().GetContentFromTitles(titles);
        else if (ids!=null)
            mCall= NetworkManager.with(mContext).contentClient().GetContentFromIds(ids);

    }


    @Override
    public Boolean onSuccessfullReq(Response<MegaItemsFromIdsOrTitles> response){

        if(response.body()==null)
            return false;

        response.body().ids=ids;
        response.body().titles=titles;

        return true;
    }

    @Override
    public String getKey(){
        // The key prefers ids, the reverse of setCall. Ids [3,7] append "[3,7]". Title keys append
        // the full titles JSON, so different title lists get different entries.
        if(ids!=null)
            return super.getKey()+new Gson().toJson(ids);
        if(titles!=null) {
            String titlesJson=new Gson().toJson(titles);
            return super.getKey()+titlesJson;
        }
        // With both lists null the key is the plain base key, shared by every such instance.
        return super.getKey();
    }
}
