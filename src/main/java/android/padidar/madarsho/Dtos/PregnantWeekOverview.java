/*
 * Fetches and caches one pregnancy week's content through the RemoteData2 base, with the week
 * number in the cache key. It then matches the week's milestone and prenatal-care entries against
 * the fixed application data held by ApplicationData. Each constructor sets a three-day caching
 * time and the week before building the network call, so the week must be settled before setCall
 * runs. On a successful reply, the requested week is copied into the received body.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.PregnantMilestone;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import retrofit2.Response;

public class PregnantWeekOverview extends RemoteData2<PregnantWeekOverview> {
    public int weekNumber;
    public Content featuredArticle;
    public String embryoImage;
    public String embryoImageThumbnail;
    public Content size;
    public ArrayList<Long> symptomIds;
    public ArrayList<Long> prenatalCareIds;
    public ArrayList<Content> articles;

    /**
     * Returns the first milestone, in list order, whose week is at or after this week. For
     * example, milestone weeks 8, 16 and 24 with week 10 give the week-16 milestone. Returns null
     * when the fixed data or the list is missing, or when every milestone week is earlier.
     */
    public PregnantMilestone getMilestone() {
        if (ApplicationData.getInstance().getFixedApplicationData() != null) {
            ArrayList<PregnantMilestone> milestones = ApplicationData.getInstance().getFixedApplicationData().pregnantFixedContent.milestones;
            if (milestones == null)
                return null;

            for (PregnantMilestone milestoneTemp : milestones) {
                if (milestoneTemp.week >= weekNumber)
                    return milestoneTemp;
            }
        }
        return null;
    }

    public PregnantWeekOverview(Context context) {
        super(context);
        // 86,400,000 ms is one day, so entries stay cached for three days.
        SetCachingTime(86400000 * 3);
        setCall();
    }

    public PregnantWeekOverview(Context context, int weekNumber) {
        super(context);
        SetCachingTime(86400000 * 3);
        this.weekNumber = weekNumber;
        // When the remote flag reads "true", week 41 is requested and cached as week 40.
        if (RemoteConfigHelper.getRemote("should_skip_41").equals("true") && weekNumber == 41)
            this.weekNumber = 40;
        setCall();
    }

    @Override
    public Boolean onSuccessfullReq(@NonNull Response<PregnantWeekOverview> response) {
        response.body().weekNumber = this.weekNumber;
        return true;
    }

    @Override
    public void setCall() {
        // The call captures weekNumber at this moment; changing the field later leaves the request
        // unchanged.
        mCall = NetworkManager.with(mContext).madarshoClient().PregnantWeekOverview(weekNumber, 20);
    }

    @Override
    public String getKey() {
        return "PregnantWeekOverview" + this.weekNumber;
    }

    /**
     * Keeps the order of prenatalCareIds, takes the first entry matching each id and skips unknown
     * ids; an empty result comes back as null.
     */
    public ArrayList<Content> getPrenatalCares(Context context) {
        ArrayList<Content> output = new ArrayList<>();
        if (prenatalCareIds != null) {
            if (ApplicationData.getInstance().getFixedApplicationData(context).prenatalCares != null) {
                for (long key : prenatalCareIds) {
                    for (Content prenatalCare : ApplicationData.getInstance().getFixedApplicationData(context).prenatalCares) {
                        if (prenatalCare.id == key) {
                            output.add(prenatalCare);
                            break;
                        }
                    }
                }
            }
        }
        if (output.size() == 0)
            return null;
        else
            return output;
    }

}
