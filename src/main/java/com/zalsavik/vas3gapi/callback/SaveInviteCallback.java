package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Result;

/**
 * Callback that receives a message string with its Result on success, otherwise an error.
 */
public interface SaveInviteCallback extends UnifiedCallback<Result> {

    void success(String message, Result result);
}
