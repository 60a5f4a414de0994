/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the legend's settings; the stand-in
 * chart draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private boolean drawInside;

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }
}
