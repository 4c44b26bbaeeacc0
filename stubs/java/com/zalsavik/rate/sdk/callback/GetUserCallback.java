// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.sdk.callback;

import com.zalsavik.rate.common.dto.ResponseDto;
import com.zalsavik.rate.common.dto.UserInformationDto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses get only the answer's body. A failed request delivers null, the same as no answer.
 */
public abstract class GetUserCallback implements Callback<ResponseDto<UserInformationDto>> {

    public abstract void onResponse(ResponseDto<UserInformationDto> response);

    @Override
    public void onResponse(Call<ResponseDto<UserInformationDto>> call, Response<ResponseDto<UserInformationDto>> response) {
        onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseDto<UserInformationDto>> call, Throwable t) {
        onResponse((ResponseDto<UserInformationDto>) null);
    }
}
