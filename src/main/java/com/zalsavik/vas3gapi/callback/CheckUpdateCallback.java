/*
 * Callback that receives availability and force flags with the UpdateState on success, otherwise
 * an error.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.UpdateState;

public interface CheckUpdateCallback extends UnifiedCallback<UpdateState> {

    void success(boolean isAvailable, boolean isForce, UpdateState updateState);
}
