/*
 * Connects PlotUsersFragment's annotated fields to views in its inflated layout and sends clicks
 * on five views to the fragment's handler methods; ButterKnife.bind in onCreateView creates it.
 * Every click passes through DebouncingOnClickListener, which drops a repeat click that arrives
 * before the previous one has been handled. unbind clears the fragment's fields and the click
 * listeners and works once only, because it nulls target.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.MapWrapperLayout;

public class PlotUsersFragment_ViewBinding implements Unbinder {
    private PlotUsersFragment target;

    /**
     * These fields keep the clicked views so that unbind can remove their listeners.
     */
    private View view7f090072;
    private View view7f090708;
    private View view7f09070a;
    private View view7f090709;
    private View view7f0900cc;

    /**
     * Each lookup throws if the view is missing from source, and the description string names the
     * field or method in that exception.
     */
    public PlotUsersFragment_ViewBinding(final PlotUsersFragment target, View source) {
        this.target = target;

        target.mapWrapperLayout = Utils.findRequiredViewAsType(source, R.id.map_relative_layout, "field 'mapWrapperLayout'", MapWrapperLayout.class);
        target.maptype = Utils.findRequiredViewAsType(source, R.id.radioGrp, "field 'maptype'", RadioGroup.class);

        View view;
        // The radio buttons are looked up once and serve both as fields and as click sources.
        view = Utils.findRequiredView(source, R.id.radNormal, "field 'radNormal' and method 'showNormalMap'");
        target.radNormal = Utils.castView(view, R.id.radNormal, "field 'radNormal'", RadioButton.class);
        view7f090709 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showNormalMap();
            }
        });

        view = Utils.findRequiredView(source, R.id.radSattelite, "field 'radSattelite' and method 'showSatteliteMap'");
        target.radSattelite = Utils.castView(view, R.id.radSattelite, "field 'radSattelite'", RadioButton.class);
        view7f09070a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showSatteliteMap();
            }
        });

        view = Utils.findRequiredView(source, R.id.radHybrid, "field 'radHybrid' and method 'showHybridMap'");
        target.radHybrid = Utils.castView(view, R.id.radHybrid, "field 'radHybrid'", RadioButton.class);
        view7f090708 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showHybridMap();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnBack, "method 'back'");
        view7f090072 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) { target.back(); }
        });

        view = Utils.findRequiredView(source, R.id.btnSearch, "method 'filterTapped'");
        view7f0900cc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) { target.filterTapped(); }
        });
    }

    /**
     * A second call finds target null and throws IllegalStateException.
     */
    @Override public void unbind() {
        PlotUsersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapWrapperLayout = null;
        target.maptype = null;
        target.radNormal = null;
        target.radSattelite = null;
        target.radHybrid = null;

        view7f090709.setOnClickListener(null); view7f090709 = null;
        view7f09070a.setOnClickListener(null); view7f09070a = null;
        view7f090708.setOnClickListener(null); view7f090708 = null;
        view7f090072.setOnClickListener(null); view7f090072 = null;
        view7f0900cc.setOnClickListener(null); view7f0900cc = null;
    }
}
