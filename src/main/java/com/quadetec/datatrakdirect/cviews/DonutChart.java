/*
 * A two-slice ring chart showing a percentage, with the percentage text drawn in its centre.
 * setValue turns the percentage into two angles and redraws. onDraw scales those angles to a full
 * circle and draws each slice as a wedge. On API 23 and later the hole is cut out by clipping; on
 * older levels a card-coloured circle is painted over the wedge centres instead.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.Locale;

public class DonutChart extends View {
    /**
     * Index 0 colours the progress slice and index 1 the grey remainder.
     */
    private final int[] colors = new int[2];
    private final Paint slicePaint;
    private final Path path;
    /**
     * Stays null until setValue is called, and onDraw draws nothing before that.
     */
    private float[] values;
    private int valuesLength;
    private String valProgress;

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors[0] = ContextCompat.getColor(getContext(), R.color.lt_seg_color2);
        colors[1] = Color.GRAY;
        slicePaint = new Paint();
        slicePaint.setAntiAlias(true);
        slicePaint.setDither(true);
        slicePaint.setStyle(Paint.Style.FILL);
        this.path = new Path();
    }

    public void setValue(float value) {
        // For example, 25 gives 90 degrees of progress and 270 degrees of remainder.
        float val1 = value / 100 * 360;
        float val2 = 360 - val1;

        // Above 100 the remainder is clamped, so 150 gives 540 and 0; scale() then normalises
        // these to 360 and 0.
        if (val2 < 0) {
            val2 = 0;
        }

        // The English locale fixes the decimal point, so 25 is shown as "25.0%".
        valProgress = String.format(Locale.ENGLISH, "%.1f", value) + "%";
        this.values = new float[2];
        this.values[0] = val1;
        this.values[1] = val2;
        this.valuesLength = values.length;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.values != null) {
            this.path.reset();
            float startAngle = 0;
            // The chart square uses the view's height for both sides and is anchored at the left
            // edge.
            final int width = 0 + getHeight();
            final int height = 0 + getHeight();
            final RectF rectF = new RectF(0, 0, width, height);
            float[] scales = scale();
            boolean isLowerThanMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

            if (!isLowerThanMarshmallow) {
                // The label is drawn before the clip is set, so the hole clip does not hide it.
                drawCenter(canvas, slicePaint, valProgress);
            }

            int radius = getHeight() / 2;
            // The hole's radius is half the height minus 20dp, which leaves a ring 20dp wide.
            this.path.addCircle(rectF.centerX(), rectF.centerY(), radius - Utilities.dpToPx(20), Path.Direction.CW);
            Path chartPath = new Path();
            Paint line = new Paint();

            // Older versions paint an inner circle over the slices instead of clipping the hole
            if (isLowerThanMarshmallow) {
                chartPath.addCircle(rectF.centerX(), rectF.centerY(), radius - Utilities.dpToPx(20), Path.Direction.CW);
                line.setAntiAlias(true);
                line.setColor(ContextCompat.getColor(getContext(), R.color.card_color));
            } else {
                // The DIFFERENCE clip excludes the hole circle from every slice drawn after this
                // point.
                canvas.clipPath(this.path, Region.Op.DIFFERENCE);
            }

            for (int i = 0; i < this.valuesLength; i++) {
                slicePaint.setColor(colors[i]);
                this.path.reset();
                this.path.addArc(rectF, startAngle, scales[i]);
                // Joining the arc's end to the centre turns each arc into a filled wedge.
                this.path.lineTo(rectF.centerX(), rectF.centerY());
                canvas.drawPath(this.path, slicePaint);

                if (isLowerThanMarshmallow) {
                    // The covering circle is painted again after each wedge, so the wedge centres
                    // never show through.
                    canvas.drawPath(chartPath, line);
                }

                startAngle += scales[i];
            }

            if (isLowerThanMarshmallow) {
                // On older levels the label goes last, on top of the covering circle.
                drawCenter(canvas, slicePaint, valProgress);
            }
        }
    }

    private void drawCenter(Canvas canvas, Paint paint, String text) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(Utilities.dpToPx(15));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_color));

        Rect txtBound = canvas.getClipBounds();
        RectF bounds = new RectF(txtBound);
        // For example, with a clip width of 200 and a text width of 60, left moves by 70, which
        // centres the text.
        bounds.right = paint.measureText(text, 0, text.length());
        bounds.bottom = paint.descent() - paint.ascent();

        bounds.left += (txtBound.width() - bounds.right) / 2.0f;
        bounds.top += (txtBound.height() - bounds.bottom) / 2.0f;
        // The ascent is negative, so subtracting it moves the baseline down to the top of the
        // centred box.
        canvas.drawText(text, bounds.left, bounds.top - paint.ascent(), paint);
    }

    private float[] scale() {
        float[] scales = new float[this.values.length];
        float total = getTotal();

        for (int i = 0; i < this.values.length; i++) {
            if (total != 0) {
                // A total of 0 leaves every scale at 0, which avoids a division by zero.
                scales[i] = ((this.values[i] / total) * 360);
            }
        }
        return scales;
    }

    private float getTotal() {
        float total = 0;

        for (float value : this.values) {
            total += value;
        }

        return total;
    }
}
