/*
 * Looks up twelve of TimeZoneFragment's views in source and stores them in its fields. The tap
 * targets lblNew, lblSave and layoutBack also get debouncing click listeners. The constructor has
 * to run on the UI thread once the fragment's layout is inflated. This binding keeps its own
 * references to the three clickable views so unbind can detach their listeners. unbind works once:
 * it clears every field it set and every listener it attached, and a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

/**
 * Binds TimeZoneFragment's views under source and sends the new, save and back taps to its methods.
 */
public class TimeZoneFragment_ViewBinding implements Unbinder {
  private TimeZoneFragment target;

  /**
   * Kept only so unbind can remove the listener; the fragment's lblNew field is cleared
   * separately.
   */
  private View lblNewView;

  private View lblSaveView;

  private View layoutBackView;

  @UiThread
  public TimeZoneFragment_ViewBinding(final TimeZoneFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblCurrent = Utils.findRequiredViewAsType(source, R.id.lblCurrent, "field 'lblCurrent'", TextView.class);
    target.lblAddNew = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    // The description string is quoted in the exception raised when the id is absent from source.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    // castView throws IllegalStateException if the view under R.id.lblNew is not a TextView.
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewView = view;
    // Butter Knife's debouncing listener ignores a click that arrives before the previous one has
    // been handled on the main thread, so a quick double tap calls newTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblOffset = Utils.findRequiredViewAsType(source, R.id.lblOffset, "field 'lblOffset'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.tableTZ = Utils.findRequiredViewAsType(source, R.id.tableTZ, "field 'tableTZ'", RecyclerView.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
    target.txtOffset = Utils.findRequiredViewAsType(source, R.id.txtOffset, "field 'txtOffset'", EditText.class);
    // layoutBack has no fragment field; only its click is bound, so it is looked up with
    // findRequiredView and not cast.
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
    TimeZoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.scrollContent = null;
    target.navTitle = null;
    target.lblCurrent = null;
    target.lblAddNew = null;
    target.lblNew = null;
    target.lblDesc = null;
    target.lblOffset = null;
    target.lblSave = null;
    target.tableTZ = null;
    target.txtDesc = null;
    target.txtOffset = null;

    // Detaching the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the fragment after unbind.
    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
