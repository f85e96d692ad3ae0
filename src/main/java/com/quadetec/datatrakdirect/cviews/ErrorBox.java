/*
 * Builds a filter banner in code: a message label that takes the free width, a "Clear filter"
 * label at the right end, 6 dp padding and the deleteColor background. The whole box takes the
 * tap, hides itself and only then calls the optional callback.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

/**
 * Banner that tells a list is filtered. A tap on it hides the banner and calls the callback, which
 * clears the filter.
 */
public class ErrorBox extends LinearLayout {

    public interface CallBack {
        void clearTapped();
    }

    private CallBack callBack;

    public ErrorBox(Context context) {
        this(context, null);
    }

    public ErrorBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Utilities.dpToPx(6);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(ContextCompat.getColor(context, R.color.deleteColor));

        TextView lblMessage = new TextView(context);
        lblMessage.setText("Filter applied");
        lblMessage.setTextColor(Color.WHITE);
        // A width of 0 with weight 1 lets the message take all space left over, which pushes the
        // clear label to the right edge.
        addView(lblMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView lblClear = new TextView(context);
        lblClear.setText("Clear filter");
        lblClear.setTextColor(Color.WHITE);
        addView(lblClear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The listener is on the whole box, so a tap anywhere on it clears, not only on the clear
        // label.
        setOnClickListener(v -> {
            // The banner hides even when no callback is set; the host must make it visible again
            // for the next filter.
            setVisibility(GONE);
            if (callBack != null) callBack.clearTapped();
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
