/*
 * Connects an AccountManagerFragment to its inflated layout. The constructor looks up each
 * required view in source by its resource id and stores it in a field of the fragment. It also
 * gives three views debounced click handlers that call the fragment's paymentTapped,
 * saveHostInformation and back methods. Those three views are kept in fields here so that unbind
 * can later take their listeners off. unbind ends the binding: it clears the fragment's view
 * fields and the listeners, and any later call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class AccountManagerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled in; unbind sets it to null, and that null is how a second unbind
   * call is detected.
   */
  private AccountManagerFragment target;

  /**
   * Kept only so unbind can remove the click listener from the add-payment label; the fragment
   * holds the same view in lblAddPayment.
   */
  private View view7f0900a6;

  /**
   * The back area; unlike the other two clicked views, the fragment has no field for it, so this
   * binding's field is its only reference here.
   */
  private View view7f090099;

  private View view7f0900b5;

  public AccountManagerFragment_ViewBinding(final AccountManagerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not of the given class,
    // with the quoted text naming the field in the message, so a layout missing any of these views
    // fails here rather than later.
    target.txtHostName = Utils.findRequiredViewAsType(source, R.id.txtHostName, "field 'txtHostName'", EditText.class);
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtFirstName, "field 'txtFirstName'", EditText.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txtLastName, "field 'txtLastName'", EditText.class);
    target.txtHostAdress = Utils.findRequiredViewAsType(source, R.id.txtHostAdress, "field 'txtHostAdress'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtCity = Utils.findRequiredViewAsType(source, R.id.txtCity, "field 'txtCity'", EditText.class);
    target.txtState = Utils.findRequiredViewAsType(source, R.id.txtState, "field 'txtState'", EditText.class);
    target.txtZipCode = Utils.findRequiredViewAsType(source, R.id.txtZipCode, "field 'txtZipCode'", EditText.class);
    target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txtPhoneNumber, "field 'txtPhoneNumber'", EditText.class);
    target.txtPartnerCode = Utils.findRequiredViewAsType(source, R.id.txtPartnerCode, "field 'txtPartnerCode'", EditText.class);
    target.lblPaymentPlan = Utils.findRequiredViewAsType(source, R.id.lblPaymentPlan, "field 'lblPaymentPlan'", TextView.class);
    // This view needs both a field and a click handler, so it is found once as a plain View, cast
    // into the field, and the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.lblAddPayment, "field 'lblAddPayment' and method 'paymentTapped'");
    target.lblAddPayment = Utils.castView(view, R.id.lblAddPayment, "field 'lblAddPayment'", TextView.class);
    view7f0900a6 = view;
    // The debouncing listener drops rapid repeated taps, so one quick double tap calls
    // paymentTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSaveHost, "field 'lblSaveHost' and method 'saveHostInformation'");
    target.lblSaveHost = Utils.castView(view, R.id.lblSaveHost, "field 'lblSaveHost'", TextView.class);
    view7f0900b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveHostInformation();
      }
    });
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.ddCountry = Utils.findRequiredViewAsType(source, R.id.ddCountry, "field 'ddCountry'", CustomDD.class);
    target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage, "field 'ddLanguage'", CustomDD.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.labPaymentPlan = Utils.findRequiredViewAsType(source, R.id.labPaymentPlan, "field 'labPaymentPlan'", TextView.class);
    target.labHostName = Utils.findRequiredViewAsType(source, R.id.labHostName, "field 'labHostName'", TextView.class);
    target.labHostAddress = Utils.findRequiredViewAsType(source, R.id.labHostAddress, "field 'labHostAddress'", TextView.class);
    target.labMore = Utils.findRequiredViewAsType(source, R.id.labMore, "field 'labMore'", TextView.class);
    target.labContactInfo = Utils.findRequiredViewAsType(source, R.id.labContactInfo, "field 'labContactInfo'", TextView.class);
    // Only a click handler is bound here; the description names just the method because no
    // fragment field receives this view.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f090099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    AccountManagerFragment target = this.target;
    // Guards against a second unbind, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtHostName = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.txtHostAdress = null;
    target.txtEmail = null;
    target.txtCity = null;
    target.txtState = null;
    target.txtZipCode = null;
    target.txtPhoneNumber = null;
    target.txtPartnerCode = null;
    target.lblPaymentPlan = null;
    target.lblAddPayment = null;
    target.lblSaveHost = null;
    target.lblDone = null;
    target.navTitle = null;
    target.ddCountry = null;
    target.ddLanguage = null;
    target.scrollContent = null;
    target.labPaymentPlan = null;
    target.labHostName = null;
    target.labHostAddress = null;
    target.labMore = null;
    target.labContactInfo = null;

    // Listeners are removed as well as references dropped, so a tap arriving after unbind cannot
    // call into a fragment whose view fields are now null.
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
    view7f0900b5.setOnClickListener(null);
    view7f0900b5 = null;
    view7f090099.setOnClickListener(null);
    view7f090099 = null;
  }
}
