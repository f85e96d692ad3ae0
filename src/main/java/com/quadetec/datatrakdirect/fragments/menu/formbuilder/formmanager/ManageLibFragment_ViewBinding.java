/*
 * Butter Knife binding for ManageLibFragment: the constructor finds each view in the inflated
 * layout, assigns it to the fragment's fields, and attaches click listeners. lblAddNew calls
 * newTapped, btnBack calls back, and lblSave, rl_add_new and btnAddNew all call addNewTapped.
 * unbind undoes this by clearing the fields and listeners, and it may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ManageLibFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and unbind treats a null here as already unbound.
   */
  private ManageLibFragment target;
  /**
   * The five clickable views are kept so unbind can remove their listeners.
   */
  private View viewLblAddNew;
  private View viewLblSave;
  private View viewRlAddNew;
  private View viewBtnAddNew;
  private View viewBtnBack;

  @UiThread
  public ManageLibFragment_ViewBinding(ManageLibFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblExist = Utils.findRequiredViewAsType(source, R.id.lblExist, "field 'lblExist'", TextView.class);
    target.lblAdd = Utils.findRequiredViewAsType(source, R.id.lblAdd, "field 'lblAdd'", TextView.class);
    // lblAddNew needs both a field and a click listener, so it is found as a plain View first and
    // cast afterwards.
    view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'newTapped'");
    target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    viewLblAddNew = view;
    // DebouncingOnClickListener drops a second click that arrives right after the first one, so a
    // quick double tap runs newTapped only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblFormLib = Utils.findRequiredViewAsType(source, R.id.lblFormLib, "field 'lblFormLib'", TextView.class);
    target.txtFormLib = Utils.findRequiredViewAsType(source, R.id.txtFormLib, "field 'txtFormLib'", EditText.class);
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'addNewTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    viewLblSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so addNewTapped can switch on its id.
        target.addNewTapped(p0);
      }
    });
    target.tableLibForms = Utils.findRequiredViewAsType(source, R.id.tableLibForms, "field 'tableLibForms'", RecyclerView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_add_new, "field 'rlAddNew' and method 'addNewTapped'");
    target.rlAddNew = Utils.castView(view, R.id.rl_add_new, "field 'rlAddNew'", RelativeLayout.class);
    viewRlAddNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewTapped(p0);
      }
    });
    // vuDivider stays a plain View, so no cast is needed.
    target.vuDivider = Utils.findRequiredView(source, R.id.vuDivider, "field 'vuDivider'");
    view = Utils.findRequiredView(source, R.id.btnAddNew, "field 'btnAddNew' and method 'addNewTapped'");
    target.btnAddNew = Utils.castView(view, R.id.btnAddNew, "field 'btnAddNew'", FloatingActionButton.class);
    viewBtnAddNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewTapped(p0);
      }
    });
    target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
    // btnBack has no field on the fragment and is looked up only to attach back.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'back'");
    viewBtnBack = view;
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
    ManageLibFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lblExist = null;
    target.lblAdd = null;
    target.lblAddNew = null;
    target.lblFormLib = null;
    target.txtFormLib = null;
    target.lblSave = null;
    target.tableLibForms = null;
    target.rl_content = null;
    target.rlAddNew = null;
    target.vuDivider = null;
    target.btnAddNew = null;
    target.rl_parent = null;

    // Listeners are removed before the references are dropped, because the views may outlive this
    // binding.
    viewLblAddNew.setOnClickListener(null);
    viewLblAddNew = null;
    viewLblSave.setOnClickListener(null);
    viewLblSave = null;
    viewRlAddNew.setOnClickListener(null);
    viewRlAddNew = null;
    viewBtnAddNew.setOnClickListener(null);
    viewBtnAddNew = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
