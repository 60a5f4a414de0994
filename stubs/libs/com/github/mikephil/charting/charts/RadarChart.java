/*
 * Stand-in for MPAndroidChart's RadarChart (com.github.mikephil.charting), a renderer that no
 * registry here serves: a plain view that keeps what it is given and draws it as rings, spokes,
 * one filled polygon per data set and the x-axis labels. No touch handling and no animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

/**
 * onDraw reads only the y-axis label count, the x-axis label settings and each set's fill and line
 * width; touch, description and legend settings change nothing here, while the library uses them
 * for touch handling and for drawing a description and legend.
 */
public class RadarChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    private boolean touchEnabled = true;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(RadarData data) {
        this.data = data;
    }

    public RadarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        int count = data.getDataSets().get(0).getEntries().size();
        if (count == 0) {
            return;
        }
        // Values scale from zero at the centre to the largest entry, at least 1, not by the
        // library's y-axis range: with a largest entry of 8, a 2 lies a quarter of the way out.
        float max = 1f;
        for (RadarDataSet set : data.getDataSets()) {
            for (RadarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getValue());
            }
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY) * 0.75f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        int rings = Math.max(1, yAxis.getLabelCount());
        for (int ring = 1; ring <= rings; ring++) {
            canvas.drawPath(polygon(centerX, centerY, radius * ring / rings, count, null, 0), paint);
        }
        for (int i = 0; i < count; i++) {
            canvas.drawLine(centerX, centerY, x(centerX, radius, i, count), y(centerY, radius, i, count), paint);
        }

        for (RadarDataSet set : data.getDataSets()) {
            Path shape = polygon(centerX, centerY, radius, count, set.getEntries(), max);
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(shape, paint);
            }
            if (set.getLineWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getLineWidth());
                paint.setColor(set.getFillColor());
                canvas.drawPath(shape, paint);
            }
        }

        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xAxis.getValueFormatter() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                String label = xAxis.getValueFormatter().getFormattedValue(i, xAxis);
                canvas.drawText(label, x(centerX, radius * 1.15f, i, count),
                        y(centerY, radius * 1.15f, i, count) + xAxis.getYOffset(), paint);
            }
        }
    }

    /** The closed outline through each spoke, at the entry's share of max, or at radius without entries. */
    private static Path polygon(float centerX, float centerY, float radius, int count, List<RadarEntry> entries, float max) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float r = entries == null ? radius : radius * entries.get(i).getValue() / max;
            if (i == 0) {
                path.moveTo(x(centerX, r, i, count), y(centerY, r, i, count));
            } else {
                path.lineTo(x(centerX, r, i, count), y(centerY, r, i, count));
            }
        }
        path.close();
        return path;
    }

    private static float x(float centerX, float radius, int i, int count) {
        return centerX + radius * (float) Math.sin(2 * Math.PI * i / count);
    }

    private static float y(float centerY, float radius, int i, int count) {
        return centerY - radius * (float) Math.cos(2 * Math.PI * i / count);
    }
}
