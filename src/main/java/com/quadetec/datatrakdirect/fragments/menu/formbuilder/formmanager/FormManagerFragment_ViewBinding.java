/*
 * Binds FormManagerFragment's ten view fields to views found by id in the given layout, and
 * attaches seven click listeners that call its handler methods. Each listener is a
 * DebouncingOnClickListener, so quick repeated clicks are dropped. The views that get listeners
 * are kept in fields so unbind can detach them. After clearing target, unbind nulls each bound
 * field, and calling it a second time throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class FormManagerFragment_ViewBinding implements Unbinder {
    private FormManagerFragment target;

    private View view7f090428;
    private View view7f090378;
    private View view7f0903b4;
    private View view7f090513;
    private View view7f090083;
    private View view7f09007c;
    private View view7f09006c;

    public FormManagerFragment_ViewBinding(final FormManagerFragment target, View source) {
        this.target = target;

        View view;
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        // findRequiredView throws with this description if the layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.lblImportForm, "field 'lblImportForm' and method 'importTapped'");
        target.lblImportForm = Utils.castView(view, R.id.lblImportForm, "field 'lblImportForm'", TextView.class);
        view7f090428 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.importTapped();
            }
        });
        // ddVersion and ddDevice are bound to the ids ddVersion1 and ddDevice1, not to ids
        // matching their names.
        target.ddVersion = Utils.findRequiredViewAsType(source, R.id.ddVersion1, "field 'ddVersion'", CSpinner.class);
        target.ddDevice = Utils.findRequiredViewAsType(source, R.id.ddDevice1, "field 'ddDevice'", CSpinner.class);
        target.tableForms = Utils.findRequiredViewAsType(source, R.id.tableForms, "field 'tableForms'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.lblCloud, "field 'lblCloud' and method 'cloudTapped'");
        target.lblCloud = Utils.castView(view, R.id.lblCloud, "field 'lblCloud'", TextView.class);
        view7f090378 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cloudTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblDevice, "field 'lblDevice' and method 'deviceTapped'");
        target.lblDevice = Utils.castView(view, R.id.lblDevice, "field 'lblDevice'", TextView.class);
        view7f0903b4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deviceTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblSelectAll, "field 'lblSelectAll' and method 'selectAllTapped'");
        target.lblSelectAll = Utils.castView(view, R.id.lblSelectAll, "field 'lblSelectAll'", TextView.class);
        view7f090513 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectAllTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'deleteTapped'");
        target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
        view7f090083 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteTapped();
            }
        });
        // One click on btnClose runs two handlers, back first and then closeTapped.
        view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose', method 'back', and method 'closeTapped'");
        target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
        view7f09007c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
                target.closeTapped();
            }
        });
        // btnAddNew has no field; only its click handler is bound.
        view = Utils.findRequiredView(source, R.id.btnAddNew, "method 'createNewFormTapped'");
        view7f09006c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createNewFormTapped();
            }
        });
    }

    @Override
    public void unbind() {
        FormManagerFragment target = this.target;
        // Guards against unbinding twice, since target is cleared just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.lblImportForm = null;
        target.ddVersion = null;
        target.ddDevice = null;
        target.tableForms = null;
        target.lblCloud = null;
        target.lblDevice = null;
        target.lblSelectAll = null;
        target.btnDelete = null;
        target.btnClose = null;

        // Detaching the listeners drops the views' references to the fragment, which the listeners
        // captured.
        view7f090428.setOnClickListener(null);
        view7f090428 = null;
        view7f090378.setOnClickListener(null);
        view7f090378 = null;
        view7f0903b4.setOnClickListener(null);
        view7f0903b4 = null;
        view7f090513.setOnClickListener(null);
        view7f090513 = null;
        view7f090083.setOnClickListener(null);
        view7f090083 = null;
        view7f09007c.setOnClickListener(null);
        view7f09007c = null;
        view7f09006c.setOnClickListener(null);
        view7f09006c = null;
    }
}
