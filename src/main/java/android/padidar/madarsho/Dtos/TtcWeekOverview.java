/*
 * Fetches and caches overview content for one phase of a non-pregnant user through the RemoteData2
 * base. The user's status picks the endpoint, and the phase alone forms the cache key. The phase
 * must be set before setCall builds the request. Prenatal-care ids are matched against the fixed
 * application data.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import retrofit2.Response;

public class TtcWeekOverview extends RemoteData2<TtcWeekOverview> {
    public int phase;
    public ArrayList<Content> articles;
    public ArrayList<Long> symptomIds;
    public ArrayList<Long> prenatalCareIds;

    public TtcWeekOverview(Context context) {
        super(context);
        // 259,200,000 ms equals 86400000 * 3, so both constructors cache for three days.
        SetCachingTime(259_200_000);
        setCall();
    }

    public TtcWeekOverview(Context context, int phase) {
        super(context);
        SetCachingTime(86400000 * 3);
        this.phase = phase;
        setCall();
    }

    @Override
    public Boolean onSuccessfullReq(@NonNull Response<TtcWeekOverview> response) {
        // Copies the requested phase into the received body.
        response.body().phase = this.phase;
        return true;
    }

    @Override
    public void setCall() {
        // Status 2 selects the TtcWeekOverview endpoint and status 3 the NoneWeekOverview one. Any
        // other status leaves mCall unchanged. status is compared with equals, so it is a boxed
        // value.
        if(ThisUser.getInstance(mContext).user.status.equals(2))
            mCall = NetworkManager.with(mContext).madarshoClient().TtcWeekOverview(phase, 20);
        else if(ThisUser.getInstance(mContext).user.status.equals(3))
            mCall = NetworkManager.with(mContext).madarshoClient().NoneWeekOverview(phase, 20);
    }

    @Override
    public String getKey() {
        // Holds only the phase, so both endpoints share one key per phase, for example
        // "TtcWeekOverview2".
        return "TtcWeekOverview" + this.phase;
    }

    /**
     * Keeps the order of prenatalCareIds, takes the first matching entry per id and skips unknown
     * ids. Returns null instead of an empty list, including when the fixed data is not loaded.
     */
    public ArrayList<Content> getPrenatalCares() {
        ArrayList<Content> output = new ArrayList<>();
        if (prenatalCareIds != null && ApplicationData.getInstance().getFixedApplicationData() != null) {
            if (ApplicationData.getInstance().getFixedApplicationData().prenatalCares != null) {
                for (long key : prenatalCareIds) {
                    for (Content prenatalCare : ApplicationData.getInstance().getFixedApplicationData().prenatalCares) {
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
