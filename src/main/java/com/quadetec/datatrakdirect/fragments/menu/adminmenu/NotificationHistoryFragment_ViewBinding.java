/*
 * Connects the notification-history layout's back button, title and list to the fragment's fields
 * and routes taps on the back area to backTapped. unbind clears those references and detaches the
 * listener, and it may run only once per binding.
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

public class NotificationHistoryFragment_ViewBinding implements Unbinder {
  private NotificationHistoryFragment target;

  private View layoutBackView;

  /**
   * Each lookup throws if the id is missing or the view has the wrong type; a tap on the back area
   * is debounced before calling backTapped.
   */
  @UiThread
  public NotificationHistoryFragment_ViewBinding(final NotificationHistoryFragment target,
      View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  /**
   * Throws on a second call; otherwise it nulls the fields and removes the back listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    NotificationHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.tableView = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
