/*
 * Holds the fixed content for ttcFixedContent, noneFixedContent and pregnantFixedContent, plus
 * symptom and prenatal-care lists, fetched from the main client and cached for a week. Both a
 * successful request and a cache load publish the object into the ApplicationData singleton.
 * Pregnancy milestone dates are derived lazily from the current user's last period. They are kept
 * in a static list that all instances share until resetPregnantMilestoneDates clears it.
 */
package android.padidar.madarsho.Dtos;

import android.app.Activity;
import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.PregnantFixedContent;
import android.padidar.madarsho.Dtos.SubDtos.PregnantMilestone;
import android.padidar.madarsho.Dtos.SubDtos.TtcFixedContent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

public class FixedApplicationData extends RemoteData2{
    public TtcFixedContent ttcFixedContent;

    public TtcFixedContent noneFixedContent;
    public PregnantFixedContent pregnantFixedContent;

    public ArrayList<Content> symptoms;
    public ArrayList<Content> prenatalCares;

    /**
     * Static and transient, so Gson leaves it out of the cached JSON and one computed list serves
     * every instance; once built, it is not recomputed until resetPregnantMilestoneDates sets it
     * back to null.
     */
    transient private static ArrayList<PersianCalendar> pregnantMilestoneDates;

    public FixedApplicationData(Context context){
        super(context);
        // one week in milliseconds
        SetCachingTime(604800000L);
    }

    public void resetPregnantMilestoneDates(){
        pregnantMilestoneDates=null;
    }

    public ArrayList<PersianCalendar> getPregnantMiletoneDates() {
        if(pregnantMilestoneDates==null){
            pregnantMilestoneDates=new ArrayList<>();

            // Without milestone data an empty list is kept, so later calls keep returning it empty
            // until a reset, even after content arrives.
            if(pregnantFixedContent==null || pregnantFixedContent.milestones==null)
                return pregnantMilestoneDates;

            for (PregnantMilestone pregnantMilestone :
                    pregnantFixedContent.milestones) {
                // Each milestone's week count times seven is added as days to a clone of the last
                // period date; week 4 gives the last period plus 28 days.
                PersianCalendar date = ThisUser.getInstance().user.getLastPeriod().addPersianDateToClone(Calendar.DAY_OF_YEAR, pregnantMilestone.week.intValue() * 7);
                pregnantMilestoneDates.add(date);
            }
        }
        return pregnantMilestoneDates;
    }

    @Override
    public Boolean onSuccessfullReq(Response response){
        FixedApplicationData fixedApplicationData = (FixedApplicationData) response.body();
        ApplicationData.getInstance().setFixedApplicationData(fixedApplicationData);
        return true;
    }
    @Override
    public void setCall(){
        mCall = NetworkManager.with(mContext).madarshoClient().FixedApplicationData();
    }

    @Override
    public void LoadFromCache(IRemoteDataReceiver remoteDataReceiver, Activity cachedActivity){
        ApplicationData.getInstance().setFixedApplicationData((FixedApplicationData) super.LoadFromSp());

        super.LoadFromCache(remoteDataReceiver, cachedActivity);
    }
}
