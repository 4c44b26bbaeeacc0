/*
 * Remote list of video contents, fetched twenty at a time. The query flag is chosen from the
 * current user's gender and the isMale field.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.ThisUser;

import java.util.ArrayList;

public class Videos extends RemoteData2<Videos>{

    public ArrayList<Content> videos;
    public boolean isMale;

    public Videos(Context context, boolean isMale) {
        super(context);
        this.isMale = isMale;
        // Called after isMale is set, so the chosen call sees the flag.
        setCall();
    }

    public Videos(Context context) {
        super(context);
    }

    @Override
    public void setCall() {
        // The second argument is 0 only when neither the current user nor the flag is male;
        // otherwise it is 1.
        if(!ThisUser.getInstance(mContext).isMale() && !isMale) {
            mCall = NetworkManager.with(mContext).madarshoClient().GetVideos(20, 0);
        } else {
            mCall = NetworkManager.with(mContext).madarshoClient().GetVideos(20, 1);
        }
    }
}
