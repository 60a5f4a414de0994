/*
 * Draws an animated circular score gauge: a grey full ring and a coloured arc that starts at the
 * top and sweeps clockwise by the total as a percentage. Nothing calls init automatically, so
 * onDraw draws nothing until setValues or init runs. There is also no size-change hook, so that
 * call must come after the view has its size.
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

public class TopCircleView extends View {
    /**
     * Stroke width in pixels for both the ring and the arc, set once by the constructor.
     */
    private int strokeWidth;

    private RectF mRect;
    private Paint mBasePaint;
    private Paint mDegreesPaint;

    private Path basePath;
    private Path totalPath;

    private int total;

    float baseLength;
    float totalLength;

    public TopCircleView(Context context, int total, int strokeWidth) {
        super(context);
        this.total = total;
        this.strokeWidth = strokeWidth;
    }

    public void init() {
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint.setStyle(Paint.Style.STROKE);
        mBasePaint.setStrokeWidth(strokeWidth);
        mBasePaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));

        mDegreesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDegreesPaint.setStyle(Paint.Style.STROKE);
        mDegreesPaint.setStrokeWidth(strokeWidth);

        basePath = new Path();
        totalPath = new Path();
        mRect = new RectF();

        // Colour bands: below 35 is red, 35 to 59 is orange, and 60 and up is the main colour; so
        // 34 is red and 35 is orange.
        if(total < 35) {
            mDegreesPaint.setColor(ContextCompat.getColor(getContext(), R.color.redColor));
        } else if(total < 60) {
            mDegreesPaint.setColor(ContextCompat.getColor(getContext(), R.color.orangeColor));
        } else {
            mDegreesPaint.setColor(ContextCompat.getColor(getContext(), R.color.mainColor));
        }

        float w = getWidth();
        float h = getHeight();
        // The radius is the smaller side divided by 2.2: a 220 by 220 view gives a radius of 100
        // and a ring of about 628.3 px.
        float radius = w > h ? h / 2.2f : w / 2.2f;
        float centerX = w / 2;
        float centerY = h / 2;
        mRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        basePath.addArc(mRect, 180, 360);
        // Angle 270 is the top of the oval, and each point is 3.6 degrees, so 60 sweeps 216
        // degrees, about 377 px at radius 100.
        totalPath.addArc(mRect, 270, (float) (total * 3.6));

        PathMeasure measure = new PathMeasure(basePath, false);
        baseLength = measure.getLength();

        measure = new PathMeasure(totalPath, false);
        totalLength = measure.getLength();

        ObjectAnimator animator =  ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        animator.setDuration(2000);
        animator.start();
    }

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
     * Delegates unchanged, so the view is measured by the default View rules.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the total and calls init, which recolours the arc, rebuilds the paths and replays the
     * animation.
     */
    public void setValues(int total) {
        this.total = total;
        init();
    }
}
