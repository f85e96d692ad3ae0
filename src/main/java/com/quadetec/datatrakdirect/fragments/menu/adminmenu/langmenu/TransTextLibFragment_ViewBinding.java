/*
 * Fills TransTextLibFragment's six bound fields from the inflated layout and routes layoutBack
 * clicks to backTapped(). unbind clears those fields and the listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class TransTextLibFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value makes any later unbind throw IllegalStateException.
   */
  private TransTextLibFragment target;

  /**
   * Held so unbind can remove the click listener it set.
   */
  private View layoutBackView;

  @UiThread
  public TransTextLibFragment_ViewBinding(final TransTextLibFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, with the quoted field name in its message, when the id is
    // absent or the view is not of the requested class.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblTranslate = Utils.findRequiredViewAsType(source, R.id.lblTranslate, "field 'lblTranslate'", TextView.class);
    target.lblSource = Utils.findRequiredViewAsType(source, R.id.lblSource, "field 'lblSource'", TextView.class);
    target.lblDest = Utils.findRequiredViewAsType(source, R.id.lblDest, "field 'lblDest'", TextView.class);
    target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage, "field 'ddLanguage'", CSpinner.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    // Debouncing keeps a fast double tap from popping the back stack twice.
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
    TransTextLibFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblTranslate = null;
    target.lblSource = null;
    target.lblDest = null;
    target.ddLanguage = null;

    // Detaching the listener means a tap after unbind no longer calls into the released fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
