/*
 * A vertical label that stacks a one-line title above a detail text, both aligned to the start or
 * end. Size, colour, alignment and title text come from XML attributes in configure. Setters
 * change the texts or colours afterwards, and the text setters request a new layout.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class DLabel extends LinearLayout {
    private TextView lblTitle, lblDetail;

    public DLabel(Context context) {
        super(context);
    }

    public DLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title and detail views are created only here, so the setters and getText need this
        // constructor to have run.
        configure(attrs);
    }

    private void configure(AttributeSet attributeSet) {
        TypedArray a = getContext().obtainStyledAttributes(
                attributeSet,
                R.styleable.DLabel
        );

        int txtTitleSize = a.getInteger(R.styleable.DLabel_dlTitleSize, 12);
        // dlGravity 2 selects END, and any other value, including the default of -1, selects
        // START.
        int gravityType = a.getInteger(R.styleable.DLabel_dlGravity, -1);
        int txtDetailSiz = a.getInteger(R.styleable.DLabel_dlDetailSize, 14);
        int txtTitleColor = a.getColor(R.styleable.DLabel_dlTitleColor, Color.parseColor("#717171"));
        int txtDetailColor = a.getColor(R.styleable.DLabel_dlDetailColor, Color.WHITE);

        String title = a.getString(R.styleable.DLabel_dlTitle);
        a.recycle();

        int gravity = Gravity.START;

        if (gravityType == 2) {
            gravity = Gravity.END;
        }

        this.setGravity(gravity);

        String title_text = null;

        // A null, empty or whitespace-only title leaves the title view with no text.
        if (title != null && !title.trim().isEmpty()) {
            title_text = title;
        }

        this.setOrientation(LinearLayout.VERTICAL);
        // The label is never narrower than 100dp.
        this.setMinimumWidth(Utilities.dpToPx(100));

        lblTitle = new TextView(getContext());
        lblTitle.setText(title_text);
        lblTitle.setGravity(gravity);
        lblTitle.setTextSize(txtTitleSize);
        lblTitle.setMaxLines(1);
        lblTitle.setTextColor(txtTitleColor);
        addView(lblTitle, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        );

        lblDetail = new TextView(getContext());
        lblDetail.setTextSize(txtDetailSiz);
        lblDetail.setMaxLines(2);
        // The detail fills the parent's width but is limited to two lines and a maximum width of 3
        // ems.
        lblDetail.setMaxEms(3);
        lblDetail.setGravity(gravity);
        lblDetail.setTextColor(txtDetailColor);
        addView(lblDetail, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        );
    }

    public void setText(String text){
        lblDetail.setText(text);
        // A relayout is requested because new text can change the measured size.
        requestLayout();
    }

    public void setTitleColor(int color){
        lblTitle.setTextColor(color);
    }

    public void setTextColor(int color){
        lblDetail.setTextColor(color);
    }

    public String getText(){
        return lblDetail.getText().toString();
    }

    public void setTitle(String title){
        lblTitle.setText(title);
        requestLayout();
    }
}
