/*
 * Wires a CodingConfigFragment to its inflated layout: the constructor looks up each required view
 * by id, casts it to the field's type and stores it on the fragment, and attaches debounced click
 * listeners that forward taps on the new, save and back views to the fragment's newTapped,
 * saveTapped and back methods. unbind reverses that work, clearing the fragment's view fields and
 * detaching the three listeners. It can run only once per binding, because it throws after the
 * target has been cleared.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class CodingConfigFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the bindings as already cleared.
   */
  private CodingConfigFragment target;

  /**
   * Kept so unbind can detach the listener from the same view the constructor found; the lblSave
   * and layoutBack views are kept the same way.
   */
  private View lblNewView;

  private View lblSaveView;

  private View layoutBackView;

  public CodingConfigFragment_ViewBinding(final CodingConfigFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is absent from source or the view is not
    // of the given class; the quoted string names the field in that error message.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.lblCurrCodConfig = Utils.findRequiredViewAsType(source, R.id.lblCurrCodConfig, "field 'lblCurrCodConfig'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // lblNew needs both a field and a click handler, so the view is found once, then cast for the
    // field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewView = view;
    // DebouncingOnClickListener suppresses clicks that arrive before it re-enables itself, so
    // rapid repeated taps do not call newTapped several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblLevel1Role = Utils.findRequiredViewAsType(source, R.id.lblLevel1Role, "field 'lblLevel1Role'", TextView.class);
    target.lblLevel2Role = Utils.findRequiredViewAsType(source, R.id.lblLevel2Role, "field 'lblLevel2Role'", TextView.class);
    target.lblLevel1Desc = Utils.findRequiredViewAsType(source, R.id.lblLevel1Desc, "field 'lblLevel1Desc'", TextView.class);
    target.lblLevel2Desc = Utils.findRequiredViewAsType(source, R.id.lblLevel2Desc, "field 'lblLevel2Desc'", TextView.class);
    target.lblCodingType = Utils.findRequiredViewAsType(source, R.id.lblCodingType, "field 'lblCodingType'", TextView.class);
    target.lblConfigName = Utils.findRequiredViewAsType(source, R.id.lblConfigName, "field 'lblConfigName'", TextView.class);
    target.lblMedicalCodingReview = Utils.findRequiredViewAsType(source, R.id.lblMedicalCodingReview, "field 'lblMedicalCodingReview'", TextView.class);
    target.tableCodingConfig = Utils.findRequiredViewAsType(source, R.id.tableCodingConfig, "field 'tableCodingConfig'", RecyclerView.class);
    target.txtLevel2Desc = Utils.findRequiredViewAsType(source, R.id.txtLevel2Desc, "field 'txtLevel2Desc'", EditText.class);
    target.txtLevel1Desc = Utils.findRequiredViewAsType(source, R.id.txtLevel1Desc, "field 'txtLevel1Desc'", EditText.class);
    target.txtConfigName = Utils.findRequiredViewAsType(source, R.id.txtConfigName, "field 'txtConfigName'", EditText.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
    target.ddRole1 = Utils.findRequiredViewAsType(source, R.id.ddRole1, "field 'ddRole1'", CustomDD.class);
    target.ddRole2 = Utils.findRequiredViewAsType(source, R.id.ddRole2, "field 'ddRole2'", CustomDD.class);
    target.ddType = Utils.findRequiredViewAsType(source, R.id.ddType, "field 'ddType'", CustomDD.class);
    // layoutBack has no field on the fragment; it is looked up only to carry the click listener
    // that calls back.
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
    CodingConfigFragment target = this.target;
    // A second unbind call fails here, since the constructor is the only place target is set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset; the rest of the method works through the local copy.
    this.target = null;

    // Nulling the view fields keeps the fragment from holding these views after the binding is
    // cleared.
    target.navTitle = null;
    target.lblDone = null;
    target.lblCurrCodConfig = null;
    target.lblDefineNew = null;
    target.lblNew = null;
    target.lblSave = null;
    target.lblForm = null;
    target.lblLevel1Role = null;
    target.lblLevel2Role = null;
    target.lblLevel1Desc = null;
    target.lblLevel2Desc = null;
    target.lblCodingType = null;
    target.lblConfigName = null;
    target.lblMedicalCodingReview = null;
    target.tableCodingConfig = null;
    target.txtLevel2Desc = null;
    target.txtLevel1Desc = null;
    target.txtConfigName = null;
    target.scrollContent = null;
    target.ddForm = null;
    target.ddRole1 = null;
    target.ddRole2 = null;
    target.ddType = null;

    // Each anonymous listener holds the fragment through target, so the listeners are removed and
    // the stored views nulled, leaving this binding with no view reference.
    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
