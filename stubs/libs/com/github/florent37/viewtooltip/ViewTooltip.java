/*
 * Stand-in for the ViewTooltip library (com.github.florent37.viewtooltip), which no registry here
 * serves: the builder chain this app calls. show() puts the text in a rounded box on the activity's
 * content, centred under the view; a tap on it or the auto-hide delay removes it. No arrow is
 * drawn.
 */
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Each builder call stores a setting that show() applies; align, position, arrowWidth and
 * arrowHeight ignore their arguments here, whereas the library uses them to align the tip, pick
 * its side and size its arrow.
 */
public class ViewTooltip {
    public enum ALIGN { CENTER }

    public enum Position { BOTTOM }

    private final View anchor;
    private final FrameLayout content;
    private final TextView tip;
    private final GradientDrawable background = new GradientDrawable();
    private boolean autoHide;
    private long duration;
    private int distance;

    private ViewTooltip(Activity activity, View anchor) {
        this.anchor = anchor;
        this.content = activity.findViewById(android.R.id.content);
        this.tip = new TextView(activity);
        tip.setBackground(background);
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        tip.setOnClickListener(clickToHide ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        } : null);
        return this;
    }

    public ViewTooltip align(ALIGN align) {
        return this;
    }

    /**
     * The tip always goes below the view here; the library's Position also offers LEFT, RIGHT and
     * TOP.
     */
    public ViewTooltip position(Position position) {
        return this;
    }

    public ViewTooltip text(String text) {
        tip.setText(text);
        return this;
    }

    public ViewTooltip padding(int left, int top, int right, int bottom) {
        tip.setPadding(left, top, right, bottom);
        return this;
    }

    public ViewTooltip textColor(int color) {
        tip.setTextColor(color);
        return this;
    }

    public ViewTooltip color(int color) {
        background.setColor(color);
        return this;
    }

    public ViewTooltip corner(int radius) {
        background.setCornerRadius(radius);
        return this;
    }

    public ViewTooltip arrowWidth(int arrowWidth) {
        return this;
    }

    public ViewTooltip arrowHeight(int arrowHeight) {
        return this;
    }

    public ViewTooltip distanceWithView(int distance) {
        this.distance = distance;
        return this;
    }

    public void show() {
        int[] anchorAt = new int[2];
        int[] contentAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        content.getLocationInWindow(contentAt);
        tip.measure(View.MeasureSpec.makeMeasureSpec(Math.max(content.getWidth(), 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, anchorAt[0] - contentAt[0] + (anchor.getWidth() - tip.getMeasuredWidth()) / 2);
        params.topMargin = anchorAt[1] - contentAt[1] + anchor.getHeight() + distance;
        content.addView(tip, params);
        if (autoHide) {
            tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, duration);
        }
    }

    public void close() {
        if (tip.getParent() != null) {
            content.removeView(tip);
        }
    }
}
