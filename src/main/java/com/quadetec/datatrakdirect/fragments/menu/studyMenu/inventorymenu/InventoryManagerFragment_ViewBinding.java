/*
 * Wires the inventory manager screen's views into the fragment's fields and sends taps on the scan
 * label, the accept label and the back layout to scanTapped, acceptTapped and back. The
 * constructor looks up each view by id in the given root and fails at once if one is missing or
 * has the wrong type. It keeps the three clickable views so that unbind can detach their
 * listeners. unbind clears the target reference first, so a second call throws; it then nulls
 * every bound field and listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class InventoryManagerFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, and that is how a repeated unbind is detected.
   */
  private InventoryManagerFragment target;

  /**
   * Kept only so unbind can remove the click listener from the scan label; the next two fields
   * serve the accept label and the back layout the same way.
   */
  private View lblScanView;

  private View lblAcceptView;

  private View layoutBackView;

  @UiThread
  public InventoryManagerFragment_ViewBinding(final InventoryManagerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // stated class; the quoted text names the field in that error.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
    // Looked up as a plain view first because it serves both a field and a click method; castView
    // then checks the type for the field alone.
    view = Utils.findRequiredView(source, R.id.lblScan, "field 'lblScan' and method 'scanTapped'");
    target.lblScan = Utils.castView(view, R.id.lblScan, "field 'lblScan'", TextView.class);
    lblScanView = view;
    // ButterKnife's debouncing listener drops a tap that arrives before the main thread has
    // handled the previous one, so rapid taps call scanTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblAccept, "field 'lblAccept' and method 'acceptTapped'");
    target.lblAccept = Utils.castView(view, R.id.lblAccept, "field 'lblAccept'", TextView.class);
    lblAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptTapped();
      }
    });
    target.lblDest = Utils.findRequiredViewAsType(source, R.id.lblDest, "field 'lblDest'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.lblDisposition = Utils.findRequiredViewAsType(source, R.id.lblDisposition, "field 'lblDisposition'", TextView.class);
    target.lblManageInventory = Utils.findRequiredViewAsType(source, R.id.lblManageInventory, "field 'lblManageInventory'", TextView.class);
    target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
    target.ddDirection = Utils.findRequiredViewAsType(source, R.id.ddDirection, "field 'ddDirection'", CustomDD.class);
    target.ddDest = Utils.findRequiredViewAsType(source, R.id.ddDest, "field 'ddDest'", CustomDD.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.tableInventory = Utils.findRequiredViewAsType(source, R.id.tableInventory, "field 'tableInventory'", RecyclerView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", SvCheckBox.class);
    // layoutBack is bound only for its click, so no fragment field is set; the view is kept solely
    // so unbind can clear its listener.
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
  @CallSuper
  public void unbind() {
    InventoryManagerFragment target = this.target;
    // Reading and clearing target before anything else makes a second unbind fail at once instead
    // of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment no longer holds any of these views once it is unbound.
    target.btnBack = null;
    target.navTitle = null;
    target.rl_content = null;
    target.lblProduct = null;
    target.lblScan = null;
    target.lblAccept = null;
    target.lblDest = null;
    target.lblSite = null;
    target.lblDisposition = null;
    target.lblManageInventory = null;
    target.ddProduct = null;
    target.ddDirection = null;
    target.ddDest = null;
    target.ddSite = null;
    target.ll_table = null;
    target.tableInventory = null;
    target.cbSelectAll = null;

    // Removing the listeners breaks the link from the views back to the fragment, which each
    // anonymous listener holds through target.
    lblScanView.setOnClickListener(null);
    lblScanView = null;
    lblAcceptView.setOnClickListener(null);
    lblAcceptView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
