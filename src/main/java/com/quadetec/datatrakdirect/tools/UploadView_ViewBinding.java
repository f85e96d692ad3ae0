/*
 * Binds UploadView's views by id and wires its click handlers: both file labels call filesTapped
 * with the tapped view, and llBrowse calls browseTapped. ButterKnife.bind in UploadView.init
 * reaches this class through the one-argument or two-argument constructor. unbind reverses every
 * binding and may run only once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class UploadView_ViewBinding implements Unbinder {
  private UploadView target;

  private View lblNFilesView;

  private View lblEFilesView;

  private View llBrowseView;

  public UploadView_ViewBinding(UploadView target) {
    // The view itself is used as the root for the id lookups.
    this(target, target);
  }

  public UploadView_ViewBinding(final UploadView target, View source) {
    this.target = target;

    View view;
    // findRequiredView and its typed variants throw when an id is missing, and the description
    // strings name the field and method for that error.
    target.btnQuery = Utils.findRequiredViewAsType(source, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.lblNFiles, "field 'lblNFiles' and method 'filesTapped'");
    target.lblNFiles = Utils.castView(view, R.id.lblNFiles, "field 'lblNFiles'", TextView.class);
    lblNFilesView = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a double tap
    // does not run filesTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filesTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblEFiles, "field 'lblEFiles' and method 'filesTapped'");
    target.lblEFiles = Utils.castView(view, R.id.lblEFiles, "field 'lblEFiles'", TextView.class);
    lblEFilesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filesTapped(p0);
      }
    });
    target.tableFiles = Utils.findRequiredViewAsType(source, R.id.tableFiles, "field 'tableFiles'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.llBrowse, "field 'llBrowse' and method 'browseTapped'");
    target.llBrowse = Utils.castView(view, R.id.llBrowse, "field 'llBrowse'", LinearLayout.class);
    llBrowseView = view;
    // browseTapped takes no view, so the clicked view is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.browseTapped();
      }
    });
  }

  @Override
  public void unbind() {
    UploadView target = this.target;
    // A second unbind throws, because target is nulled below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.lblNFiles = null;
    target.lblEFiles = null;
    target.tableFiles = null;
    target.llBrowse = null;

    // The listeners are removed so the views stop holding references to the target through the
    // handlers.
    lblNFilesView.setOnClickListener(null);
    lblNFilesView = null;
    lblEFilesView.setOnClickListener(null);
    lblEFilesView = null;
    llBrowseView.setOnClickListener(null);
    llBrowseView = null;
  }
}
