/*
 * Callback that receives a string with its Result wrapper on success, otherwise an error.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Result;

public interface MessageCallback extends UnifiedCallback<Result> {

    void success(String result, Result wrapper);
}
