/*
 * Callback that receives an invitation link with its Result on success, otherwise an error.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.Result;

public interface InvitationLinkCallback extends UnifiedCallback<Result> {

    void success(String invitationLink, Result result);
}
