/*
 * Connects UserManagerFragment to its layout. The constructor looks up each view by id, casts it
 * to the field's type and stores it in the fragment, then gives three views click listeners that
 * call addNewUser, back and filterUser. It keeps those three views so unbind can remove their
 * listeners. unbind nulls every field the constructor set and may run only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ErrorBox;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class UserManagerFragment_ViewBinding implements Unbinder {
    private UserManagerFragment target;

    /**
     * Views that carry click listeners, kept only so unbind can detach them.
     */
    private View btnAddNewView;
    private View layoutBackView;
    private View layoutInfoView;

    /**
     * Every lookup is required, so a missing id or a view of another type fails here instead of
     * leaving a field null.
     */
    public UserManagerFragment_ViewBinding(UserManagerFragment fragment, View source) {
        this.target = fragment;
        fragment.lblUserCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblUserCount'", TextView.class);
        fragment.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        fragment.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        fragment.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnSearch'", ImageButton.class);
        fragment.lblAddNewHost = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNewHost'", TextView.class);
        fragment.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
        fragment.tableUsers = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableUsers'", RecyclerView.class);


        // The add button is both a field and a click target, so it is found once, cast for the
        // field and given a listener; the debouncing listener ignores a second tap that arrives
        // before the first is handled.
        View btnAddNew = Utils.findRequiredView(source, R.id.btnAddNew, "field 'btnAddNewUser' and method 'addNewUser'");
        fragment.btnAddNewUser = Utils.castView(btnAddNew, R.id.btnAddNew, "field 'btnAddNewUser'", FloatingActionButton.class);
        btnAddNewView = btnAddNew;
        btnAddNew.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) { fragment.addNewUser(); }
        });

        fragment.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
        fragment.cbOmitSubject = Utils.findRequiredViewAsType(source, R.id.cbOmitSubject, "field 'cbOmitSubject'", SvCheckBox.class);
        fragment.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", SearchView.class);
        fragment.errorBox = Utils.findRequiredViewAsType(source, R.id.errorBox, "field 'errorBox'", ErrorBox.class);

        // The back tap is caught on the layoutBack container, not on the btnBack button bound
        // above.
        View btnBack = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        layoutBackView = btnBack;
        btnBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) { fragment.back(); }
        });

        // The filter dialog likewise opens from the layoutInfo container, while the icon inside it
        // is bound as btnSearch.
        View btnInfo = Utils.findRequiredView(source, R.id.layoutInfo, "method 'filterUser'");
        layoutInfoView = btnInfo;
        btnInfo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) { fragment.filterUser(); }
        });
    }

    @Override
    public void unbind() {
        UserManagerFragment fragment = this.target;
        // A second unbind finds target null and throws.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        fragment.lblUserCount = null;
        fragment.navTitle = null;
        fragment.btnBack = null;
        fragment.btnSearch = null;
        fragment.lblAddNewHost = null;
        fragment.ll_table = null;
        fragment.tableUsers = null;
        fragment.btnAddNewUser = null;
        fragment.rl_content = null;
        fragment.cbOmitSubject = null;
        fragment.searchBar = null;
        fragment.errorBox = null;

        // Listeners are detached so these views no longer call into the fragment after unbinding.
        btnAddNewView.setOnClickListener(null);
        this.btnAddNewView = null;

        layoutBackView.setOnClickListener(null);
        this.layoutBackView = null;

        layoutInfoView.setOnClickListener(null);
        this.layoutInfoView = null;
    } //unbind
} //UserManagerFragment_ViewBinding
