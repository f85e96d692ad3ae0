/*
 * Connects ApiMenuFragment's annotated fields to views in an inflated layout and routes clicks on
 * the back layout to its back method. The constructor looks up each required view and fails if one
 * is missing or of the wrong type. unbind clears those same fields and the listener, and it may
 * run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ApiMenuFragment_ViewBinding implements Unbinder {
  private ApiMenuFragment target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View view7f09030f;

  public ApiMenuFragment_ViewBinding(final ApiMenuFragment target, View source) {
    this.target = target;

    target.tableMenu = Utils.findRequiredViewAsType(source, R.id.tableMenu, "field 'tableMenu'", RecyclerView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view7f09030f = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    // The debouncing listener stops rapid repeat taps from calling back() several times in quick
    // succession.
    view7f09030f.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ApiMenuFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableMenu = null;
    target.ll_table = null;
    target.ll_parent = null;
    target.navTitle = null;
    target.btnBack = null;

    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
