/*
 * Connects MyQueriesFragment's annotated view fields and click methods to the views of its
 * inflated layout, and releases them again. The constructor looks up each required view by id,
 * assigns it to the fragment's field as the declared type, and wires layoutBack to moveBack and
 * layoutInfo to filterQuery through debouncing click listeners. The two clickable views are kept
 * in fields so that unbind can detach their listeners.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MyQueriesFragment_ViewBinding implements Unbinder {
  private MyQueriesFragment target;

  /**
   * Keeps the layoutInfo view so that unbind can remove its listener.
   */
  private View view2131296381;

  private View view2131296395;

  public MyQueriesFragment_ViewBinding(final MyQueriesFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblQueryReports = Utils.findRequiredViewAsType(source, R.id.lblQueryReports, "field 'lblQueryReports'", TextView.class);
    target.tableQueries = Utils.findRequiredViewAsType(source, R.id.tableQueries, "field 'tableQueries'", RecyclerView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    // A required lookup, so a layout without this id fails at bind time rather than on the first
    // click.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'moveBack'");
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'filterQuery'");
    view2131296381 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterQuery();
      }
    });
  }

  /**
   * Clears target first, so a second call throws IllegalStateException. It then nulls every view
   * field and listener so neither the fragment nor this object keeps the old views.
   */
  @Override
  public void unbind() {
    MyQueriesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lblQueryReports = null;
    target.tableQueries = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.llContent = null;

    view2131296395.setOnClickListener(null);
    view2131296395 = null;
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
  }
}
