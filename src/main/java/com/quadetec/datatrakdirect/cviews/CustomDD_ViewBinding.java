/*
 * Connects CustomDD's annotated fields and click handlers to views found by id under a source
 * view, and detaches them again in unbind. Each required lookup throws if the id is missing or the
 * view has the wrong type. btnClear and ll_clear both call clear and llChoose calls
 * performClickSpinner, each through a DebouncingOnClickListener that drops clicks arriving in
 * quick succession.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class CustomDD_ViewBinding implements Unbinder {
  private CustomDD target;

  /**
   * Kept so unbind can remove the listeners later.
   */
  private View btnClearView;
  private View llClearView;
  private View llChooseView;

  public CustomDD_ViewBinding(CustomDD target) {
    // Searches the CustomDD itself for the child views.
    this(target, target);
  }

  public CustomDD_ViewBinding(final CustomDD target, View source) {
    this.target = target;

    target.spiChs = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spiChs'", Spinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'clear'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear, "field 'llClear' and method 'clear'");
    target.llClear = Utils.castView(view, R.id.ll_clear, "field 'llClear'", LinearLayout.class);
    llClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    target.btnChoose = Utils.findRequiredViewAsType(source, R.id.btnChoose, "field 'btnChoose'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.llChoose, "field 'llChoose' and method 'performClickSpinner'");
    target.llChoose = Utils.castView(view, R.id.llChoose, "field 'llChoose'", LinearLayout.class);
    llChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.performClickSpinner();
      }
    });
    target.rlField = Utils.findRequiredViewAsType(source, R.id.rl_field, "field 'rlField'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CustomDD target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spiChs = null;
    target.btnClear = null;
    target.llClear = null;
    target.btnChoose = null;
    target.llChoose = null;
    target.rlField = null;

    // Removing the listeners stops these views from holding the CustomDD through their anonymous
    // listeners.
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    llClearView.setOnClickListener(null);
    llClearView = null;
    llChooseView.setOnClickListener(null);
    llChooseView = null;
  }
}
