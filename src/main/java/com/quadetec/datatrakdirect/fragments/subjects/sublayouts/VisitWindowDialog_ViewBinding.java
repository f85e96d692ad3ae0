/*
 * Connects VisitWindowDialog's tableList field and its close button's tap handler to the inflated
 * dialog view, and undoes both on unbind. The close view is kept in a field so unbind can remove
 * its listener.
 */
package com.quadetec.datatrakdirect.fragments.subjects.sublayouts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VisitWindowDialog_ViewBinding implements Unbinder {
  private VisitWindowDialog target;

  private View view229b;

  @UiThread
  public VisitWindowDialog_ViewBinding(final VisitWindowDialog target, View source) {
    this.target = target;

    target.tableList = Utils.findRequiredViewAsType(source, R.id.tableList, "field 'tableList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.llClose, "method 'closeTapped'");
    view229b = view;
    // ButterKnife's debouncing listener drops repeat taps that arrive before it re-enables, so a
    // fast double tap calls closeTapped once.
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
    VisitWindowDialog target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableList = null;

    view229b.setOnClickListener(null);
    view229b = null;
  }
}
