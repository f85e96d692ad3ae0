/*
 * Connects an ImagesFragment to its layout with ButterKnife. The constructor finds the grid, the
 * delete button and the selection label by ID and stores them in the fragment's fields. It
 * attaches click listeners that call deleteImages or close on the fragment, and keeps those views
 * here so that unbind, which may run only once, can remove the listeners and null the fields.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ImagesFragment_ViewBinding implements Unbinder {
  private ImagesFragment target;

  private View btnDeleteView;

  private View lblSelView;

  private View btnCloseView;

  public ImagesFragment_ViewBinding(final ImagesFragment target, View source) {
    this.target = target;

    View view;
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    // findRequiredView throws when the ID is missing, and the error names the quoted field and
    // method. Both the delete button and the selection label below call deleteImages.
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'deleteImages'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteImages();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSel, "field 'lblSel' and method 'deleteImages'");
    target.lblSel = Utils.castView(view, R.id.lblSel, "field 'lblSel'", TextView.class);
    lblSelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteImages();
      }
    });
    // The close button has no fragment field, so this stored view is its only reference. A tap on
    // it calls close.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'close'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    ImagesFragment target = this.target;
    // A second unbind fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.btnDelete = null;
    target.lblSel = null;

    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    lblSelView.setOnClickListener(null);
    lblSelView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
