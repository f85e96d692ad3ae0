/*
 * Binds PopulatePaperConsentFragment's three view fields and two click handlers to a view tree,
 * and undoes this in unbind. The populate label is looked up once and serves both as the
 * lblPopulate field and as the populateTapped click target, while layoutBack is looked up only for
 * its backTapped listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PopulatePaperConsentFragment_ViewBinding implements Unbinder {

    private PopulatePaperConsentFragment target;

    /**
     * Kept only so that unbind can remove the click listeners.
     */
    private View populateView;
    private View backView;

    public PopulatePaperConsentFragment_ViewBinding(PopulatePaperConsentFragment target, View source) {

        this.target = target;

        View view;

        view = Utils.findRequiredView(
                source, R.id.lblPopulate, "field 'lblPopulate' " +
                        "and method 'populateTapped'"
        );
        target.lblPopulate = Utils.castView(view, R.id.lblPopulate, "field 'lblPopulate'", TextView.class);

        populateView = view;
        // The debounced listener drops rapid repeat taps, so one quick double tap sends one
        // request.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {

                target.populateTapped();
            }

        });

        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);

        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {

                target.backTapped();
            }

        });

    }

    @Override
    public void unbind() {

        PopulatePaperConsentFragment target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.lblPopulate = null;
        target.btnBack = null;
        target.navTitle = null;

        // The listeners are removed so the views stop calling into the fragment.
        populateView.setOnClickListener(null);
        populateView = null;

        backView.setOnClickListener(null);
        backView = null;

    }

}
