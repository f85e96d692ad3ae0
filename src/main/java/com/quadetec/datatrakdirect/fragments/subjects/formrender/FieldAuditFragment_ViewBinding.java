/*
 * Binds llHeader, tableView and lblClose onto FieldAuditFragment's fields and routes taps on
 * llClose to closeTapped(). unbind() clears those fields and the listener, and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class FieldAuditFragment_ViewBinding implements Unbinder {
  private FieldAuditFragment target;

  private View llCloseView;

  @UiThread
  public FieldAuditFragment_ViewBinding(final FieldAuditFragment target, View source) {
    this.target = target;

    View view;
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.lblClose = Utils.findRequiredViewAsType(source, R.id.lblClose, "field 'lblClose'", TextView.class);
    // llClose has no fragment field; the view is kept only so that unbind() can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.llClose, "method 'closeTapped'");
    llCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FieldAuditFragment target = this.target;
    // Once target is null, the binding counts as released, and any later unbind() throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHeader = null;
    target.tableView = null;
    target.lblClose = null;

    // The listener is removed so that a tap can no longer reach a fragment that has been released.
    llCloseView.setOnClickListener(null);
    llCloseView = null;
  }
}
