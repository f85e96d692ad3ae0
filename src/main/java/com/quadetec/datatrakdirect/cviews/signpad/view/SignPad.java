package com.quadetec.datatrakdirect.cviews.signpad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.quadetec.datatrakdirect.helpers.Utilities;

/**
 * Pad to draw a signature or a sketch on with a finger. The strokes go onto a bitmap, which may
 * start from a given image. An empty pad hands back no bitmap; otherwise the drawing comes back on
 * white.
 */
public class SignPad extends View {

    public interface OnSignedListener {
        void onStartSigning();
        void onSigned();
        void onClear();
    }

    private final Paint penPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private Bitmap padBitmap;
    private Canvas padCanvas;
    /**
     * An image set before the pad has a size; it is drawn once the size is known.
     */
    private Bitmap pendingBitmap;
    private boolean isEmpty = true;
    private boolean padEnabled = true;
    private float lastX, lastY;
    private OnSignedListener onSignedListener;

    public SignPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        penPaint.setAntiAlias(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setColor(Color.BLACK);
        penPaint.setStrokeWidth(Utilities.dpToPx(3));
    }

    public void setOnSignedListener(OnSignedListener listener) {
        onSignedListener = listener;
    }

    /**
     * A disabled pad ignores touches and leaves them to its parents.
     */
    public void setPadEnabled(boolean enabled) {
        padEnabled = enabled;
    }

    public void setPenColor(int color) {
        penPaint.setColor(color);
    }

    /**
     * Takes a hex colour with or without its '#', such as "FF0000"; text that is no colour is
     * ignored.
     */
    public void setPenColor(String color) {
        if (color == null) return;
        String hex = color.trim().replace("#", "");
        if (hex.isEmpty()) return;
        try {
            penPaint.setColor(Color.parseColor("#" + hex));
        } catch (IllegalArgumentException e) {
            Log.e("SignPad", e.toString());
        }
    }

    /**
     * The pen width in dp; text that is no positive number is ignored.
     */
    public void setPenSize(String size) {
        if (size == null) return;
        try {
            float dp = Float.parseFloat(size.trim());
            if (dp > 0)
                penPaint.setStrokeWidth(Utilities.dpToPxDouble(dp));
        } catch (NumberFormatException e) {
            Log.e("SignPad", e.toString());
        }
    }

    public void clear() {
        pendingBitmap = null;
        if (padBitmap != null) padBitmap.eraseColor(Color.TRANSPARENT);
        path.reset();
        isEmpty = true;
        invalidate();
        if (onSignedListener != null) onSignedListener.onClear();
    }

    /**
     * The pad starts over from this image, scaled to fit; null empties it.
     */
    public void setSignatureBitmap(Bitmap bitmap) {
        path.reset();
        if (bitmap == null) {
            pendingBitmap = null;
            if (padBitmap != null) padBitmap.eraseColor(Color.TRANSPARENT);
            isEmpty = true;
            invalidate();
            return;
        }

        isEmpty = false;
        if (padCanvas == null) {
            pendingBitmap = bitmap;
            return;
        }
        pendingBitmap = null;
        drawImage(bitmap);
        invalidate();
    }

    /**
     * Null while nothing is drawn; otherwise a copy of the drawing on a white ground.
     */
    public Bitmap getSignatureBitmap() {
        if (isEmpty) return null;
        Bitmap source = padBitmap != null ? padBitmap : pendingBitmap;
        if (source == null) return null;

        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;

        Bitmap old = padBitmap;
        padBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        padCanvas = new Canvas(padBitmap);

        if (pendingBitmap != null) {
            drawImage(pendingBitmap);
            pendingBitmap = null;
        } else if (old != null && !isEmpty) {
            padCanvas.drawBitmap(old, 0, 0, bitmapPaint);
        }
    }

    private void drawImage(Bitmap bitmap) {
        padBitmap.eraseColor(Color.TRANSPARENT);
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, padBitmap.getWidth(), padBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        padCanvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (padBitmap != null) canvas.drawBitmap(padBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, penPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!padEnabled || !isEnabled() || padCanvas == null) return false;

        float x = event.getX();
        float y = event.getY();
        ViewParent parent = getParent();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scrolling parents leave the stroke to the pad.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                if (onSignedListener != null) onSignedListener.onStartSigning();
                path.reset();
                path.moveTo(x, y);
                // A tap alone leaves a dot.
                path.lineTo(x + 0.1f, y + 0.1f);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                padCanvas.drawPath(path, penPaint);
                path.reset();
                isEmpty = false;
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                if (onSignedListener != null) onSignedListener.onSigned();
                break;
            case MotionEvent.ACTION_CANCEL:
                padCanvas.drawPath(path, penPaint);
                path.reset();
                isEmpty = false;
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                if (onSignedListener != null) onSignedListener.onSigned();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
