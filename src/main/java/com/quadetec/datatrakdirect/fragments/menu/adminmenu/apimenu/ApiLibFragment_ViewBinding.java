/*
 * Binds ApiLibFragment's nine view fields to an inflated layout and routes clicks on three views
 * to goAheadNew, saveTapped and back. unbind nulls the fields and detaches the listeners. It may
 * run only once, and the fragment must not touch its views afterwards.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ApiLibFragment_ViewBinding implements Unbinder {
    private ApiLibFragment target;

    @UiThread
    public ApiLibFragment_ViewBinding(ApiLibFragment target, View source) {
        this.target = target;

        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.txtControllerName = Utils.findRequiredViewAsType(source, R.id.txtControllerName, "field 'txtControllerName'", EditText.class);
        target.txtControllerDesc = Utils.findRequiredViewAsType(source, R.id.txtControllerDesc, "field 'txtControllerDesc'", EditText.class);
        // lblAddNew is both a field and a click target, so it is found once, cast for the field
        // and kept for unbind.
        View view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'goAheadNew'");
        // castView throws if the found view is not a TextView, with the quoted field name in the
        // message.
        target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
        viewLblAddNew = view;
        // The debouncing listener ignores further clicks until a re-enable posted to the main
        // thread has run, so a double tap starts one goAheadNew call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goAheadNew();
            }
        });
        target.lblAdd = Utils.findRequiredViewAsType(source, R.id.lblAdd, "field 'lblAdd'", TextView.class);
        // Same pattern for lblSave; the debounce only covers taps close together, while saveTapped
        // disables the label for the whole request.
        view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
        target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
        viewLblSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveTapped();
            }
        });
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
        // layoutBack has no field, only the back() click, so just its view is kept.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        viewLayoutBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ApiLibFragment target = this.target;
        // A second call finds target already null and throws.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.lblTitle = null;
        target.txtControllerName = null;
        target.txtControllerDesc = null;
        target.lblAddNew = null;
        target.lblAdd = null;
        target.lblSave = null;
        target.btnBack = null;
        target.tableView = null;

        // Removing the listeners stops the views' callbacks from holding on to the fragment after
        // unbind.
        viewLblAddNew.setOnClickListener(null);
        viewLblAddNew = null;
        viewLblSave.setOnClickListener(null);
        viewLblSave = null;
        viewLayoutBack.setOnClickListener(null);
        viewLayoutBack = null;
    }

    /**
     * Kept only so unbind can detach the listeners.
     */
    private View viewLblAddNew;
    private View viewLblSave;
    private View viewLayoutBack;
}
