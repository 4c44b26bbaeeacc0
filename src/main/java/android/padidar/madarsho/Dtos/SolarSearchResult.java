package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData2;
import android.padidar.madarsho.Dtos.SubDtos.SolarSearchResultItem;
import android.padidar.madarsho.Network.NetworkManager;

import java.util.List;

import retrofit2.Response;

/**
 * Search result for a text: the titles of matching articles, videos and topics, which are then
 * fetched in full by title. textToSearch is the searched text.
 */
public class SolarSearchResult extends RemoteData2<SolarSearchResult> {
    public List<SolarSearchResultItem> articles;
    public List<SolarSearchResultItem> videos;
    public List<SolarSearchResultItem> topics;
    public String textToSearch;

    public SolarSearchResult(Context context, String textToSearch) {
        super(context);
        this.textToSearch = textToSearch;
        // The base constructor ran setCall before the text was set.
        setCall();
    }

    @Override
    public void setCall() {
        if (textToSearch == null)
            return;
        mCall = NetworkManager.with(mContext).searchClient().Search(textToSearch);
    }

    /**
     * The body gets the searched text when the server leaves it out, so its getKey matches this
     * request's key when it is cached.
     */
    @Override
    public Boolean onSuccessfullReq(Response<SolarSearchResult> response) {
        if (response.body() == null)
            return false;
        if (response.body().textToSearch == null)
            response.body().textToSearch = textToSearch;
        return true;
    }

    /**
     * One cache entry per searched text.
     */
    @Override
    public String getKey() {
        return super.getKey() + textToSearch;
    }
}
