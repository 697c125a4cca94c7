/*
 * Circular progress badge for one transfer: a filled circle with a gray ring, plus a center icon
 * chosen by status. Only the update status also draws a blue arc over the ring, starting at the
 * top and sweeping clockwise in proportion to progress. Callers change it through the two setters,
 * each of which stores the value and requests a redraw. Paints, stroke width and the four icons
 * are prepared once in initResources, which every constructor reaches.
 */
package com.evrarel.shareplus.sections.xfe.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;

public class XfeProgressView extends View {
    protected Paint fillPaint;
    protected Paint trackPaint;
    protected Paint progressPaint;
    protected RectF arcBounds;
    /**
     * Read as a percentage: 0.01 * progress * 360 gives the sweep, so 100 is a full circle.
     */
    protected int progress = 0;
    /**
     * Width of the ring and the arc, in pixels from a dimension resource.
     */
    protected int strokeWidth;
    /**
     * Compared with the XfeProgress STATUS_ constants; a value matching none of the four draws
     * only the circle and the ring.
     */
    protected int status = 0;
    protected Bitmap updateIcon;
    protected Bitmap completeIcon;
    protected Bitmap cancelIcon;
    protected Bitmap failedIcon;

    public XfeProgressView(Context context) {
        super(context);
        initResources(context);
    }

    public XfeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XfeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    protected void initResources(Context context) {
        arcBounds = new RectF();
        Resources resources = getResources();
        int fillColor = ContextCompat.getColor(context, R.color.bg_white_holo);
        int trackColor = ContextCompat.getColor(context, R.color.bg_gray_dark);
        int progressColor = ContextCompat.getColor(context, R.color.bg_blue_std);
        strokeWidth = resources.getDimensionPixelSize(R.dimen.avatar_border_mid);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // Decoded once and drawn centered, at their own size, on every frame.
        updateIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_progress_update);
        completeIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_progress_complete);
        cancelIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_progress_cancel);
        failedIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_progress_failed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before the view has a width.
        if(width == 0) {
            return;
        }

        int cx = width / 2;
        int cy = height / 2;
        // The radius comes from the width only, so the circle is sized by width even when the
        // height differs.
        int radius = width / 2;
        // The ring is drawn on radius minus half the stroke, so its outer edge meets the fill's
        // edge: radius 48 with stroke 4 puts the ring on 46, spanning 44 to 48.
        int padding = strokeWidth / 2;

        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius - padding, trackPaint);

        if(status == XfeProgress.STATUS_UPDATE) {
            int left = cx - updateIcon.getWidth() / 2;
            int top = cy - updateIcon.getHeight() / 2;
            canvas.drawBitmap(updateIcon, left, top, null);

            // The arc bounds are inset by the same half stroke, so the arc lies on the ring.
            arcBounds.left = padding;
            arcBounds.top = padding;
            arcBounds.right = getWidth() - padding;
            arcBounds.bottom = getHeight() - padding;

            // For example, progress 25 gives 0.01 * 25 * 360 = 90 degrees, and the start angle of
            // -90 puts the arc's start at the top.
            float sweepAngle = 0.01f * progress * 360;
            canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
        } else if(status == XfeProgress.STATUS_COMPLETE) {
            int left = cx - completeIcon.getWidth() / 2;
            int top = cy - completeIcon.getHeight() / 2;
            canvas.drawBitmap(completeIcon, left, top, null);
        } else if(status == XfeProgress.STATUS_CANCEL) {
            int left = cx - cancelIcon.getWidth() / 2;
            int top = cy - cancelIcon.getHeight() / 2;
            canvas.drawBitmap(cancelIcon, left, top, null);
        } else if(status == XfeProgress.STATUS_FAILED) {
            int left = cx - failedIcon.getWidth() / 2;
            int top = cy - failedIcon.getHeight() / 2;
            canvas.drawBitmap(failedIcon, left, top, null);
        }
    }

    /**
     * invalidate makes onDraw run again with the new value; like any invalidate call, it belongs
     * on the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Takes effect on the next draw, which invalidate requests; call it on the UI thread.
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }
}
