package android.padidar.madarsho.Network.Interceptors;

import android.padidar.madarsho.Firebase.RemoteConfigHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the remote analytics_api_key as the API_KEY header of the analytics and search calls.
 */
public class AnalyticsAuthorizationInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String apiKey = RemoteConfigHelper.getRemote(RemoteConfigHelper.ANALYTICS_API_KEY);
        Request request = chain.request().newBuilder().header("API_KEY", apiKey).build();
        return chain.proceed(request);
    }
}
