/*
 * Binds the views of an inflated layout onto the fields of a ConfigureRBMFragment and routes taps
 * on three views to its newTapped, saveTapped and back methods. The constructor looks up each view
 * by id and casts it to the field's type, so a missing or mistyped view fails right away with a
 * message that names the field or method. unbind() reverses every assignment and listener and may
 * run only once per binding, since target doubles as the "still bound" marker.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

public class ConfigureRBMFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); while it is null the binding counts as
   * released, and a second unbind() throws.
   */
  private ConfigureRBMFragment target;

  /**
   * Views that carry click listeners are kept here so unbind() can detach those listeners, even
   * when the fragment has no field for the view, as with layoutBack.
   */
  private View lblNewView;
  private View lblSaveView;
  private View layoutBackView;

  @UiThread
  public ConfigureRBMFragment_ViewBinding(final ConfigureRBMFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblFormName = Utils.findRequiredViewAsType(source, R.id.lblFormName, "field 'lblFormName'", TextView.class);
    target.lblExisting = Utils.findRequiredViewAsType(source, R.id.lblExisting, "field 'lblExisting'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // lblNew needs both a field and a click handler, so it is found as a plain View, cast
    // separately, and kept in lblNewView; the description string names both uses so a lookup
    // failure says which one broke.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewView = view;
    // The debouncing listener folds rapid repeated taps together, so a double tap does not start
    // newTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblStartDate = Utils.findRequiredViewAsType(source, R.id.lblStartDate, "field 'lblStartDate'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.lblVisit = Utils.findRequiredViewAsType(source, R.id.lblVisit, "field 'lblVisit'", TextView.class);
    // Same pattern as lblNew: field, kept view and click handler, with taps going to saveTapped.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.lblNewConfig = Utils.findRequiredViewAsType(source, R.id.lblNewConfig, "field 'lblNewConfig'", TextView.class);
    target.dtStartDate = Utils.findRequiredViewAsType(source, R.id.dtStartDate, "field 'dtStartDate'", CustomDate.class);
    target.ddVisit = Utils.findRequiredViewAsType(source, R.id.ddVisit, "field 'ddVisit'", CustomDD.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.ll_tableRBM = Utils.findRequiredViewAsType(source, R.id.ll_tableRBM, "field 'll_tableRBM'", LinearLayout.class);
    target.ll_newTableRBM = Utils.findRequiredViewAsType(source, R.id.ll_newTableRBM, "field 'll_newTableRBM'", LinearLayout.class);
    target.tableRBM = Utils.findRequiredViewAsType(source, R.id.tableRBM, "field 'tableRBM'", RecyclerView.class);
    target.newTableRBM = Utils.findRequiredViewAsType(source, R.id.newTableRBM, "field 'newTableRBM'", RecyclerView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", NestedScrollView.class);
    // layoutBack only has a click handler and no fragment field, so there is no cast; the view is
    // kept only so its listener can be removed later.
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
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the member before the work begins means a repeated or
    // nested unbind() sees null and throws IllegalStateException instead of clearing twice.
    ConfigureRBMFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the fragment from holding views of a layout that is being
    // torn down; after this, code in the fragment that reaches these fields gets null.
    target.navTitle = null;
    target.lblDone = null;
    target.lblForm = null;
    target.lblFormName = null;
    target.lblExisting = null;
    target.lblDefineNew = null;
    target.lblNew = null;
    target.lblStartDate = null;
    target.lblSite = null;
    target.lblVisit = null;
    target.lblSave = null;
    target.lblNewConfig = null;
    target.dtStartDate = null;
    target.ddVisit = null;
    target.ddSite = null;
    target.ll_tableRBM = null;
    target.ll_newTableRBM = null;
    target.tableRBM = null;
    target.newTableRBM = null;
    target.scrollContent = null;

    // Listeners are removed so that the views no longer call back into the fragment after the
    // binding is released.
    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
