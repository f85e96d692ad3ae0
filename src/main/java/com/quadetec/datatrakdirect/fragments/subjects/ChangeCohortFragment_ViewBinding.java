/*
 * Connects ChangeCohortFragment's annotated fields to views in the inflated layout and sends
 * close-button clicks to cancelTapped. The constructor does the binding through ButterKnife's
 * required-view lookups, which throw if an id is missing or has the wrong type. unbind clears the
 * fields and the listener, and may be called only once.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class ChangeCohortFragment_ViewBinding implements Unbinder {
  private ChangeCohortFragment target;

  /**
   * Kept here so unbind can detach the listener after the fragment's btnClose field has been
   * cleared.
   */
  private View btnCloseView;

  @UiThread
  public ChangeCohortFragment_ViewBinding(final ChangeCohortFragment target, View source) {
    this.target = target;

    View view;
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.table = Utils.findRequiredViewAsType(source, R.id.table, "field 'table'", RecyclerView.class);
    target.vuDummy = Utils.findRequiredView(source, R.id.vuDummy, "field 'vuDummy'");
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'cancelTapped'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
    btnCloseView = view;
    // The debouncing listener drops taps that repeat too quickly, so a double tap calls dismiss
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeCohortFragment target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.table = null;
    target.vuDummy = null;
    target.btnClose = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
