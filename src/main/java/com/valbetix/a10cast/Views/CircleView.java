/*
 * Draws an animated ring chart: a grey full circle with five coloured arcs stacked on it, each
 * arc's share being one of five percentage values. init builds the paints, sizes the circle from
 * the view, builds cumulative arcs, measures their lengths and starts an ObjectAnimator. The
 * animator drives setPhase from 1 to 0, which swaps in dash effects so each arc grows from its
 * start. onDraw then paints the ring and the arcs in order. init runs from the constructor,
 * onSizeChanged and setValues, so the chart is rebuilt and the animation replayed whenever the
 * size or the values change.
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

public class CircleView extends View {
    /**
     * Pixel width passed to setStrokeWidth for the grey ring and all five arcs.
     */
    private static final int STROKE_WIDTH = 10;

    private RectF mRect;
    private Paint basePaint;
    /**
     * Each paint is coloured for the part of its arc that stays uncovered. Paint 1 draws the full
     * sweep in the closing colour, but later arcs cover all of it except the closing share at its
     * end.
     */
    private Paint segmentPaint1;
    private Paint segmentPaint2;
    private Paint segmentPaint3;
    private Paint segmentPaint4;
    private Paint segmentPaint5;

    private Path basePath;
    private Path segmentPath1;
    private Path segmentPath2;
    private Path segmentPath3;
    private Path segmentPath4;
    private Path segmentPath5;

    /**
     * These are percentages, read when init runs. Each point becomes 3.6 degrees, so values
     * summing to 100 close the ring. They start at 0, which gives zero-sweep arcs until setValues
     * is called.
     */
    private int forecasting,qualification,justification,competition,closing;

    float baseLength;
    float segmentLength1;
    float segmentLength2;
    float segmentLength3;
    float segmentLength4;
    float segmentLength5;

    public CircleView(Context context) {
        super(context);
        init();
    }


    /**
     * Geometry comes from getWidth/getHeight at the moment this runs. Those read 0 before layout,
     * so it runs again when the view's size changes.
     */
    private void init() {
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(STROKE_WIDTH);
        basePaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));

        segmentPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint1.setStyle(Paint.Style.STROKE);
        segmentPaint1.setStrokeWidth(STROKE_WIDTH);
        segmentPaint1.setColor(ContextCompat.getColor(getContext(), R.color.closingColor));

        segmentPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint2.setStyle(Paint.Style.STROKE);
        segmentPaint2.setStrokeWidth(STROKE_WIDTH);
        segmentPaint2.setColor(ContextCompat.getColor(getContext(), R.color.competitionColor));

        segmentPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint3.setStyle(Paint.Style.STROKE);
        segmentPaint3.setStrokeWidth(STROKE_WIDTH);
        segmentPaint3.setColor(ContextCompat.getColor(getContext(), R.color.justificationColor));

        segmentPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint4.setStyle(Paint.Style.STROKE);
        segmentPaint4.setStrokeWidth(STROKE_WIDTH);
        segmentPaint4.setColor(ContextCompat.getColor(getContext(), R.color.qualificationColor));

        segmentPaint5 = new Paint(Paint.ANTI_ALIAS_FLAG);
        segmentPaint5.setStyle(Paint.Style.STROKE);
        segmentPaint5.setStrokeWidth(STROKE_WIDTH);
        segmentPaint5.setColor(ContextCompat.getColor(getContext(), R.color.forecastingColor));

        basePath = new Path();
        segmentPath1 = new Path();
        segmentPath2 = new Path();
        segmentPath3 = new Path();
        segmentPath4 = new Path();
        segmentPath5 = new Path();
        mRect = new RectF();

        float w = getWidth();
        float h = getHeight();

        // The radius is the smaller side divided by 2.1, centred in the view: a 200 by 300 view
        // gives a radius of about 95.2 around (100, 150).
        float radius = w > h ? h / 2.1f : w / 2.1f;
        mRect.set(w / 2 - radius, h / 2 - radius, w / 2 + radius, h / 2 + radius);

        // Angle 90 is the bottom of the oval and Android sweeps clockwise, so the ring and every
        // arc start at the bottom.
        basePath.addArc(mRect, 90, 360);
        // Segments are cumulative, from longest to shorter, and are drawn in this order so later
        // arcs cover earlier ones. With 10, 20, 30, 15 and 5 the sweeps are 288, 270, 216, 108
        // and 36 degrees.
        segmentPath1.addArc(mRect, 90, (float) ((forecasting + qualification + justification + competition + closing) * 3.6));
        segmentPath2.addArc(mRect, 90, (float) ((forecasting + qualification + justification + competition + closing - closing) * 3.6));
        segmentPath3.addArc(mRect, 90, (float) ((forecasting + qualification + justification + competition + closing - closing - competition) * 3.6));
        segmentPath4.addArc(mRect, 90, (float) ((forecasting + qualification + justification + competition + closing - closing - competition - justification) * 3.6));
        segmentPath5.addArc(mRect, 90, (float) ((forecasting + qualification + justification + competition + closing - closing - competition - justification - qualification) * 3.6));

        // Without forced closing, the measured length is the arc's own length: a radius of 95.2
        // gives about 598.4 for the ring and about 478.7 for a 288 degree sweep.
        PathMeasure measure = new PathMeasure(basePath, false);
        baseLength = measure.getLength();

        measure = new PathMeasure(segmentPath1, false);
        segmentLength1 = measure.getLength();
        
        measure = new PathMeasure(segmentPath2, false);
        segmentLength2 = measure.getLength();

        measure = new PathMeasure(segmentPath3, false);
        segmentLength3 = measure.getLength();

        measure = new PathMeasure(segmentPath4, false);
        segmentLength4 = measure.getLength();

        measure = new PathMeasure(segmentPath5, false);
        segmentLength5 = measure.getLength();

        // ObjectAnimator finds setPhase by reflection from the property name "phase", so renaming
        // that method stops the animation. Each init starts a fresh 2000 ms run from 1 to 0.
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
     * Dash and gap are both the arc's length, and the phase shifts the pattern. At 1 the arc
     * starts in the gap and nothing shows; at 0 the whole arc is dash. For a 478.7 arc at phase
     * 0.5 the offset is 239.35, so the first half is drawn.
     */
    public void setPhase(float phase) {
        segmentPaint1.setPathEffect(createPathEffect(segmentLength1, phase, 0.0f));
        segmentPaint2.setPathEffect(createPathEffect(segmentLength2, phase, 0.0f));
        segmentPaint3.setPathEffect(createPathEffect(segmentLength3, phase, 0.0f));
        segmentPaint4.setPathEffect(createPathEffect(segmentLength4, phase, 0.0f));
        segmentPaint5.setPathEffect(createPathEffect(segmentLength5, phase, 0.0f));

        invalidate(); //will cause onDraw to happen
    }

    /**
     * Every caller passes an offset of 0, so Math.max only keeps a negative phase from going below
     * zero.
     */
    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        return new DashPathEffect(new float[] { pathLength, pathLength },
                Math.max(phase * pathLength, offset));
    }

    @Override public void onDraw(Canvas canvas) {

        // The grey ring has no path effect and is drawn first, so it stays fully visible beneath
        // the animated arcs.
        if(basePath != null) {
            canvas.drawPath(basePath, basePaint);
        }

        if(segmentPath1 != null) {
            canvas.drawPath(segmentPath1, segmentPaint1);
        }
        if(segmentPath2 != null) {
            canvas.drawPath(segmentPath2, segmentPaint2);
        }
        if(segmentPath3 != null) {
            canvas.drawPath(segmentPath3, segmentPaint3);
        }
        if(segmentPath4 != null) {
            canvas.drawPath(segmentPath4, segmentPaint4);
        }
        if(segmentPath5 != null) {
            canvas.drawPath(segmentPath5, segmentPaint5);
        }
    }

    /**
     * Storing the values alone would not redraw anything; init rebuilds the arcs from the current
     * size and replays the animation.
     */
    public void setValues(int forecasting, int qualification, int justification, int competition, int closing) {
        this.forecasting = forecasting;
        this.qualification = qualification;
        this.justification = justification;
        this.competition = competition;
        this.closing = closing;
        init();
    }
}
