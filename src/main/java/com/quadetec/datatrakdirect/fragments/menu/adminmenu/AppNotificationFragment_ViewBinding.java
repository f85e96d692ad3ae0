/*
 * Connects AppNotificationFragment's annotated fields to views found by id in its layout. Taps on
 * lblSave, lblNew and layoutBack go to saveTapped, newTapped and backTapped through debounced
 * click listeners. The three clicked views are kept in fields so that unbind can remove their
 * listeners after it nulls every bound field. unbind may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

public class AppNotificationFragment_ViewBinding implements Unbinder {
  private AppNotificationFragment target;

  /**
   * Kept only so unbind can detach the listener; the same holds for the two fields below.
   */
  private View lblSaveClickView;

  private View lblNewClickView;

  private View layoutBackClickView;

  public AppNotificationFragment_ViewBinding(final AppNotificationFragment target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    View view;
    // One lookup serves both the lblSave field, through the cast to TextView, and the saveTapped
    // click binding.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveClickView = view;
    // The debouncing listener drops rapid repeated taps before they reach saveTapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.lblDefine = Utils.findRequiredViewAsType(source, R.id.lblDefine, "field 'lblDefine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.dtStartDate = Utils.findRequiredViewAsType(source, R.id.dtStartDate, "field 'dtStartDate'", CustomDate.class);
    target.dtStopDate = Utils.findRequiredViewAsType(source, R.id.dtStopDate, "field 'dtStopDate'", CustomDate.class);
    target.txtNoteTitle = Utils.findRequiredViewAsType(source, R.id.txtNoteTitle, "field 'txtNoteTitle'", EditText.class);
    target.txtNoteText = Utils.findRequiredViewAsType(source, R.id.txtNoteText, "field 'txtNoteText'", EditText.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.ddBrand = Utils.findRequiredViewAsType(source, R.id.ddBrand, "field 'ddBrand'", CustomDD.class);
    // layoutBack has no field in the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    AppNotificationFragment target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblSave = null;
    target.lblDefine = null;
    target.lblNew = null;
    target.dtStartDate = null;
    target.dtStopDate = null;
    target.txtNoteTitle = null;
    target.txtNoteText = null;
    target.tableView = null;
    target.ddBrand = null;

    // Removing the listeners stops the views from calling into the fragment after unbinding.
    lblSaveClickView.setOnClickListener(null);
    lblSaveClickView = null;
    lblNewClickView.setOnClickListener(null);
    lblNewClickView = null;
    layoutBackClickView.setOnClickListener(null);
    layoutBackClickView = null;
  }
}
