/*
 * Connects ReviewWindowFragment's annotated fields to views found in the inflated layout and
 * routes clicks on four views to its handlers, then clears all of it on unbind.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

/**
 * Holds the target between construction and unbind; a null target marks the bindings as already
 * cleared.
 */
public class ReviewWindowFragment_ViewBinding implements Unbinder {
  private ReviewWindowFragment target;

  /**
   * Clickable views are kept separately so unbind can remove their listeners even after the
   * target's fields are nulled.
   */
  private View lblReviewView;

  private View lblSwitchSignView;

  private View imgFingerPrintView;

  private View llCloseView;

  public ReviewWindowFragment_ViewBinding(final ReviewWindowFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws an exception that names the field.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblSig = Utils.findRequiredViewAsType(source, R.id.lblSig, "field 'lblSig'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblReview, "field 'lblReview' and method 'reviewTapped'");
    target.lblReview = Utils.castView(view, R.id.lblReview, "field 'lblReview'", TextView.class);
    lblReviewView = view;
    // Debouncing ignores further clicks until the current one has been handled, so one tap
    // triggers one review request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reviewTapped();
      }
    });
    target.rl_sign = Utils.findRequiredViewAsType(source, R.id.rl_sign, "field 'rl_sign'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.lblSwitchSign, "field 'lblSwitchSign' and method 'signInTapped'");
    target.lblSwitchSign = Utils.castView(view, R.id.lblSwitchSign, "field 'lblSwitchSign'", TextView.class);
    lblSwitchSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgFingerPrint, "field 'imgFingerPrint' and method 'fpTapped'");
    target.imgFingerPrint = Utils.castView(view, R.id.imgFingerPrint, "field 'imgFingerPrint'", ImageView.class);
    imgFingerPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fpTapped();
      }
    });
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
    // llClose is bound to a method only; the fragment keeps no field for it.
    view = Utils.findRequiredView(source, R.id.llClose, "method 'close'");
    llCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ReviewWindowFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDesc = null;
    target.lblSig = null;
    target.lblReview = null;
    target.rl_sign = null;
    target.lblSwitchSign = null;
    target.imgFingerPrint = null;
    target.txtEmail = null;
    target.txtPassword = null;
    target.lblError = null;

    // Removing the listeners drops their references to the fragment, so the views no longer call
    // into it.
    lblReviewView.setOnClickListener(null);
    lblReviewView = null;
    lblSwitchSignView.setOnClickListener(null);
    lblSwitchSignView = null;
    imgFingerPrintView.setOnClickListener(null);
    imgFingerPrintView = null;
    llCloseView.setOnClickListener(null);
    llCloseView = null;
  }
}
