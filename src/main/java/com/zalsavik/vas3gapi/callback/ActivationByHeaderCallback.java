/*
 * Callback for an activation request: a ParticipantActivation arrives on success, and failures
 * come through the inherited error method. The Keep annotation retains it when code shrinking
 * runs.
 */
package com.zalsavik.vas3gapi.callback;

import android.support.annotation.Keep;

import com.zalsavik.vas3gapi.entity.ParticipantActivation;

@Keep
public interface ActivationByHeaderCallback extends UnifiedCallback<ParticipantActivation> {
    void success(ParticipantActivation participantActivation);
}
