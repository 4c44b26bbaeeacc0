// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.animation;

/**
 * Animation state a renderer draws with. This stand-in chart draws without animation, so it holds
 * nothing.
 */
public class ChartAnimator {
}
