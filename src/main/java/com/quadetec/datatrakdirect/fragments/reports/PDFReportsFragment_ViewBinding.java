/*
 * Connects PDFReportsFragment's three annotated views and routes taps on layoutBack to back().
 * unbind clears the fields and the listener and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PDFReportsFragment_ViewBinding implements Unbinder {
  private PDFReportsFragment target;

  /**
   * Kept only so that unbind can detach its click listener.
   */
  private View layoutBackView;

  @UiThread
  public PDFReportsFragment_ViewBinding(final PDFReportsFragment target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.tableReports = Utils.findRequiredViewAsType(source, R.id.tableReports, "field 'tableReports'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener filters out rapid repeat taps before they reach back().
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
    PDFReportsFragment target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.tableReports = null;

    // Removing the listener drops the view's reference to the fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
