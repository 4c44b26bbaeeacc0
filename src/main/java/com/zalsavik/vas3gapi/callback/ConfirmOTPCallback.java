/*
 * Callback that receives a ConfirmOTP on success, otherwise an error through UnifiedCallback.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.ConfirmOTP;

public interface ConfirmOTPCallback extends UnifiedCallback<ConfirmOTP> {

    void success(ConfirmOTP confirmOTP);
}
