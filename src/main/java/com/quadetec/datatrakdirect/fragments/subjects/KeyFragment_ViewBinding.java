/*
 * Connects KeyFragment's annotated fields and click handler to the views of the inflated layout.
 * The constructor looks up each field's view by id in source, failing on a missing or wrongly
 * typed view, and attaches the close view's listener that calls show(). unbind reverses both,
 * clearing the fields and the listener so the views are released.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class KeyFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null on unbind, which is how a second unbind call is detected.
     */
    private KeyFragment target;

    /**
     * Holds the llClose view so unbind can remove its listener.
     */
    private View view7f0905b9;

    @UiThread
    public KeyFragment_ViewBinding(final KeyFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing from source or the view is not the
        // given class; the quoted text names the field in that error.
        target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
        target.rl_header = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rl_header'", RelativeLayout.class);
        target.labTitle = Utils.findRequiredViewAsType(source, R.id.labTitle, "field 'labTitle'", TextView.class);
        target.ll_others = Utils.findRequiredViewAsType(source, R.id.ll_others, "field 'll_others'", LinearLayout.class);
        target.lblReviewStatus = Utils.findRequiredViewAsType(source, R.id.lblReviewStatus, "field 'lblReviewStatus'", TextView.class);
        target.lab1 = Utils.findRequiredViewAsType(source, R.id.lab1, "field 'lab1'", TextView.class);
        target.lab2 = Utils.findRequiredViewAsType(source, R.id.lab2, "field 'lab2'", TextView.class);
        target.lab3 = Utils.findRequiredViewAsType(source, R.id.lab3, "field 'lab3'", TextView.class);
        target.lab4 = Utils.findRequiredViewAsType(source, R.id.lab4, "field 'lab4'", TextView.class);
        target.lab5 = Utils.findRequiredViewAsType(source, R.id.lab5, "field 'lab5'", TextView.class);
        target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageButton.class);
        target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageButton.class);
        target.img3 = Utils.findRequiredViewAsType(source, R.id.img3, "field 'img3'", ImageButton.class);
        target.img4 = Utils.findRequiredViewAsType(source, R.id.img4, "field 'img4'", ImageButton.class);
        target.img5 = Utils.findRequiredViewAsType(source, R.id.img5, "field 'img5'", ImageButton.class);
        view = Utils.findRequiredView(source, R.id.llClose, "method 'show'");
        view7f0905b9 = view;
        // ButterKnife's debouncing listener collapses rapid repeated taps, so dismiss is not
        // triggered twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.show();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        KeyFragment target = this.target;
        // Calling unbind a second time throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_content = null;
        target.rl_header = null;
        target.labTitle = null;
        target.ll_others = null;
        target.lblReviewStatus = null;
        target.lab1 = null;
        target.lab2 = null;
        target.lab3 = null;
        target.lab4 = null;
        target.lab5 = null;
        target.img1 = null;
        target.img2 = null;
        target.img3 = null;
        target.img4 = null;
        target.img5 = null;

        // Removing the listener drops its reference to the fragment, so the view can no longer
        // keep it alive.
        view7f0905b9.setOnClickListener(null);
        view7f0905b9 = null;
    }
}
