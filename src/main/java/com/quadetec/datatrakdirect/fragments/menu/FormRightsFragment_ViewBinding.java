/*
 * Connects FormRightsFragment's @BindView fields and its back handler to the views of an inflated
 * layout, and unbind undoes this. The constructor assigns the fields directly, which works because
 * they are package-private and this class is in the same package.
 */
package com.quadetec.datatrakdirect.fragments.menu;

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
 * Binds FormRightsFragment's views under source and sends the back tap to its method.
 */
public class FormRightsFragment_ViewBinding implements Unbinder {
  private FormRightsFragment target;

  private View layoutBackView;

  @UiThread
  public FormRightsFragment_ViewBinding(final FormRightsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the layout has no view with that id or the view is of another type,
    // so the layout and the fields must match.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblRole = Utils.findRequiredViewAsType(source, R.id.lblRole, "field 'lblRole'", TextView.class);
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
    FormRightsFragment target = this.target;
    // target is cleared before anything else, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblRole = null;
    target.tableView = null;

    // Removing the listener drops the click callback's reference to the fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
