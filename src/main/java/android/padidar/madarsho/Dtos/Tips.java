/*
 * Loads the list of tips from the server and caches it for three hours (10,800,000 ms). On any
 * failure it falls back to the cached copy.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.AbstractClasses.RemoteData;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.NetworkManager;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Tips extends RemoteData {

    public ArrayList<Content> tips;

    public Tips() {
        SetCachingTime(10800_000);
    }

    @Override
    public void Fetch(@NonNull final Context context, @NonNull final IRemoteDataReceiver remoteDataReceiver, boolean force) {
        if (!force && ShouldLoadFromCache(context))
            LoadFromCache(context, remoteDataReceiver);
        else {
            NetworkManager.with(context)
                    .madarshoClient()
                    .Tips()
                    .enqueue(new Callback<ArrayList<Content>>() {
                        @Override
                        public void onResponse(@NonNull Call<ArrayList<Content>> call, @NonNull Response<ArrayList<Content>> response) {
                            if (response.isSuccessful()) {
                                tips = response.body();
                                // The body is cached before OnSuccess, so the stored copy is
                                // already current when the receiver runs.
                                Tips.this.Cache(context);
                                remoteDataReceiver.OnSuccess(Tips.this);
                            } else {
                                // Loads the cached copy first, then reports failure with the key
                                // plus the HTTP code, for example "Tips404".
                                LoadFromCache(context, remoteDataReceiver);
                                remoteDataReceiver.OnFailure(null, getKey() + response.code());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ArrayList<Content>> call, @NonNull Throwable t) {
                            LoadFromCache(context, remoteDataReceiver);
                            // On a transport failure, the message is appended to the key instead
                            // of a code.
                            remoteDataReceiver.OnFailure(null, getKey() + t.getMessage());
                        }
                    });
        }
    }

    @Override
    public String getKey() {
        return "Tips";
    }
}
