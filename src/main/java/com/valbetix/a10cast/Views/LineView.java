/*
 * Draws a polyline through a list of integer values and animates it drawing in over 3000 ms.
 * setValues stores the list and calls init, which reads the current size, builds and measures the
 * path and starts an ObjectAnimator that drives setPhase. setPhase swaps in a dash effect and
 * invalidates, and onDraw strokes the path once it exists.
 */
package com.valbetix.a10cast.Views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valbetix.a10cast.R;

import java.util.ArrayList;

public class LineView extends View {

    Paint paint; // the paint tool assists drawing
    Path path; // the path to be drawn
    private ArrayList<Integer> values;
    float pathLength;

    private void init() {
        paint = new Paint(); // initialize the paint tool
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mainColor)); // the color of the path
        paint.setStrokeWidth(5); // the thickness of the path
        paint.setStyle(Paint.Style.STROKE);
        // The constructors run this while values is still null, so only the paint is set up and
        // onDraw draws nothing until setValues is called.
        if(values != null) {
            path = new Path(); // initialize the path to be drawn
            // The size is read only here and there is no size-change hook, so values set before
            // layout place every point at x 0.
            float w = getWidth();
            float h = getHeight();
            float currentWidth = 0;
            // Points are spaced evenly across the full width: 300 px and 4 values give x at 0,
            // 100, 200 and 300. A single value divides by zero into Infinity, but only the point
            // at x 0 is used. An empty list leaves the path empty.
            float interval = w / (values.size() - 1);
            int j = 0;
            // Each value is a raw pixel height from the bottom and is not scaled: 40 in a 200 px
            // tall view lands at y 160.
            for (int i : values) {
                if (j == 0) {
                    path.moveTo(currentWidth, h - i); // NOTE: assume that 0 <= y <= h; this will draw nothing outside the canvas
                } else {
                    path.lineTo(currentWidth, h - i);
                }
                currentWidth += interval;
                j++;
            }

            PathMeasure measure = new PathMeasure(path, false);
            pathLength = measure.getLength();

            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
            animator.setDuration(3000);
            animator.start();
        }
    }
    public void setPhase(float phase) {
        Log.d("pathview", "setPhase called with:"+String.valueOf(phase));
        paint.setPathEffect(createPathEffect(pathLength, phase, 0.0f));
        invalidate(); //will cause onDraw to happen
    }

    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        return new DashPathEffect(new float[] { pathLength, pathLength },
                Math.max(phase * pathLength, offset));
    }

    public LineView(Context context) {
        super(context);
        init();
    }
    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public LineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(path != null) {
            canvas.drawPath(path, paint); // draw the path in the canvas
        }
    }

    public ArrayList<Integer> getValues() {
        return values;
    }

    public void setValues(ArrayList<Integer> values) {
        this.values = values;
        init();
    }
}
