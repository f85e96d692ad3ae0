/*
 * Wires HostManagerFragment's annotated fields and click methods to the views in its inflated
 * layout when ButterKnife.bind runs, and clears them again in unbind. The constructor looks up
 * each required view by id, and Butter Knife's Utils throw if a view is missing or has the wrong
 * type. The three click targets get DebouncingOnClickListener wrappers, which ignore rapid repeat
 * taps, and call addHostTapped, back and filterHost. unbind must run at most once per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class HostManagerFragment_ViewBinding implements Unbinder {
  private HostManagerFragment target;

  /**
   * These hold the views that got click listeners, so unbind can remove the listeners later.
   */
  private View btnAddNewView;

  private View layoutBackView;

  private View layoutInfoView;

  @UiThread
  public HostManagerFragment_ViewBinding(final HostManagerFragment target, View source) {
    this.target = target;

    View view;
    target.lblHostCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblHostCount'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnSearch'", ImageButton.class);
    target.lblAddNewHost = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNewHost'", TextView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.tableHosts = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableHosts'", RecyclerView.class);
    // btnAddNew is both a bound field and a click target, so it is found once and then cast to
    // FloatingActionButton.
    view = Utils.findRequiredView(source, R.id.btnAddNew, "field 'btnAddNewHost' and method 'addHostTapped'");
    target.btnAddNewHost = Utils.castView(view, R.id.btnAddNew, "field 'btnAddNewHost'", FloatingActionButton.class);
    btnAddNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addHostTapped();
      }
    });
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    // layoutBack and layoutInfo have no fields; they are looked up only to attach the back and
    // filter handlers.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'filterHost'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterHost();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HostManagerFragment target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblHostCount = null;
    target.navTitle = null;
    target.btnBack = null;
    target.btnSearch = null;
    target.lblAddNewHost = null;
    target.ll_table = null;
    target.tableHosts = null;
    target.btnAddNewHost = null;
    target.rl_content = null;

    // Removing the listeners stops the views from keeping references to the fragment through these
    // click handlers.
    btnAddNewView.setOnClickListener(null);
    btnAddNewView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
  }
}
