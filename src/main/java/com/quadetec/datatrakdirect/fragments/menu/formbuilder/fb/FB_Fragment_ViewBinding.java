/*
 * Connects the FB_Fragment form-builder screen to its inflated layout through ButterKnife. The
 * constructor looks up each required view in source, stores the typed ones into the fragment's
 * fields, and attaches click handlers that forward to fragment methods. Every view that receives a
 * listener is also kept in a private field here. That lets unbind later null the fragment's
 * fields, detach those listeners and drop the views. The constructor runs once after the layout
 * exists, and unbind may be called at most once afterwards.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.FB_ToolBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FB_Fragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields and methods are bound. It is set to null by unbind, which is how a
   * second unbind call is detected.
   */
  private FB_Fragment target;

  /**
   * Each of these holds a view that received a listener in the constructor, kept only so unbind
   * can detach that listener and release the view.
   */
  private View doneView;
  private View formView;
  private View selectAllView;
  private View cutView;
  private View copyView;
  private View pasteView;
  private View deleteView;
  private View expandView;
  private View layoutInfoView;
  private View exportView;
  private View annotateView;

  public FB_Fragment_ViewBinding(final FB_Fragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, putting the quoted description in
    // the message. A layout lacking any of these views therefore fails here rather than later
    // through a null field.
    view = Utils.findRequiredView(source, R.id.lblDone, "field 'lblDone' and method 'doneTapped'");
    target.lblDone = Utils.castView(view, R.id.lblDone, "field 'lblDone'", TextView.class);
    doneView = view;
    // The debouncing listener drops a repeat click that arrives before ButterKnife re-enables
    // clicks on the next main-thread pass, so a quick double tap calls doneTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneTapped();
      }
    });
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblExit, "field 'lblSave'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    // The form view gets both a tap handler and a long-press handler, and unbind must remove both.
    view = Utils.findRequiredView(source, R.id.form_view, "field 'formView', method 'formViewTapped', and method 'formLongClicked'");
    target.formView = Utils.castView(view, R.id.form_view, "field 'formView'", RelativeLayout.class);
    formView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.formViewTapped();
      }
    });
    // When formLongClicked returns true, the long press is consumed and Android skips the tap that
    // would otherwise follow it, so formViewTapped is not called for that press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.formLongClicked();
      }
    });
    target.scrollPages = Utils.findRequiredViewAsType(source, R.id.scrollPages, "field 'scrollPages'", HorizontalScrollView.class);
    target.container_main = Utils.findRequiredViewAsType(source, R.id.scrollParent, "field 'container_main'", ScrollView.class);
    target.container_parent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'container_parent'", HorizontalScrollView.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolBar'", FB_ToolBar.class);
    target.ll_contentParent = Utils.findRequiredViewAsType(source, R.id.ll_contentParent, "field 'll_contentParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSelectAll, "field 'btnSelectAll' and method 'selectAllTapped'");
    target.btnSelectAll = Utils.castView(view, R.id.btnSelectAll, "field 'btnSelectAll'", FloatingActionButton.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAllTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCut, "field 'btnCut' and method 'cutTapped'");
    target.btnCut = Utils.castView(view, R.id.btnCut, "field 'btnCut'", FloatingActionButton.class);
    cutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cutTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCopy, "field 'btnCopy' and method 'copyTapped'");
    target.btnCopy = Utils.castView(view, R.id.btnCopy, "field 'btnCopy'", FloatingActionButton.class);
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPaste, "field 'btnPaste' and method 'pasteTapped'");
    target.btnPaste = Utils.castView(view, R.id.btnPaste, "field 'btnPaste'", FloatingActionButton.class);
    pasteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pasteTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'deleteTapped'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", FloatingActionButton.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExpand, "field 'btnExpand' and method 'expandTapped'");
    target.btnExpand = Utils.castView(view, R.id.btnExpand, "field 'btnExpand'", FloatingActionButton.class);
    expandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.expandTapped();
      }
    });
    // layoutInfo, btnExport and btnAnnotate are looked up only to attach click handlers; the
    // fragment has no field for them, so unbind only detaches their listeners.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'saveTapped'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportPdfTapped'");
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportPdfTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAnnotate, "method 'annotateTapped'");
    annotateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.annotateTapped();
      }
    });
  }

  /**
   * Reads target into a local and nulls the field before clearing anything. A second call
   * therefore finds null and throws IllegalStateException instead of clearing twice.
   */
  @Override
  public void unbind() {
    FB_Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any code in the fragment that reads these view fields sees null.
    target.lblDone = null;
    target.navTitle = null;
    target.lblSave = null;
    target.rl_content = null;
    target.formView = null;
    target.scrollPages = null;
    target.container_main = null;
    target.container_parent = null;
    target.toolBar = null;
    target.ll_contentParent = null;
    target.btnSelectAll = null;
    target.btnCut = null;
    target.btnCopy = null;
    target.btnPaste = null;
    target.btnDelete = null;
    target.btnExpand = null;

    // Each anonymous listener captured target, so removing it from its view drops that reference
    // as well. formView needs both its click and long-click listeners removed.
    doneView.setOnClickListener(null);
    doneView = null;
    formView.setOnClickListener(null);
    formView.setOnLongClickListener(null);
    formView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    cutView.setOnClickListener(null);
    cutView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    pasteView.setOnClickListener(null);
    pasteView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    expandView.setOnClickListener(null);
    expandView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
    exportView.setOnClickListener(null);
    exportView = null;
    annotateView.setOnClickListener(null);
    annotateView = null;
  }
}
