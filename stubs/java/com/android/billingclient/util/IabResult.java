// Stand-in for the in-app billing helper classes (not served here): only the members this app calls.
package com.android.billingclient.util;

/**
 * The outcome of a billing operation: a response code (0 = success) and a message.
 */
public class IabResult {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
