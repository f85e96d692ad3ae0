/*
 * Connects FormLibraryFragment's annotated fields to views found by id in its inflated layout, and
 * routes clicks on the manage, export and back views to manageTapped, exportTapped and back. The
 * constructor runs when setupDialog calls ButterKnife.bind. Clicks pass through
 * DebouncingOnClickListener, which drops quick repeated clicks. unbind reverses every binding and
 * may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class FormLibraryFragment_ViewBinding implements Unbinder {
    private FormLibraryFragment target;

    /**
     * Clickable views are held so unbind can remove their listeners.
     */
    private View view7f090456;
    private View view7f090072;
    private View view7f0902bd;

    public FormLibraryFragment_ViewBinding(final FormLibraryFragment target, View source) {
        this.target = target;

        View view;
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblFormLibrary = Utils.findRequiredViewAsType(source, R.id.lblFormLibrary, "field 'lblFormLibrary'", TextView.class);
        target.ddLibrary = Utils.findRequiredViewAsType(source, R.id.ddLibrary, "field 'ddLibrary'", CustomDD.class);
        // The description string is used in the exception thrown when the layout lacks this id.
        view = Utils.findRequiredView(source, R.id.lblManage, "field 'lblManage' and method 'manageTapped'");
        target.lblManage = Utils.castView(view, R.id.lblManage, "field 'lblManage'", TextView.class);
        view7f090456 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.manageTapped();
            }
        });
        target.lblExisting = Utils.findRequiredViewAsType(source, R.id.lblExisting, "field 'lblExisting'", TextView.class);
        target.lblTapToEdit = Utils.findRequiredViewAsType(source, R.id.lblTapToEdit, "field 'lblTapToEdit'", TextView.class);
        target.lblFormToExport = Utils.findRequiredViewAsType(source, R.id.lblFormToExport, "field 'lblFormToExport'", TextView.class);
        // The field lblExportFormName is bound to the view with id lblExportForm.
        target.lblExportFormName = Utils.findRequiredViewAsType(source, R.id.lblExportForm, "field 'lblExportFormName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lblExport, "field 'lblExport' and method 'exportTapped'");
        target.lblExport = Utils.castView(view, R.id.lblExport, "field 'lblExport'", TextView.class);
        view7f0902bd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.exportTapped();
            }
        });
        target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
        target.tableLibForms = Utils.findRequiredViewAsType(source, R.id.tableLibForms, "field 'tableLibForms'", RecyclerView.class);
        target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
        target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
        // btnBack has no field; it is looked up only to attach the back handler.
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'back'");
        view7f090072 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        FormLibraryFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.lblFormLibrary = null;
        target.ddLibrary = null;
        target.lblManage = null;
        target.lblExisting = null;
        target.lblTapToEdit = null;
        target.lblFormToExport = null;
        target.lblExportFormName = null;
        target.lblExport = null;
        target.ll_table = null;
        target.tableLibForms = null;
        target.rl_parent = null;
        target.rl_content = null;

        // Removing the listeners stops these views from keeping the fragment reachable after
        // unbinding.
        view7f090456.setOnClickListener(null);
        view7f090456 = null;
        view7f090072.setOnClickListener(null);
        view7f090072 = null;
        view7f0902bd.setOnClickListener(null);
        view7f0902bd = null;
    }
}
