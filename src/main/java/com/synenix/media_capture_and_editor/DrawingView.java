/*
 * Draws a bitmap scaled and centered in the view through the toView matrix, and maps touches back
 * into bitmap pixels through its inverse, toBitmap. The stroke in progress is kept in path, in
 * bitmap coordinates, and drawn over the bitmap on screen. On finger up it is painted into the
 * bitmap itself, so getBitmap returns the image with every finished stroke. Both setBitmap and
 * onSizeChanged recompute the matrices, because either the bitmap or the view size can arrive
 * first.
 */
package com.synenix.media_capture_and_editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view and draws the brush strokes the user makes on it into the
 * bitmap itself. A disabled view only shows the bitmap.
 */
public class DrawingView extends View {

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * The stroke width is in bitmap pixels because the path is drawn after concat(toView), so on
     * screen it scales with the image.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This path holds only the stroke in progress and is reset once that stroke is painted into
     * the bitmap.
     */
    private final Path path = new Path();
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param bitmap a mutable bitmap; strokes are drawn into it
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A Canvas on an immutable bitmap throws IllegalStateException, which is why the bitmap
        // must be mutable.
        bitmapCanvas = new Canvas(bitmap);
        fit();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @param width stroke width in bitmap pixels
     */
    public void setBrush(float width, int color) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
    }

    private void fit() {
        // Before the first layout the view's size is zero, so fitting waits for onSizeChanged.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // For example, a 1000x500 bitmap in a 500x500 view gets scale 0.5 and appears as
            // 500x250, shifted down by 125.
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // With the example above, a touch at view point (250,250) maps to bitmap point
            // (500,250).
            toView.invert(toBitmap);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, toView, null);
        // The canvas is concatenated after the bitmap is drawn, so the live path, in bitmap
        // coordinates, shows exactly where it will be painted.
        canvas.concat(toView);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event declines the whole gesture, so no further events of it
        // arrive.
        if (!isEnabled() || bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                // The stroke becomes part of the bitmap pixels here and is no longer kept as a
                // path.
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                // Actions other than down, move and up are not consumed and trigger no redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
