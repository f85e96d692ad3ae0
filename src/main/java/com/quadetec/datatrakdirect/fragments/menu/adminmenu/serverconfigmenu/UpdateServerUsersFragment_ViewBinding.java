/*
 * Connects UpdateServerUsersFragment's annotated fields and click methods to the views of an
 * inflated layout. The constructor looks up each id in the source view and fails if a view is
 * missing or has the wrong type. It also attaches debouncing click listeners to the three
 * clickable views, which forward to retrieveTapped, cleanUpTapped and backTapped. Those three
 * views are kept in fields so that unbind can detach their listeners; unbind then clears every
 * field and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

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
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class UpdateServerUsersFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that is what makes a second unbind call throw.
   */
  private UpdateServerUsersFragment target;

  /**
   * Each view7f field keeps a clickable view so that unbind can remove its listener.
   */
  private View view7f0904dd;

  private View view7f090372;

  private View view7f09030f;

  @UiThread
  public UpdateServerUsersFragment_ViewBinding(final UpdateServerUsersFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblSelServer = Utils.findRequiredViewAsType(source, R.id.lblSelServer, "field 'lblSelServer'", TextView.class);
    // Found as a plain View first and cast afterwards, so the same reference can be stored and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.lblRetrieve, "field 'lblRetrieve' and method 'retrieveTapped'");
    target.lblRetrieve = Utils.castView(view, R.id.lblRetrieve, "field 'lblRetrieve'", TextView.class);
    view7f0904dd = view;
    // The debouncing listener drops rapid repeat taps before they reach the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retrieveTapped();
      }
    });
    target.lblExceptions = Utils.findRequiredViewAsType(source, R.id.lblExceptions, "field 'lblExceptions'", TextView.class);
    target.ddServer = Utils.findRequiredViewAsType(source, R.id.ddServer, "field 'ddServer'", CustomDD.class);
    target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.lblCleanUp, "field 'lblCleanUp' and method 'cleanUpTapped'");
    target.lblCleanUp = Utils.castView(view, R.id.lblCleanUp, "field 'lblCleanUp'", TextView.class);
    view7f090372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cleanUpTapped();
      }
    });
    // layoutBack has no field in the fragment; only its click handler is wired.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateServerUsersFragment target = this.target;
    // Calling unbind again after the bindings are cleared raises an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblDesc = null;
    target.lblSelServer = null;
    target.lblRetrieve = null;
    target.lblExceptions = null;
    target.ddServer = null;
    target.rl_parent = null;
    target.tableView = null;
    target.lblCleanUp = null;

    // Removing the listeners stops the views from keeping the fragment reachable through their
    // click callbacks.
    view7f0904dd.setOnClickListener(null);
    view7f0904dd = null;
    view7f090372.setOnClickListener(null);
    view7f090372 = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
