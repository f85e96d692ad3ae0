/*
 * Connects TherapeuticAreasFragment's view fields to views found by id in the inflated layout. It
 * also wires clicks on lblNew, lblSave and layoutBack to newTapped, saveTapped and back. The
 * constructor does all binding in one pass and keeps the three clicked views so unbind can detach
 * their listeners. unbind clears every field and listener and may run once only; a second call
 * throws IllegalStateException.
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

public class TherapeuticAreasFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings are already cleared.
   */
  private TherapeuticAreasFragment target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  private View lblNewView;

  private View lblSaveView;

  private View layoutBackView;

  @UiThread
  public TherapeuticAreasFragment_ViewBinding(final TherapeuticAreasFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, with the quoted field description in its message, when the id
    // is missing or the view has the wrong type.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblCurrent = Utils.findRequiredViewAsType(source, R.id.lblCurrent, "field 'lblCurrent'", TextView.class);
    target.lblAddNew = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewView = view;
    // The debouncing listener suppresses repeated clicks that arrive in quick succession before
    // forwarding one to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.tableTA = Utils.findRequiredViewAsType(source, R.id.tableTA, "field 'tableTA'", RecyclerView.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
    // layoutBack has no field on the fragment, only the click binding to back.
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
    TherapeuticAreasFragment target = this.target;
    // Checking and nulling target first makes a repeated unbind fail fast instead of touching
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.scrollContent = null;
    target.navTitle = null;
    target.lblCurrent = null;
    target.lblAddNew = null;
    target.lblNew = null;
    target.lblDesc = null;
    target.lblSave = null;
    target.tableTA = null;
    target.txtDesc = null;

    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
