/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the radar chart's rings, one per
 * label count.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
