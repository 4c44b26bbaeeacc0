// Stand-in for the carrier sign-in and billing SDK (vas3gapi), not served here: only the members this app calls.
package com.zalsavik.vas3gapi.entity;

/**
 * Read with Gson from the "WebViewObject" extra of VasWebViewActivity.
 */
public class DeepLinkObject {
    private String link;

    public String getLink() {
        return link;
    }
}
