/*
 * Connects SynchEPROFragment's seven annotated view fields to views found under the given root
 * view and routes taps on layoutBack to the fragment's back method. unbind clears those fields and
 * the back listener and may be called only once, after which this binding holds no reference to
 * the fragment. Because unbind nulls the fields, any later access to them by the fragment finds
 * null.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class SynchEPROFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null value is how a repeated unbind is detected.
     */
    private SynchEPROFragment target;

    /**
     * Kept only so that unbind can remove its click listener; no other bound view in this class
     * gets a listener.
     */
    private View layoutBackView;

    @UiThread
    public SynchEPROFragment_ViewBinding(SynchEPROFragment target, View source) {

        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view has the wrong type.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
        target.tableObjects = Utils.findRequiredViewAsType(source, R.id.tableObjects, "field 'tableObjects'", RecyclerView.class);
        target.lblBadUsers = Utils.findRequiredViewAsType(source, R.id.lblBadUsers, "field 'lblBadUsers'", TextView.class);
        target.lblFix = Utils.findRequiredViewAsType(source, R.id.lblFix, "field 'lblFix'", TextView.class);
        target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);

        // layoutBack is looked up only for its click handler and is not assigned to any fragment
        // field.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        layoutBackView = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so a double tap pops the back stack
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        SynchEPROFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.btnBack = null;
        target.rl_content = null;
        target.tableObjects = null;
        target.lblBadUsers = null;
        target.lblFix = null;
        target.ll_table = null;

        // Removing the listener stops the back view from holding a callback into the fragment.
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;

    }
}
