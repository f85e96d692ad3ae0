/*
 * Builds a small rounded input cell as a LinearLayout with a fixed 36dp height and 3dp padding.
 * With type 1 it holds a bordered wrapper around a Spinner, followed by a hidden "View
 * Calculation" label. Any other type gives a single bordered EditText. Both paths use applyBg for
 * the white, black-outlined pill background.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.quadetec.datatrakdirect.helpers.Utilities;

public class CaObject extends LinearLayout {
    private int type = 1;  // 1 shows a dropdown, any other value a text field
    public CaObject(Context context) {
        super(context);
        type = 1;
        init();
    }

    public CaObject(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaObject(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        int padding = Utilities.dpToPx(3);
        LinearLayout.LayoutParams parent_params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utilities.dpToPx(36));
        this.setPadding(padding, padding, padding, padding);
        // Replaces this view's own layout params with wrap width and 36dp height; a parent that
        // adds this view with other params will override them.
        this.setLayoutParams(parent_params);
        if (this.type ==1) {
            // Clears any existing children first so that running init again does not stack a
            // second spinner row.
            this.removeAllViews();
            this.setOrientation(HORIZONTAL);

            // The spinner sits inside its own LinearLayout, so the rounded background goes on the
            // wrapper instead of replacing the spinner's own background.
            LinearLayout linear_layout = new LinearLayout(this.getContext());
            Spinner spinner = new Spinner(this.getContext());
            spinner.setMinimumWidth(Utilities.dpToPx(120));
            spinner.setMinimumHeight(Utilities.dpToPx(30));

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linear_layout.addView(spinner, params1);
            this.addView(linear_layout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            applyBg(linear_layout);

            TextView text_view = new TextView(this.getContext());
            text_view.setText(String.format("%s", "View Calculation"));
            LinearLayoutCompat.LayoutParams params2 = new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The label is added but GONE, so it takes no space until something makes it visible.
            text_view.setVisibility(GONE);
            this.addView(text_view, params2);
        } else {
            EditText edit_text = new EditText(this.getContext());
            edit_text.setMinimumWidth(Utilities.dpToPx(120));
            edit_text.setMinimumHeight(Utilities.dpToPx(30));

            LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.addView(edit_text, params);
            applyBg(edit_text);
        }
    }

    private void applyBg(View view){
        // measure(0, 0) passes UNSPECIFIED on both axes. This gives the view's natural size before
        // any layout pass, so the radius can be worked out right away.
        view.measure(0, 0);
        GradientDrawable shape = new GradientDrawable();
        // The radius is half the measured height, using integer division, then passed through
        // dpToPx. For example, a measured height of 41 gives 20 before conversion, so the ends
        // come out fully rounded.
        shape.setCornerRadius(Utilities.dpToPx(view.getMeasuredHeight() / 2));
        shape.setColor(Color.WHITE);
        // Draws a 1-pixel black outline around the white fill.
        shape.setStroke(1, Color.BLACK);
        view.setBackground(shape);
    }
}
