/*
 * Connects ReviewReportFragment to its inflated layout. The constructor finds each required view
 * by id, assigns it to the fragment's fields, and routes taps on the sign, bypass, export and back
 * views to the fragment's handler methods. unbind reverses all of it and may run only once per
 * binding. It must be called on the UI thread.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ReviewReportFragment_ViewBinding implements Unbinder {
  private ReviewReportFragment target;

  /**
   * Keeps each view that got a click listener so that unbind can detach the listener.
   * layoutBackView has no matching fragment field, so this is its only reference.
   */
  private View lblSignSelectedView;

  private View lblByPassView;

  private View btnExportView;

  private View layoutBackView;

  /**
   * Each findRequired lookup throws if the id is missing from source or the view has the wrong
   * type. The quoted description string names the field or method in that exception.
   */
  @UiThread
  public ReviewReportFragment_ViewBinding(final ReviewReportFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.aaToolbar, "field 'toolBar'", AAToolBar.class);
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    target.lyBottom = Utils.findRequiredViewAsType(source, R.id.lyBottom, "field 'lyBottom'", LinearLayout.class);
    // One lookup serves as both the field and the click target, so the view is fetched once and
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.lblSignSelected, "field 'lblSignSelected' and method 'btnSignSelectedTapped'");
    target.lblSignSelected = Utils.castView(view, R.id.lblSignSelected, "field 'lblSignSelected'", TextView.class);
    lblSignSelectedView = view;
    // Butter Knife's debouncing listener ignores repeat taps until the current click has been
    // handled, so a burst of taps calls btnSignSelectedTapped only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSignSelectedTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblByPass, "field 'lblByPass' and method 'btnByPassTapped'");
    target.lblByPass = Utils.castView(view, R.id.lblByPass, "field 'lblByPass'", TextView.class);
    lblByPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnByPassTapped();
      }
    });
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", SvCheckBox.class);
    view = Utils.findRequiredView(source, R.id.btnExport, "field 'btnExport' and method 'exportTapped'");
    target.btnExport = Utils.castView(view, R.id.btnExport, "field 'btnExport'", FloatingActionButton.class);
    btnExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
    // This view is bound only for its click method. No fragment field receives it.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  /**
   * Nulling this.target before clearing makes a second call fail with IllegalStateException
   * instead of clearing fields twice.
   */
  @Override
  public void unbind() {
    ReviewReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.tableView = null;
    target.llHeader = null;
    target.toolBar = null;
    target.rl_container = null;
    target.lyBottom = null;
    target.lblSignSelected = null;
    target.lblByPass = null;
    target.cbSelectAll = null;
    target.btnExport = null;

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // fragment reachable.
    lblSignSelectedView.setOnClickListener(null);
    lblSignSelectedView = null;
    lblByPassView.setOnClickListener(null);
    lblByPassView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
