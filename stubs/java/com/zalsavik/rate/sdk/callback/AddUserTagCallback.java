// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.sdk.callback;

import com.zalsavik.rate.common.dto.ResponseDto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses get only the answer's body. A failed request delivers null, the same as no answer.
 */
public abstract class AddUserTagCallback implements Callback<ResponseDto<Boolean>> {

    public abstract void onResponse(ResponseDto<Boolean> response);

    @Override
    public void onResponse(Call<ResponseDto<Boolean>> call, Response<ResponseDto<Boolean>> response) {
        onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseDto<Boolean>> call, Throwable t) {
        onResponse((ResponseDto<Boolean>) null);
    }
}
