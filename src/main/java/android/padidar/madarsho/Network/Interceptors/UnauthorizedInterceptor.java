/*
 * Passes each request through and, when a response from anything but the token endpoint is 401,
 * starts an asynchronous refresh-token login through NetworkManager's client. The 401 response is
 * still returned to the caller, and the request is not retried here. A static NetworkManager lock,
 * taken in tryLockRefresh and released in both callbacks, keeps one refresh in flight. On success
 * the new tokens are stored, and a MainActivity context is told through OnFailure.
 */
package android.padidar.madarsho.Network.Interceptors;

import android.content.Context;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.ViewModels.LoginResponse;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;

public class UnauthorizedInterceptor implements Interceptor {
    private final Context mContext;

    public UnauthorizedInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // The token endpoint is excluded so that a 401 from the refresh call itself never starts
        // another refresh.
        if (!chain.request().url().toString().contains("/oauth2/Token")) {
            // The NetworkManager lock keeps a second 401 from queuing another refresh. It is set
            // before enqueue and released in both callbacks.
            if (response.code() == 401 && mContext != null && tryLockRefresh()) {
                NetworkManager
                        .with(mContext)
                        .madarshoClient()
                        .RefreshLogin("refresh_token", SecurityService.getInstance().GetRefreshToken(mContext),
                                SecurityService.getInstance().GetClientId(),
                                SecurityService.getInstance().GetClientSecret())
                        .enqueue(new Callback<LoginResponse>() {
                            @Override
                            public void onResponse(Call<LoginResponse> call, retrofit2.Response<LoginResponse> response) {
                                // On a non-successful reply the stored tokens stay as they were,
                                // but the lock is still released below.
                                if (response.isSuccessful()) {
                                    SecurityService.getInstance()
                                            .SetAccessToken(mContext, response.body().access_token);
                                    SecurityService.getInstance()
                                            .SetRefreshToken(mContext, response.body().refresh_token);
                                    if(mContext instanceof MainActivity){
                                        ((MainActivity)mContext).OnFailure(null, "401-200");
                                    }
                                }
                                NetworkManager.Unlock();
                            }

                            @Override
                            public void onFailure(Call<LoginResponse> call, Throwable t) {
                                NetworkManager.Unlock();
                            }
                        });
            }
        }
        return response;
    }

    /**
     * Being synchronized on the class makes the check and the Lock call one step, so two threads
     * that see a 401 at the same time cannot both start a refresh.
     */
    private static synchronized boolean tryLockRefresh() {
        if (NetworkManager.isLocked()) {
            return false;
        }
        NetworkManager.Lock();
        return true;
    }

}
