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
        Response AnonymousAuthorizedResponse;
        // If the call with the header throws, the request is sent once more without it. An
        // exception from that second attempt goes to the caller.
        try {
            AnonymousAuthorizedResponse = chain.proceed(AnonymousAuthorizedRequest);
        } catch (Exception ex) {
            AnonymousAuthorizedResponse = chain.proceed(originalRequest);
        }

        return AnonymousAuthorizedResponse;
    }
}
