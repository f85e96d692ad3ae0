/*
 * Connects a TextFieldView to its inflated children: ButterKnife.bind(this, view) in TextFieldView
 * creates this object. It looks up each required child by id, casts it into the matching field,
 * and adds click listeners for the query, eye, PV and calculate buttons. The four view fields keep
 * those clicked views so unbind can remove their listeners. Unbind also nulls every bound field
 * and can run only once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class TextFieldView_ViewBinding implements Unbinder {
  private TextFieldView target;

  private View view2131296371;

  private View view2131296405;

  private View view2131296433;

  private View view2131296446;

  public TextFieldView_ViewBinding(TextFieldView target) {
    this(target, target);
  }

  /**
   * A missing id or wrong view type fails with an exception that names the field and method given
   * in these strings.
   */
  public TextFieldView_ViewBinding(final TextFieldView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    view2131296446 = view;
    // DebouncingOnClickListener turns rapid repeated taps into a single call to the target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEye, "field 'btnEye' and method 'show'");
    target.btnEye = Utils.castView(view, R.id.btnEye, "field 'btnEye'", ImageButton.class);
    view2131296405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPV, "field 'btnPV' and method 'pvTapped'");
    target.btnPV = Utils.castView(view, R.id.btnPV, "field 'btnPV'", ImageButton.class);
    view2131296433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pvTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCalculate, "field 'btnCalculate' and method 'computeTapped'");
    target.btnCalculate = Utils.castView(view, R.id.btnCalculate, "field 'btnCalculate'", ImageButton.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.computeTapped();
      }
    });
    // btnClear gets no click handler here; TextFieldView.init sets its own.
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    target.txtView = Utils.findRequiredViewAsType(source, R.id.txtView, "field 'txtView'", EditText.class);
    target.rlField = Utils.findRequiredViewAsType(source, R.id.rl_field, "field 'rlField'", RelativeLayout.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TextFieldView target = this.target;
    // The target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.btnEye = null;
    target.btnPV = null;
    target.btnCalculate = null;
    target.btnClear = null;
    target.txtView = null;
    target.rlField = null;
    target.llParent = null;

    // Removing the listeners stops the buttons from holding the target through their click
    // handlers.
    view2131296446.setOnClickListener(null);
    view2131296446 = null;
    view2131296405.setOnClickListener(null);
    view2131296405 = null;
    view2131296433.setOnClickListener(null);
    view2131296433 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
  }
}
