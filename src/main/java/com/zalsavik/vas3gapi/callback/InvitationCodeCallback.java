/*
 * Callback that receives a code string with its Result on success, otherwise an error.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Result;

public interface InvitationCodeCallback extends UnifiedCallback<Result> {

    void success(String code, Result result);
}
