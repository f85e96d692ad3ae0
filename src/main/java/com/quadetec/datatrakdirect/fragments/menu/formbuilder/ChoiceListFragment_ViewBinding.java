/*
 * Connects a ChoiceListFragment to the views of fragment_choices and routes its Add and Close
 * buttons to addChoiceTapped and back. ButterKnife.bind in setupDialog creates it; the constructor
 * finds each required view by id, checks its type and stores it in the fragment field. unbind
 * clears those fields and both listeners, and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class ChoiceListFragment_ViewBinding implements Unbinder {
  private ChoiceListFragment target;

  /**
   * The two buttons are held only here, since they have no fragment field, so unbind can remove
   * their listeners.
   */
  private View btnAddNewView;

  private View btnCloseView;

  public ChoiceListFragment_ViewBinding(final ChoiceListFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
    target.lblAdd = Utils.findRequiredViewAsType(source, R.id.lblAdd, "field 'lblAdd'", TextView.class);
    target.txtCount = Utils.findRequiredViewAsType(source, R.id.txtCount, "field 'txtCount'", EditText.class);
    target.lblChText = Utils.findRequiredViewAsType(source, R.id.lblChText, "field 'lblChText'", TextView.class);
    target.lblChValue = Utils.findRequiredViewAsType(source, R.id.lblChValue, "field 'lblChValue'", TextView.class);
    target.rlTable = Utils.findRequiredViewAsType(source, R.id.rlTable, "field 'rlTable'", RelativeLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    // Binds the layout's tableChoices list; the fragment shows its choices in a separate
    // RecyclerView that it creates in code.
    target.tableChoices = Utils.findRequiredViewAsType(source, R.id.tableChoices, "field 'tableChoices'", RecyclerView.class);
    target.lblCopyFld = Utils.findRequiredViewAsType(source, R.id.lblCopyFld, "field 'lblCopyFld'", TextView.class);
    target.lblShareFld = Utils.findRequiredViewAsType(source, R.id.lblShareFld, "field 'lblShareFld'", TextView.class);
    target.ddCopyFld = Utils.findRequiredViewAsType(source, R.id.ddCopyFld, "field 'ddCopyFld'", CSpinner.class);
    target.ddShareFld = Utils.findRequiredViewAsType(source, R.id.ddShareFld, "field 'ddShareFld'", CustomDD.class);
    view = Utils.findRequiredView(source, R.id.btnAddNew, "method 'addChoiceTapped'");
    btnAddNewView = view;
    // The debouncing listener ignores a second tap that arrives before the first has been handled,
    // so a quick double tap adds one row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addChoiceTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'back'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ChoiceListFragment target = this.target;
    // this.target is cleared before any other step, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null so the fragment keeps no views after unbinding.
    target.navTitle = null;
    target.rlParent = null;
    target.rlHeader = null;
    target.lblAdd = null;
    target.txtCount = null;
    target.lblChText = null;
    target.lblChValue = null;
    target.rlTable = null;
    target.llBottom = null;
    target.tableChoices = null;
    target.lblCopyFld = null;
    target.lblShareFld = null;
    target.ddCopyFld = null;
    target.ddShareFld = null;

    // Each listener holds the fragment, so it is removed before the button reference is dropped.
    btnAddNewView.setOnClickListener(null);
    btnAddNewView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
