/*
 * Connects SchVisitFragment to its inflated layout. The constructor fills nineteen view fields and
 * attaches click listeners that call the fragment's handlers, and unbind undoes all of it in one
 * pass. Seven views take clicks, and each is also a field, so it is looked up once, cast to the
 * field's type and kept in its own ...View field here for unbind. The constructor throws at the
 * first missing id or wrong view type, and unbind can run only once, since a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRecyclerView;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class SchVisitFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null here is how unbind detects a repeated call.
   */
  private SchVisitFragment target;

  /**
   * Each of these holds a clicked view so unbind can detach its listener after the fragment's
   * fields are cleared.
   */
  private View btnInfoView;

  private View btnBackView;

  private View lblSaveIntervalView;

  private View lblUnschVisitsView;

  private View lblLogFormsView;

  private View lblGridViewView;

  private View lblLongitudinalRecordsView;

  /**
   * The local view variable is reused by each clickable lookup before being stored in its own
   * field, so each store must follow its own lookup.
   */
  @UiThread
  public SchVisitFragment_ViewBinding(final SchVisitFragment target, View source) {
    this.target = target;

    View view;
    // The description string is what the thrown error shows when btnInfo is missing or is not an
    // ImageButton.
    view = Utils.findRequiredView(source, R.id.btnInfo, "field 'btnInfo' and method 'showKeyView'");
    target.btnInfo = Utils.castView(view, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    btnInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showKeyView();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'backToSubjectsTab'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToSubjectsTab();
      }
    });
    // Display-only views are found and cast in one call and get no listener.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblSiteName = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSiteName'", DLabel.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", DLabel.class);
    target.lblCohort = Utils.findRequiredViewAsType(source, R.id.lblCohort, "field 'lblCohort'", DLabel.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion, "field 'lblVersion'", DLabel.class);
    target.spiVisit = Utils.findRequiredViewAsType(source, R.id.spiVisit, "field 'spiVisit'", CSpinner.class);
    target.lblVisitWindow = Utils.findRequiredViewAsType(source, R.id.lblVisitWindow, "field 'lblVisitWindow'", DLabel.class);
    // The id rl_intervalDate differs from the field layoutIntervalDate, so renaming either side
    // must keep this line in step.
    target.layoutIntervalDate = Utils.findRequiredViewAsType(source, R.id.rl_intervalDate, "field 'layoutIntervalDate'", RelativeLayout.class);
    target.labIntervalDate = Utils.findRequiredViewAsType(source, R.id.labIntervalDate, "field 'labIntervalDate'", TextView.class);
    target.dtVisitDate = Utils.findRequiredViewAsType(source, R.id.dtVisitDate, "field 'dtVisitDate'", CustomDate.class);
    view = Utils.findRequiredView(source, R.id.lblSaveInterval, "field 'lblSaveInterval' and method 'saveTapped'");
    target.lblSaveInterval = Utils.castView(view, R.id.lblSaveInterval, "field 'lblSaveInterval'", TextView.class);
    lblSaveIntervalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.tableSchVisits = Utils.findRequiredViewAsType(source, R.id.recySchVisits, "field 'tableSchVisits'", CRecyclerView.class);
    // This label, the next one and lblLongitudinalRecords all call moveToUnscheduledVisits with
    // the tapped view p0, so that one handler receives which label was tapped; the other handlers
    // take no argument.
    view = Utils.findRequiredView(source, R.id.lblUnschVisits, "field 'lblUnschVisits' and method 'moveToUnscheduledVisits'");
    target.lblUnschVisits = Utils.castView(view, R.id.lblUnschVisits, "field 'lblUnschVisits'", TextView.class);
    lblUnschVisitsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToUnscheduledVisits(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblLogForms, "field 'lblLogForms' and method 'moveToUnscheduledVisits'");
    target.lblLogForms = Utils.castView(view, R.id.lblLogForms, "field 'lblLogForms'", TextView.class);
    lblLogFormsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToUnscheduledVisits(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblGridView, "field 'lblGridView' and method 'gridTapped'");
    target.lblGridView = Utils.castView(view, R.id.lblGridView, "field 'lblGridView'", TextView.class);
    lblGridViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gridTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblLongitudinalRecords, "field 'lblLongitudinalRecords' and method 'moveToUnscheduledVisits'");
    target.lblLongitudinalRecords = Utils.castView(view, R.id.lblLongitudinalRecords, "field 'lblLongitudinalRecords'", TextView.class);
    lblLongitudinalRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveToUnscheduledVisits(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SchVisitFragment target = this.target;
    // The check runs before anything is cleared, so a repeated call throws with nothing changed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field lets the fragment outlive its view without holding it; the
    // fragment must not use these fields until it is bound again.
    target.btnInfo = null;
    target.btnBack = null;
    target.rlContainer = null;
    target.navTitle = null;
    target.lblSiteName = null;
    target.lblSubject = null;
    target.lblCohort = null;
    target.lblVersion = null;
    target.spiVisit = null;
    target.lblVisitWindow = null;
    target.layoutIntervalDate = null;
    target.labIntervalDate = null;
    target.dtVisitDate = null;
    target.lblSaveInterval = null;
    target.tableSchVisits = null;
    target.lblUnschVisits = null;
    target.lblLogForms = null;
    target.lblGridView = null;
    target.lblLongitudinalRecords = null;

    // Listeners are removed as well, since each anonymous listener refers to the fragment and
    // would keep it reachable from the views.
    btnInfoView.setOnClickListener(null);
    btnInfoView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    lblSaveIntervalView.setOnClickListener(null);
    lblSaveIntervalView = null;
    lblUnschVisitsView.setOnClickListener(null);
    lblUnschVisitsView = null;
    lblLogFormsView.setOnClickListener(null);
    lblLogFormsView = null;
    lblGridViewView.setOnClickListener(null);
    lblGridViewView = null;
    lblLongitudinalRecordsView.setOnClickListener(null);
    lblLongitudinalRecordsView = null;
  }
}
