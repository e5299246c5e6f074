/*
 * Clips drawing to a circle of diameter min(width, height) around the view centre before ImageView
 * draws, then restores the canvas. The background is drawn outside onDraw, so it is not clipped.
 */
package com.torverex.amihui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to the largest circle centred in the view.
 */
public class RoundPhoto extends ImageView {

    private final Path clipPath = new Path();

    public RoundPhoto(Context context) {
        super(context);
    }

    public RoundPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundPhoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        clipPath.reset();
        // Example: a 200x120 view gets a circle of radius 60 centred at (100, 60).
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restoreToCount keep the clip from reaching anything drawn after onDraw.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
