/*
 * Binds AssignEDFragment's dropdown and its Save and Cancel labels from the inflated sheet. Taps
 * on the labels go to saveTapped and cancelTapped through debouncing listeners. unbind clears the
 * fields and listeners and throws if called a second time.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class AssignEDFragment_ViewBinding implements Unbinder {
  private AssignEDFragment target;

  private View lblSaveView;

  private View lblCancelView;

  /**
   * Any missing id or wrong view type throws at lookup, naming the field in the exception message.
   */
  @UiThread
  public AssignEDFragment_ViewBinding(final AssignEDFragment target, View source) {
    this.target = target;

    View view;
    target.ddDiary = Utils.findRequiredViewAsType(source, R.id.ddDiary, "field 'ddDiary'", CSpinner.class);
    // The label is fetched once and used for both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblCancel, "field 'lblCancel' and method 'cancelTapped'");
    target.lblCancel = Utils.castView(view, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    lblCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped();
      }
    });
  }

  /**
   * target is nulled first, so a repeat call throws. The listeners are removed because they
   * capture the fragment.
   */
  @Override
  public void unbind() {
    AssignEDFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ddDiary = null;
    target.lblSave = null;
    target.lblCancel = null;

    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    lblCancelView.setOnClickListener(null);
    lblCancelView = null;
  }
}
