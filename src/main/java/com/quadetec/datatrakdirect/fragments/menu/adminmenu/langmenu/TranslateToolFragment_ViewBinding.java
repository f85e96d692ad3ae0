/*
 * Links TranslateToolFragment's bound fields to the inflated layout and wires two clicks:
 * lblTranslate to translateTapped() and layoutBack to backTapped(). unbind nulls the eight fields
 * and removes both listeners, and it throws if called again.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class TranslateToolFragment_ViewBinding implements Unbinder {
  private TranslateToolFragment target;

  /**
   * Both click views are kept so unbind can remove their listeners.
   */
  private View lblTranslateView;

  private View layoutBackView;

  @UiThread
  public TranslateToolFragment_ViewBinding(final TranslateToolFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // lblTranslate is both a field and a click target. It is found once as a plain View, cast for
    // the field, and the same View gets the listener.
    view = Utils.findRequiredView(source, R.id.lblTranslate, "field 'lblTranslate' and method 'translateTapped'");
    target.lblTranslate = Utils.castView(view, R.id.lblTranslate, "field 'lblTranslate'", TextView.class);
    lblTranslateView = view;
    // Debouncing ignores a repeat tap that arrives before the listener re-enables, so a double tap
    // starts one request, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.translateTapped();
      }
    });
    target.lblSource = Utils.findRequiredViewAsType(source, R.id.lblSource, "field 'lblSource'", TextView.class);
    target.txtSource = Utils.findRequiredViewAsType(source, R.id.txtSource, "field 'txtSource'", EditText.class);
    target.lblDest = Utils.findRequiredViewAsType(source, R.id.lblDest, "field 'lblDest'", TextView.class);
    target.txtDest = Utils.findRequiredViewAsType(source, R.id.txtDest, "field 'txtDest'", EditText.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage, "field 'ddLanguage'", CSpinner.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TranslateToolFragment target = this.target;
    // Clearing target first makes a repeated unbind throw here rather than null the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lblTranslate = null;
    target.lblSource = null;
    target.txtSource = null;
    target.lblDest = null;
    target.txtDest = null;
    target.btnBack = null;
    target.ddLanguage = null;

    // Listeners are removed so taps after unbind can't call translateTapped() or backTapped() on
    // the released fragment.
    lblTranslateView.setOnClickListener(null);
    lblTranslateView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
