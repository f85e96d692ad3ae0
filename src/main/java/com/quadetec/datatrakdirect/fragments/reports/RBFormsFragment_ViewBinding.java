/*
 * Binds the views of the report form fragment to its fields and routes taps on four views to its
 * handler methods, then undoes all of it in unbind. The constructor fills the fragment's fields
 * from the inflated layout and attaches debouncing click listeners. It keeps its own references to
 * the four clicked views so that unbind can detach their listeners. The target reference doubles
 * as the bound/unbound flag, so unbind may run only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.EditText;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class RBFormsFragment_ViewBinding implements Unbinder {
  /**
   * Set while bound and cleared by unbind; a null value is what makes a second unbind call fail.
   */
  private RBFormsFragment target;

  /**
   * Kept only so unbind can remove the click listener; the same view is also stored in the
   * fragment's lblAddNew field.
   */
  private View lblAddNewView;

  private View lblSaveReportView;

  private View lblSetupReportView;

  /**
   * The back layout has no field on the fragment, so this reference is the only handle unbind has
   * to it.
   */
  private View layoutBackView;

  /**
   * Each required lookup fails at once if the layout lacks the id or the view has another type, so
   * the layout and the fragment's fields must stay in step.
   */
  @UiThread
  public RBFormsFragment_ViewBinding(final RBFormsFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.tableReports = Utils.findRequiredViewAsType(source, R.id.tableReports, "field 'tableReports'", RecyclerView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // For views that are both a field and a click target, the view is looked up once, cast into
    // the field and then given the listener; the description string names both for the failure
    // message.
    view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'newTapped'");
    target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    lblAddNewView = view;
    // The anonymous listener captures the fragment, so it keeps the fragment reachable until
    // unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.txtReportName = Utils.findRequiredViewAsType(source, R.id.txtReportName, "field 'txtReportName'", EditText.class);
    target.cbUseLabel = Utils.findRequiredViewAsType(source, R.id.cbUseLabel, "field 'cbUseLabel'", CustomSwitch.class);
    target.cbUseDraft = Utils.findRequiredViewAsType(source, R.id.cbUseDraft, "field 'cbUseDraft'", CustomSwitch.class);
    target.cbUseDeleted = Utils.findRequiredViewAsType(source, R.id.cbUseDeleted, "field 'cbUseDeleted'", CustomSwitch.class);
    target.ddReportType = Utils.findRequiredViewAsType(source, R.id.ddReportType, "field 'ddReportType'", CustomDD.class);
    target.llIncludedForms = Utils.findRequiredViewAsType(source, R.id.llIncludedForms, "field 'llIncludedForms'", LinearLayout.class);
    target.llRoles = Utils.findRequiredViewAsType(source, R.id.llRoles, "field 'llRoles'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lblSaveReport, "field 'lblSaveReport' and method 'saveTapped'");
    target.lblSaveReport = Utils.castView(view, R.id.lblSaveReport, "field 'lblSaveReport'", TextView.class);
    lblSaveReportView = view;
    // The debouncing listener drops a second tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSetupReport, "field 'lblSetupReport' and method 'setUpTapped'");
    target.lblSetupReport = Utils.castView(view, R.id.lblSetupReport, "field 'lblSetupReport'", TextView.class);
    lblSetupReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setUpTapped();
      }
    });
    // Bound only for its click, which calls the fragment's back method; nothing is written to the
    // fragment.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Call at most once, on the UI thread, after the fragment's views are no longer needed.
   */
  @Override
  @CallSuper
  public void unbind() {
    RBFormsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeat call hits the check above, even if a later step
    // throws.
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.tableReports = null;
    target.lblDefineNew = null;
    target.lblAddNew = null;
    target.txtReportName = null;
    target.cbUseLabel = null;
    target.cbUseDraft = null;
    target.cbUseDeleted = null;
    target.ddReportType = null;
    target.llIncludedForms = null;
    target.llRoles = null;
    target.lblSaveReport = null;
    target.lblSetupReport = null;

    // Removing the listeners drops their captured reference to the fragment; the stored views are
    // then nulled so this binding holds none.
    lblAddNewView.setOnClickListener(null);
    lblAddNewView = null;
    lblSaveReportView.setOnClickListener(null);
    lblSaveReportView = null;
    lblSetupReportView.setOnClickListener(null);
    lblSetupReportView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
