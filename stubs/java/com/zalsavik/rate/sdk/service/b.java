// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.sdk.service;

import com.zalsavik.rate.common.dto.ResponseDto;
import com.zalsavik.rate.common.dto.UserInformationDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Obfuscated names kept as written. A plain Retrofit service for the user calls of
 * RateAPIServices; its base address resolves nowhere, so every call fails.
 */
public interface b {

    @GET("user")
    Call<ResponseDto<UserInformationDto>> a(@Query("token") String token, @Query("userId") String userId, @Query("adId") String adId);

    @GET("user/info")
    Call<ResponseDto<UserInformationDto>> a(@Query("token") String token, @Query("userId") String userId,
                                            @Query("batteryLevel") String batteryLevel, @Query("screenWidth") String screenWidth,
                                            @Query("screenHeight") String screenHeight, @Query("model") String model,
                                            @Query("brand") String brand, @Query("device") String device,
                                            @Query("serialNumber") String serialNumber, @Query("screenDensity") String screenDensity);

    @GET("user/tag")
    Call<ResponseDto<Boolean>> a(@Query("token") String token, @Query("userId") String userId, @Query("tagKey") String tagKey, @Query("tagValue") String tagValue);
}
