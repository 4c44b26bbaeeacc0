/*
 * Retrofit endpoints for analytics. A batch upload of UserActionView returns a Long, which the
 * logger reads as the user id. Two form-encoded phone-number posts go to an absolute URL, each
 * with its own token header.
 */
package android.padidar.madarsho.Network;

import android.padidar.madarsho.MadarshoAnalytics.UserActionView;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AnalyticsClient {
    @POST("api/analytics/log")
    Call<Long> Log(@Body UserActionView actionView);

    /**
     * The absolute URL overrides the client's base URL. This method and ActivateByPhone post the
     * same two fields to the same address and differ only in the token header.
     */
    @Headers({
            "X-Token:YOUR_ROOYESH_TOKEN"
    })
    @POST("http://activation.example:8080/sdp/resource/mtni/3g/activateByPhone")
    @FormUrlEncoded
    Call<Void> SendChakrhooneInfoToRooyesh(@Field("phoneNumber")String phoneNumber, @Field("deviceId")String deviceId);

    @Headers({
            "X-Token:YOUR_ACTIVATION_TOKEN"
    })
    @POST("http://activation.example:8080/sdp/resource/mtni/3g/activateByPhone")
    @FormUrlEncoded
    Call<Void> ActivateByPhone(@Field("phoneNumber")String phoneNumber, @Field("deviceId")String deviceId);
}
