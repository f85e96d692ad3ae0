/*
 * Wires a FileRepoFragment to its inflated layout. The constructor finds each required view by ID,
 * stores it in the matching fragment field, and attaches click listeners that call exportTapped
 * and back. unbind reverses all of it. A missing ID or a view of the wrong type makes the lookup
 * throw, so the layout must define every ID used here. unbind may run only once after
 * construction.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FileRepoFragment_ViewBinding implements Unbinder {
  private FileRepoFragment target;

  /**
   * Kept only so unbind can detach the export button's click listener; view7f09030f does the same
   * for the back area.
   */
  private View view7f090094;

  private View view7f09030f;

  public FileRepoFragment_ViewBinding(final FileRepoFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    // One lookup serves both the btnExport field and its click handler, so the same View is cast,
    // stored and given the listener.
    view = Utils.findRequiredView(source, R.id.btnExport, "field 'btnExport' and method 'exportTapped'");
    target.btnExport = Utils.castView(view, R.id.btnExport, "field 'btnExport'", FloatingActionButton.class);
    this.view7f090094 = view;
    // The debouncing listener ignores further taps until the current click has been handled on the
    // main thread, so a quick double tap does not run exportTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
    // layoutBack is looked up only for its click, so no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    this.view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    FileRepoFragment target = this.target;
    // A second unbind throws here rather than working on fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.tableView = null;
    target.ll_header = null;
    target.btnExport = null;

    view7f090094.setOnClickListener(null);
    view7f090094 = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
