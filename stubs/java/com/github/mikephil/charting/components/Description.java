/*
 * Stand-in for the chart library's description label (the chart library is not served here).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
