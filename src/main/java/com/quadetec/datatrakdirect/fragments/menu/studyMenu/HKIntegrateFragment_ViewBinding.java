/*
 * Connects an HKIntegrateFragment to its inflated layout. Each required view is found by ID,
 * type-checked and stored in the matching fragment field. The save label and the back area get
 * click listeners that call saveTapped and back. Lookups throw if an ID is missing or has another
 * view type, so the layout must define all of them. unbind clears every field and listener and may
 * be called only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class HKIntegrateFragment_ViewBinding implements Unbinder {
  private HKIntegrateFragment target;

  /**
   * Held so unbind can remove the save label's listener; view7f09030f does the same for the back
   * area.
   */
  private View view7f0904f4;

  private View view7f09030f;

  public HKIntegrateFragment_ViewBinding(final HKIntegrateFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.cbSleep = Utils.findRequiredViewAsType(source, R.id.cbSleep, "field 'cbSleep'", SvCheckBox.class);
    target.cbRHR = Utils.findRequiredViewAsType(source, R.id.cbRHR, "field 'cbRHR'", SvCheckBox.class);
    target.cbHRV = Utils.findRequiredViewAsType(source, R.id.cbHRV, "field 'cbHRV'", SvCheckBox.class);
    target.cbActivityRings = Utils.findRequiredViewAsType(source, R.id.cbActivityRings, "field 'cbActivityRings'", SvCheckBox.class);
    target.cbOxygen = Utils.findRequiredViewAsType(source, R.id.cbOxygen, "field 'cbOxygen'", SvCheckBox.class);
    // lblSave is both a field and a click target, so one lookup is cast for the field and also
    // given the listener.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    this.view7f0904f4 = view;
    // Debounced, so further taps are ignored until this click has been handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    // Found only for its click handler; the fragment has no field for layoutBack.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    this.view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    HKIntegrateFragment target = this.target;
    // Guards against a second unbind, which would otherwise work on fields that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.cbSleep = null;
    target.cbRHR = null;
    target.cbHRV = null;
    target.cbActivityRings = null;
    target.cbOxygen = null;
    target.lblSave = null;
    target.llContent = null;

    // Listeners are removed as well as fields nulled, so these views stop holding the fragment
    // through their callbacks.
    view7f0904f4.setOnClickListener(null);
    view7f0904f4 = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
