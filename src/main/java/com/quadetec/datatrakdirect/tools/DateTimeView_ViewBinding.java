/*
 * Connects DateTimeView to its inflated layout: each child view is found by resource id, cast to
 * its field type, and stored in the matching field of the target. Click listeners forward to
 * clearField, queryTapped, calTapped, computeTapped and txtFldTapped, and a long-click listener on
 * the query button forwards to lockField. The views that carry listeners are kept in fields so
 * that unbind can detach them after clearing the target's fields. DateTimeView.init creates this
 * binding through ButterKnife.bind.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class DateTimeView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private DateTimeView target;
    /**
     * Each view field keeps a view that has a listener attached, so unbind can remove it.
     */
    private View view2131296379;
    private View view2131296446;
    private View view2131296377;
    private View view2131296371;
    private View view2131298505;

    /**
     * The view is its own layout root here, so it serves as both target and source.
     */
    public DateTimeView_ViewBinding(DateTimeView target) {
        this(target, target);
    }

    public DateTimeView_ViewBinding(final DateTimeView target, View source) {
        this.target = target;

        View view;
        // The required lookups throw when an id is missing or holds the wrong view type, so the
        // layout must contain all eight ids.
        target.rlField = Utils.findRequiredViewAsType(source, R.id.rl_field, "field 'rlField'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnEraser' and method 'clearField'");
        target.btnEraser = Utils.castView(view, R.id.btnClear, "field 'btnEraser'", ImageButton.class);
        view2131296379 = view;
        // Clicks go through ButterKnife's debouncing listener before reaching the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearField();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery', method 'queryTapped', and method 'lockField'");
        target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
        view2131296446 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.queryTapped();
            }
        });
        // Forwards to lockField, but a later setOnLongClickListener call in addLongClick replaces
        // this listener on the same view.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.lockField();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnChoose, "field 'btnChoose' and method 'calTapped'");
        target.btnChoose = Utils.castView(view, R.id.btnChoose, "field 'btnChoose'", ImageButton.class);
        view2131296377 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.calTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCalculate, "field 'btnCalculate' and method 'computeTapped'");
        target.btnCalculate = Utils.castView(view, R.id.btnCalculate, "field 'btnCalculate'", ImageButton.class);
        view2131296371 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.computeTapped();
            }
        });
        // The PV button is bound without any listener.
        target.btnPV = Utils.findRequiredViewAsType(source, R.id.btnPV, "field 'btnPV'", ImageButton.class);
        view = Utils.findRequiredView(source, R.id.txtDate, "field 'txtDate' and method 'txtFldTapped'");
        target.txtDate = Utils.castView(view, R.id.txtDate, "field 'txtDate'", EditText.class);
        view2131298505 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.txtFldTapped();
            }
        });
        target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
    }

    /**
     * Clears the target's fields first, then removes each listener that was attached; a second
     * call throws because target is already null.
     */
    @Override
    public void unbind() {
        DateTimeView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlField = null;
        target.btnEraser = null;
        target.btnQuery = null;
        target.btnChoose = null;
        target.btnCalculate = null;
        target.btnPV = null;
        target.txtDate = null;
        target.llParent = null;

        view2131296379.setOnClickListener(null);
        view2131296379 = null;
        view2131296446.setOnClickListener(null);
        view2131296446.setOnLongClickListener(null);
        view2131296446 = null;
        view2131296377.setOnClickListener(null);
        view2131296377 = null;
        view2131296371.setOnClickListener(null);
        view2131296371 = null;
        view2131298505.setOnClickListener(null);
        view2131298505 = null;
    }
}
