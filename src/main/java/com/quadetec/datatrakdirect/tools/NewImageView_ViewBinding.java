/*
 * Binds a NewImageView's layout children to its fields and wires seven clickable views to its
 * handler methods, then undoes all of that in unbind. The constructor looks up each view by
 * resource ID under the source root, stores the typed ones on the target and keeps each clicked
 * view locally so its listener can be removed later. The target must already contain every listed
 * ID when the binding is built, because each lookup is a required one. unbind may run only once
 * and clears both the target's fields and every listener.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class NewImageView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then doubles as the flag that the bindings have been cleared.
   */
  private NewImageView target;

  /**
   * Kept only so unbind can detach the query button's listener; the same pattern holds for the six
   * view fields below.
   */
  private View btnQueryView;

  private View llFileLocationView;

  private View btnDeleteView;

  private View btnPickImageView;

  private View btnUploadFileView;

  private View llGalleryView;

  private View llCameraView;

  public NewImageView_ViewBinding(NewImageView target) {
    // Uses the target itself as the root to search, for a custom view that inflates its own
    // layout.
    this(target, target);
  }

  public NewImageView_ViewBinding(final NewImageView target, View source) {
    this.target = target;

    View view;
    // Required lookup: ButterKnife throws if the ID is absent, and the quoted text names the field
    // and method in that error message.
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    btnQueryView = view;
    // DebouncingOnClickListener guards against rapid repeat taps, so a double tap runs queryTapped
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    target.btnImage = Utils.findRequiredViewAsType(source, R.id.btnImage, "field 'btnImage'", ImageButton.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.rlImage = Utils.findRequiredViewAsType(source, R.id.rl_image, "field 'rlImage'", RelativeLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
    target.llChooseImage = Utils.findRequiredViewAsType(source, R.id.ll_chooseImage, "field 'llChooseImage'", LinearLayout.class);
    // The file-location row is bound as a field and also gets a click handler that calls openFile.
    view = Utils.findRequiredView(source, R.id.ll_fileLocation, "field 'llFileLocation' and method 'openFile'");
    target.llFileLocation = Utils.castView(view, R.id.ll_fileLocation, "field 'llFileLocation'", RelativeLayout.class);
    llFileLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFile();
      }
    });
    target.layoutFileMenu = Utils.findRequiredViewAsType(source, R.id.layoutFileMenu, "field 'layoutFileMenu'", CardView.class);
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'deleteFile'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteFile();
      }
    });
    // This button has no field on the target; it is looked up only to attach the captureImage
    // click handler.
    view = Utils.findRequiredView(source, R.id.btnPickImage, "method 'captureImage'");
    btnPickImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.captureImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnUploadFile, "method 'uploadFileTapped'");
    btnUploadFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadFileTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_Gallery, "method 'galleryTapped'");
    llGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.galleryTapped();
      }
    });
    // The camera row is wired to explorerTapped, as the handler string states.
    view = Utils.findRequiredView(source, R.id.ll_Camera, "method 'explorerTapped'");
    llCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.explorerTapped();
      }
    });
  }

  @Override
  public void unbind() {
    NewImageView target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.btnImage = null;
    target.gridView = null;
    target.rlImage = null;
    target.rlParent = null;
    target.llChooseImage = null;
    target.llFileLocation = null;
    target.layoutFileMenu = null;
    target.btnDelete = null;

    // Removing each listener drops the anonymous class's reference to the target, so the views no
    // longer keep it reachable.
    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
    llFileLocationView.setOnClickListener(null);
    llFileLocationView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    btnPickImageView.setOnClickListener(null);
    btnPickImageView = null;
    btnUploadFileView.setOnClickListener(null);
    btnUploadFileView = null;
    llGalleryView.setOnClickListener(null);
    llGalleryView = null;
    llCameraView.setOnClickListener(null);
    llCameraView = null;
  }
}
