/*
 * Wires the FormProperty panel to its layout: the two-argument constructor looks up each listed
 * view under the source view, stores it in the matching target field, and attaches debounced click
 * listeners to lblFont, lblBuildTF and btnClose that forward to fontTapped, buildTapped and
 * dismiss. unbind undoes that work once, nulling the same fields and detaching the three listeners
 * whose views this object keeps. The layout must already exist under source when the binding is
 * built, and unbind may run only once per instance.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

/**
 * Holds the target and the three clickable views from binding until unbind, because unbind must
 * reach those same objects again to detach their listeners.
 */
public class FormProperty_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind, so a null value here marks the binding as
   * already released.
   */
  private FormProperty target;

  /**
   * Kept separately because unbind nulls target.lblFont before removing listeners, so the field
   * can no longer be used to reach this view at that point.
   */
  private View lblFontClickView;

  private View lblBuildTFClickView;

  /**
   * The close button has no field on the target, so this is the only reference through which
   * unbind can clear its listener.
   */
  private View btnCloseClickView;

  /**
   * Uses the target itself as the root to search, which works because FormProperty is passed where
   * a View is expected; use the two-argument form when the views live under some other root.
   */
  public FormProperty_ViewBinding(FormProperty target) {
    this(target, target);
  }

  /**
   * Each lookup throws at once, naming the field, if the id is missing under source or the view
   * has another type, so a layout change that drops or retypes a view fails here rather than as a
   * null later. Lookups run in order, so fields bound before a failing lookup remain set on the
   * target.
   */
  public FormProperty_ViewBinding(final FormProperty target, View source) {
    this.target = target;

    // Reused for the three clickable views, each of which needs the plain View for its listener
    // and a cast copy for its field.
    View view;
    target.labFormInfo = Utils.findRequiredViewAsType(source, R.id.labFormInfo, "field 'labFormInfo'", TextView.class);
    target.labFormId = Utils.findRequiredViewAsType(source, R.id.labFormId, "field 'labFormId'", TextView.class);
    target.lblFormId = Utils.findRequiredViewAsType(source, R.id.lblFormId, "field 'lblFormId'", TextView.class);
    target.labName = Utils.findRequiredViewAsType(source, R.id.labName, "field 'labName'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.labLineHeight = Utils.findRequiredViewAsType(source, R.id.labLineHeight, "field 'labLineHeight'", TextView.class);
    target.txtLineHeight = Utils.findRequiredViewAsType(source, R.id.txtLineHeight, "field 'txtLineHeight'", EditText.class);
    target.labDesc = Utils.findRequiredViewAsType(source, R.id.labDesc, "field 'labDesc'", TextView.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
    target.labType = Utils.findRequiredViewAsType(source, R.id.labType, "field 'labType'", TextView.class);
    // The layout must declare CustomDD or a subclass at ddType, otherwise the type check in the
    // lookup throws.
    target.ddType = Utils.findRequiredViewAsType(source, R.id.ddType, "field 'ddType'", CustomDD.class);
    target.labSeq = Utils.findRequiredViewAsType(source, R.id.labSeq, "field 'labSeq'", TextView.class);
    target.txtSeq = Utils.findRequiredViewAsType(source, R.id.txtSeq, "field 'txtSeq'", EditText.class);
    target.labSaveBtnTxt = Utils.findRequiredViewAsType(source, R.id.labSaveBtnTxt, "field 'labSaveBtnTxt'", TextView.class);
    target.txtSaveBtnText = Utils.findRequiredViewAsType(source, R.id.txtSaveBtnText, "field 'txtSaveBtnText'", EditText.class);
    target.labFormMetrics = Utils.findRequiredViewAsType(source, R.id.labFormMetrics, "field 'labFormMetrics'", TextView.class);
    target.labWidth = Utils.findRequiredViewAsType(source, R.id.labWidth, "field 'labWidth'", TextView.class);
    target.txtWidth = Utils.findRequiredViewAsType(source, R.id.txtWidth, "field 'txtWidth'", EditText.class);
    target.labHeight = Utils.findRequiredViewAsType(source, R.id.labHeight, "field 'labHeight'", TextView.class);
    target.txtHeight = Utils.findRequiredViewAsType(source, R.id.txtHeight, "field 'txtHeight'", EditText.class);
    target.labGenProp = Utils.findRequiredViewAsType(source, R.id.labGenProp, "field 'labGenProp'", TextView.class);
    target.labBuildTarget = Utils.findRequiredViewAsType(source, R.id.labBuildTarget, "field 'labBuildTarget'", TextView.class);
    target.ddBuildTarget = Utils.findRequiredViewAsType(source, R.id.ddBuildTarget, "field 'ddBuildTarget'", CustomDD.class);
    target.labRecRelation = Utils.findRequiredViewAsType(source, R.id.labRecRelation, "field 'labRecRelation'", TextView.class);
    target.ddRecRelation = Utils.findRequiredViewAsType(source, R.id.ddRecRelation, "field 'ddRecRelation'", CustomDD.class);
    target.labLocation = Utils.findRequiredViewAsType(source, R.id.labLocation, "field 'labLocation'", TextView.class);
    target.ddLocation = Utils.findRequiredViewAsType(source, R.id.ddLocation, "field 'ddLocation'", CustomDD.class);
    target.labVD = Utils.findRequiredViewAsType(source, R.id.labVD, "field 'labVD'", TextView.class);
    target.ddVD = Utils.findRequiredViewAsType(source, R.id.ddVD, "field 'ddVD'", CustomDD.class);
    target.labDatePrecision = Utils.findRequiredViewAsType(source, R.id.labDatePrecision, "field 'labDatePrecision'", TextView.class);
    target.ddDatePrecision = Utils.findRequiredViewAsType(source, R.id.ddDatePrecision, "field 'ddDatePrecision'", CustomDD.class);
    target.labFldPrefix = Utils.findRequiredViewAsType(source, R.id.labFldPrefix, "field 'labFldPrefix'", TextView.class);
    target.txtFldPrefix = Utils.findRequiredViewAsType(source, R.id.txtFldPrefix, "field 'txtFldPrefix'", EditText.class);
    target.labDDE = Utils.findRequiredViewAsType(source, R.id.labDDE, "field 'labDDE'", TextView.class);
    target.ddDDE = Utils.findRequiredViewAsType(source, R.id.ddDDE, "field 'ddDDE'", CustomDD.class);
    target.labStudyFormType = Utils.findRequiredViewAsType(source, R.id.labStudyFormType, "field 'labStudyFormType'", TextView.class);
    target.ddStudyFormType = Utils.findRequiredViewAsType(source, R.id.ddStudyFormType, "field 'ddStudyFormType'", CustomDD.class);
    // Same rule for switches: the view at swLogForm must be a CustomSwitch or a subclass.
    target.swLogForm = Utils.findRequiredViewAsType(source, R.id.swLogForm, "field 'swLogForm'", CustomSwitch.class);
    target.swIDE = Utils.findRequiredViewAsType(source, R.id.swIDE, "field 'swIDE'", CustomSwitch.class);
    target.swSupVOW = Utils.findRequiredViewAsType(source, R.id.swSupVOW, "field 'swSupVOW'", CustomSwitch.class);
    target.swOmitErr = Utils.findRequiredViewAsType(source, R.id.swOmitErr, "field 'swOmitErr'", CustomSwitch.class);
    target.swEpro = Utils.findRequiredViewAsType(source, R.id.swEpro, "field 'swEpro'", CustomSwitch.class);
    target.swSaveDraft = Utils.findRequiredViewAsType(source, R.id.swSaveDraft, "field 'swSaveDraft'", CustomSwitch.class);
    target.labReviewLevels = Utils.findRequiredViewAsType(source, R.id.labReviewLevels, "field 'labReviewLevels'", TextView.class);
    target.swOmit1 = Utils.findRequiredViewAsType(source, R.id.swOmit1, "field 'swOmit1'", CustomSwitch.class);
    target.swOmit2 = Utils.findRequiredViewAsType(source, R.id.swOmit2, "field 'swOmit2'", CustomSwitch.class);
    target.swOmit3 = Utils.findRequiredViewAsType(source, R.id.swOmit3, "field 'swOmit3'", CustomSwitch.class);
    target.swOmit4 = Utils.findRequiredViewAsType(source, R.id.swOmit4, "field 'swOmit4'", CustomSwitch.class);
    target.swOmit5 = Utils.findRequiredViewAsType(source, R.id.swOmit5, "field 'swOmit5'", CustomSwitch.class);
    target.labDefaultText = Utils.findRequiredViewAsType(source, R.id.labDefaultText, "field 'labDefaultText'", TextView.class);
    target.labDefaultFont = Utils.findRequiredViewAsType(source, R.id.labDefaultFont, "field 'labDefaultFont'", TextView.class);
    // The description names both the field and the method, so an error for a missing lblFont
    // points at both uses; the view is fetched untyped first and cast afterwards so one lookup
    // serves the listener and the field.
    view = Utils.findRequiredView(source, R.id.lblFont, "field 'lblFont' and method 'fontTapped'");
    target.lblFont = Utils.castView(view, R.id.lblFont, "field 'lblFont'", TextView.class);
    // Stored before the listener is attached so that unbind can detach it later.
    lblFontClickView = view;
    // The debouncing listener ignores further clicks that arrive before the library re-enables
    // clicks on the main thread, so a quick double tap calls fontTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the final target, so it keeps FormProperty reachable
        // from the view until unbind removes it.
        target.fontTapped();
      }
    });
    target.lblFontName = Utils.findRequiredViewAsType(source, R.id.lblFontName, "field 'lblFontName'", TextView.class);
    target.labAdjudication = Utils.findRequiredViewAsType(source, R.id.labAdjudication, "field 'labAdjudication'", TextView.class);
    target.swAdjForm = Utils.findRequiredViewAsType(source, R.id.swAdjForm, "field 'swAdjForm'", CustomSwitch.class);
    target.swAdjudicate = Utils.findRequiredViewAsType(source, R.id.swAdjudicate, "field 'swAdjudicate'", CustomSwitch.class);
    target.labAdjRole = Utils.findRequiredViewAsType(source, R.id.labAdjRole, "field 'labAdjRole'", TextView.class);
    target.ddAdjRole = Utils.findRequiredViewAsType(source, R.id.ddAdjRole, "field 'ddAdjRole'", CustomDD.class);
    target.labModRole = Utils.findRequiredViewAsType(source, R.id.labModRole, "field 'labModRole'", TextView.class);
    target.ddModRole = Utils.findRequiredViewAsType(source, R.id.ddModRole, "field 'ddModRole'", CustomDD.class);
    target.labAdjlevel = Utils.findRequiredViewAsType(source, R.id.labAdjlevel, "field 'labAdjlevel'", TextView.class);
    // The layout id is ddAdjlevel with a lowercase l while the field is ddAdjLevel; when renaming
    // either, both names must be kept in step.
    target.ddAdjLevel = Utils.findRequiredViewAsType(source, R.id.ddAdjlevel, "field 'ddAdjLevel'", CustomDD.class);
    target.labAdjForm2 = Utils.findRequiredViewAsType(source, R.id.labAdjForm2, "field 'labAdjForm2'", TextView.class);
    target.ddAdjForm = Utils.findRequiredViewAsType(source, R.id.ddAdjForm, "field 'ddAdjForm'", CustomDD.class);
    target.labDeviceTF = Utils.findRequiredViewAsType(source, R.id.labDeviceTF, "field 'labDeviceTF'", TextView.class);
    target.labDevice = Utils.findRequiredViewAsType(source, R.id.labDevice, "field 'labDevice'", TextView.class);
    target.ddDevice = Utils.findRequiredViewAsType(source, R.id.ddDevice, "field 'ddDevice'", CustomDD.class);
    target.swSingleCol = Utils.findRequiredViewAsType(source, R.id.swSingleCol, "field 'swSingleCol'", CustomSwitch.class);
    // Same pattern as lblFont: one lookup feeds both the lblBuildTF field and the buildTapped
    // listener.
    view = Utils.findRequiredView(source, R.id.lblBuildTF, "field 'lblBuildTF' and method 'buildTapped'");
    target.lblBuildTF = Utils.castView(view, R.id.lblBuildTF, "field 'lblBuildTF'", TextView.class);
    lblBuildTFClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buildTapped();
      }
    });
    target.labTitFormFooter = Utils.findRequiredViewAsType(source, R.id.labTitFormFooter, "field 'labTitFormFooter'", TextView.class);
    target.labFormFooter = Utils.findRequiredViewAsType(source, R.id.labFormFooter, "field 'labFormFooter'", TextView.class);
    // txtFormFooter is bound as a TextView, not an EditText like the other txt fields, so any
    // TextView subclass at that id passes the check.
    target.txtFormFooter = Utils.findRequiredViewAsType(source, R.id.txtFormFooter, "field 'txtFormFooter'", TextView.class);
    target.ll_review = Utils.findRequiredViewAsType(source, R.id.ll_review, "field 'll_review'", LinearLayout.class);
    target.ll_adjudication = Utils.findRequiredViewAsType(source, R.id.ll_adjudication, "field 'll_adjudication'", LinearLayout.class);
    target.ll_device = Utils.findRequiredViewAsType(source, R.id.ll_device, "field 'll_device'", LinearLayout.class);
    target.swPreserve = Utils.findRequiredViewAsType(source, R.id.swPreserve, "field 'swPreserve'", CustomSwitch.class);
    // Only the method is bound here, so the description mentions just dismiss and no target field
    // receives the button.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
    btnCloseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  /**
   * Reads the target into a local, clears the instance field, nulls every bound field and only
   * then detaches the three listeners.
   */
  @Override
  public void unbind() {
    FormProperty target = this.target;
    // A second call finds the field already null and throws IllegalStateException instead of
    // touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point any code that reads these fields on the FormProperty gets null, so nothing
    // may use them once unbind has run.
    target.labFormInfo = null;
    target.labFormId = null;
    target.lblFormId = null;
    target.labName = null;
    target.txtName = null;
    target.labLineHeight = null;
    target.txtLineHeight = null;
    target.labDesc = null;
    target.txtDesc = null;
    target.labType = null;
    target.ddType = null;
    target.labSeq = null;
    target.txtSeq = null;
    target.labSaveBtnTxt = null;
    target.txtSaveBtnText = null;
    target.labFormMetrics = null;
    target.labWidth = null;
    target.txtWidth = null;
    target.labHeight = null;
    target.txtHeight = null;
    target.labGenProp = null;
    target.labBuildTarget = null;
    target.ddBuildTarget = null;
    target.labRecRelation = null;
    target.ddRecRelation = null;
    target.labLocation = null;
    target.ddLocation = null;
    target.labVD = null;
    target.ddVD = null;
    target.labDatePrecision = null;
    target.ddDatePrecision = null;
    target.labFldPrefix = null;
    target.txtFldPrefix = null;
    target.labDDE = null;
    target.ddDDE = null;
    target.labStudyFormType = null;
    target.ddStudyFormType = null;
    target.swLogForm = null;
    target.swIDE = null;
    target.swSupVOW = null;
    target.swOmitErr = null;
    target.swEpro = null;
    target.swSaveDraft = null;
    target.labReviewLevels = null;
    target.swOmit1 = null;
    target.swOmit2 = null;
    target.swOmit3 = null;
    target.swOmit4 = null;
    target.swOmit5 = null;
    target.labDefaultText = null;
    target.labDefaultFont = null;
    target.lblFont = null;
    target.lblFontName = null;
    target.labAdjudication = null;
    target.swAdjForm = null;
    target.swAdjudicate = null;
    target.labAdjRole = null;
    target.ddAdjRole = null;
    target.labModRole = null;
    target.ddModRole = null;
    target.labAdjlevel = null;
    target.ddAdjLevel = null;
    target.labAdjForm2 = null;
    target.ddAdjForm = null;
    target.labDeviceTF = null;
    target.labDevice = null;
    target.ddDevice = null;
    target.swSingleCol = null;
    target.lblBuildTF = null;
    target.labTitFormFooter = null;
    target.labFormFooter = null;
    target.txtFormFooter = null;
    target.ll_review = null;
    target.ll_adjudication = null;
    target.ll_device = null;
    target.swPreserve = null;

    // Listeners are removed last; each one holds the target, so leaving them attached would keep
    // it reachable from the views.
    lblFontClickView.setOnClickListener(null);
    lblFontClickView = null;
    lblBuildTFClickView.setOnClickListener(null);
    lblBuildTFClickView = null;
    btnCloseClickView.setOnClickListener(null);
    btnCloseClickView = null;
  }
}
