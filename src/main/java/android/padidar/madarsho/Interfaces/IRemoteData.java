package android.padidar.madarsho.Interfaces;

import android.content.Context;

/**
 * A response that can be fetched and is cached under its key.
 */
public interface IRemoteData {
    String getKey();
    void Fetch(Context context, IRemoteDataReceiver remoteDataReceiver, boolean onlineOnly);
}
