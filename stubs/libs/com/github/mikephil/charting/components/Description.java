/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the chart description, drawn by the
 * stand-in chart only as enabled or not.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
