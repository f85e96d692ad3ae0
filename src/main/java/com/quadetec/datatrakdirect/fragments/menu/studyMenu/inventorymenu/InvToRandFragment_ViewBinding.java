/*
 * Looks up each view InvToRandFragment uses in its inflated layout, assigns it to the fragment's
 * fields and sends taps on the save label to saveTapped. Every lookup is required, so the layout
 * must contain each id; unbind reverses all of this and can run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class InvToRandFragment_ViewBinding implements Unbinder {
  private InvToRandFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment's lblSave field has been
   * cleared.
   */
  private View lblSaveView;

  public InvToRandFragment_ViewBinding(InvToRandFragment target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
    target.ddRand = Utils.findRequiredViewAsType(source, R.id.ddRand, "field 'ddRand'", CustomDD.class);
    target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
    target.ddField = Utils.findRequiredViewAsType(source, R.id.ddField, "field 'ddField'", CustomDD.class);
    // One lookup serves both the lblSave field and the click handler, so the plain view is fetched
    // first and cast separately.
    View view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    // The debouncing listener drops a click that arrives while an earlier click is still pending,
    // so a quick double tap calls saveTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveTapped();
      }
    });
  }

  @Override
  public void unbind() {
    InvToRandFragment target = this.target;
    // A second call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.scrollContent = null;
    target.ddProduct = null;
    target.ddRand = null;
    target.ddForm = null;
    target.ddField = null;
    target.lblSave = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
  }
}
