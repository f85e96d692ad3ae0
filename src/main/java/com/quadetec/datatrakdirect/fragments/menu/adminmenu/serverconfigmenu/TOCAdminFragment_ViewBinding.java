/*
 * Binds TOCAdminFragment to its layout: the constructor stores the fragment, fills its view fields
 * from the source view, and routes a tap on layoutBack to back(). unbind() clears those fields and
 * the listener, and can run only once because it nulls the stored target.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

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

/**
 * Wires TOCAdminFragment's five views and its back tap. A missing or mistyped id throws
 * IllegalStateException at bind time.
 */
public class TOCAdminFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind() can clear the fragment's fields; null after unbind, which marks the binding
   * as already cleared.
   */
  private TOCAdminFragment target;

  /**
   * Kept apart because layoutBack is not a fragment field, yet its listener must still be removed
   * in unbind().
   */
  private View layoutBackView;

  @UiThread
  public TOCAdminFragment_ViewBinding(final TOCAdminFragment target, View source) {
    this.target = target;

    View view;
    target.tableMenu = Utils.findRequiredViewAsType(source, R.id.tableMenu, "field 'tableMenu'", RecyclerView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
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
    TOCAdminFragment target = this.target;
    // A second unbind() throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableMenu = null;
    target.ll_table = null;
    target.ll_parent = null;
    target.navTitle = null;
    target.btnBack = null;

    // Dropping the listener releases the anonymous class's hold on the old fragment through this
    // view.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
