/*
 * Adds a bearer token to each outgoing OkHttp request, reading the token from SecurityService on
 * every call. Requests go out unchanged when no token is stored or the URL is a login or register
 * endpoint.
 */
package android.padidar.madarsho.Network.Interceptors;

import android.content.Context;
import android.padidar.madarsho.Singletons.SecurityService;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthorizationInterceptor implements Interceptor {
    private final Context mContext;
    public AuthorizationInterceptor(Context context){
        mContext = context;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        return GetAuthorizedResponse(chain);
    }



    private Response GetAuthorizedResponse(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // The token is read per request rather than cached, so a token written by a refresh
        // applies to the next request without rebuilding the client.
        String accessToken = SecurityService.getInstance().GetAccessToken(mContext);
        Log.d("intercept", mContext + "[" + originalRequest.url().toString() + "]");
        // login and register requests go out without the bearer token
        if (TextUtils.isEmpty(accessToken) || originalRequest.url().toString().contains("security/profile/login") || originalRequest.url().toString().contains("/api/account/register")) {
            return chain.proceed(originalRequest);
        }
        // header() replaces any existing Authorization value instead of adding a second one.
        Request.Builder builder = originalRequest.newBuilder().header("Authorization", "Bearer " + accessToken).method(originalRequest.method(), originalRequest.body());
        Request newRequest = builder.build();
        // Any exception from the authorized call goes to the caller; the request is not resent
        // without the token.
        return chain.proceed(newRequest);
    }
}
