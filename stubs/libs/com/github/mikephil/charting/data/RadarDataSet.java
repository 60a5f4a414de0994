/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the entries of one radar polygon and
 * how it is filled.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The label, drawValues and highlight colour are only stored here; the library uses them for the
 * legend, value text and highlight circles.
 */
public class RadarDataSet {
    private final List<RadarEntry> entries;
    private final String label;
    private int fillColor;
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;
    private boolean drawFilled;
    private boolean drawValues = true;
    private int highlightCircleFillColor;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<RadarEntry>();
        this.label = label;
    }

    public List<RadarEntry> getEntries() {
        return entries;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setHighlightCircleFillColor(int color) {
        this.highlightCircleFillColor = color;
    }
}
