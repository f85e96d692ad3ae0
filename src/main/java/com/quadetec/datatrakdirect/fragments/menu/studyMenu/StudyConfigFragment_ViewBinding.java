/*
 * Connects a StudyConfigFragment to the views of its layout and undoes that link later. The
 * constructor looks up each view by id under the given root and stores it in a field of the
 * fragment. It also attaches click handlers that call the fragment's addTapped, newTapped, back
 * and statusInfoTapped methods. unbind clears every one of those fields, removes the four click
 * listeners and marks the binding as used, so it must be called once, after the constructor.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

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
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class StudyConfigFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind runs; unbind sets it to null, and that null is how a
   * second unbind call is detected.
   */
  private StudyConfigFragment target;

  /**
   * These four fields keep the views that have click listeners, so that unbind can detach the
   * listeners. The fragment's lblAdd and lblNew fields are nulled on their own, and layoutBack and
   * layoutInfo are never stored on the fragment, so this class needs its own references.
   */
  private View lblAddTapView;
  private View lblNewTapView;
  private View layoutBackView;
  private View layoutInfoView;

  /**
   * source is the root view to search. Every lookup is required, so a missing id or a view of the
   * wrong class stops the binding with an exception rather than leaving a field null.
   */
  public StudyConfigFragment_ViewBinding(final StudyConfigFragment target, View source) {
    this.target = target;

    // This local is reused for each of the four views that get a click handler, because those need
    // the view both for a field and for a listener.
    View view;
    // The quoted text is used only to build the error message if the view is missing or is not a
    // CRelativeLayout.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
    target.labGeneral = Utils.findRequiredViewAsType(source, R.id.labGeneral, "field 'labGeneral'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.swSD = Utils.findRequiredViewAsType(source, R.id.swSD, "field 'swSD'", CustomSwitch.class);
    target.swRand = Utils.findRequiredViewAsType(source, R.id.swRand, "field 'swRand'", CustomSwitch.class);
    target.swInv = Utils.findRequiredViewAsType(source, R.id.swInv, "field 'swInv'", CustomSwitch.class);
    target.swVC = Utils.findRequiredViewAsType(source, R.id.swVC, "field 'swVC'", CustomSwitch.class);
    target.swUseTimeOut = Utils.findRequiredViewAsType(source, R.id.swUseTimeOut, "field 'swUseTimeOut'", CustomSwitch.class);
    target.swTwoFactor = Utils.findRequiredViewAsType(source, R.id.swTwoFactor, "field 'swTwoFactor'", CustomSwitch.class);
    target.swEPRO = Utils.findRequiredViewAsType(source, R.id.swEPRO, "field 'swEPRO'", CustomSwitch.class);
    target.labSPI = Utils.findRequiredViewAsType(source, R.id.labSPI, "field 'labSPI'", TextView.class);
    target.swFauto = Utils.findRequiredViewAsType(source, R.id.swFauto, "field 'swFauto'", CustomSwitch.class);
    target.swOauto = Utils.findRequiredViewAsType(source, R.id.swOauto, "field 'swOauto'", CustomSwitch.class);
    target.swUsite = Utils.findRequiredViewAsType(source, R.id.swUsite, "field 'swUsite'", CustomSwitch.class);
    target.swSwide = Utils.findRequiredViewAsType(source, R.id.swSwide, "field 'swSwide'", CustomSwitch.class);
    target.swSseq = Utils.findRequiredViewAsType(source, R.id.swSseq, "field 'swSseq'", CustomSwitch.class);
    target.tfSseq = Utils.findRequiredViewAsType(source, R.id.tfSseq, "field 'tfSseq'", EditText.class);
    target.labelEvents = Utils.findRequiredViewAsType(source, R.id.labelEvents, "field 'labelEvents'", TextView.class);
    target.swSep = Utils.findRequiredViewAsType(source, R.id.swSep, "field 'swSep'", CustomSwitch.class);
    target.swDraft = Utils.findRequiredViewAsType(source, R.id.swDraft, "field 'swDraft'", CustomSwitch.class);
    target.swIDE = Utils.findRequiredViewAsType(source, R.id.swIDE, "field 'swIDE'", CustomSwitch.class);
    target.swSvow = Utils.findRequiredViewAsType(source, R.id.swSvow, "field 'swSvow'", CustomSwitch.class);
    target.swFLV = Utils.findRequiredViewAsType(source, R.id.swFLV, "field 'swFLV'", CustomSwitch.class);
    target.swNoidx = Utils.findRequiredViewAsType(source, R.id.swNoidx, "field 'swNoidx'", CustomSwitch.class);
    target.swOmitDate = Utils.findRequiredViewAsType(source, R.id.swOmitDate, "field 'swOmitDate'", CustomSwitch.class);
    target.swLRV = Utils.findRequiredViewAsType(source, R.id.swLRV, "field 'swLRV'", CustomSwitch.class);
    target.labelRecordAudit = Utils.findRequiredViewAsType(source, R.id.labelRecordAudit, "field 'labelRecordAudit'", TextView.class);
    target.swAudit = Utils.findRequiredViewAsType(source, R.id.swAudit, "field 'swAudit'", CustomSwitch.class);
    target.swRR = Utils.findRequiredViewAsType(source, R.id.swRR, "field 'swRR'", CustomSwitch.class);
    target.swUseCode = Utils.findRequiredViewAsType(source, R.id.swUseCode, "field 'swUseCode'", CustomSwitch.class);
    target.swCopyFirst = Utils.findRequiredViewAsType(source, R.id.swCopyFirst, "field 'swCopyFirst'", CustomSwitch.class);
    target.swCohort = Utils.findRequiredViewAsType(source, R.id.swCohort, "field 'swCohort'", CustomSwitch.class);
    target.swGrouped = Utils.findRequiredViewAsType(source, R.id.swGrouped, "field 'swGrouped'", CustomSwitch.class);
    target.swAdj = Utils.findRequiredViewAsType(source, R.id.swAdj, "field 'swAdj'", CustomSwitch.class);
    target.swTL = Utils.findRequiredViewAsType(source, R.id.swTL, "field 'swTL'", CustomSwitch.class);
    target.swBlindEmail = Utils.findRequiredViewAsType(source, R.id.swBlindEmail, "field 'swBlindEmail'", CustomSwitch.class);
    target.swEA = Utils.findRequiredViewAsType(source, R.id.swEA, "field 'swEA'", CustomSwitch.class);
    target.swDefInterval = Utils.findRequiredViewAsType(source, R.id.swDefInterval, "field 'swDefInterval'", CustomSwitch.class);
    target.labelChangeReason = Utils.findRequiredViewAsType(source, R.id.labelChangeReason, "field 'labelChangeReason'", TextView.class);
    target.tfReason = Utils.findRequiredViewAsType(source, R.id.tfReason, "field 'tfReason'", EditText.class);
    target.scrollParent = Utils.findRequiredViewAsType(source, R.id.scrollParent, "field 'scrollParent'", ScrollView.class);
    // The view is found first as a plain View and then cast, because the same view is used both as
    // the lblAdd field and for the addTapped click handler. The description names both uses for
    // the error message.
    view = Utils.findRequiredView(source, R.id.lblAdd, "field 'lblAdd' and method 'addTapped'");
    target.lblAdd = Utils.castView(view, R.id.lblAdd, "field 'lblAdd'", TextView.class);
    // Saved here so unbind can later remove the listener set below.
    lblAddTapView = view;
    // The debouncing listener filters rapid repeat clicks, so one double tap on the label does not
    // call addTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The constructor parameter is captured here, not the field, so this call still reaches
        // the fragment until unbind detaches the listener.
        target.addTapped();
      }
    });
    // This follows the same find, cast, save and listen steps as lblAdd, this time routing clicks
    // to newTapped.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewTapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.txtNoSites = Utils.findRequiredViewAsType(source, R.id.txtNoSites, "field 'txtNoSites'", EditText.class);
    target.txtNoSubjects = Utils.findRequiredViewAsType(source, R.id.txtNoSubjects, "field 'txtNoSubjects'", EditText.class);
    // layoutBack is looked up only for its click handler and is never stored on the fragment, so
    // the description names just the method.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // layoutInfo is handled the same way as layoutBack, with clicks going to statusInfoTapped.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'statusInfoTapped'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.statusInfoTapped();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local so it can be cleared before the fragment's fields are nulled.
    StudyConfigFragment target = this.target;
    // Calling unbind twice throws, because the first call already left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field first means that if any later step throws, the binding still counts as
    // cleared.
    this.target = null;

    // Every view field that the constructor set is set back to null, so the fragment keeps no
    // views of a layout that has been torn down. Any fragment code that reads these fields after
    // unbind must be ready for null.
    target.rlContainer = null;
    target.labGeneral = null;
    target.lblDone = null;
    target.navTitle = null;
    target.swSD = null;
    target.swRand = null;
    target.swInv = null;
    target.swVC = null;
    target.swUseTimeOut = null;
    target.swTwoFactor = null;
    target.swEPRO = null;
    target.labSPI = null;
    target.swFauto = null;
    target.swOauto = null;
    target.swUsite = null;
    target.swSwide = null;
    target.swSseq = null;
    target.tfSseq = null;
    target.labelEvents = null;
    target.swSep = null;
    target.swDraft = null;
    target.swIDE = null;
    target.swSvow = null;
    target.swFLV = null;
    target.swNoidx = null;
    target.swOmitDate = null;
    target.swLRV = null;
    target.labelRecordAudit = null;
    target.swAudit = null;
    target.swRR = null;
    target.swUseCode = null;
    target.swCopyFirst = null;
    target.swCohort = null;
    target.swGrouped = null;
    target.swAdj = null;
    target.swTL = null;
    target.swBlindEmail = null;
    target.swEA = null;
    target.swDefInterval = null;
    target.labelChangeReason = null;
    target.tfReason = null;
    target.scrollParent = null;
    target.lblAdd = null;
    target.lblNew = null;
    target.btnInfo = null;
    target.ll_table = null;
    target.txtNoSites = null;
    target.txtNoSubjects = null;

    // Each listener holds the fragment through its captured reference. Detaching the listeners
    // breaks that link from the views back to the fragment, and it also stops late clicks from
    // calling methods on a fragment whose fields are now null.
    lblAddTapView.setOnClickListener(null);
    lblAddTapView = null;
    lblNewTapView.setOnClickListener(null);
    lblNewTapView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
  }
}
