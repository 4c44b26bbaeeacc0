/*
 * Adapts the Vas3g phone-activation callback to IRemoteDataReceiver. A success passes the
 * activation's string form to the receiver, and an error passes the error type's string plus the
 * message.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;

import com.zalsavik.vas3gapi.callback.ActivationByPhoneCallback;
import com.zalsavik.vas3gapi.callback.ErrorType;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;

final class ActivationByPhoneListener implements ActivationByPhoneCallback {
    final Context context;
    final IRemoteDataReceiver remoteDataReceiver;
    ActivationByPhoneListener(final Context context,final IRemoteDataReceiver remoteDataReceiver)
    {
        super();
        this.context = context;
        this.remoteDataReceiver = remoteDataReceiver;
    }

    @Override
    public void success(ParticipantActivation participantActivation) {
        // A null context drops the success without a call. The error path below has no such check
        // and always reports.
        if (context == null)
            return;
        remoteDataReceiver.OnSuccess(participantActivation.toString());
    }

    @Override
    public void error(ErrorType errorType, String s, ParticipantActivation participantActivation) {
        remoteDataReceiver.OnFailure(errorType.toString(),s);
    }
}
