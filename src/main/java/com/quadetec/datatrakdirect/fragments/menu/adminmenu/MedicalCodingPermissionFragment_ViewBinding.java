/*
 * Connects the views of the inflated coding-permission layout to the fragment's fields and routes
 * taps on the grant-permission label to saveTapped and taps on the back area to back. The
 * constructor fills every field and sets both click listeners. unbind clears the fields and
 * listeners so the fragment no longer holds views, and it may run only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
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
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class MedicalCodingPermissionFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private MedicalCodingPermissionFragment target;

  /**
   * Kept only so unbind can detach the save listener.
   */
  private View lblGrantPermissionView;

  private View layoutBackView;

  /**
   * ButterKnife's required-view lookups throw if an id is missing from the layout or the view has
   * the wrong type, so the layout must contain every listed view.
   */
  @UiThread
  public MedicalCodingPermissionFragment_ViewBinding(final MedicalCodingPermissionFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.lblStudy = Utils.findRequiredViewAsType(source, R.id.lblStudy, "field 'lblStudy'", TextView.class);
    // This view is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.lblGrantPermission, "field 'lblGrantPermission' and method 'saveTapped'");
    target.lblGrantPermission = Utils.castView(view, R.id.lblGrantPermission, "field 'lblGrantPermission'", TextView.class);
    lblGrantPermissionView = view;
    // The debouncing listener ignores rapid repeated taps, so a double tap does not send two
    // saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.swMedra = Utils.findRequiredViewAsType(source, R.id.swMedra, "field 'swMedra'", CustomSwitch.class);
    target.swWhoDrug = Utils.findRequiredViewAsType(source, R.id.swWhoDrug, "field 'swWhoDrug'", CustomSwitch.class);
    target.txtStudy = Utils.findRequiredViewAsType(source, R.id.txtStudy, "field 'txtStudy'", EditText.class);
    target.tableList = Utils.findRequiredViewAsType(source, R.id.tableList, "field 'tableList'", RecyclerView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    // The back area has no field; only its click listener is set.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MedicalCodingPermissionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.rl_content = null;
    target.lblStudy = null;
    target.lblGrantPermission = null;
    target.swMedra = null;
    target.swWhoDrug = null;
    target.txtStudy = null;
    target.tableList = null;
    target.ll_table = null;

    // Detaching the listeners keeps the views from holding references to the fragment after
    // release.
    lblGrantPermissionView.setOnClickListener(null);
    lblGrantPermissionView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
