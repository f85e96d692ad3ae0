/*
 * Renders a segmented selector: a horizontal row of TextView segments on a white pill-shaped
 * background, one segment for each comma-separated entry of the tbButtons attribute. Segments get
 * view ids 1, 2, 3 and so on in attribute order, and the first starts highlighted. Clicking a
 * segment highlights it, clears the others and reports its id to the CallBack. Only the
 * two-argument constructor reads attributes and builds segments; the other two leave the layout
 * empty.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class ToggleButton extends LinearLayout implements View.OnClickListener {
    private String buttons;
    private int btnHeight;
    private CallBack callBack;

    public ToggleButton(Context context) {
        // Nothing is built here, so an instance created in code has no segments.
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray cAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        try {
            // The height is in dp and defaults to 30.
            this.buttons = cAttributes.getString(R.styleable.ToggleButton_tbButtons);
            this.btnHeight = cAttributes.getInteger(R.styleable.ToggleButton_tbHeight, 30);
            configure();
        } finally {
            cAttributes.recycle();
        }
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void configure() {
        // Clearing the children first keeps repeated calls from duplicating segments.
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        if (this.buttons != null && !buttons.trim().isEmpty()) {
            // Entries are not trimmed: "Day, Week" yields "Day" and " Week".
            String[] btnArray = this.buttons.split(",");
            int id = 1;
            for (String button : btnArray) {
                TextView textView = new TextView(getContext());
                textView.setText(button);
                textView.setTextColor(Color.DKGRAY);
                // For "A,B,C" the ids are 1, 2 and 3, and these are the values the CallBack
                // receives.
                textView.setId(id);
                textView.setGravity(Gravity.CENTER);
                textView.setMinimumWidth(Utilities.dpToPx(60));
                textView.setOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utilities.dpToPx(btnHeight));
                // These margins are raw pixels, unlike the height, which is converted from dp.
                params.setMargins(3, 3, 3, 3);
                addView(textView, params);
                // The first button starts out selected
                if (id == 1) {
                    General.makeBuilderButton(textView, ContextCompat.getColor(getContext(), R.color.seg_color));
                }
                id++;
            }

            GradientDrawable drawable = new GradientDrawable();
            // A radius of half the pixel height rounds the ends into a pill; integer division
            // drops the half pixel when the height is odd.
            drawable.setCornerRadius(Utilities.dpToPx(btnHeight)/2);
            drawable.setColor(Color.WHITE);
            setBackground(drawable);

        }
    }

    @Override
    public void onClick(View view) {
        checkSelection(view.getId());
        // The selection is restyled before the callback, so the listener sees the new highlight
        // already applied.
        if(callBack != null) callBack.onClick(view.getId());
    }

    private void checkSelection(int idx) {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Ids are unique from configure, so only the clicked segment is restyled; every other
            // child loses its background and gets dark grey text.
            if (childView instanceof TextView && childView.getId() == idx) {
                General.makeBuilderButton(((TextView) childView), ContextCompat.getColor(getContext(), R.color.seg_color));
            }else{
                childView.setBackground(null);
                ((TextView) childView).setTextColor(Color.DKGRAY);
            }
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onClick(int itemId);
    }
}
