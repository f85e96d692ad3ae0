/*
 * Binds a GridConfigFragment to its layout by filling each of its view fields with a required
 * view, and sends taps on the close and apply labels to closeTapped and applyTapped. The
 * constructor runs once on the UI thread after inflation. unbind clears every field and both
 * listeners, and a second unbind call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class GridConfigFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind, which uses a null value to reject a repeated call.
   */
  private GridConfigFragment target;

  /**
   * Kept so unbind can remove the close listener.
   */
  private View lblCloseView;

  private View lblApplyView;

  @UiThread
  public GridConfigFragment_ViewBinding(GridConfigFragment target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type throws here with the quoted field named in the
    // message, so layout ids and types must match these fields.
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    View view;
    // One lookup serves both the field and the click listener, so the view is found first and cast
    // afterwards.
    view = Utils.findRequiredView(source, R.id.lblClose, "field 'lblClose' and method 'closeTapped'");
    target.lblClose = Utils.castView(view, R.id.lblClose, "field 'lblClose'", TextView.class);
    lblCloseView = view;
    // Rapid repeat taps are debounced, so one burst dismisses the sheet only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblApply, "field 'lblApply' and method 'applyTapped'");
    target.lblApply = Utils.castView(view, R.id.lblApply, "field 'lblApply'", TextView.class);
    lblApplyView = view;
    // Debouncing also keeps a double tap from running applyTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.applyTapped();
      }
    });
    target.txtFirstClmnWidth = Utils.findRequiredViewAsType(source, R.id.txtFirstClmnWidth, "field 'txtFirstClmnWidth'", EditText.class);
    target.txtIntervalHeight = Utils.findRequiredViewAsType(source, R.id.txtIntervalHeight, "field 'txtIntervalHeight'", EditText.class);
    target.txtFrmCellHeight = Utils.findRequiredViewAsType(source, R.id.txtFrmCellHeight, "field 'txtFrmCellHeight'", EditText.class);
    target.txtLineWidth = Utils.findRequiredViewAsType(source, R.id.txtLineWidth, "field 'txtLineWidth'", EditText.class);
    target.txtIntTopFactor = Utils.findRequiredViewAsType(source, R.id.txtIntTopFactor, "field 'txtIntTopFactor'", EditText.class);
    target.txtMinCellWidth = Utils.findRequiredViewAsType(source, R.id.txtMinCellWidth, "field 'txtMinCellWidth'", EditText.class);
    target.txtTextSize = Utils.findRequiredViewAsType(source, R.id.txtTextSize, "field 'txtTextSize'", EditText.class);
    // The dropdown is bound before onCreateView continues to setColors, which loads its choices.
    target.ddTimeType = Utils.findRequiredViewAsType(source, R.id.ddTimeType, "field 'ddTimeType'", CustomDD.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridConfigFragment target = this.target;
    // A repeated unbind throws instead of clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlContent = null;
    target.rlHeader = null;
    target.lblClose = null;
    target.lblApply = null;
    target.txtFirstClmnWidth = null;
    target.txtIntervalHeight = null;
    target.txtFrmCellHeight = null;
    target.txtLineWidth = null;
    target.txtIntTopFactor = null;
    target.txtMinCellWidth = null;
    target.txtTextSize = null;
    target.ddTimeType = null;

    // Detaching the listeners releases the anonymous listeners, which still reference the
    // fragment.
    lblCloseView.setOnClickListener(null);
    lblCloseView = null;
    lblApplyView.setOnClickListener(null);
    lblApplyView = null;
  }
}
