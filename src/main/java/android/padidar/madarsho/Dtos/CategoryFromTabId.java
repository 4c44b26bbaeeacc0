/*
 * Fetches the content sections of one tab from the content client, building the request at
 * construction from the tab id. The id is copied onto the parsed response and appended to the
 * cache key, so each tab keeps its own cache entry.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Network.NetworkManager;

import java.util.ArrayList;

import retrofit2.Response;

public class CategoryFromTabId extends RemoteData2<CategoryFromTabId> {
    public ArrayList<MadarshoSection> sections;
    private long tabId ;

    public CategoryFromTabId(Context context,long tabId) {
        super(context);
        this.tabId=tabId;
        setCall();
    }

    @Override
    public Boolean onSuccessfullReq(Response<CategoryFromTabId> response){

        if(response.body()==null)
            return false;

        response.body().tabId=tabId;

        return true;
    }

    @Override
    public void setCall(){
        mCall = NetworkManager.with(mContext).contentClient().GetCategoryFromTabId(tabId);
    }

    @Override
    public String getKey(){
        // Tab 12 yields the base key followed by "12".
        return super.getKey()+tabId;
    }
}
