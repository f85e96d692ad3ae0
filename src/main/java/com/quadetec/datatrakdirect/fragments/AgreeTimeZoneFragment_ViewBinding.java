/*
 * Connects AgreeTimeZoneFragment's annotated fields to views in the inflated dialog layout and
 * routes taps on the disclosure label, submit label and close label to its handler methods. The
 * constructor runs when the fragment calls ButterKnife.bind in setupDialog. It looks up each view
 * by id and assigns it to the fragment, and it keeps the three clickable views so unbind can
 * detach their listeners. unbind clears every field it set and may only be called once.
 */
package com.quadetec.datatrakdirect.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class AgreeTimeZoneFragment_ViewBinding implements Unbinder {
  private AgreeTimeZoneFragment target;

  /**
   * These hold the three views that received click listeners, so unbind can remove the listeners
   * and drop the references.
   */
  private View view7f090375;

  private View view7f090552;

  private View view7f0903b9;

  /**
   * Each lookup is "required": if the layout lacks an id or the view has the wrong type, binding
   * fails with a message naming the field, instead of leaving a null field.
   */
  @UiThread
  public AgreeTimeZoneFragment_ViewBinding(final AgreeTimeZoneFragment target, View source) {
    this.target = target;

    View view;
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.btnImgLogo = Utils.findRequiredViewAsType(source, R.id.btnImgLogo, "field 'btnImgLogo'", ImageButton.class);
    // The view is looked up first and then cast, because the same instance is both stored in the
    // field and given the click listener.
    view = Utils.findRequiredView(source, R.id.lblDisclosure, "field 'lblDisclosure' and method 'disclosureTapped'");
    target.lblDisclosure = Utils.castView(view, R.id.lblDisclosure, "field 'lblDisclosure'", TextView.class);
    view7f0903b9 = view;
    // A debouncing listener turns a quick double tap into a single handler call, so for example
    // submitTapped is not triggered twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disclosureTapped();
      }
    });
    target.cbDisclosure = Utils.findRequiredViewAsType(source, R.id.cbDisclosure, "field 'cbDisclosure'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.lblSubmit, "field 'lblSubmit' and method 'submitTapped'");
    target.lblSubmit = Utils.castView(view, R.id.lblSubmit, "field 'lblSubmit'", TextView.class);
    view7f090552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitTapped();
      }
    });
    target.lblTimeZone = Utils.findRequiredViewAsType(source, R.id.lblTimezone, "field 'lblTimeZone'", TextView.class);
    target.ddTimeZone = Utils.findRequiredViewAsType(source, R.id.ddTimeZone, "field 'ddTimeZone'", CustomDD.class);
    target.ll_agreeContent = Utils.findRequiredViewAsType(source, R.id.ll_agreeContent, "field 'll_agreeContent'", LinearLayout.class);
    target.ll_tzContent = Utils.findRequiredViewAsType(source, R.id.ll_tzContent, "field 'll_tzContent'", LinearLayout.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.lblClose, "field 'lblClose' and method 'closeTapped'");
    target.lblClose = Utils.castView(view, R.id.lblClose, "field 'lblClose'", TextView.class);
    view7f090375 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
    target.txtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txtPhoneNumber, "field 'txtPhoneNumber'", EditText.class);
    target.swNoNote = Utils.findRequiredViewAsType(source, R.id.swNoNote, "field 'swNoNote'", CustomSwitch.class);
    target.llPhoneDetails = Utils.findRequiredViewAsType(source, R.id.llPhoneDetails, "field 'llPhoneDetails'", LinearLayout.class);
  }

  /**
   * Clearing target first makes a second call fail fast with IllegalStateException instead of
   * touching views that were already released.
   */
  @Override
  @CallSuper
  public void unbind() {
    AgreeTimeZoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDesc = null;
    target.btnImgLogo = null;
    target.lblDisclosure = null;
    target.cbDisclosure = null;
    target.lblSubmit = null;
    target.lblTimeZone = null;
    target.ddTimeZone = null;
    target.ll_agreeContent = null;
    target.ll_tzContent = null;
    target.rl_content = null;
    target.ll_content = null;
    target.progressBar = null;
    target.lblClose = null;
    target.txtPhoneNumber = null;
    target.swNoNote = null;
    target.llPhoneDetails = null;

    // Removing the listeners stops the views from keeping references to the fragment through the
    // anonymous listener classes.
    view7f0903b9.setOnClickListener(null);
    view7f0903b9 = null;
    view7f090552.setOnClickListener(null);
    view7f090552 = null;
    view7f090375.setOnClickListener(null);
    view7f090375 = null;
  }
}
