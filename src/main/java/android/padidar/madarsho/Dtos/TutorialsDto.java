/*
 * Loads the list of tutorials from the content client through the RemoteData2 base.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.ViewModels.TutorialViewModel;

import java.util.ArrayList;

public class TutorialsDto extends RemoteData2<TutorialsDto> {

    public ArrayList<TutorialViewModel> tutorials;

    public TutorialsDto(Context context) {
        super(context);
    }

    @Override
    public void setCall() {
        // Unlike the other classes here, this sets no caching time of its own.
        mCall = NetworkManager.with(mContext).contentClient().getTutorials();
    }
}
