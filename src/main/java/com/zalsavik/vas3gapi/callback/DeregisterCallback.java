/*
 * Callback that receives a Vas3gService on success, otherwise an error through UnifiedCallback.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Vas3gService;

public interface DeregisterCallback extends UnifiedCallback<Vas3gService> {

    void success(Vas3gService service);
}
