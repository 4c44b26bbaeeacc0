// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi;

import com.zalsavik.vas3gapi.entity.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A plain Retrofit service. TelegramAPIServices builds it on a base address that resolves
 * nowhere, so the call fails.
 */
public interface TelegramAPI {

    @GET("activateInvite")
    Call<Result> activateInvite(@Query("serviceKeyword") String serviceKeyword, @Query("deviceId") String deviceId, @Query("userAgent") String userAgent);
}
