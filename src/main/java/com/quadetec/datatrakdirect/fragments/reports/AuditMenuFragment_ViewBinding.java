/*
 * Connects an AuditMenuFragment to its layout. The constructor looks up the title, the menu list,
 * two containers and the back button by id, stores them in the fragment's fields, and sends
 * back-button taps to back(). unbind undoes this: it nulls those fields and removes the listener,
 * and throws if it is called a second time.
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

public class AuditMenuFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind clears it; a null value here marks the bindings as already cleared.
   */
  private AuditMenuFragment target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View btnBackView;

  @UiThread
  public AuditMenuFragment_ViewBinding(final AuditMenuFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.tableMenu = Utils.findRequiredViewAsType(source, R.id.tableMenu, "field 'tableMenu'", RecyclerView.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    // The same view fills the btnBack field and is the tap source for back().
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    // The debouncing listener ignores extra taps that arrive while one is already being handled.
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
    AuditMenuFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.tableMenu = null;
    target.ll_parent = null;
    target.ll_table = null;
    target.btnBack = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
