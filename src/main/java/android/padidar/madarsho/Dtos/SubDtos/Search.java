/*
 * Holds search text for a RemoteData2 request. The constructor stores the text and then calls
 * setCall, which sets nothing here.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;

public class Search extends RemoteData2<Search> {
    public String TextToSearch;

    public Search(Context context, String textToSearch) {
        super(context);
        TextToSearch = textToSearch;
        setCall();
    }

    @Override
    public void setCall() {
    }
}
