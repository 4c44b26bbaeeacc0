package android.padidar.madarsho.Network.Interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds a fixed anonymous API_KEY header to every request. The original method and body are kept.
 */
public class AnonymousAuthorizationInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return GetAuthorizedResponse(chain);
    }

    private Response GetAuthorizedResponse(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String anonymousAccessToken = "!-Anon-!";

        Request.Builder builder = originalRequest.newBuilder().header("API_KEY", anonymousAccessToken).method(originalRequest.method(), originalRequest.body());
        Request AnonymousAuthorizedRequest = builder.build();
        // If the call with the header throws, the exception goes to the caller and the
        // request is not sent again.
        return chain.proceed(AnonymousAuthorizedRequest);
    }
}
