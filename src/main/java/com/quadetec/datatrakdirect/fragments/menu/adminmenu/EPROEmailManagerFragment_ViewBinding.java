/*
 * Fills the fragment's annotated view fields from the inflated layout and wires two click targets:
 * layoutBack calls back() and lblDeleteLost calls deleteLostTapped(), both through debouncing
 * listeners. The constructor runs when the fragment binds, before any field is used. unbind
 * reverses the work by nulling each field and removing both listeners, and it can only run once
 * per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class EPROEmailManagerFragment_ViewBinding implements Unbinder {
    private EPROEmailManagerFragment target;
    private View layoutBackView, deleteLostView;

    public EPROEmailManagerFragment_ViewBinding(EPROEmailManagerFragment target, View source) {
        this.target = target;
        // Each lookup throws when the id is missing from the layout or has another type, and the
        // quoted description names the field in that error.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);

        target.lblExist = Utils.findRequiredViewAsType(source, R.id.lblExist, "field 'lblExist'", TextView.class);
        // The same view serves both as the lblDeleteLost field and as the click source for
        // deleteLostTapped, so it is found once and then cast.
        View deleteLost = Utils.findRequiredView(source, R.id.lblDeleteLost, "field 'lblDeleteLost' and method 'deleteLostTapped'");
        target.lblDeleteLost = Utils.castView(deleteLost, R.id.lblDeleteLost, "field 'lblDeleteLost'", TextView.class);
        deleteLostView = deleteLost;
        deleteLostView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) { target.deleteLostTapped(); }
        });
        target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", EditText.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent,"field 'llContent'", LinearLayout.class);
        target.lblStudies = Utils.findRequiredViewAsType(source, R.id.lblStudies, "field 'lblStudies'", TextView.class);
        target.tableEproUsers = Utils.findRequiredViewAsType(source, R.id.tableEproUsers, "field 'tableEproUsers'", RecyclerView.class);
        target.tableStudies = Utils.findRequiredViewAsType(source, R.id.tableStudies, "field 'tableStudies'", RecyclerView.class);
        // layoutBack has no field in the fragment and is kept here only so its listener can be
        // removed in unbind.
        layoutBackView = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        layoutBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) { target.back(); }
        });
    }

    @Override
    public void unbind() {
        EPROEmailManagerFragment target = this.target;
        // The first unbind nulls target, so a second call fails here instead of clearing fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.btnBack = null;
        target.navTitle = null;

        target.lblExist = null;
        target.lblDeleteLost = null;
        target.txtSearch = null;
        target.llContent = null;
        target.lblStudies = null;
        target.tableEproUsers = null;
        target.tableStudies = null;

        // Removing the listeners stops the views from holding callbacks that reach the fragment
        // after unbinding.
        deleteLostView.setOnClickListener(null);
        deleteLostView = null;

        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
    }
}
