// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.sdk.service;

import com.zalsavik.rate.common.dto.ResponseDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Obfuscated names kept as written. A plain Retrofit service for the visit calls of
 * RateAPIServices; its base address resolves nowhere, so every call fails.
 */
public interface a {

    @GET("visit")
    Call<ResponseDto<Boolean>> a(@Query("token") String token, @Query("userId") String userId, @Query("type") String type, @Query("path") String path);
}
