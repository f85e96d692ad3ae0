/*
 * Looks up the six views of ActionItemFragment by id, casts each to its field's type, and routes
 * clicks on layoutBack to its back method. unbind clears those fields and the listener; a second
 * call throws.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class ActionItemFragment_ViewBinding implements Unbinder {
  private ActionItemFragment target;

  /**
   * Holds the layoutBack view so unbind can remove the click listener it set.
   */
  private View view2710;

  @UiThread
  public ActionItemFragment_ViewBinding(final ActionItemFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the string names the field in that
    // error.
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CSpinner.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableQueries = Utils.findRequiredViewAsType(source, R.id.tableQueries, "field 'tableQueries'", RecyclerView.class);
    target.flContent = Utils.findRequiredViewAsType(source, R.id.flContent, "field 'flContent'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view2710 = view;
    // DebouncingOnClickListener ignores further clicks that arrive right after one is handled, so
    // back runs once for a quick double tap.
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
    ActionItemFragment target = this.target;
    // target is nulled on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ddSite = null;
    target.lblSite = null;
    target.navTitle = null;
    target.btnBack = null;
    target.tableQueries = null;
    target.flContent = null;

    view2710.setOnClickListener(null);
    view2710 = null;
  }
}
