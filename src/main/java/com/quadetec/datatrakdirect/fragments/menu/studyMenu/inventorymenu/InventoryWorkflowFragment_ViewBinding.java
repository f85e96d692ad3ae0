/*
 * Wires an inventory workflow screen's views to an InventoryWorkflowFragment and releases them
 * again. The constructor looks up every view by id in the inflated layout, stores each one in the
 * fragment's fields, and attaches click listeners that call the fragment's newTapped, saveTapped,
 * patAssignTapped and back methods. unbind clears those fields and listeners, and can run only
 * once per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class InventoryWorkflowFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; it is set to null by unbind, which is how a second unbind
   * call is detected.
   */
  private InventoryWorkflowFragment target;

  /**
   * Raw references to the clickable views, kept here because unbind nulls the fragment's own
   * fields first and still needs these views to detach their listeners.
   */
  private View lblAddNewView;
  private View lblSaveView;
  private View btnPatAssnView;
  private View layoutBackView;

  /**
   * Each lookup throws if the id is missing from source or the view is not of the requested class.
   * The quoted description only appears in that error message, so a layout change that drops or
   * retypes a view fails here, when the binding is built, rather than later.
   */
  public InventoryWorkflowFragment_ViewBinding(final InventoryWorkflowFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
    target.lblWorkflow = Utils.findRequiredViewAsType(source, R.id.lblWorkflow, "field 'lblWorkflow'", TextView.class);
    // For a view that is both a field and a click target, it is found once and then cast, so the
    // same instance gets the field and the listener.
    view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'newTapped'");
    target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    lblAddNewView = view;
    // The debouncing listener ignores a click that arrives while a previous debounced click is
    // still being handled, so a quick double tap runs newTapped only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblRole = Utils.findRequiredViewAsType(source, R.id.lblRole, "field 'lblRole'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
    target.ddRole = Utils.findRequiredViewAsType(source, R.id.ddRole, "field 'ddRole'", CustomDD.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnPatAssn, "field 'btnPatAssn' and method 'patAssignTapped'");
    target.btnPatAssn = Utils.castView(view, R.id.btnPatAssn, "field 'btnPatAssn'", ImageButton.class);
    btnPatAssnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.patAssignTapped();
      }
    });
    target.lblPatAssn = Utils.findRequiredViewAsType(source, R.id.lblPatAssn, "field 'lblPatAssn'", TextView.class);
    target.lblContact = Utils.findRequiredViewAsType(source, R.id.lblContact, "field 'lblContact'", TextView.class);
    target.lblATTN = Utils.findRequiredViewAsType(source, R.id.lblATTN, "field 'lblATTN'", TextView.class);
    target.txtATTN = Utils.findRequiredViewAsType(source, R.id.txtATTN, "field 'txtATTN'", EditText.class);
    target.lblEmail = Utils.findRequiredViewAsType(source, R.id.lblEmail, "field 'lblEmail'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.lblPostalAddress = Utils.findRequiredViewAsType(source, R.id.lblPostalAddress, "field 'lblPostalAddress'", TextView.class);
    target.txtPostalAddress = Utils.findRequiredViewAsType(source, R.id.txtPostalAddress, "field 'txtPostalAddress'", EditText.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    // layoutBack has no field on the fragment, only a click handler, so the view is kept only in
    // layoutBackView.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared before any other work, so a
    // repeated call throws instead of nulling fields twice.
    InventoryWorkflowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops it from holding on to a view hierarchy that is no
    // longer shown.
    target.btnBack = null;
    target.navTitle = null;
    target.scrollContent = null;
    target.lblProduct = null;
    target.lblWorkflow = null;
    target.lblAddNew = null;
    target.lblDefineNew = null;
    target.lblDesc = null;
    target.lblRole = null;
    target.lblSave = null;
    target.ddProduct = null;
    target.ddRole = null;
    target.txtDesc = null;
    target.btnPatAssn = null;
    target.lblPatAssn = null;
    target.lblContact = null;
    target.lblATTN = null;
    target.txtATTN = null;
    target.lblEmail = null;
    target.txtEmail = null;
    target.lblPostalAddress = null;
    target.txtPostalAddress = null;
    target.ll_table = null;

    // The anonymous listeners capture the fragment, so each is removed to break the reference from
    // the views back to the fragment.
    lblAddNewView.setOnClickListener(null);
    lblAddNewView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    btnPatAssnView.setOnClickListener(null);
    btnPatAssnView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
