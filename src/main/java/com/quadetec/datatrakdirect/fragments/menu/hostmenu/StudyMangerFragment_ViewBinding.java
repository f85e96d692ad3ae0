/*
 * Links StudyMangerFragment's bound fields to the views found by id under source. Taps on
 * btnAddNew go to addNewStudy and taps on layoutBack go to back, both through debouncing
 * listeners. Those two views are kept in fields so that unbind can detach their listeners after
 * nulling the fragment's fields. Once target is null, any further unbind throws.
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
 * Binds StudyMangerFragment's views under source and sends the add and back taps to its methods.
 */
public class StudyMangerFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which marks the bindings as cleared.
   */
  private StudyMangerFragment target;

  /**
   * Held only so unbind can remove the add button's listener.
   */
  private View btnAddNewView;

  private View layoutBackView;

  @UiThread
  public StudyMangerFragment_ViewBinding(final StudyMangerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type.
    target.lblStudyCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblStudyCount'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblAddNewStudy = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNewStudy'", TextView.class);
    target.tableStudies = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableStudies'", RecyclerView.class);
    // btnAddNew is both the btnAddNewStudy field and the add tap target; the fragment may still
    // hide it.
    view = Utils.findRequiredView(source, R.id.btnAddNew, "field 'btnAddNewStudy' and method 'addNewStudy'");
    target.btnAddNewStudy = Utils.castView(view, R.id.btnAddNew, "field 'btnAddNewStudy'", FloatingActionButton.class);
    btnAddNewView = view;
    // The debouncing listener ignores a tap that arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewStudy();
      }
    });
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", SearchView.class);
    // layoutBack gets no field, only the back tap.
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
    StudyMangerFragment target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblStudyCount = null;
    target.navTitle = null;
    target.btnBack = null;
    target.lblAddNewStudy = null;
    target.tableStudies = null;
    target.btnAddNewStudy = null;
    target.rl_content = null;
    target.searchBar = null;

    // Listeners are cleared after the fields are nulled.
    btnAddNewView.setOnClickListener(null);
    btnAddNewView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
