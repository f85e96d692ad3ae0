/*
 * Connects DeleteLogFragment's bound fields to views in its inflated layout and routes taps on
 * layoutBack to the fragment's back method. The constructor finds each required view by id and
 * type and fails if one is missing. unbind clears the fields and the click listener once; a second
 * call throws because target is already null.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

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

public class DeleteLogFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; null after unbind, which marks the binding as spent.
   */
  private DeleteLogFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View layoutBackView;

  @UiThread
  public DeleteLogFragment_ViewBinding(DeleteLogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // A debounced click, so a fast double tap does not pop the back stack twice.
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
    DeleteLogFragment target = this.target;
    // The target is cleared before the fields, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.tableView = null;
    target.ll_header = null;

    // The listener is detached so the view no longer calls into the fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
