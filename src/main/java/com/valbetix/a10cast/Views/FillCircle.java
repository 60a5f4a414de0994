/*
 * Draws a solid circle centred in the view, with a radius of the smaller side divided by 2.1, in a
 * colour that starts as white and can be changed.
 */
package com.valbetix.a10cast.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class FillCircle extends View {
    private static final int STROKE_WIDTH = 5;

    private Paint mBasePaint;
    private int fillColor;

    public FillCircle(Context context) {
        super(context);
        init();
    }


    private void init() {
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint.setStyle(Paint.Style.FILL);
        fillColor = Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBasePaint.setColor(fillColor);

        float w = getWidth();
        float h = getHeight();
        float radius = w > h ? h / 2.1f : w / 2.1f;

        canvas.drawCircle(w / 2, h / 2, radius, mBasePaint);
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Only stores the colour, which onDraw reads. No redraw is requested here, so the new colour
     * shows at the next draw pass.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
