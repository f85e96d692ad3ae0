/*
 * Connects a PdfViewer to its layout with ButterKnife. The constructor stores five views in the
 * fragment's fields and attaches debounced click listeners for zoom, close and share, keeping the
 * four clickable views here. unbind may run only once; it nulls those fields and removes each
 * listener.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PdfViewer_ViewBinding implements Unbinder {
  private PdfViewer target;

  private View lblZoomInView;

  private View lblZoomOutView;

  private View btnCloseView;

  private View btnShareView;

  /**
   * Required lookups throw IllegalStateException when an ID is missing or the view has the wrong
   * class, and the message names the quoted field or method.
   */
  public PdfViewer_ViewBinding(final PdfViewer target, View source) {
    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblZoomIn, "field 'lblZoomIn' and method 'zoomTapped'");
    target.lblZoomIn = Utils.castView(view, R.id.lblZoomIn, "field 'lblZoomIn'", TextView.class);
    lblZoomInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so zoomTapped can tell zoom in from zoom out by its ID;
        // both zoom labels share this path.
        target.zoomTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblZoomOut, "field 'lblZoomOut' and method 'zoomTapped'");
    target.lblZoomOut = Utils.castView(view, R.id.lblZoomOut, "field 'lblZoomOut'", TextView.class);
    lblZoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoomTapped(p0);
      }
    });
    // The close and share buttons are not fragment fields, so only the listener views kept here
    // refer to them.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'closeTapped'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShare, "method 'exportTapped'");
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
  }

  @Override
  public void unbind() {
    PdfViewer target = this.target;
    // Nulling target after the check makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.rlContent = null;
    target.navTitle = null;
    target.lblZoomIn = null;
    target.lblZoomOut = null;

    // Removing each listener drops its hold on the fragment, which every anonymous class captures.
    lblZoomInView.setOnClickListener(null);
    lblZoomInView = null;
    lblZoomOutView.setOnClickListener(null);
    lblZoomOutView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnShareView.setOnClickListener(null);
    btnShareView = null;
  }
}
