/*
 * Looks up each of SignUpActivity's required views in a source view and stores it in the
 * activity's fields, and wires four of those views to activity methods through debouncing click
 * listeners. unbind undoes this once: it clears the activity's fields and the listeners, then
 * drops its reference to the activity. The four View fields here let unbind reach the views whose
 * listeners were set.
 */
package com.quadetec.datatrakdirect.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.REdittext;

/**
 * Binds SignUpActivity's views and click handlers.
 */
public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  private SignUpActivity target;

  private View view7f0903b9;

  private View view7f09052b;

  private View view7f09030f;

  private View view7f090072;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Binds against the window's decor view, so every id is searched in the whole activity layout;
    // the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the field from the given text,
    // when the id is absent or the view has another type.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    // A view that also gets a click handler is found once as a plain View, then cast into the
    // field, kept for unbind and given its listener, all on the same object.
    view = Utils.findRequiredView(source, R.id.lblDisclosure, "field 'lblDisclosure' and method 'disclosureTapped'");
    target.lblDisclosure = Utils.castView(view, R.id.lblDisclosure, "field 'lblDisclosure'", TextView.class);
    view7f0903b9 = view;
    // DebouncingOnClickListener ignores a second click that arrives before the next main-thread
    // pass, so a quick double tap calls disclosureTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disclosureTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSignUp, "field 'lblSignUp' and method 'registerUser'");
    target.lblSignUp = Utils.castView(view, R.id.lblSignUp, "field 'lblSignUp'", TextView.class);
    view7f09052b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerUser();
      }
    });
    target.rtxtFirstName = Utils.findRequiredViewAsType(source, R.id.rtxtFirstName, "field 'rtxtFirstName'", REdittext.class);
    target.rtxtLastName = Utils.findRequiredViewAsType(source, R.id.rtxtLastName, "field 'rtxtLastName'", REdittext.class);
    target.rtxtEmail = Utils.findRequiredViewAsType(source, R.id.rtxtEmail, "field 'rtxtEmail'", REdittext.class);
    target.rtxtTelephone = Utils.findRequiredViewAsType(source, R.id.rtxtTelephone, "field 'rtxtTelephone'", REdittext.class);
    target.rtxtCompany = Utils.findRequiredViewAsType(source, R.id.rtxtCompany, "field 'rtxtCompany'", REdittext.class);
    // The server field is bound from R.id.rtxtServer, an id that does not match the field's name.
    target.rtxtDDServer = Utils.findRequiredViewAsType(source, R.id.rtxtServer, "field 'rtxtDDServer'", REdittext.class);
    // layoutBack and btnBack both call close, so either one closes the screen.
    view = Utils.findRequiredView(source, R.id.layoutBack, "field 'layoutBack' and method 'close'");
    target.layoutBack = Utils.castView(view, R.id.layoutBack, "field 'layoutBack'", LinearLayout.class);
    view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.lblAgree = Utils.findRequiredViewAsType(source, R.id.lblAgree, "field 'lblAgree'", TextView.class);
    target.chekDisclosure = Utils.findRequiredViewAsType(source, R.id.chekDisclosure, "field 'chekDisclosure'", CheckBox.class);
    // btnBack has no field in the activity; it is looked up only to attach close, and is kept here
    // so unbind can remove that listener.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'close'");
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDisclosure = null;
    target.lblSignUp = null;
    target.rtxtFirstName = null;
    target.rtxtLastName = null;
    target.rtxtEmail = null;
    target.rtxtTelephone = null;
    target.rtxtCompany = null;
    target.rtxtDDServer = null;
    target.layoutBack = null;
    target.ll_content = null;
    target.lblAgree = null;
    target.chekDisclosure = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the activity.
    view7f0903b9.setOnClickListener(null);
    view7f0903b9 = null;
    view7f09052b.setOnClickListener(null);
    view7f09052b = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
  }
}
