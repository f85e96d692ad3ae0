/*
 * Connects DeleteLostUsersFragment's @BindView fields and its two click handlers to an inflated
 * layout, and unbind reverses it. The fields and deleteTapped are package-private, which lets this
 * class in the same package assign and call them directly.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

/**
 * Binds DeleteLostUsersFragment's views under source and sends the delete and back taps to its methods.
 */
public class DeleteLostUsersFragment_ViewBinding implements Unbinder {
  private DeleteLostUsersFragment target;

  private View lblDeleteView;

  private View layoutBackView;

  @UiThread
  public DeleteLostUsersFragment_ViewBinding(final DeleteLostUsersFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblCount'", TextView.class);
    // lblDelete is both a bound field and a click target, so one lookup serves both. The view is
    // found once, cast into the field and kept in lblDeleteView for unbind.
    view = Utils.findRequiredView(source, R.id.lblDelete, "field 'lblDelete' and method 'deleteTapped'");
    target.lblDelete = Utils.castView(view, R.id.lblDelete, "field 'lblDelete'", TextView.class);
    lblDeleteView = view;
    // The debouncing listener drops a second tap that comes right after the first, so a quick
    // double tap runs deleteTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteTapped();
      }
    });
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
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
    DeleteLostUsersFragment target = this.target;
    // target is taken and cleared before anything else, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblCount = null;
    target.lblDelete = null;
    target.tableView = null;

    // Removing both listeners drops the click callbacks' references to the fragment, after the
    // bound fields have been nulled above.
    lblDeleteView.setOnClickListener(null);
    lblDeleteView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
