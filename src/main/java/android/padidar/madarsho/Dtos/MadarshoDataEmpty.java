/*
 * Fetches the list of empty tabs under the "c-parent" group, from a separate endpoint when
 * MyBuildManager.isShokoofe is true. After a successful reply it checks whether any tab name
 * contains a fixed text. When none does, it appends a tab with id -1.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoTab;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Utility.MyBuildManager;

import java.util.ArrayList;

import retrofit2.Response;

public class MadarshoDataEmpty extends RemoteData2<MadarshoDataEmpty> {
    public ArrayList<MadarshoTab> emptyTabs;

    public MadarshoDataEmpty(Context context) {
        super(context);
    }


    @Override
    public Boolean onSuccessfullReq(Response<MadarshoDataEmpty> response){
        // Any matching name returns early and adds nothing; a null list is replaced by a new one
        // so the added tab has somewhere to go.
        if(response.body().emptyTabs!=null){
            for (MadarshoTab emptyTab:
                    response.body().emptyTabs) {
                if(emptyTab.name.contains("درباره"))
                    return true;
            }
        }else
            response.body().emptyTabs=new ArrayList<>();
        // add the "about us" tab when the server didn't send one
        response.body().emptyTabs.add(new MadarshoTab("درباره ما",-1));
        return true;
    }


    @Override
    public void setCall(){
        parentName = "c-parent";
        if(MyBuildManager.isShokoofe())
            mCall = NetworkManager.with(mContext).contentClient().GetMadarshoDataEmptyTebyan();
        else
            mCall = NetworkManager.with(mContext).contentClient().GetMadarshoDataEmpty();
    }

}
