/*
 * Callback that receives a phone string with its Result on success, otherwise an error.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Result;

public interface GetPhoneCallback extends UnifiedCallback<Result> {
    void success(String phone, Result result);
}
