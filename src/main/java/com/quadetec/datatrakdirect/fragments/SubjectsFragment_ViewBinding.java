/*
 * Binds a SubjectsFragment's view fields to views in an inflated layout and attaches four
 * debounced click handlers, then undoes the work in unbind. The constructor looks up each required
 * id in source, casts it to the field's type and stores it on target. The four clickable views are
 * also kept in private fields so unbind can detach their listeners. Two of them, btnKeyView and
 * btnHandOff, have listeners but no fragment field.
 */
package com.quadetec.datatrakdirect.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SubjectsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled; nulled in unbind so a second unbind throws.
   */
  private SubjectsFragment target;

  /**
   * Keeps btnAddSubject for listener removal in unbind.
   */
  private View view2131296372;

  /**
   * Keeps btnPDF for listener removal in unbind.
   */
  private View view2131296560;

  /**
   * Keeps btnKeyView, which is bound only for its showKeyView click.
   */
  private View view2131296596;

  /**
   * Keeps btnHandOff, which is bound only for its handOffTapped click.
   */
  private View view2131296595;

  /**
   * Any missing id or mismatched view type makes construction fail with an exception naming the
   * quoted field or method.
   */
  public SubjectsFragment_ViewBinding(final SubjectsFragment target, View source) {
    this.target = target;

    View view;
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    // The field recyclerViewSites is bound to the id recyclerSites, so the two names must be kept
    // in step by hand.
    target.recyclerViewSites = Utils.findRequiredViewAsType(source, R.id.recyclerSites, "field 'recyclerViewSites'", RecyclerView.class);
    target.ddSite1 = Utils.findRequiredViewAsType(source, R.id.ddSite1, "field 'ddSite1'", CSpinner.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    // btnAddSubject is both a field and a click target, so it is found once as a View, then cast
    // to FloatingActionButton for the field.
    view = Utils.findRequiredView(source, R.id.btnAddSubject, "field 'btnAddSubject' and method 'addTapped'");
    target.btnAddSubject = Utils.castView(view, R.id.btnAddSubject, "field 'btnAddSubject'", FloatingActionButton.class);
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTapped();
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btnPDF, "field 'btnPDF' and method 'pdfTapped'");
    target.btnPDF = Utils.castView(view, R.id.btnPDF, "field 'btnPDF'", ImageButton.class);
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pdfTapped();
      }
    });
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", SearchView.class);
    // Found for its click handler only; the fragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.btnKeyView, "method 'showKeyView'");
    view2131296596 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showKeyView();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHandOff, "method 'handOffTapped'");
    view2131296595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handOffTapped();
      }
    });
  }

  @Override
  public void unbind() {
    SubjectsFragment target = this.target;
    // Clearing target first makes a repeated unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nine fields are nulled here; the key-view and hand-off buttons have no fields, so they only
    // need their listeners removed below.
    target.lblSite = null;
    target.recyclerViewSites = null;
    target.ddSite1 = null;
    target.rlContainer = null;
    target.llHeader = null;
    target.btnAddSubject = null;
    target.refreshLayout = null;
    target.btnPDF = null;
    target.searchBar = null;

    // Each listener captures target; detaching all four stops late clicks from reaching the
    // unbound fragment.
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296596.setOnClickListener(null);
    view2131296596 = null;
    view2131296595.setOnClickListener(null);
    view2131296595 = null;
  }
}
