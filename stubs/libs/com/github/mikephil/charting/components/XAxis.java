/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the radar chart's spokes, labelled
 * through the value formatter.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
