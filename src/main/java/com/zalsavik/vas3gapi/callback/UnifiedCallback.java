/*
 * Base of every callback shown here: it reports a failure as an ErrorType, a message and a typed
 * result, while each subinterface adds its own success method.
 */
package com.zalsavik.vas3gapi.callback;

import android.support.annotation.Keep;

@Keep
public interface UnifiedCallback<T> {
    void error(ErrorType type, String message, T result);
}
