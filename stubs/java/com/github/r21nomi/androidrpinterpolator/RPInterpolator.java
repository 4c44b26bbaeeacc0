// Stand-in for the androidrpinterpolator library (not served here): only the members this app calls.
package com.github.r21nomi.androidrpinterpolator;

import android.view.animation.Interpolator;

/**
 * Maps animation progress 0..1 through the chosen easing curve. Every curve starts at 0 and ends
 * at 1.
 */
public class RPInterpolator implements Interpolator {

    private final Easing easing;

    public RPInterpolator(Easing easing) {
        this.easing = easing;
    }

    @Override
    public float getInterpolation(float t) {
        switch (easing) {
            case SINE_OUT:
                // Quarter sine wave: fast start, gentle stop.
                return (float) Math.sin(t * Math.PI / 2);
            case SINE_IN_OUT:
                // Half cosine wave: gentle start and stop.
                return (float) (-(Math.cos(Math.PI * t) - 1) / 2);
            case EXPO_OUT:
                // 1 - 2^(-10t); pinned to 1 at the end, where the formula stops at 0.999.
                return t >= 1 ? 1 : (float) (1 - Math.pow(2, -10 * t));
            case EXPO_IN_OUT:
                if (t <= 0)
                    return 0;
                if (t >= 1)
                    return 1;
                if (t < 0.5f)
                    return (float) (Math.pow(2, 20 * t - 10) / 2);
                return (float) ((2 - Math.pow(2, -20 * t + 10)) / 2);
            case BOUNCE_OUT:
                return bounceOut(t);
            default:
                return t;
        }
    }

    /**
     * Four parabolic arcs of falling height, like a ball coming to rest on the floor (value 1).
     */
    private static float bounceOut(float t) {
        final float n = 7.5625f;
        final float d = 2.75f;
        if (t < 1 / d) {
            return n * t * t;
        } else if (t < 2 / d) {
            t -= 1.5f / d;
            return n * t * t + 0.75f;
        } else if (t < 2.5f / d) {
            t -= 2.25f / d;
            return n * t * t + 0.9375f;
        } else {
            t -= 2.625f / d;
            return n * t * t + 0.984375f;
        }
    }
}
