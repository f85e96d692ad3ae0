/*
 * Binds a FormulaView's fields to views found under a source view, using ButterKnife's Utils
 * helpers, and attaches its click handlers. The constructor looks up each required view by id and
 * casts it to the field's type. It keeps the three clickable views so that unbind can detach their
 * listeners. Taps on lblSave and btnClose both call cancelTapped, and a tap on rl_formula calls
 * openKeyBoard. unbind clears every field and listener and may be called only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.DragLinearLayout;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts.DragContainerLayout;

public class FormulaView_ViewBinding implements Unbinder {
  private FormulaView target;

  private View lblSaveView;

  private View rlFormulaView;

  private View btnCloseView;

  public FormulaView_ViewBinding(FormulaView target) {
    // The single-argument form searches for views inside the target itself.
    this(target, target);
  }

  public FormulaView_ViewBinding(final FormulaView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'cancelTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    // Kept so unbind can remove the listener; the target field alone would be cleared first.
    lblSaveView = view;
    // DebouncingOnClickListener drops extra taps that arrive in quick succession, so cancelTapped
    // is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped(p0);
      }
    });
    target.lblCancel = Utils.findRequiredViewAsType(source, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.ll_formula = Utils.findRequiredViewAsType(source, R.id.ll_formula, "field 'll_formula'", DragLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_formula, "field 'rl_formula' and method 'openKeyBoard'");
    target.rl_formula = Utils.castView(view, R.id.rl_formula, "field 'rl_formula'", RelativeLayout.class);
    rlFormulaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openKeyBoard(p0);
      }
    });
    target.dragContainer = Utils.findRequiredViewAsType(source, R.id.dragContainer, "field 'dragContainer'", DragContainerLayout.class);
    // btnClose gets only a listener and no target field, so unbind detaches it here but nulls
    // nothing on the target for it.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'cancelTapped'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FormulaView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes a second unbind hit the IllegalStateException
    // above.
    this.target = null;

    target.lblSave = null;
    target.lblCancel = null;
    target.lblTitle = null;
    target.rl_content = null;
    target.ll_formula = null;
    target.rl_formula = null;
    target.dragContainer = null;

    // Removing the listeners stops the anonymous classes from keeping the target reachable after
    // unbind.
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    rlFormulaView.setOnClickListener(null);
    rlFormulaView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
