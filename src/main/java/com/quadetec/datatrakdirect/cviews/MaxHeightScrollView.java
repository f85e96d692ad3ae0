/*
 * Limits the measured height to maxHeight, 300 dp unless set in pixels, so short content wraps and
 * longer content scrolls.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quadetec.datatrakdirect.helpers.Utilities;

/**
 * ScrollView that grows with its content up to a maximum height and scrolls beyond it.
 */
public class MaxHeightScrollView extends ScrollView {

    private int maxHeight = Utilities.dpToPx(300);

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In pixels.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new layout pass is needed for the new cap to affect the measured size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // With no parent limit the cap alone applies; otherwise the smaller wins, e.g. AT_MOST 500
        // px with a 600 px cap gives 500.
        int limit = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
        // An exact parent size stays exact at the clamped value; any other mode becomes AT_MOST so
        // smaller content keeps its own height.
        int newMode = mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, newMode));
    }
}
