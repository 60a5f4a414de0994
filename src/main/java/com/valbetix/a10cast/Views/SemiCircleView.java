/*
 * Draws an animated half-ring gauge: a grey upper semicircle centred on the bottom edge of the
 * view, with a coloured arc over it whose sweep follows an integer total. init builds the paints,
 * arcs and lengths from the current size and starts the 2000 ms draw-in animation. It runs from
 * the constructor, onSizeChanged and setTotal.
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
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valbetix.a10cast.R;

public class SemiCircleView extends View {
    private static final int STROKE_WIDTH = 5;

    private RectF mRect;
    private Paint mBasePaint;
    private Paint mDegreesPaint;

    private Path basePath;
    private Path totalPath;

    /**
     * colour is a color resource id passed to ContextCompat.getColor, not an ARGB value.
     */
    private int total, colour;

    float baseLength;
    float totalLength;

    public SemiCircleView(Context context, int total, int colour) {
        super(context);
        this.total = total;
        this.colour = colour;
        init();
    }

    private void init() {
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint.setStyle(Paint.Style.STROKE);
        mBasePaint.setStrokeWidth(STROKE_WIDTH);
        mBasePaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));

        mDegreesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDegreesPaint.setStyle(Paint.Style.STROKE);
        mDegreesPaint.setStrokeWidth(STROKE_WIDTH);
        mDegreesPaint.setColor(ContextCompat.getColor(getContext(), colour));

        basePath = new Path();
        totalPath = new Path();
        mRect = new RectF();

        float w = getWidth();
        float h = getHeight();
        // A wider view uses half its height, otherwise a third of its width is used: 300 by 100
        // gives a radius of 50 and an oval from (100, 50) to (200, 150).
        float radius = w > h ? h / 2f : w / 3f;
        float centerX = w / 2;
        float centerY = h;
        mRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // The arc starts at 180, the left end, and sweeps 180 degrees clockwise through the top to
        // the right end.
        basePath.addArc(mRect, 180, 180);
        // Each unit of total is 7.2 degrees, so 25 fills the half ring; 10 gives 72 degrees, about
        // 62.8 px of arc at radius 50.
        totalPath.addArc(mRect, 180, (float) (total * 7.2));

        PathMeasure measure = new PathMeasure(basePath, false);
        baseLength = measure.getLength();

        measure = new PathMeasure(totalPath, false);
        totalLength = measure.getLength();

        ObjectAnimator animator =  ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        animator.setDuration(2000);
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arcs are sized from the view, so they are rebuilt once its size is known.
        init();
    }

    /**
     * Only the coloured arc gets the dash effect; the grey base is always drawn in full.
     */
    public void setPhase(float phase) {
        mDegreesPaint.setPathEffect(createPathEffect(totalLength, phase, 0.0f));
        invalidate(); //will cause onDraw to happen
    }

    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        return new DashPathEffect(new float[] { pathLength, pathLength },
                Math.max(phase * pathLength, offset));
    }

    @Override public void onDraw(Canvas canvas) {

        if(basePath != null) {
            canvas.drawPath(basePath, mBasePaint);
        }

        if(totalPath != null) {
            canvas.drawPath(totalPath, mDegreesPaint);
        }
    }

    /**
     * init rebuilds with the new total and replays the animation; the colour is kept.
     */
    public void setTotal(int total) {
        this.total = total;
        init();
    }
}
