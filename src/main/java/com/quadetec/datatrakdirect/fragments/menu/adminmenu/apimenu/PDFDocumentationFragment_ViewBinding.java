/*
 * Binds PDFDocumentationFragment's seven view fields to an inflated layout and routes clicks on
 * the back layout to its back method. Each lookup requires its id and checks the view type, so the
 * constructor fails fast on a mismatched layout. unbind nulls those seven fields and detaches the
 * listener, and it may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PDFDocumentationFragment_ViewBinding implements Unbinder {
  private PDFDocumentationFragment target;

  /**
   * Holds the back layout view so its listener can be detached in unbind.
   */
  private View view7f09030f;

  /**
   * target is final so the anonymous click listener can reach it.
   */
  public PDFDocumentationFragment_ViewBinding(final PDFDocumentationFragment target,
      View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblExportFor = Utils.findRequiredViewAsType(source, R.id.lblExportFor, "field 'lblExportFor'", TextView.class);
    // The export field must be an EditText in the layout, or binding fails here.
    target.txtExportFor = Utils.findRequiredViewAsType(source, R.id.txtExportFor, "field 'txtExportFor'", EditText.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.lblExport = Utils.findRequiredViewAsType(source, R.id.lblExport, "field 'lblExport'", TextView.class);
    view7f09030f = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    // The debounced listener keeps a burst of taps from popping the back stack more than once.
    view7f09030f.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    PDFDocumentationFragment target = this.target;
    // Clearing target first makes a repeated unbind throw at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblTitle = null;
    target.lblExportFor = null;
    target.txtExportFor = null;
    target.tableView = null;
    target.lblExport = null;

    // Removing the listener means a click after unbind no longer reaches the fragment.
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
