/*
 * Wires QuerySummaryFragment's views and click handlers. The constructor looks up four required
 * views by id into the fragment's fields, then attaches debounced listeners on layoutBack and
 * btnExport that call backTapped and exportTapped. The two clickable views are kept so that unbind
 * can detach their listeners and clear the fragment's fields, which it may do only once.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class QuerySummaryFragment_ViewBinding implements Unbinder {
  private QuerySummaryFragment target;

  /**
   * Held only so unbind can remove the back listener.
   */
  private View view1417;

  private View view1418;

  @UiThread
  public QuerySummaryFragment_ViewBinding(final QuerySummaryFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    // A required lookup fails if the id is absent from the layout; the description string names
    // the handler method for that message.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    view1417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportTapped'");
    view1418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is forwarded as exportTapped's parameter.
        target.exportTapped(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuerySummaryFragment target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.llHeader = null;
    target.tableView = null;

    // Clearing the listeners stops the views from calling back into the fragment after unbinding.
    view1417.setOnClickListener(null);
    view1417 = null;
    view1418.setOnClickListener(null);
    view1418 = null;
  }
}
