/*
 * Binds the fragment's header, labels and two RecyclerViews from its layout, and routes clicks on
 * the back layout to back(); unbind() reverses both.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VODiffFragment_ViewBinding implements Unbinder {
  private VODiffFragment target;

  private View viewLayoutBack;

  public VODiffFragment_ViewBinding(final VODiffFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.lblDiff = Utils.findRequiredViewAsType(source, R.id.lblDiff, "field 'lblDiff'", TextView.class);
    target.lblFormDiff = Utils.findRequiredViewAsType(source, R.id.lblFormDiff, "field 'lblFormDiff'", TextView.class);
    target.lblFieldDiff = Utils.findRequiredViewAsType(source, R.id.lblFieldDiff, "field 'lblFieldDiff'", TextView.class);
    target.tableFieldDiff = Utils.findRequiredViewAsType(source, R.id.tableFieldDiff, "field 'tableFieldDiff'", RecyclerView.class);
    target.tableFormDiff = Utils.findRequiredViewAsType(source, R.id.tableFormDiff, "field 'tableFormDiff'", RecyclerView.class);
    // The back layout is looked up only for its listener, so it is kept in viewLayoutBack for
    // unbind() to detach.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    viewLayoutBack = view;
    // DebouncingOnClickListener ignores clicks until the previous one has been handled and the
    // main thread has run again, so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    VODiffFragment target = this.target;
    // Throws on a second call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.scrollContent = null;
    target.lblDiff = null;
    target.lblFormDiff = null;
    target.lblFieldDiff = null;
    target.tableFieldDiff = null;
    target.tableFormDiff = null;

    // Removing the listener also drops its captured reference to the fragment.
    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
  }
}
