/*
 * Binds SelectView's annotated fields to the views in its layout and attaches listeners that
 * forward to the annotated methods; SelectView.init triggers it through ButterKnife.bind. Each
 * required view that is absent or of the wrong type makes binding fail with the quoted field
 * description. unbind reverses everything: it nulls the target's fields and detaches the
 * listeners. It may be called only once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class SelectView_ViewBinding implements Unbinder {
  private SelectView target;

  /**
   * Kept only so unbind can remove the listeners from these views.
   */
  private View rlFieldView;
  private View btnClearView;
  private View btnQueryView;
  private View btnChooseView;
  private View llChooseView;
  private View btnItemView;

  /**
   * Uses the target itself as the root to search for views.
   */
  public SelectView_ViewBinding(SelectView target) {
    this(target, target);
  }

  public SelectView_ViewBinding(final SelectView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_field, "field 'rlField' and method 'selectField'");
    target.rlField = Utils.castView(view, R.id.rl_field, "field 'rlField'", RelativeLayout.class);
    rlFieldView = view;
    // Returns selectField's result, so the touch is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.selectField();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'clear'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    btnClearView = view;
    // Click handlers are debounced, so rapid repeat taps are dropped instead of running the method
    // again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    btnQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnChoose, "field 'btnChoose' and method 'performClickSpinner'");
    target.btnChoose = Utils.castView(view, R.id.btnChoose, "field 'btnChoose'", ImageButton.class);
    btnChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.performClickSpinner();
      }
    });
    // Shares performClickSpinner with btnChoose, so either control opens the spinner.
    view = Utils.findRequiredView(source, R.id.llChoose, "field 'llChoose' and method 'performClickSpinner'");
    target.llChoose = Utils.castView(view, R.id.llChoose, "field 'llChoose'", LinearLayout.class);
    llChooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.performClickSpinner();
      }
    });
    // Bound without a listener because SelectView declares no handler for it.
    target.btnPV = Utils.findRequiredViewAsType(source, R.id.btnPV, "field 'btnPV'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btnItem, "field 'btnItem' and method 'itemTapped'");
    target.btnItem = Utils.castView(view, R.id.btnItem, "field 'btnItem'", ImageButton.class);
    btnItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemTapped();
      }
    });
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectView target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlField = null;
    target.btnClear = null;
    target.btnQuery = null;
    target.btnChoose = null;
    target.llChoose = null;
    target.btnPV = null;
    target.btnItem = null;
    target.spinner = null;
    target.llParent = null;

    // Detaching the listeners stops the released views from calling back into the target after
    // unbinding.
    rlFieldView.setOnTouchListener(null);
    rlFieldView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
    btnChooseView.setOnClickListener(null);
    btnChooseView = null;
    llChooseView.setOnClickListener(null);
    llChooseView = null;
    btnItemView.setOnClickListener(null);
    btnItemView = null;
  }
}
