/*
 * Horizontal button-like layout holding a white caption and a hidden white spinner, built entirely
 * in code at construction. showProcess swaps in a temporary caption and reveals the spinner, and
 * hideProcess restores the caption read from attributes and hides the spinner again. The caption
 * defaults to "Save" when the attribute is missing or blank, and the text size comes from an
 * integer attribute.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class ProcessButton extends LinearLayout {

    private String title;
    private TextView textView;
    private ProgressBar progressBar;

    public ProcessButton(Context context) {
        this(context, null);
    }

    public ProcessButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        TypedArray style = getContext().obtainStyledAttributes(attrs, R.styleable.ProcessButton);
        // The text size is in sp (14 if unset).
        int fSize = style.getInteger(R.styleable.ProcessButton_pbTextSize,14);
        title = style.getString(R.styleable.ProcessButton_pbCaption);
        // A blank or whitespace-only caption falls back to "Save", so hideProcess has non-empty
        // text to restore.
        title = title == null || title.trim().isEmpty() ?"Save":title;

        // Both attributes are read before recycling, since the TypedArray must not be used after
        // this call.
        style.recycle();

        // Clears any existing children so the layout holds only the caption followed by the
        // spinner.
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        int margin = Utilities.dpToPx(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView = new TextView(this.getContext());
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(fSize);
        // The left margin is doubled (10dp against 5dp on the other sides) so the caption sits
        // further from the start edge.
        params.setMargins(margin +margin , margin, margin, margin);
        addView(textView,params);


        progressBar = new ProgressBar(this.getContext());
        // Tints the spinner's indeterminate drawable white to match the caption.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        params = new LinearLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
        params.setMargins(0,margin, margin, margin);
        addView(progressBar,params);

        // The spinner stays out of the layout until showProcess is called.
        progressBar.setVisibility(GONE);

        setMinimumHeight(Utilities.dpToPx(35));

        setMinimumWidth(Utilities.dpToPx(100));
        measure(0,0);

        General.setGradientBackround(this);

    }


    /**
     * Only the visible text changes and this.title is kept, so hideProcess returns to the original
     * caption.
     */
    public void showProcess(String title) {

        textView.setText(title);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProcess() {

        textView.setText(this.title);
        progressBar.setVisibility(GONE);
    }
}
