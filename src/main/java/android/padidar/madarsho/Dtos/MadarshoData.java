/*
 * Loads the tabs and sections of the content screen for one wanted tab, either as full data or in
 * the lighter V2 form; the isBodyNotNeeded flag picks both the endpoint and the cache key suffix.
 * Sections in each received tab are reordered so the first section of type 3 comes first. The
 * liked tab skips the base fetch and requests the ids LocalLiker holds. The second constructor
 * builds a single tab locally from items already fetched, grouping them into sections by category
 * id. A server error naming an invalid wantedTabId clears the "c-parent" group and reopens
 * ContentActivity.
 */
package android.padidar.madarsho.Dtos;

import android.app.Activity;
import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Activities.ContentActivity;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoTab;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.ErrorUtils;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Utility.LocalLiker;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.text.TextUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MadarshoData extends RemoteData2<MadarshoData>{
    public ArrayList<MadarshoTab> tabs;
    private long wantedTabId;
    /**
     * Transient, so Gson neither writes these flags into cached JSON nor reads them back;
     * onSuccessfullReq copies emptyBody onto the parsed response by hand.
     */
    private transient boolean isHeart;
    private transient boolean emptyBody;


    public MadarshoData(Context context,long tabId,boolean isBodyNotNeeded) {
        super(context);
        this.emptyBody=isBodyNotNeeded;
        this.wantedTabId =tabId;
        // tab 117 shows the locally liked contents
        isHeart=(tabId==117L);

        setCall();
    }

    /**
     * Prepares no call; the single tab is assembled from neededSections instead.
     */
    public MadarshoData(Context context,MegaItemsFromIdsOrTitles neededSections,long tabId,boolean isBodyNotNeeded) {
        super(context);
        this.emptyBody=isBodyNotNeeded;
        MadarshoTab tab;
        tabs =new ArrayList<>();
        // The tab id goes into the local tab and is not stored in wantedTabId.
        tab=new MadarshoTab("mTab",tabId);
        ArrayList<MadarshoSection> madarshoSections=new ArrayList<>();
        // With no contents the constructor returns before the tab is added, leaving tabs empty.
        if(neededSections.contents==null)return;
        for (MadarshoMegaItem mItem:
                neededSections.contents) {
            // Items without a section are dropped.
            if(mItem.section==null)continue;
            boolean isThere=false;

            // A linear search over the sections found so far keeps categories in first-seen order;
            // items A in category 5, B in 9 and C in 5 give section 5 holding [A,C] and section 9
            // holding [B].
            for (MadarshoSection section :
                    madarshoSections) {
                if(section.drupalCategoryId==mItem.section.drupalCategoryId){
                    isThere=true;
                    if(section.contents==null)section.contents=new ArrayList<>();
                    section.contents.add(mItem);
                    break;
                }
            }
            if(!isThere){
                MadarshoSection mSection=new MadarshoSection();
                mSection.name=mItem.section.name;
                mSection.drupalCategoryId=mItem.section.drupalCategoryId;
                mSection.contents=new ArrayList<>();
                mSection.contents.add(mItem);
                madarshoSections.add(mSection);
            }

        }

        tab.sections=madarshoSections;
        tabs.add(tab);
    }



    @Override
    public Boolean onSuccessfullReq(Response<MadarshoData> response){

        // The parsed body gets this request's tab id and body flag, so its getKey matches the key
        // of this object.
        response.body().wantedTabId=wantedTabId;
        response.body().emptyBody=emptyBody;

        int dataPos,i;
        MadarshoSection dataMadarshoSection ;
        for (MadarshoTab madarshoTab:
                response.body().tabs) {
            // For each tab, i counts positions and dataPos records the first section of type 3, or
            // stays -1 when there is none.
            i=-1;dataPos=-1;
            if(madarshoTab.sections!=null)
            for (MadarshoSection madarshoSection :
                    madarshoTab.sections) {
                i++;
                if(madarshoSection.type==3){
                    dataPos=i;
                    break;
                }
            }
            // move the section of type 3 to the top
            if(dataPos>0){
                // A match already at index 0 needs no move; sections [a,b,T,c] with T at index 2
                // become [T,a,b,c].
                dataMadarshoSection= madarshoTab.sections.get(dataPos);
                madarshoTab.sections.remove(dataPos);
                madarshoTab.sections.add(0,dataMadarshoSection);
            }

            if(madarshoTab.sections!=null && madarshoTab.sections.size()>115){
                madarshoTab.sections=null;
            }
        }

        return true;
    }

    @Override
    public Boolean onUnsuccessfulReq(Response<MadarshoData> response){
        // The message in the error body decides the result: only a message containing "Invalid
        // wantedTabId" returns false, and any other error returns true.
        String errorMessage=ErrorUtils.parseError(response).message();
        if(!TextUtils.isEmpty(errorMessage)){
            if(errorMessage.contains("Invalid wantedTabId")){
                // Clears the group with the same name set as parentName here and in Constant,
                // MadarshoDataEmpty and MegaItemsFromIdsOrTitles.
                SharedPreferencesHelper.ClearParent(mContext,"c-parent");
                try {
                    // Navigation errors are printed and swallowed, so false is still returned.
                    Navigator.ChangeActivity(mContext, ContentActivity.class, new String[]{"callingActivity"}, new String[]{"activity"});
                }catch (Exception e){ e.printStackTrace();}
                return false;
            }

        }


        return true;
    }






    @Override
    public void Fetch(final IRemoteDataReceiver remoteDataReceiver, boolean loadFromCacheFirst, Activity cachedActivity){
        if(isHeart){
            // With no liked ids, an empty MegaItemsFromIdsOrTitles is delivered at once; with null
            // ids and titles, its setCall builds no call.
            if(LocalLiker.getInstance(mContext).getLikeds().size()==0){
                remoteDataReceiver.OnSuccess(new MegaItemsFromIdsOrTitles(mContext,null,null));
            }else {
                // The receiver gets a MegaItemsFromIdsOrTitles, not a MadarshoData, and this path
                // does not write to the cache.
                Call<MegaItemsFromIdsOrTitles> mCall = NetworkManager.with(mContext).contentClient().GetContentFromIds(LocalLiker.getInstance(mContext).getLikeds());
                mCall.enqueue(new Callback<MegaItemsFromIdsOrTitles>() {
                    @Override
                    public void onResponse(Call<MegaItemsFromIdsOrTitles> call, Response<MegaItemsFromIdsOrTitles> response) {
                        if (response.isSuccessful()) {
                            remoteDataReceiver.OnSuccess(response.body());
                        } else {
                            remoteDataReceiver.OnFailure(null, ErrorUtils.parseError(response).message());
                        }
                    }

                    @Override
                    public void onFailure(Call<MegaItemsFromIdsOrTitles> call, Throwable t) {
                        remoteDataReceiver.OnFailure(null, t.getMessage());
                    }
                });
            }
        }
        else
            super.Fetch(remoteDataReceiver,loadFromCacheFirst,cachedActivity);
    }
    @Override
    public void setCall(){
        parentName = "c-parent";
        if(emptyBody)
            mCall = NetworkManager.with(mContext).contentClient().GetMadarshoDataV2(wantedTabId);
        else
            mCall = NetworkManager.with(mContext).contentClient().GetMadarshoData(wantedTabId);
    }

    @Override
    public String getKey(){
        String tempKey;
        if(emptyBody)
            tempKey="e";
        else
            tempKey="f";
        // Tab 5 gives "MadarshoData5f" for full data and "MadarshoData5e" for V2; the base key is
        // not used.
        return "MadarshoData"+wantedTabId+tempKey;
    }


}
