/*
 * Wires the role-security fragment's views and click handlers for ButterKnife. The constructor
 * finds each required view in the inflated layout, stores it in the target's field, and attaches
 * debounced click listeners that call the fragment's add, grant-all, grid and back handlers. The
 * clickable views are also kept here so that unbind can later detach their listeners and clear
 * both the target's fields and its own. Binding must happen before the fragment touches any bound
 * field, and unbind may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class RoleSecurityFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind, which sets it to null to mark the bindings cleared.
   */
  private RoleSecurityFragment target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View btnAddRoleView;

  private View lblGrantAllView;

  private View lblGridView;

  private View layoutBackView;

  public RoleSecurityFragment_ViewBinding(final RoleSecurityFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, naming the field and method
    // in its message.
    view = Utils.findRequiredView(source, R.id.btnAddRole, "field 'btnAddRole' and method 'addRoleTapped'");
    target.btnAddRole = Utils.castView(view, R.id.btnAddRole, "field 'btnAddRole'", FloatingActionButton.class);
    btnAddRoleView = view;
    // ButterKnife's debouncing listener drops a click that arrives too soon after an earlier one,
    // so a double tap does not open two screens or send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addRoleTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblGrantAll, "field 'lblGrantAll' and method 'grantAllTapped'");
    target.lblGrantAll = Utils.castView(view, R.id.lblGrantAll, "field 'lblGrantAll'", TextView.class);
    lblGrantAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.grantAllTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblGrid, "field 'lblGrid' and method 'gridTapped'");
    target.lblGrid = Utils.castView(view, R.id.lblGrid, "field 'lblGrid'", TextView.class);
    lblGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gridTapped();
      }
    });
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.rl_table = Utils.findRequiredViewAsType(source, R.id.rl_table, "field 'rl_table'", RelativeLayout.class);
    target.tableRoles = Utils.findRequiredViewAsType(source, R.id.tableRoles, "field 'tableRoles'", RecyclerView.class);
    // The back area has no field; it is bound only to route clicks to back.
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
  public void unbind() {
    RoleSecurityFragment target = this.target;
    // A second unbind throws, since the target reference is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAddRole = null;
    target.lblGrantAll = null;
    target.lblGrid = null;
    target.navTitle = null;
    target.btnBack = null;
    target.rl_content = null;
    target.rl_table = null;
    target.tableRoles = null;

    // Removing the listeners drops their references to the fragment, so the views no longer keep
    // it reachable.
    btnAddRoleView.setOnClickListener(null);
    btnAddRoleView = null;
    lblGrantAllView.setOnClickListener(null);
    lblGrantAllView = null;
    lblGridView.setOnClickListener(null);
    lblGridView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
