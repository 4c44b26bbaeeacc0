package android.padidar.madarsho.CustomComponents;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MadarshoAuthorizedWebViewClient extends WebViewClient {
    private static final String USERNAME = "root";
    private static final String PASSWORD = "YOUR_PASSWORD";

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                          String realm) {
        handler.proceed(USERNAME, PASSWORD);
    }
}
