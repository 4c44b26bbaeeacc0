// Stand-in for the PageIndicatorView library (not served here): only the members this app calls.
package com.rd.animation.type;

/**
 * How the selected dot moves from one page to the next.
 */
public enum AnimationType {
    /**
     * The selected dot slides along the row of dots.
     */
    SLIDE
}
