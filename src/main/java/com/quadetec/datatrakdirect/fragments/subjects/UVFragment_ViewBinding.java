/*
 * Binds UVFragment's eleven view fields and three click targets to the inflated layout and clears
 * them again in unbind. lblAdd is both a field and the add-visit button. Back and info taps are
 * taken from layoutBack and layoutInfo, which are not fields of the fragment and are held only in
 * this class. The constructor throws at the first missing id or wrong type, and a second unbind
 * throws.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class UVFragment_ViewBinding implements Unbinder {
  private UVFragment target;

  /**
   * Kept so unbind can remove each listener; the two layout views are reachable from no other
   * field.
   */
  private View lblAddView;

  private View layoutBackView;

  private View layoutInfoView;

  @UiThread
  public UVFragment_ViewBinding(final UVFragment target, View source) {
    this.target = target;

    View view;
    // btnBack and btnInfo are bound only as fields and their own taps are not wired here, so
    // clicks reach the fragment through layoutBack and layoutInfo.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", DLabel.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", DLabel.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion, "field 'lblVersion'", DLabel.class);
    target.lblEvent = Utils.findRequiredViewAsType(source, R.id.lblEvent, "field 'lblEvent'", DLabel.class);
    target.lblCycle = Utils.findRequiredViewAsType(source, R.id.lblCycle, "field 'lblCycle'", DLabel.class);
    target.dtVisitDate = Utils.findRequiredViewAsType(source, R.id.dtVisitDate, "field 'dtVisitDate'", CustomDate.class);
    // Looked up once, cast for the field and kept in lblAddView, so one view serves as both field
    // and click target.
    view = Utils.findRequiredView(source, R.id.lblAdd, "field 'lblAdd' and method 'addNewTapped'");
    target.lblAdd = Utils.castView(view, R.id.lblAdd, "field 'lblAdd'", TextView.class);
    lblAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewTapped();
      }
    });
    target.tableVisits = Utils.findRequiredViewAsType(source, R.id.tableVisits, "field 'tableVisits'", RecyclerView.class);
    // A click-only binding sets no fragment field, so the view is kept only in layoutBackView.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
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
    UVFragment target = this.target;
    // Fails before anything is cleared, so a repeated call changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnInfo = null;
    target.navTitle = null;
    target.lblSite = null;
    target.lblSubject = null;
    target.lblVersion = null;
    target.lblEvent = null;
    target.lblCycle = null;
    target.dtVisitDate = null;
    target.lblAdd = null;
    target.tableVisits = null;

    // Detaching the listeners drops the references to the fragment that the anonymous listeners
    // hold.
    lblAddView.setOnClickListener(null);
    lblAddView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
  }
}
