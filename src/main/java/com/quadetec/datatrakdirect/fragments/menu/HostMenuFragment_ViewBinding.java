/*
 * Wires HostMenuFragment's five view fields and its layoutBack tap, which calls backMainMenu
 * through a debouncing listener, when ButterKnife.bind runs. unbind clears them and must not be
 * called twice.
 */
package com.quadetec.datatrakdirect.fragments.menu;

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

public class HostMenuFragment_ViewBinding implements Unbinder {
  private HostMenuFragment target;

  /**
   * Kept so unbind can remove the back handler's click listener.
   */
  private View layoutBackView;

  @UiThread
  public HostMenuFragment_ViewBinding(final HostMenuFragment target, View source) {
    this.target = target;

    View view;
    target.tableMenu = Utils.findRequiredViewAsType(source, R.id.tableMenu, "field 'tableMenu'", RecyclerView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backMainMenu'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backMainMenu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HostMenuFragment target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableMenu = null;
    target.ll_table = null;
    target.ll_parent = null;
    target.navTitle = null;
    target.btnBack = null;

    // Removing the listener stops the view from keeping a reference to the fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
