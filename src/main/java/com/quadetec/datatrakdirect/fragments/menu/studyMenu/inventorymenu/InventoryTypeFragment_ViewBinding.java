/*
 * Connects the fragment's view fields and click handlers to views found under a root view. Each
 * required view is looked up by id and cast to its field's type. The Add New, Save and back views
 * get debounced click listeners that call newTapped, saveTapped and back. Those three views are
 * kept in fields so that unbind can detach their listeners, and unbind clears every reference;
 * calling it a second time throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class InventoryTypeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private InventoryTypeFragment target;

    private View view7f09030f;

    private View view7f0904f4;

    private View view7f090328;

    /**
     * Each lookup needs the view to exist in source, and the message string names the field or
     * method that needed it.
     */
    public InventoryTypeFragment_ViewBinding(final InventoryTypeFragment target, View source) {
        this.target = target;

        View view;
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
        target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
        target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
        // One lookup serves both the lblNew field and the newTapped click handler.
        view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblNew' and method 'newTapped'");
        target.lblNew = Utils.castView(view, R.id.lblAddNew, "field 'lblNew'", TextView.class);
        view7f090328 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.newTapped();
            }
        });
        target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
        target.txtItemType = Utils.findRequiredViewAsType(source, R.id.txtItemType, "field 'txtItemType'", EditText.class);
        view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
        target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
        view7f0904f4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveTapped();
            }
        });
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        // layoutBack has no field on the fragment; it is bound only for its click handler.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        view7f09030f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        InventoryTypeFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.navTitle = null;
        target.ddProduct = null;
        target.tableView = null;
        target.lblDefineNew = null;
        target.lblNew = null;
        target.txtDesc = null;
        target.txtItemType = null;
        target.lblSave = null;
        target.scrollContent = null;

        // Removing the listeners stops these views from keeping the fragment reachable through
        // their click handlers.
        view7f090328.setOnClickListener(null);
        view7f090328 = null;
        view7f0904f4.setOnClickListener(null);
        view7f0904f4 = null;
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
    }
}
