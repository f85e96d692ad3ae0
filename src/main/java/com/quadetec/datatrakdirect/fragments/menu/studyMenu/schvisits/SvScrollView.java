/*
 * A ScrollView that passes each new vertical scroll offset to an optional callback, after the
 * normal scroll handling has run.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SvScrollView extends ScrollView {
    private Callback callback;

    public SvScrollView(Context context) {
        super(context);
    }

    public SvScrollView(Context context, AttributeSet attrs) {
        // The constructor used when inflating from XML chains here with defStyle 0, so no default
        // style attribute is applied.
        this(context, attrs, 0);
    }

    public SvScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (callback != null) {
            // Only the new top offset t is reported; the horizontal and old offsets are dropped.
            callback.onScrollChanged(t);
        }
    }

    /* Setter */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /*Call back*/
    public interface Callback {
        void onScrollChanged(int t);
    }
}
