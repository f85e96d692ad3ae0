/*
 * Shows a horizontal row of page tabs, one per string passed to init, and keeps exactly one
 * highlighted. Each tab's view id is its index, so onClick restyles every child as unselected,
 * highlights the tapped one and reports that index to the registered Listener. No tabs exist until
 * init is called.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.ArrayList;

public class ViewPages extends LinearLayout implements View.OnClickListener {

    private final int padding = Utilities.dpToPx(5);
    private Listener listener;

    public ViewPages(Context context) {
        super(context);
    }

    public ViewPages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The first page starts selected, and an empty list adds no tabs; tabs are appended after any
     * existing children.
     */
    public void init(ArrayList<String> pages) {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < pages.size(); i++) {
            TextView pageTxt = new TextView(getContext());
            pageTxt.setText(pages.get(i));
            // The id doubles as the page index passed to pagTapped; for example, the third tab has
            // id 2.
            pageTxt.setId(i);
            pageTxt.setTextColor(Color.BLACK);
            pageTxt.setOnClickListener(this);
            pageTxt.setBackground(ContextCompat.getDrawable(getContext(), i == 0 ? R.drawable.ic_rad_selected : R.drawable.ic_rad_unselected));
            // Unselected tabs get 2dp less top padding than the selected one, which onClick also
            // applies: 5dp for the selected tab against 3dp for the others.
            int top = i == 0 ? padding : padding - Utilities.dpToPx(2);
            pageTxt.setPadding(padding, top, padding, padding);
            addView(pageTxt, params);
        }
    }

    @Override
    public void onClick(View view) {
        int top;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_rad_unselected));
            top = padding - Utilities.dpToPx(2);
            v.setPadding(padding, top, padding, padding);
        }
        view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_rad_selected));
        view.setPadding(padding, padding, padding, padding);
        // The highlight changes even when no listener is set; only the callback is skipped.
        if (listener != null) {
            listener.pagTapped(view.getId());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void pagTapped(int page);
    }
}
