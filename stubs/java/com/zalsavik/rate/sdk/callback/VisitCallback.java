// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.sdk.callback;

import com.zalsavik.rate.common.dto.ResponseDto;

import retrofit2.Callback;

public interface VisitCallback extends Callback<ResponseDto<Boolean>> {
}
