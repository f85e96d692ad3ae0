/*
 * Binds the fragment's title, no-data label, back button and dependency table by id, and routes
 * clicks on the layoutBack view to back(). unbind sets the fields to null, detaches the click
 * listener and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ExtDepFragment_ViewBinding implements Unbinder {
  private ExtDepFragment target;

  /**
   * Kept so that unbind can remove the click listener installed on this view.
   */
  private View view7f09030f;

  public ExtDepFragment_ViewBinding(final ExtDepFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblNoData = Utils.findRequiredViewAsType(source, R.id.lblNoData, "field 'lblNoData'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableDep = Utils.findRequiredViewAsType(source, R.id.tableDep, "field 'tableDep'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f09030f = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables, so a rapid double tap
    // does not pop the back stack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ExtDepFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lblNoData = null;
    target.btnBack = null;
    target.tableDep = null;

    // Clearing the listener drops its reference to the fragment, which it held through target.
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
