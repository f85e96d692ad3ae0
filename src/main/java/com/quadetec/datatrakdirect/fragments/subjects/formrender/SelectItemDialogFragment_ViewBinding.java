/*
 * Connects SelectItemDialogFragment to its inflated layout. All five bound views must exist with
 * the right type and are stored in the dialog's fields. Only the close button and the select label
 * get click listeners, which call closeTapped and selectTapped. unbind clears those fields and
 * listeners once and throws on a second call.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class SelectItemDialogFragment_ViewBinding implements Unbinder {
  private SelectItemDialogFragment target;

  private View btnCloseView;
  private View lblSelectView;

  /**
   * Only this two-argument form exists, so the caller passes the root view, which the dialog does
   * with the view it inflates in onCreateView.
   */
  public SelectItemDialogFragment_ViewBinding(final SelectItemDialogFragment target, View source) {
    this.target = target;

    View view;
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'closeTapped'");
    // castView throws if the found view is not a ProgressCloseButton.
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lblSelect, "field 'lblSelect' and method 'selectTapped'");
    target.lblSelect = Utils.castView(view, R.id.lblSelect, "field 'lblSelect'", TextView.class);
    lblSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTapped();
      }
    });
  }

  @Override
  public void unbind() {
    SelectItemDialogFragment target = this.target;
    // target doubles as the marker that bindings are live, so it is cleared before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.btnClose = null;
    target.tableView = null;
    target.llHeader = null;
    target.lblSelect = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    lblSelectView.setOnClickListener(null);
    lblSelectView = null;
  }
}
