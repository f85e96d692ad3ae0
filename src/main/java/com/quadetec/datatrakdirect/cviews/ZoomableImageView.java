/*
 * Shows a drawable through an image matrix that is reset to a centred, aspect-preserving fit
 * whenever the image or view size changes. Pinch gestures scale that matrix around the fingers,
 * with the total zoom kept between 1 and 5. One-finger drags move it only while zoomed in. After
 * each scale or pan, keepInside shifts the matrix so the image covers the view or is centred on a
 * short axis. A double tap returns to the fitted view; the detectors see every touch event.
 */
package com.quadetec.datatrakdirect.cviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its image fitted and centred; two fingers zoom it (up to 5x), one finger
 * pans the zoomed image and a double tap fits it again.
 */
public class ZoomableImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    /**
     * The single transform that gestures add to in place; fitImage rebuilds it from scratch.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted image, so 1 means fitted; it decides whether dragging pans.
     */
    private float zoom = 1f;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is clamped through the total zoom and then recomputed, e.g. zoom 4
                // with factor 1.5 caps at 5 and applies 1.25.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling around the focus point keeps the spot under the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what makes GestureDetector go on to report scrolls
                // and double taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // Scroll distances are old minus new positions, so they are negated to move
                    // the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitImage();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void fitImage() {
        // The ImageView constructor may set an image before this class's fields exist.
        if (matrix == null) return;
        Drawable d = getDrawable();
        // Zoom is reset together with the matrix, so panning stops until the next pinch.
        zoom = 1f;
        matrix.reset();
        // Without a view size or image dimensions the matrix stays identity; onSizeChanged fits
        // again once the size is known.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /**
     * A zoomed image covers the view or, where it is smaller, stays centred on that axis.
     */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) return;
        // The drawable bounds are mapped through the matrix to find where the image lies in view
        // pixels.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);

        float dx = 0, dy = 0;
        // A narrow image is centred, e.g. view 1000, image 800 at left 50 gives dx = 100 - 50 =
        // 50. A wide image is moved so that no gap shows at either edge.
        if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2f - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;

        // The same rule on the vertical axis.
        if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2f - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;

        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
