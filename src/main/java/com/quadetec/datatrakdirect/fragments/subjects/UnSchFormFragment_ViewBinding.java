/*
 * Connects UnSchFormFragment's annotated fields and click handlers to views in the inflated
 * layout, and disconnects them again. The constructor looks up each required view by id, assigns
 * it to the matching field on the target, then attaches debounced click listeners that call back()
 * and showKeyView(). unbind() clears the fields and listeners and may run once per binding.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class UnSchFormFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second call finds it null and throws.
   */
  private UnSchFormFragment target;

  /**
   * Kept so unbind can detach the listener from the layoutBack view.
   */
  private View layoutBackView;

  private View layoutInfoView;

  public UnSchFormFragment_ViewBinding(final UnSchFormFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent from the layout or the view is of another type.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.tableUnSchVisits = Utils.findRequiredViewAsType(source, R.id.tableUnSchVisits, "field 'tableUnSchVisits'", RecyclerView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite1, "field 'lblSite'", DLabel.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject1, "field 'lblSubject'", DLabel.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion1, "field 'lblVersion'", DLabel.class);
    target.lblCycle = Utils.findRequiredViewAsType(source, R.id.lblCycle1, "field 'lblCycle'", DLabel.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate1, "field 'lblDate'", DLabel.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debounce drops a repeat click arriving in quick succession, so a fast double tap pops
    // the back stack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'showKeyView'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showKeyView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UnSchFormFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblDone = null;
    target.btnInfo = null;
    target.tableUnSchVisits = null;
    target.ll_content = null;
    target.lblSite = null;
    target.lblSubject = null;
    target.lblVersion = null;
    target.lblCycle = null;
    target.lblDate = null;

    // Removing the listeners stops these views from holding references to the fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
  }
}
