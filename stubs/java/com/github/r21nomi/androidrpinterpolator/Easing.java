// Stand-in for the androidrpinterpolator library (not served here): only the members this app calls.
package com.github.r21nomi.androidrpinterpolator;

/**
 * Easing curves an RPInterpolator can follow.
 */
public enum Easing {
    SINE_OUT,
    SINE_IN_OUT,
    EXPO_OUT,
    EXPO_IN_OUT,
    BOUNCE_OUT
}
