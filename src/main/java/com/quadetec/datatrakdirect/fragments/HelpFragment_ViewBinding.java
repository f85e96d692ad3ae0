/*
 * Connects HelpFragment's annotated fields and click handlers to views in an inflated layout,
 * following ButterKnife's Unbinder contract. The constructor looks up each required view by id and
 * assigns it to the fragment. It also attaches debounced click listeners that call onBack and
 * goBack, and keeps the clicked views so unbind can detach them later. unbind nulls every field
 * and listener and may run only once.
 */
package com.quadetec.datatrakdirect.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class HelpFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as released.
     */
    private HelpFragment target;

    /**
     * Back button kept so unbind can remove its listener.
     */
    private View view7f090072;

    /**
     * Close button kept for the same reason.
     */
    private View view7f09007c;

    public HelpFragment_ViewBinding(final HelpFragment target, View source) {
        this.target = target;

        View view;
        // The required-view lookups throw when an id is missing from the layout, and the quoted
        // text names the field in the error message.
        target.wvHelp = Utils.findRequiredViewAsType(source, R.id.wv_help, "field 'wvHelp'", WebView.class);
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onBack'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        this.view7f090072 = view;
        // DebouncingOnClickListener ignores a click that arrives while a previous one is still
        // being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'goBack'");
        target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
        this.view7f09007c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack();
            }
        });
        target.lblHelp = Utils.findRequiredViewAsType(source, R.id.lblHelp, "field 'lblHelp'", TextView.class);
    }

    @Override
    public void unbind() {
        HelpFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wvHelp = null;
        target.btnBack = null;
        target.navTitle = null;
        target.btnClose = null;
        target.lblHelp = null;

        // Listeners are removed so the views no longer reach the fragment through these anonymous
        // classes.
        this.view7f090072.setOnClickListener(null);
        this.view7f090072 = null;
        this.view7f09007c.setOnClickListener(null);
        this.view7f09007c = null;
    }
}
