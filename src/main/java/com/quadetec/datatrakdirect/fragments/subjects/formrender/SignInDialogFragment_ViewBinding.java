/*
 * Connects the inflated sign-in layout to SignInDialogFragment by looking up each view by id and
 * assigning it to the fragment field of matching type. Four views also get click listeners that
 * call the fragment's handler methods through ButterKnife's debouncing listener, which filters
 * rapid repeat taps. unbind clears the fragment's fields and removes the listeners, and can run
 * only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProcessButton;

public class SignInDialogFragment_ViewBinding implements Unbinder {
  private SignInDialogFragment target;

  /**
   * Kept only so unbind can remove the click listeners later.
   */
  private View lblSignInView;
  private View btnSignInView;
  private View imgFingerprintView;
  private View llCloseView;

  public SignInDialogFragment_ViewBinding(final SignInDialogFragment target, View source) {
    this.target = target;

    View view;
    target.frmParent = Utils.findRequiredViewAsType(source, R.id.frmParent, "field 'frmParent'", FrameLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    // Fails with an exception if the layout has no view with this id; the later cast fails if the
    // view is not a TextView.
    view = Utils.findRequiredView(source, R.id.lblSignIn, "field 'lblSignIn' and method 'signInTapped'");
    target.lblSignIn = Utils.castView(view, R.id.lblSignIn, "field 'lblSignIn'", TextView.class);
    lblSignInView = view;
    // The label and the button below call different handlers, so only the button hides the
    // previous error first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignIn, "field 'btnSingIn' and method 'signInTapped1'");
    target.btnSingIn = Utils.castView(view, R.id.btnSignIn, "field 'btnSingIn'", ProcessButton.class);
    btnSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInTapped1();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_fingerprint, "field 'img_fingerprint' and method 'fpTapped'");
    target.img_fingerprint = Utils.castView(view, R.id.img_fingerprint, "field 'img_fingerprint'", ImageView.class);
    imgFingerprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fpTapped();
      }
    });
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
    // The close area has no field in the fragment; it is bound only for its click handler.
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
    SignInDialogFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmParent = null;
    target.scrollContent = null;
    target.txtEmail = null;
    target.txtPassword = null;
    target.lblSignIn = null;
    target.btnSingIn = null;
    target.img_fingerprint = null;
    target.lblError = null;

    // Removing the listeners stops clicks on retained views from reaching a fragment whose fields
    // are now null.
    lblSignInView.setOnClickListener(null);
    lblSignInView = null;
    btnSignInView.setOnClickListener(null);
    btnSignInView = null;
    imgFingerprintView.setOnClickListener(null);
    imgFingerprintView = null;
    llCloseView.setOnClickListener(null);
    llCloseView = null;
  }
}
