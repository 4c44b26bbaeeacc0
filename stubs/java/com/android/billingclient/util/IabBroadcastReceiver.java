// Stand-in for the in-app billing helper classes (not served here): only the members this app calls.
package com.android.billingclient.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes a "purchases updated" broadcast on to its listener. The caller registers it for the
 * action it wants.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
