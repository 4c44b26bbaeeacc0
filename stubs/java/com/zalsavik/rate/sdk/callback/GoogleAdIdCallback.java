// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.sdk.callback;

public interface GoogleAdIdCallback {
    void onResponse(String adId);
}
