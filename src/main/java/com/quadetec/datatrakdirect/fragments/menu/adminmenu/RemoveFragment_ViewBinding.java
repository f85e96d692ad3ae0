/*
 * Binds RemoveFragment's annotated fields to views in its inflated layout and routes clicks on
 * layoutBack to the fragment's back method through a debounced listener. The constructor throws if
 * any required id is missing or holds a view of the wrong class. unbind nulls every view field,
 * removes the click listener and may be called only once; a second call throws
 * IllegalStateException.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RemoveFragment_ViewBinding implements Unbinder {
  private RemoveFragment target;

  /**
   * Kept so unbind can remove the listener; layoutBack itself has no field on the fragment.
   */
  private View layoutBackClick;

  public RemoveFragment_ViewBinding(final RemoveFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblHosts = Utils.findRequiredViewAsType(source, R.id.lblHosts, "field 'lblHosts'", TextView.class);
    target.lblStudies = Utils.findRequiredViewAsType(source, R.id.lblStudies, "field 'lblStudies'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.tableStudies = Utils.findRequiredViewAsType(source, R.id.tableStudies, "field 'tableStudies'", RecyclerView.class);
    target.tableHosts = Utils.findRequiredViewAsType(source, R.id.tableHosts, "field 'tableHosts'", RecyclerView.class);
    // Both table wrappers are required views, so a layout without either id fails here.
    target.ll_table1 = Utils.findRequiredViewAsType(source, R.id.ll_table1, "field 'll_table1'", LinearLayout.class);
    target.ll_table2 = Utils.findRequiredViewAsType(source, R.id.ll_table2, "field 'll_table2'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    RemoveFragment target = this.target;
    // this.target is cleared right after this check, which is what makes a second unbind fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblHosts = null;
    target.lblStudies = null;
    target.scrollContent = null;
    target.tableStudies = null;
    target.tableHosts = null;
    target.ll_table1 = null;
    target.ll_table2 = null;

    // Removing the listener drops the anonymous class that captured target.
    layoutBackClick.setOnClickListener(null);
    layoutBackClick = null;
  }
}
