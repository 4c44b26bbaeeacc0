/*
 * Callback that receives a link string with its Result on success, otherwise an error.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Result;

public interface BannerCallback extends UnifiedCallback<Result> {

    void success(String link, Result result);
}
