/*
 * Connects CopyHostFragment's view fields and click handlers to the inflated layout. The
 * constructor finds each required view by id, assigns it to the fragment, and attaches debounced
 * click listeners that call copyHostTapped and backTapped. unbind reverses this by clearing the
 * fields and listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class CopyHostFragment_ViewBinding implements Unbinder {
  private CopyHostFragment target;

  private View viewLblCopyHost;

  private View viewLayoutBack;

  public CopyHostFragment_ViewBinding(final CopyHostFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.ddSourceHost = Utils.findRequiredViewAsType(source, R.id.ddSourceHost, "field 'ddSourceHost'", CSpinner.class);
    target.ddDestSever = Utils.findRequiredViewAsType(source, R.id.ddDestSever, "field 'ddDestSever'", CSpinner.class);
    // Fetched as a plain View so the same reference serves the field, the listener and the later
    // removal in unbind.
    view = Utils.findRequiredView(source, R.id.lblCopyHost, "field 'lblCopyHost' and method 'copyHostTapped'");
    target.lblCopyHost = Utils.castView(view, R.id.lblCopyHost, "field 'lblCopyHost'", TextView.class);
    viewLblCopyHost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.copyHostTapped();
      }
    });
    target.llStatus = Utils.findRequiredViewAsType(source, R.id.llStatus, "field 'llStatus'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    // layoutBack has no field on the fragment; it is kept here only so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    viewLayoutBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    CopyHostFragment target = this.target;
    // Clearing target first makes any second call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.ddSourceHost = null;
    target.ddDestSever = null;
    target.lblCopyHost = null;
    target.llStatus = null;
    target.ll_parent = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable.
    viewLblCopyHost.setOnClickListener(null);
    viewLblCopyHost = null;
    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
  }
}
