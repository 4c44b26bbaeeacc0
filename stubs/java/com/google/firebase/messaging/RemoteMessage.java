// Stand-in for Firebase Cloud Messaging (not served here): only the members this app calls.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A received push message: its key/value data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
