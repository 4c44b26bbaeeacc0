/*
 * Callback that reports an active flag with a Vas3gService on success, otherwise an error.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Vas3gService;

public interface AuthenticationCallback extends UnifiedCallback<Vas3gService> {

	void success(boolean isActive, Vas3gService service);
}
