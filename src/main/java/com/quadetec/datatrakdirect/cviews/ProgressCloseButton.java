/*
 * Row of a 24dp Progress spinner and an 18dp white cancel icon, of which showProgress displays one
 * at a time: the spinner while work runs, the close icon otherwise. Both children are made
 * non-clickable, so taps are left to this layout. Initially only the close icon is visible.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class ProgressCloseButton extends LinearLayout {

    private Progress progress;
    private ImageButton btnClose;

    public ProgressCloseButton(Context context) {
        super(context);
        init();
    }

    public ProgressCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressCloseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        int margin = Utilities.dpToPx(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Utilities.dpToPx(24), Utilities.dpToPx(24));
        params.setMargins(margin, margin, margin, margin);

        progress = new Progress(this.getContext());
        // The Progress constructor starts its animation; hiding it at once makes the initial state
        // show only the close icon.
        progress.setVisibility(GONE);
        progress.setClickable(false);
        addView(progress, params);

        // A fresh LayoutParams is needed because the first one is now held by the spinner after
        // addView.
        params = new LinearLayout.LayoutParams(
                Utilities.dpToPx(18), Utilities.dpToPx(18));
        params.setMargins(margin, margin, margin, margin);

        btnClose = new ImageButton(this.getContext());
        btnClose.setClickable(false);
        btnClose.setBackgroundTintList(ContextCompat.getColorStateList(getContext(),
                R.color.white));
        btnClose.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.cancel));
        addView(btnClose, params);
    }

    public void showProgress(boolean isStart) {
        progress.startAnimate(isStart);
        // Repeats the visibility startAnimate already set; the close button always takes the
        // opposite state.
        progress.setVisibility(isStart ? View.VISIBLE : View.GONE);
        btnClose.setVisibility(isStart ? View.GONE : View.VISIBLE);
    }
}
