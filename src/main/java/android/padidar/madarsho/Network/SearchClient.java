package android.padidar.madarsho.Network;

import android.padidar.madarsho.Dtos.SolarSearchResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Full-text search on base_address. It answers titles only, which ContentClient.GetContentFromTitles
 * then turns into items.
 */
public interface SearchClient {
    @GET("api/search")
    Call<SolarSearchResult> Search(@Query("text") String text);
}
