/*
 * Callback that receives a ParticipantActivation on success or an error through UnifiedCallback.
 */
package com.zalsavik.vas3gapi.callback;

import com.zalsavik.vas3gapi.entity.ParticipantActivation;

public interface ActivationCallback extends UnifiedCallback<ParticipantActivation> {
    void success(ParticipantActivation participantActivation);
}
