/*
 * Connects InventoryItemFragment's view fields to the views in its inflated layout. It also routes
 * taps on layoutBack to the fragment's back(). The constructor looks up each view by id and
 * assigns it to the matching field. unbind clears those fields and the click listener. Bindings
 * can be cleared only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class InventoryItemFragment_ViewBinding implements Unbinder {
  private InventoryItemFragment target;

  private View layoutBackView;

  @UiThread
  public InventoryItemFragment_ViewBinding(final InventoryItemFragment target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.labProduct = Utils.findRequiredViewAsType(source, R.id.labProduct, "field 'labProduct'", TextView.class);
    target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
    target.ll_products = Utils.findRequiredViewAsType(source, R.id.ll_products, "field 'll_products'", LinearLayout.class);
    target.labStatus = Utils.findRequiredViewAsType(source, R.id.labStatus, "field 'labStatus'", TextView.class);
    target.lblStatus = Utils.findRequiredViewAsType(source, R.id.lblStatus, "field 'lblStatus'", TextView.class);
    target.labSite = Utils.findRequiredViewAsType(source, R.id.labSite, "field 'labSite'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.labSubject = Utils.findRequiredViewAsType(source, R.id.labSubject, "field 'labSubject'", TextView.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
    target.labBarCode = Utils.findRequiredViewAsType(source, R.id.labBarCode, "field 'labBarCode'", TextView.class);
    target.labHistory = Utils.findRequiredViewAsType(source, R.id.labHistory, "field 'labHistory'", TextView.class);
    target.tableProducts = Utils.findRequiredViewAsType(source, R.id.tableProducts, "field 'tableProducts'", RecyclerView.class);
    target.imgBarCode = Utils.findRequiredViewAsType(source, R.id.imgBarCode, "field 'imgBarCode'", ImageView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    // This view gets no field of its own. It is kept here only so unbind can remove its listener.
    View view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // ButterKnife's debouncing listener ignores a click that arrives right after another, so a
    // double tap cannot pop the back stack twice.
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
    InventoryItemFragment target = this.target;
    // The target is cleared below, so a second unbind fails here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.labProduct = null;
    target.lblProduct = null;
    target.ll_products = null;
    target.labStatus = null;
    target.lblStatus = null;
    target.labSite = null;
    target.lblSite = null;
    target.labSubject = null;
    target.lblSubject = null;
    target.labBarCode = null;
    target.labHistory = null;
    target.tableProducts = null;
    target.imgBarCode = null;
    target.scrollContent = null;

    // Removing the listener drops the reference from the view back to the fragment through the
    // anonymous listener.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
