/*
 * Sets a fixed HTTP Basic Authorization header on every request passing through the OkHttp chain,
 * encoding the credentials again on each call.
 */
package android.padidar.madarsho.Network.Interceptors;

import android.padidar.madarsho.Singletons.SecurityService;
import android.util.Base64;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasicAuthenticationInterceptor implements Interceptor {
    public BasicAuthenticationInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return GetAuthorizedResponse(chain);
    }


    private static Response GetAuthorizedResponse(Chain chain) throws IOException {

        SecurityService.getInstance();
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        String credentials = "USERNAME:PASSWORD";
        // NO_WRAP keeps the encoded value on one line, since a line break inside a header value
        // would make the header invalid.
        final String basic =
                "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        // This replaces any Authorization header already on the request.
        builder.header("Authorization", basic);
        Request newRequest = builder.build();
        return chain.proceed(newRequest);

    }

}
