/*
 * Declares the Retrofit endpoints called against the Tebyan base URL: phone activation, code
 * check, user update, subscription check and unsubscribe.
 */
package android.padidar.madarsho.Network;

import android.padidar.madarsho.Dtos.TebyanActivationRequest;
import android.padidar.madarsho.Dtos.TebyanActivationResponse;
import android.padidar.madarsho.Dtos.TebyanUnsubRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TebyanClient {
    /**
     * Each path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * part of the base URL.
     */
    @POST("/App_activation/send_activation_code")
    Call<TebyanActivationResponse> sendPhone(@Body TebyanActivationRequest request);
    @POST("/App_activation/check_activation_code")
    Call<TebyanActivationResponse> checkActivationCode(@Body TebyanActivationRequest request);
    @POST("/CharkhooneUsers/updateuser")
    Call<TebyanActivationResponse> updateUser(@Body TebyanUpdateUserRequest request);
    @POST("/Check_Reciption/check")
    Call<TebyanActivationResponse> checkSubscription(@Body TebyanActivationRequest request);
    /**
     * Call<Void> discards the response body, leaving only the status.
     */
    @POST("/mtn/unsubcharkhooneh")
    Call<Void> unsubscribe(@Body TebyanUnsubRequest request);

}
