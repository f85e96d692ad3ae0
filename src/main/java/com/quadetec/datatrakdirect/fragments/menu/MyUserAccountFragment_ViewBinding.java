/*
 * Wires the views of a MyUserAccountFragment's layout into that fragment's fields, connects three
 * click targets to its methods, and undoes all of it on unbind. The constructor looks up each id
 * in the source view, casts it to the field's type and stores it on the target. For btnInfo,
 * lblSaveAccount and layoutBack it also keeps the view in a private field and installs a debounced
 * click listener. unbind may run only once, after construction: it nulls every fragment field,
 * removes the three listeners and drops its own references.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class MyUserAccountFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value here marks the bindings as already cleared.
   */
  private MyUserAccountFragment target;

  /**
   * Kept so unbind can detach this view's click listener; the fragment's own btnInfo field is
   * nulled separately.
   */
  private View btnInfoView;

  private View lblSaveAccountView;

  private View layoutBackView;

  /**
   * Every lookup is required: if an id is missing from source or the view is not of the given
   * class, the ButterKnife helper throws, and the quoted description names the field or method in
   * that error.
   */
  public MyUserAccountFragment_ViewBinding(final MyUserAccountFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // btnInfo is both a field and a click target, so the view is found once as a plain View, then
    // cast for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.btnInfo, "field 'btnInfo' and method 'showAppInfo'");
    target.btnInfo = Utils.castView(view, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    btnInfoView = view;
    // The debouncing listener drops a repeat click that arrives while an earlier one is still
    // being handled; the anonymous class captures target, which is why unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAppInfo(v);
      }
    });
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblLastName = Utils.findRequiredViewAsType(source, R.id.lblLastName, "field 'lblLastName'", TextView.class);
    target.lblFirstName = Utils.findRequiredViewAsType(source, R.id.lblFirstName, "field 'lblFirstName'", TextView.class);
    target.lblEmail = Utils.findRequiredViewAsType(source, R.id.lblEmail, "field 'lblEmail'", TextView.class);
    target.lblResidence = Utils.findRequiredViewAsType(source, R.id.lblResidence, "field 'lblResidence'", TextView.class);
    target.lblCity = Utils.findRequiredViewAsType(source, R.id.lblCity, "field 'lblCity'", TextView.class);
    target.lblState = Utils.findRequiredViewAsType(source, R.id.lblState, "field 'lblState'", TextView.class);
    target.lblZip = Utils.findRequiredViewAsType(source, R.id.lblZip, "field 'lblZip'", TextView.class);
    target.lblDeviceTable = Utils.findRequiredViewAsType(source, R.id.lblDeviceTable, "field 'lblDeviceTable'", TextView.class);
    // Clicking the save label calls setLblSaveAccount with no argument, unlike showAppInfo, which
    // receives the clicked view.
    view = Utils.findRequiredView(source, R.id.lblSaveAccount, "field 'lblSaveAccount' and method 'setLblSaveAccount'");
    target.lblSaveAccount = Utils.castView(view, R.id.lblSaveAccount, "field 'lblSaveAccount'", TextView.class);
    lblSaveAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLblSaveAccount();
      }
    });
    target.lblTelephone = Utils.findRequiredViewAsType(source, R.id.lblTelephone, "field 'lblTelephone'", TextView.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txtLastName, "field 'txtLastName'", EditText.class);
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtFirstName, "field 'txtFirstName'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtResidence = Utils.findRequiredViewAsType(source, R.id.txtResidence, "field 'txtResidence'", EditText.class);
    target.txtCity = Utils.findRequiredViewAsType(source, R.id.txtCity, "field 'txtCity'", EditText.class);
    target.txtState = Utils.findRequiredViewAsType(source, R.id.txtState, "field 'txtState'", EditText.class);
    target.txtZip = Utils.findRequiredViewAsType(source, R.id.txtZip, "field 'txtZip'", EditText.class);
    target.txtTelephone = Utils.findRequiredViewAsType(source, R.id.txtTelephone, "field 'txtTelephone'", EditText.class);
    target.tableDevices = Utils.findRequiredViewAsType(source, R.id.tableDevices, "field 'tableDevices'", RecyclerView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    // The spinner ids end in 1 while the field names do not, so a rename of an id in the layout
    // must be matched here rather than by the field name.
    target.ddCountry = Utils.findRequiredViewAsType(source, R.id.ddCountry1, "field 'ddCountry'", CSpinner.class);
    target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage1, "field 'ddLanguage'", CSpinner.class);
    target.ddDateFmt = Utils.findRequiredViewAsType(source, R.id.ddDateFmt1, "field 'ddDateFmt'", CSpinner.class);
    target.ddTimeFmt = Utils.findRequiredViewAsType(source, R.id.ddTimeFmt1, "field 'ddTimeFmt'", CSpinner.class);
    target.ddTimeZone = Utils.findRequiredViewAsType(source, R.id.ddTimeZone1, "field 'ddTimeZone'", CSpinner.class);
    // layoutBack has no field on the fragment; only its listener is bound, so layoutBackView is
    // the one reference unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'moveBack'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moveBack();
      }
    });
  }

  @Override
  public void unbind() {
    MyUserAccountFragment target = this.target;
    // Nulling this.target before clearing anything makes a second call fail here instead of
    // touching a fragment that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnInfo = null;
    target.btnBack = null;
    target.lblLastName = null;
    target.lblFirstName = null;
    target.lblEmail = null;
    target.lblResidence = null;
    target.lblCity = null;
    target.lblState = null;
    target.lblZip = null;
    target.lblDeviceTable = null;
    target.lblSaveAccount = null;
    target.lblTelephone = null;
    target.txtLastName = null;
    target.txtFirstName = null;
    target.txtEmail = null;
    target.txtResidence = null;
    target.txtCity = null;
    target.txtState = null;
    target.txtZip = null;
    target.txtTelephone = null;
    target.tableDevices = null;
    target.scrollContent = null;
    target.ddCountry = null;
    target.ddLanguage = null;
    target.ddDateFmt = null;
    target.ddTimeFmt = null;
    target.ddTimeZone = null;

    // Removing the listeners breaks the link from each view back to the fragment through the
    // captured target.
    btnInfoView.setOnClickListener(null);
    btnInfoView = null;
    lblSaveAccountView.setOnClickListener(null);
    lblSaveAccountView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
