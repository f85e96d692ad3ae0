/*
 * Binds CycleFragment's annotated fields to the inflated layout and wires three click targets: the
 * add label goes to addNewTapped, and the back and info containers go to backToSubjectsTab and
 * showKeyTapped. The required-view lookups throw when an id is missing or has the wrong type, so
 * the layout must contain every bound id. unbind undoes all of this once, clearing the fragment
 * fields and removing the listeners.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class CycleFragment_ViewBinding implements Unbinder {
  private CycleFragment target;

  /**
   * Kept separately so unbind can remove the listener even though the fragment's lblAdd field has
   * already been cleared.
   */
  private View lblAddView;

  /**
   * layoutBack and layoutInfo are bound only for clicks and have no field on the fragment, so
   * these references are the only way to reach them when unbinding.
   */
  private View layoutBackView;

  private View layoutInfoView;

  @UiThread
  public CycleFragment_ViewBinding(final CycleFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", DLabel.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", DLabel.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion, "field 'lblVersion'", DLabel.class);
    target.lblEvent = Utils.findRequiredViewAsType(source, R.id.lblEvent, "field 'lblEvent'", DLabel.class);
    view = Utils.findRequiredView(source, R.id.lblAdd, "field 'lblAdd' and method 'addNewTapped'");
    target.lblAdd = Utils.castView(view, R.id.lblAdd, "field 'lblAdd'", TextView.class);
    lblAddView = view;
    // Each listener is debouncing, so a quick double tap on add sends only one insert request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewTapped();
      }
    });
    target.txtCycleName = Utils.findRequiredViewAsType(source, R.id.txtCycleName, "field 'txtCycleName'", EditText.class);
    target.tableCycles = Utils.findRequiredViewAsType(source, R.id.tableCycles, "field 'tableCycles'", RecyclerView.class);
    // The description string names only the method, and it appears in the exception message if the
    // view is missing.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backToSubjectsTab'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToSubjectsTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'showKeyTapped'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showKeyTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CycleFragment target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnInfo = null;
    target.navTitle = null;
    target.lblSite = null;
    target.lblSubject = null;
    target.lblVersion = null;
    target.lblEvent = null;
    target.lblAdd = null;
    target.txtCycleName = null;
    target.tableCycles = null;

    // Listeners are removed from the stored views because the fragment holds no field for two of
    // them.
    lblAddView.setOnClickListener(null);
    lblAddView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
  }
}
