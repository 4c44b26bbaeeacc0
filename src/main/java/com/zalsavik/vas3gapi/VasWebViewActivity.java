/*
 * Shows a web page whose address arrives as JSON in the WebViewObject intent extra, parsed with
 * Gson into a DeepLinkObject. onCreate sets the layout, title and WebView settings before loading,
 * so those settings already apply to the first page. A missing extra closes the activity at once,
 * while a malformed one is caught and leaves the WebView empty.
 */
package com.zalsavik.vas3gapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zalsavik.vas3gapi.entity.DeepLinkObject;
import com.zalsavik.vas3gapi.util.i;

public class VasWebViewActivity extends AppCompatActivity {

    private WebView webView;

    private i logger = new i("VasWebViewActivity");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vas_web_view);
        setupActionBar();
        setupWebView();

        String webViewObject = getIntent().getStringExtra("WebViewObject");
        if (webViewObject == null) {
            finish();
        } else {
            try {
                // Parse or load failures land in the catch below, so the activity stays open with
                // nothing loaded.
                String link = new Gson().fromJson(webViewObject, DeepLinkObject.class).getLink();
                logger.a("onCreate", "link<" + link + ">");
                webView.loadUrl(link);
            } catch (Exception e) {
                logger.a("onCreate", "error<" + e + ">");
                e.printStackTrace();
            }
        }
    }

    private void setupActionBar() {
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that from crashing onCreate.
            getSupportActionBar().setTitle("Web View");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupWebView() {
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        configureZoom(settings);
        configureViewport(settings);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(createWebViewClient());
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each clicked link itself, so navigation
                // stays inside this activity instead of going to another app.
                return false;
            }
        };
    }

    private void configureZoom(WebSettings settings) {
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    private void configureViewport(WebSettings settings) {
        // Together these lay pages out at their own viewport width and start zoomed out to fit the
        // screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
