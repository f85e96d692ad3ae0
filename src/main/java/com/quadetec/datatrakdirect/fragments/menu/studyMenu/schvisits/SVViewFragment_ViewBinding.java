/*
 * Binds the scheduled-visits list fragment's views to its fields and sends taps on six views to
 * its handlers, following the same lookup, debounce and unbind pattern as the grid binding.
 * Lookups run in the constructor against the inflated source view and throw if any required id is
 * missing or has the wrong type. Three labels share one handler, and each passes the tapped view
 * so the handler can tell them apart. unbind must be called exactly once; it clears the fragment's
 * fields and the stored views' listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class SVViewFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind's double-call check relies on it.
   */
  private SVViewFragment target;

  /**
   * References kept only so unbind can remove the listeners; layoutInfo and layoutBack have no
   * fragment field, so these are their only handles.
   */
  private View lblSaveIntDatesClick;

  private View lblLogFormsClick;

  private View lblUnschVisitsClick;

  private View lblLongitudinalRecordsClick;

  private View layoutInfoClick;

  private View layoutBackClick;

  public SVViewFragment_ViewBinding(final SVViewFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field when its id is absent from source
    // or has an unexpected type.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.lblFormVisit = Utils.findRequiredViewAsType(source, R.id.lblFormVisit, "field 'lblFormVisit'", TextView.class);
    target.lblTimeRange = Utils.findRequiredViewAsType(source, R.id.lblTimeRange, "field 'lblTimeRange'", TextView.class);
    // Plain LinearLayout is enough here, whereas the grid binding requires DragLinearLayout for
    // these ids.
    target.llColumnHeader = Utils.findRequiredViewAsType(source, R.id.llColumnHeader, "field 'llColumnHeader'", LinearLayout.class);
    target.llColumnHeader2 = Utils.findRequiredViewAsType(source, R.id.llColumnHeader2, "field 'llColumnHeader2'", LinearLayout.class);
    target.tableContent = Utils.findRequiredViewAsType(source, R.id.tableContent, "field 'tableContent'", LinearLayout.class);
    target.tableRowHeader = Utils.findRequiredViewAsType(source, R.id.tableRowHeader, "field 'tableRowHeader'", LinearLayout.class);
    // Both scroll views must be the SvScrollView subclass, which reports vertical scroll offsets
    // to a callback.
    target.scrollRowHeader = Utils.findRequiredViewAsType(source, R.id.scrollRowHeader, "field 'scrollRowHeader'", SvScrollView.class);
    target.scrolltableContent = Utils.findRequiredViewAsType(source, R.id.scrolltableContent, "field 'scrolltableContent'", SvScrollView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'rlParent'", RelativeLayout.class);
    target.lblNoSubjects = Utils.findRequiredViewAsType(source, R.id.lblNoSubjects, "field 'lblNoSubjects'", TextView.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CSpinner.class);
    target.ddSubject = Utils.findRequiredViewAsType(source, R.id.ddSubject, "field 'ddSubject'", CSpinner.class);
    // Horizontal scroller for the header, typed as HorizontalScrollView, unlike the vertical
    // SvScrollView pair above.
    target.scrlHeader = Utils.findRequiredViewAsType(source, R.id.scrlHeader, "field 'scrlHeader'", HorizontalScrollView.class);
    // Found once and then cast, so the same instance becomes the field, receives the listener and
    // is stored for unbind.
    view = Utils.findRequiredView(source, R.id.lblSaveIntDates, "field 'lblSaveIntDates' and method 'saveTapped'");
    target.lblSaveIntDates = Utils.castView(view, R.id.lblSaveIntDates, "field 'lblSaveIntDates'", TextView.class);
    lblSaveIntDatesClick = view;
    // Debounced so that repeated taps on saveTapped before the last one is handled are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    // The lblLogForms, lblUnschVisits and lblLongitudinalRecords labels all call
    // moveToUnscheduledVisits; passing the clicked view p0 is what lets the shared handler see
    // which label was tapped.
    view = Utils.findRequiredView(source, R.id.lblLogForms, "field 'lblLogForms' and method 'moveToUnscheduledVisits'");
    target.lblLogForms = Utils.castView(view, R.id.lblLogForms, "field 'lblLogForms'", TextView.class);
    lblLogFormsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToUnscheduledVisits(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblUnschVisits, "field 'lblUnschVisits' and method 'moveToUnscheduledVisits'");
    target.lblUnschVisits = Utils.castView(view, R.id.lblUnschVisits, "field 'lblUnschVisits'", TextView.class);
    lblUnschVisitsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToUnscheduledVisits(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblLongitudinalRecords, "field 'lblLongitudinalRecords' and method 'moveToUnscheduledVisits'");
    target.lblLongitudinalRecords = Utils.castView(view, R.id.lblLongitudinalRecords, "field 'lblLongitudinalRecords'", TextView.class);
    lblLongitudinalRecordsClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToUnscheduledVisits(p0);
      }
    });
    // Click-only: this view is not stored on the fragment, just in layoutInfoClick.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'gridConfigTapped'");
    layoutInfoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gridConfigTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    // Taken into a local because this.target is cleared before the fragment's fields are.
    SVViewFragment target = this.target;
    // A second unbind call, or one after a failed unbind, throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Released so the fragment keeps no views from a destroyed layout.
    target.navTitle = null;
    target.lblDone = null;
    target.btnInfo = null;
    target.lblFormVisit = null;
    target.lblTimeRange = null;
    target.llColumnHeader = null;
    target.llColumnHeader2 = null;
    target.tableContent = null;
    target.tableRowHeader = null;
    target.scrollRowHeader = null;
    target.scrolltableContent = null;
    target.rlContent = null;
    target.rlParent = null;
    target.lblNoSubjects = null;
    target.ddSite = null;
    target.ddSubject = null;
    target.scrlHeader = null;
    target.lblSaveIntDates = null;
    target.lblLogForms = null;
    target.lblUnschVisits = null;
    target.lblLongitudinalRecords = null;

    // The anonymous listeners hold target; detaching them keeps the views from keeping the
    // fragment alive.
    lblSaveIntDatesClick.setOnClickListener(null);
    lblSaveIntDatesClick = null;
    lblLogFormsClick.setOnClickListener(null);
    lblLogFormsClick = null;
    lblUnschVisitsClick.setOnClickListener(null);
    lblUnschVisitsClick = null;
    lblLongitudinalRecordsClick.setOnClickListener(null);
    lblLongitudinalRecordsClick = null;
    layoutInfoClick.setOnClickListener(null);
    layoutInfoClick = null;
    layoutBackClick.setOnClickListener(null);
    layoutBackClick = null;
  }
}
