// Stand-in for the in-app billing helper classes (not served here): only the members this app calls.
package com.android.billingclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Talks to no store. It answers as a device without billing would: setup and purchases fail, and
 * an inventory query finds nothing owned. Listeners are called at once, on the calling thread.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    private boolean debugLogging;

    /**
     * No store is reached, so neither the context nor the store's public key is kept.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("startSetup: billing unavailable");
        listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_BILLING_UNAVAILABLE, UNAVAILABLE));
    }

    /**
     * Reports a successful query of an empty inventory.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        log("queryInventoryAsync: nothing owned");
        listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful."), new Inventory());
    }

    /**
     * Never starts a purchase screen: the listener gets a failed result and no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        log("launchPurchaseFlow " + sku + ": billing unavailable");
        listener.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_BILLING_UNAVAILABLE, UNAVAILABLE), null);
    }

    /**
     * No purchase screen is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Nothing runs in the background and no connection is held, so there is nothing to release.
     */
    public void disposeWhenFinished() {
    }

    private void log(String message) {
        if (debugLogging)
            Log.d(TAG, message);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Thrown when an operation starts while another is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
