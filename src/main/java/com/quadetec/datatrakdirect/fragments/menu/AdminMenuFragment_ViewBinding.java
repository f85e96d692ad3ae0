/*
 * Connects an AdminMenuFragment to its layout: the constructor fills the fragment's five view
 * fields from source and makes taps on layoutBack call back, and unbind clears those fields and
 * the listener, throwing if called a second time.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class AdminMenuFragment_ViewBinding implements Unbinder {
  private AdminMenuFragment target;

  /**
   * Held only so unbind can remove the listener; the fragment has no field for the back area.
   */
  private View view7f090099;

  public AdminMenuFragment_ViewBinding(final AdminMenuFragment target, View source) {
    this.target = target;

    View view;
    target.tableMenu = Utils.findRequiredViewAsType(source, R.id.tableMenu, "field 'tableMenu'", RecyclerView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    // Found as a plain View because only the click handler needs it; a missing layoutBack makes
    // this lookup throw.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f090099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    AdminMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableMenu = null;
    target.ll_table = null;
    target.ll_parent = null;
    target.navTitle = null;
    target.btnBack = null;

    // Removing the listener keeps a late tap from calling back on a fragment whose fields are
    // already null.
    view7f090099.setOnClickListener(null);
    view7f090099 = null;
  }
}
