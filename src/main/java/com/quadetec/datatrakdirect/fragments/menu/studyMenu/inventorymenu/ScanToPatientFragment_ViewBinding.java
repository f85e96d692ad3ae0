/*
 * Connects the fragment's view fields and click handlers to the inflated layout. The constructor
 * looks up each bound id in source, casts it into the matching field and attaches debounced click
 * listeners to the scan-another label and the back layout. unbind clears all the fields and both
 * listeners and can run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class ScanToPatientFragment_ViewBinding implements Unbinder {
  private ScanToPatientFragment target;

  private View lblScanAnotherView;

  private View layoutBackView;

  /**
   * Each required lookup throws if the id is absent from source, so the layout must contain every
   * bound id.
   */
  public ScanToPatientFragment_ViewBinding(final ScanToPatientFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
    target.ddSubject = Utils.findRequiredViewAsType(source, R.id.ddSubject, "field 'ddSubject'", CustomDD.class);
    target.lblBarCode = Utils.findRequiredViewAsType(source, R.id.lblBarCode, "field 'lblBarCode'", TextView.class);
    target.ll_scanner = Utils.findRequiredViewAsType(source, R.id.ll_scanner, "field 'll_scanner'", LinearLayout.class);
    target.lblScanned = Utils.findRequiredViewAsType(source, R.id.lblScanned, "field 'lblScanned'", TextView.class);
    target.labProduct = Utils.findRequiredViewAsType(source, R.id.labProduct, "field 'labProduct'", TextView.class);
    target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
    target.labItem = Utils.findRequiredViewAsType(source, R.id.labItem, "field 'labItem'", TextView.class);
    target.lblItem = Utils.findRequiredViewAsType(source, R.id.lblItem, "field 'lblItem'", TextView.class);
    // lblScan is both a field and a click target, so the view is also kept in lblScanAnotherView
    // for unbind to detach its listener.
    view = Utils.findRequiredView(source, R.id.lblScan, "field 'lblScanAnother' and method 'scanAnotherTapped'");
    target.lblScanAnother = Utils.castView(view, R.id.lblScan, "field 'lblScanAnother'", TextView.class);
    lblScanAnotherView = view;
    // The debouncing listener filters rapid repeat taps, so one tap normally starts one new scan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanAnotherTapped();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    // layoutBack has no field, only the back handler, so only its view is kept.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ScanToPatientFragment target = this.target;
    // Clearing target below makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblSubject = null;
    target.ddSubject = null;
    target.lblBarCode = null;
    target.ll_scanner = null;
    target.lblScanned = null;
    target.labProduct = null;
    target.lblProduct = null;
    target.labItem = null;
    target.lblItem = null;
    target.lblScanAnother = null;
    target.scrollContent = null;

    // Detaching the listeners stops them from calling into the fragment after unbinding.
    lblScanAnotherView.setOnClickListener(null);
    lblScanAnotherView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
