/*
 * Connects AAReportFragment to its inflated layout. The constructor finds each required view by
 * id, stores it in the fragment's matching field, and attaches click listeners that call
 * btnSignAllTapped, btnSignSelectedTapped, btnByPassTapped and back. unbind reverses this by
 * clearing those fields and listeners, and a second call throws IllegalStateException.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class AAReportFragment_ViewBinding implements Unbinder {
  private AAReportFragment target;

  /**
   * Each clickable view is kept here so unbind can remove its listener.
   */
  private View viewSignAll;

  private View viewSignSelected;

  private View viewByPass;

  private View viewBack;

  public AAReportFragment_ViewBinding(final AAReportFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the layout lacks the id, and the quoted description is used
    // in that error message.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.lblSignAll, "field 'lblSignAll' and method 'btnSignAllTapped'");
    target.lblSignAll = Utils.castView(view, R.id.lblSignAll, "field 'lblSignAll'", TextView.class);
    viewSignAll = view;
    // A debouncing listener ignores a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSignAllTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSignSelected, "field 'lblSignSelected' and method 'btnSignSelectedTapped'");
    target.lblSignSelected = Utils.castView(view, R.id.lblSignSelected, "field 'lblSignSelected'", TextView.class);
    viewSignSelected = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSignSelectedTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblByPass, "field 'lblByPass' and method 'btnByPassTapped'");
    target.lblByPass = Utils.castView(view, R.id.lblByPass, "field 'lblByPass'", TextView.class);
    viewByPass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnByPassTapped();
      }
    });
    target.tableQueries = Utils.findRequiredViewAsType(source, R.id.tableQueries, "field 'tableQueries'", RecyclerView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    // layoutBack only gets a listener; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    AAReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind hits the exception above.
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblSignAll = null;
    target.lblSignSelected = null;
    target.lblByPass = null;
    target.tableQueries = null;
    target.rlContent = null;

    viewSignAll.setOnClickListener(null);
    viewSignAll = null;
    viewSignSelected.setOnClickListener(null);
    viewSignSelected = null;
    viewByPass.setOnClickListener(null);
    viewByPass = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
