/*
 * Fills SSByHostFragment's view fields from its inflated layout and makes the layoutBack view call
 * the fragment's back method when clicked. The constructor binds everything at once, and unbind
 * undoes it by clearing those fields and that listener, which it can do only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class SSByHostFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private SSByHostFragment target;

  /**
   * Kept only so unbind can detach the click listener set below.
   */
  private View layoutBackView;

  @UiThread
  public SSByHostFragment_ViewBinding(SSByHostFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, naming the quoted
    // field in the error.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblHost = Utils.findRequiredViewAsType(source, R.id.lblHost, "field 'lblHost'", TextView.class);
    target.ddHost = Utils.findRequiredViewAsType(source, R.id.ddHost, "field 'ddHost'", CSpinner.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.table, "field 'tableView'", RecyclerView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener ignores a click arriving too soon after one already handled.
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
    SSByHostFragment target = this.target;
    // A second unbind would otherwise run on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblHost = null;
    target.ddHost = null;
    target.tableView = null;
    target.rl_content = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
