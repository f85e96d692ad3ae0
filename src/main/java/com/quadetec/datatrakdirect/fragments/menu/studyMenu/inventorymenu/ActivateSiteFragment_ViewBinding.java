/*
 * Connects an ActivateSiteFragment to its layout. The constructor finds each required view by id
 * and assigns it to the matching fragment field. It also routes taps on layoutBack to backTapped
 * through a debouncing listener, which ignores repeat taps until the current one is handled.
 * unbind clears those fields and detaches the listener. It can succeed only once, since a second
 * call finds target already null and throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class ActivateSiteFragment_ViewBinding implements Unbinder {
  private ActivateSiteFragment target;

  private View layoutBackView;

  @UiThread
  public ActivateSiteFragment_ViewBinding(final ActivateSiteFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or of another class, naming the field in the
    // message; btnBack is bound as a field only, with no click handler here.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
    target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
    target.lblSites = Utils.findRequiredViewAsType(source, R.id.lblSites, "field 'lblSites'", TextView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.tableSites = Utils.findRequiredViewAsType(source, R.id.tableSites, "field 'tableSites'", RecyclerView.class);
    target.lblLevel = Utils.findRequiredViewAsType(source, R.id.lblLevel, "field 'lblLevel'", TextView.class);
    target.ll_prodInfo = Utils.findRequiredViewAsType(source, R.id.ll_prodInfo, "field 'll_prodInfo'", LinearLayout.class);
    // layoutBack is not stored on the fragment; the view is kept in layoutBackView only so unbind
    // can remove its listener.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivateSiteFragment target = this.target;
    // Checked before anything is cleared, so a repeated unbind fails without touching the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblProduct = null;
    target.ddProduct = null;
    target.lblSites = null;
    target.ll_table = null;
    target.tableSites = null;
    target.lblLevel = null;
    target.ll_prodInfo = null;

    // Removing the listener drops the view's reference to the fragment that the anonymous class
    // captured.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
