/*
 * Connects a DeleteEventFragment to its view. The constructor assigns the nineteen view fields the
 * fragment reads and routes taps on the delete control to deleteTapped and on the back layout to
 * back. unbind clears those fields and both listeners; after that the fragment's view fields are
 * null, and calling unbind a second time throws.
 */
package com.quadetec.datatrakdirect.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class DeleteEventFragment_ViewBinding implements Unbinder {
  /**
   * Bound fragment. unbind sets it to null, and that null is the guard against clearing twice.
   */
  private DeleteEventFragment target;

  /**
   * Delete control, kept only so unbind can remove its listener.
   */
  private View view7f090055;

  /**
   * Back layout, kept for the same reason.
   */
  private View view7f0901c0;

  @UiThread
  public DeleteEventFragment_ViewBinding(final DeleteEventFragment target, View source) {
    this.target = target;

    View view;
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.labelSite = Utils.findRequiredViewAsType(source, R.id.labelSite, "field 'labelSite'", TextView.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
    target.labelSubject = Utils.findRequiredViewAsType(source, R.id.labelSubject, "field 'labelSubject'", TextView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.labelForm = Utils.findRequiredViewAsType(source, R.id.labelForm, "field 'labelForm'", TextView.class);
    target.lblVisit = Utils.findRequiredViewAsType(source, R.id.lblVisit, "field 'lblVisit'", TextView.class);
    target.labelVisit = Utils.findRequiredViewAsType(source, R.id.labelVisit, "field 'labelVisit'", TextView.class);
    target.lblVisitDate = Utils.findRequiredViewAsType(source, R.id.lblVisitDate, "field 'lblVisitDate'", TextView.class);
    target.labelVisitDate = Utils.findRequiredViewAsType(source, R.id.labelVisitDate, "field 'labelVisitDate'", TextView.class);
    target.lblDescription = Utils.findRequiredViewAsType(source, R.id.lblDescription, "field 'lblDescription'", TextView.class);
    target.labelDescription = Utils.findRequiredViewAsType(source, R.id.labelDescription, "field 'labelDescription'", TextView.class);
    target.lblReason = Utils.findRequiredViewAsType(source, R.id.lblReason, "field 'lblReason'", TextView.class);
    target.lblConfirm = Utils.findRequiredViewAsType(source, R.id.lblConfirm, "field 'lblConfirm'", TextView.class);
    target.ddReason = Utils.findRequiredViewAsType(source, R.id.ddReason, "field 'ddReason'", CustomDD.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.txtReason = Utils.findRequiredViewAsType(source, R.id.txtReason, "field 'txtReason'", EditText.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    // Looked up as a plain View because the fragment keeps no field for the delete control, only a
    // click method.
    view = Utils.findRequiredView(source, R.id.btnDelete, "method 'deleteTapped'");
    view7f090055 = view;
    // Drops taps that arrive before the listener re-enables itself, so a quick double tap cannot
    // start two delete requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteTapped();
      }
    });
    // back is wired to layoutBack, not to the btnBack field bound above.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f0901c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteEventFragment target = this.target;
    // A second call fails here with a clear message instead of reaching the null view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any fragment code that still touches these fields, such as a late reply reaching
    // processReasons, gets null.
    target.lblSite = null;
    target.labelSite = null;
    target.lblSubject = null;
    target.labelSubject = null;
    target.lblForm = null;
    target.labelForm = null;
    target.lblVisit = null;
    target.labelVisit = null;
    target.lblVisitDate = null;
    target.labelVisitDate = null;
    target.lblDescription = null;
    target.labelDescription = null;
    target.lblReason = null;
    target.lblConfirm = null;
    target.ddReason = null;
    target.scrollContent = null;
    target.txtReason = null;
    target.navTitle = null;
    target.btnBack = null;

    // Removing the listeners drops their references to the fragment, so the old views no longer
    // keep it reachable.
    view7f090055.setOnClickListener(null);
    view7f090055 = null;
    view7f0901c0.setOnClickListener(null);
    view7f0901c0 = null;
  }
}
