/*
 * Binds EproLongFragment's annotated views and its back-row click; ButterKnife.bind finds this
 * class by the fragment's name. The constructor looks up each required view in the inflated
 * layout, stores it in the fragment's fields and wires layoutBack to moveBack, and unbind reverses
 * that and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.ePRO;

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

public class EproLongFragment_ViewBinding implements Unbinder {
  private EproLongFragment target;

  private View layoutBackView;

  @UiThread
  public EproLongFragment_ViewBinding(final EproLongFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type, so the layout
    // must contain all three views.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'moveBack'");
    layoutBackView = view;
    // The debouncing listener ignores rapid repeat taps, so a burst of taps calls moveBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EproLongFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.tableView = null;

    // Removing the listener drops the view's reference to the released fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
