// Stand-in for Firebase Instance ID (not served here): only the members this app calls.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Hands out one token for the life of the process: made from a random UUID on the first call and
 * kept from then on.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /**
     * 32 hex characters, the UUID without its dashes.
     */
    public synchronized String getToken() {
        if (token == null)
            token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
