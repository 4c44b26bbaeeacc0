// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi;

import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.Vas3gService;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A plain Retrofit service. Vas3gAPIServices builds it on a base address that resolves nowhere,
 * so every call fails with an IOException.
 */
public interface Vas3gAPI {

    @GET("isForceUpdate")
    Call<ApplicationForceUpdate> isForceUpdate(@Query("token") String token, @Query("platform") String platform);

    @GET("authenticate")
    Call<Vas3gService> authenticate(@Query("token") String token, @Query("deviceId") String deviceId);

    @GET("signOut")
    Call<Vas3gService> signOut(@Query("token") String token, @Query("deviceId") String deviceId);

    @GET("activate")
    Call<ParticipantActivation> activate(@Query("token") String token, @Query("code") int code, @Query("deviceId") String deviceId);

    @GET("getMessage")
    Call<Result> getMessage(@Query("token") String token, @Query("messageCode") String messageCode);

    @GET("getBanner")
    Call<Result> getBanner(@Query("token") String token);

    @GET("unSubscribe")
    Call<Vas3gService> unSubscribe(@Query("token") String token, @Query("phone") String phone);
}
