/*
 * Connects a MeddraSearchFragment to its layout. The constructor fills eight fields (the back
 * button, labels, both dropdowns, the filter row and the result list) and makes a tap on
 * layoutBack call back, which pops the back stack. unbind nulls those fields and detaches the
 * listener, and it throws if it runs a second time.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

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
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class MeddraSearchFragment_ViewBinding implements Unbinder {

  private MeddraSearchFragment target;

  /**
   * The layoutBack view, kept so that unbind can clear its click listener.
   */
  private View view7f080197;

  @UiThread
  public MeddraSearchFragment_ViewBinding(final MeddraSearchFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the id is missing or the view is not of
    // the expected type.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblSearchBy = Utils.findRequiredViewAsType(source, R.id.lblSearchBy, "field 'lblSearchBy'", TextView.class);
    target.lblFilterBy = Utils.findRequiredViewAsType(source, R.id.lblFilterBy, "field 'lblFilterBy'", TextView.class);
    target.ddSearchBy = Utils.findRequiredViewAsType(source, R.id.ddSearchBy, "field 'ddSearchBy'", CustomDD.class);
    target.ddFilterBy = Utils.findRequiredViewAsType(source, R.id.ddFilterBy, "field 'ddFilterBy'", CustomDD.class);
    target.ll_filters = Utils.findRequiredViewAsType(source, R.id.ll_filters, "field 'll_filters'", LinearLayout.class);
    target.tableObjects = Utils.findRequiredViewAsType(source, R.id.tableObjects, "field 'tableObjects'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f080197 = view;
    // The debouncing listener stops a double tap from popping the back stack twice.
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
    MeddraSearchFragment target = this.target;
    // Fails loudly on a second call, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblSearchBy = null;
    target.lblFilterBy = null;
    target.ddSearchBy = null;
    target.ddFilterBy = null;
    target.ll_filters = null;
    target.tableObjects = null;

    // The listener refers to the fragment, so clearing it keeps the view from holding the fragment
    // alive.
    view7f080197.setOnClickListener(null);
    view7f080197 = null;
  }
}
