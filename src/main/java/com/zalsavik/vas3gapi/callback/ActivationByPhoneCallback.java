/*
 * Callback for an activation request, which receives a ParticipantActivation on success or an
 * error through UnifiedCallback.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.ParticipantActivation;

public interface ActivationByPhoneCallback extends UnifiedCallback<ParticipantActivation> {
    void success(ParticipantActivation participantActivation);
}
