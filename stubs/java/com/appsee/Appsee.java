// Stand-in for the Appsee session analytics SDK (not served here): only the members this app calls.
package com.appsee;

import java.util.Map;

/**
 * The session recording service is not rebuilt: each call is accepted and nothing is recorded.
 */
public class Appsee {

    public static void setUserId(String userId) {
    }

    public static void startScreen(String screenName) {
    }

    public static void addEvent(String eventName, Map<String, Object> properties) {
    }
}
