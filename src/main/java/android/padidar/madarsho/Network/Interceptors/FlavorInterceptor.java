/*
 * Stamps each outgoing request with a Flavor header holding the build flavor string, then hands
 * the rebuilt request on down the OkHttp chain.
 */
package android.padidar.madarsho.Network.Interceptors;

import android.padidar.madarsho.Utility.MyBuildManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells every server which build flavor is calling, e.g. "googlePlayFlavor".
 */
public class FlavorInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Flavor value already on the request.
        Request request = chain.request().newBuilder().header("Flavor", MyBuildManager.getFlavorString()).build();
        return chain.proceed(request);
    }
}
