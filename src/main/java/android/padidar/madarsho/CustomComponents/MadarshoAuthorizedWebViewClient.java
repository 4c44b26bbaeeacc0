/*
 * Answers HTTP authentication challenges in a WebView with the fixed USERNAME and PASSWORD
 * constants. The host address is read from NetworkingConstants each time a challenge arrives.
 */
package android.padidar.madarsho.CustomComponents;

import android.net.Uri;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MadarshoAuthorizedWebViewClient extends WebViewClient {
    private static final String USERNAME = "root";
    private static final String PASSWORD = "YOUR_PASSWORD";

    /**
     * The comparison is an exact, case-sensitive string match. Uri.getHost excludes the port, so
     * any port on the same host is accepted.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                          String realm) {
        // The account is given only to the app's own web host; any other host is refused.
        if (host != null && host.equals(Uri.parse(NetworkingConstants.getBaseAddressForWeb()).getHost()))
            handler.proceed(USERNAME, PASSWORD);
        else
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
}
