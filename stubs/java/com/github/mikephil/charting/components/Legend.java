// Stand-in for MPAndroidChart 3.0.0-beta (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The row under the chart that names each labelled data set next to a box of its colour.
 */
public class Legend extends ComponentBase {
}
