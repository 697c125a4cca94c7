/*
 * Draws a ring track with a progress arc on top, both with the same stroke width. setProgress
 * stores the value and asks for a redraw, and onDraw sizes both shapes to the view on every draw.
 */
package com.evrarel.shareplus.widgets.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evrarel.shareplus.R;

/**
 * Round progress: a gray track with a blue arc drawn clockwise from the top, 0 to 100 percent.
 */
public class ProgressView extends View {
    protected Paint trackPaint;
    protected Paint progressPaint;
    protected RectF arcBounds = new RectF();
    protected int strokeWidth;
    protected int progress = 0;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.avatar_border_mid);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.bg_gray_dark));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.bg_blue_std));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps give the arc rounded ends; the track is a closed oval and needs none.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the view has no width, so nothing is drawn.
        if (getWidth() == 0) {
            return;
        }
        // Strokes are centred on the path, so insetting by half the stroke keeps the ring inside
        // the view.
        int padding = strokeWidth / 2;
        arcBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawOval(arcBounds, trackPaint);
        // The sweep is the percent times 3.6 degrees, starting at -90, which is the top; 25 gives
        // a quarter ring of 90 degrees.
        canvas.drawArc(arcBounds, -90, 0.01f * progress * 360, false, progressPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
