package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

import java.util.Locale;

/**
 * Ring chart of one percentage: a full grey ring with the value's share drawn over it, the value
 * in the middle and a caption below.
 */
public class PieChartView extends LinearLayout {

    @BindView(R.id.pbBackground) ProgressBar pbBackground;
    @BindView(R.id.pbProgress) ProgressBar pbProgress;
    @BindView(R.id.lblProgress) TextView lblProgress;
    @BindView(R.id.lblCaption) TextView lblCaption;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.layout_pie_chart, this);
        ButterKnife.bind(this);
        pbBackground.setProgress(pbBackground.getMax());
    }

    /**
     * value is a percentage; 25 fills a quarter of the ring and shows "25.0%".
     */
    public void setValue(float value) {
        pbProgress.setProgress(Math.round(Math.max(0, Math.min(100, value))));
        lblProgress.setText(String.format(Locale.ENGLISH, "%.1f%%", value));
    }

    public void setCaption(String caption) {
        lblCaption.setText(caption);
    }
}
