/*
 * Adapts a Retrofit call that has no response body to IRemoteDataReceiver, passing along success
 * or failure with a message.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class VoidResponseCallback implements Callback<Void> {
    final Context context;
    final IRemoteDataReceiver remoteDataReceiver;
    VoidResponseCallback(final Context context,final IRemoteDataReceiver remoteDataReceiver) {
        this.context = context;
        this.remoteDataReceiver = remoteDataReceiver;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // A null context drops the result on both paths.
        if (context == null)
            return;
        if (response.isSuccessful()) {
            // A Void body is null, so success carries no data. On an HTTP error, the message comes
            // from ErrorUtils parsing the error response.
            remoteDataReceiver.OnSuccess(response.body());
        } else {
            remoteDataReceiver.OnFailure(response.body(), ErrorUtils.parseError(response).message());
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        if (context == null)
            return;
        remoteDataReceiver.OnFailure(null,t.getMessage());
    }
}
