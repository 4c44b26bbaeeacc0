/*
 * Loads the list of question categories from the content client through the RemoteData2 base.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.ViewModels.QnaCategoryView;

import java.util.ArrayList;

public class QnaCategoryDto extends RemoteData2<QnaCategoryDto> {
    public ArrayList<QnaCategoryView> categories;

    public QnaCategoryDto(Context context) {
        super(context);
    }

    @Override
    public void setCall() {
        mCall = NetworkManager.with(mContext).contentClient().getAllCategories2();
        // Sets a one-day caching time, applied only once setCall has run.
        SetCachingTime(86400000);
    }
}
