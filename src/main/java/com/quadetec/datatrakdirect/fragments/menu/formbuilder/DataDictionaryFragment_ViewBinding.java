/*
 * Connects DataDictionaryFragment's annotated fields to views in an inflated layout and routes the
 * back control's clicks to its back method. The constructor does the lookups, and unbind releases
 * them.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class DataDictionaryFragment_ViewBinding implements Unbinder {
    private DataDictionaryFragment target;

    private View layoutBackView;

    /**
     * Each lookup throws if the id is missing or has the wrong view type, naming the field in the
     * message, so the layout must contain all six views plus layoutBack.
     */
    public DataDictionaryFragment_ViewBinding(DataDictionaryFragment target, View source) {
        this.target = target;

        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
        target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
        target.tableData = Utils.findRequiredViewAsType(source, R.id.tableData, "field 'tableData'", RecyclerView.class);
        target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
        target.rl_header = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rl_header'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        layoutBackView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap does not run back()
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        DataDictionaryFragment target = this.target;
        // The target reference is cleared first, so a second unbind call fails this check and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.navTitle = null;
        target.ll_header = null;
        target.ll_table = null;
        target.tableData = null;
        target.rl_content = null;
        target.rl_header = null;
        // Removing the listener drops the anonymous class's reference to the fragment.
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;

    }
}
