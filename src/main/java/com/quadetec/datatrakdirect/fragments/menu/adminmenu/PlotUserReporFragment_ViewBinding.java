/*
 * Connects PlotUserReporFragment to its inflated layout through ButterKnife. It looks up each
 * required view by id, assigns it to the matching fragment field and routes taps on the back area
 * to back(). unbind reverses these steps once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PlotUserReporFragment_ViewBinding implements Unbinder {
  private PlotUserReporFragment target;

  private View view7f09030f;

  public PlotUserReporFragment_ViewBinding(PlotUserReporFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has the wrong type.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    target.tableList = Utils.findRequiredViewAsType(source, R.id.tableList, "field 'tableList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f09030f = view;
    // The debouncing listener ignores rapid repeat taps, so back() is not run twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    PlotUserReporFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.ll_header = null;
    target.tableList = null;

    // The listener is detached before the view reference is dropped, so a later tap cannot reach a
    // released fragment.
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
