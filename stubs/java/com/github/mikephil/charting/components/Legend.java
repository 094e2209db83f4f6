/*
 * Stand-in for the chart library's legend (the chart library is not served here).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
