/*
 * Links SiteManagerFragment's bound fields to views found by id under source. It also sends taps
 * on btnAddNew to addNewSite and taps on layoutBack to back. The two clickable views are kept so
 * that unbind can detach their listeners after nulling the fragment's fields. A second unbind
 * throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadetec.datatrakdirect.R;

/**
 * Binds SiteManagerFragment's views under source and sends the add and back taps to its methods.
 */
public class SiteManagerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private SiteManagerFragment target;

  /**
   * Kept only so unbind can remove the add button's listener.
   */
  private View btnAddNewView;

  private View layoutBackView;

  @UiThread
  public SiteManagerFragment_ViewBinding(final SiteManagerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing under source or the view has a
    // different type.
    target.lblSiteCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblSiteCount'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblAddNewSite = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNewSite'", TextView.class);
    target.tableSites = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableSites'", RecyclerView.class);
    // btnAddNew serves both as the btnAddNewSite field and as the add tap target.
    view = Utils.findRequiredView(source, R.id.btnAddNew, "field 'btnAddNewSite' and method 'addNewSite'");
    target.btnAddNewSite = Utils.castView(view, R.id.btnAddNew, "field 'btnAddNewSite'", FloatingActionButton.class);
    btnAddNewView = view;
    // ButterKnife's debouncing listener ignores a tap that comes before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewSite();
      }
    });
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", SearchView.class);
    // layoutBack has no field; it is looked up only to receive the back tap.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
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
    SiteManagerFragment target = this.target;
    // Fails fast if the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSiteCount = null;
    target.navTitle = null;
    target.btnBack = null;
    target.lblAddNewSite = null;
    target.tableSites = null;
    target.btnAddNewSite = null;
    target.rl_content = null;
    target.searchBar = null;

    // Listeners are removed only after the fields are nulled.
    btnAddNewView.setOnClickListener(null);
    btnAddNewView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
