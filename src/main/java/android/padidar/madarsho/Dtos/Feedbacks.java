/*
 * Requests the feedback list tied to a Firebase token from the content client; the token is kept
 * in mFcm so that setCall, run from the constructor, can build the call.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;

import java.util.ArrayList;

public class Feedbacks extends RemoteData2<Feedbacks> {
    public String mFcm;
    public ArrayList<FeedbackDto> feedbacks;

    public Feedbacks(Context context,String fcm) {
        super(context);
        this.mFcm =fcm;
        setCall();
    }

    @Override
    public void setCall(){
        mCall = NetworkManager.with(mContext).contentClient().getFeedbacks(mFcm);
    }
}
