/*
 * Connects OutcomeSummaryFragment's annotated fields to views in its inflated layout and routes
 * taps on layoutBack to back(). The constructor looks up each view by id and by type, and fails if
 * a view is absent or of another type. unbind reverses this by nulling the fields and the click
 * listener, and it may run only once.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class OutcomeSummaryFragment_ViewBinding implements Unbinder {
  private OutcomeSummaryFragment target;

  /**
   * Kept only so that unbind can detach its click listener.
   */
  private View layoutBackView;

  @UiThread
  public OutcomeSummaryFragment_ViewBinding(final OutcomeSummaryFragment target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.tableReports = Utils.findRequiredViewAsType(source, R.id.tableReports, "field 'tableReports'", RecyclerView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener filters out rapid repeat taps, so one burst of taps calls back()
    // once.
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
    OutcomeSummaryFragment target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after they are released.
    target.btnBack = null;
    target.navTitle = null;
    target.lblSite = null;
    target.ddSite = null;
    target.tableReports = null;
    target.ll_content = null;

    // Removing the listener drops the view's reference to the fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
