/*
 * Connects a FormRenderFragment to the views of its inflated layout and undoes that in unbind().
 * The constructor fills the fragment's view fields by id, failing on any id that is absent or of
 * the wrong type, and sets debounced click listeners that forward taps to fragment methods. Each
 * view that carries a listener is also kept in a field of this class, because unbind() must still
 * reach it to remove the listener; two of them, cancel_left_button and btnClose, have no fragment
 * field at all.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.tools.RenderToolBar;

public class FormRenderFragment_ViewBinding implements Unbinder {
  private FormRenderFragment target;

  /**
   * This field and the seven View fields below it exist only so unbind() can remove the click
   * listeners set in the constructor.
   */
  private View lyContentView;

  private View lblAdjudicateView;

  private View lblExitView;

  private View btnBackView;

  private View btnInfoView;

  private View rl_containerView;

  private View cancel_left_buttonView;

  private View btnCloseView;

  @UiThread
  public FormRenderFragment_ViewBinding(final FormRenderFragment target, View source) {
    this.target = target;

    View view;
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.render_toolbar, "field 'toolBar'", RenderToolBar.class);
    target.container_parent = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'container_parent'", HorizontalScrollView.class);
    target.container_main = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'container_main'", ScrollView.class);
    // One lookup serves both the lyContent field and its click handler; castView then checks that
    // the view is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.lyContent, "field 'lyContent' and method 'parentTappedHideKeyboard'");
    target.lyContent = Utils.castView(view, R.id.lyContent, "field 'lyContent'", RelativeLayout.class);
    lyContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.parentTappedHideKeyboard();
      }
    });
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.decor_content_parent, "field 'layoutParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lblAdjudicate, "field 'lblAdjudicate' and method 'adjudicateTapped'");
    target.lblAdjudicate = Utils.castView(view, R.id.lblAdjudicate, "field 'lblAdjudicate'", TextView.class);
    lblAdjudicateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adjudicateTapped();
      }
    });
    // The view with id lblExit is stored as the fragment's saveBtn and calls saveForm(), so id and
    // field names differ here.
    view = Utils.findRequiredView(source, R.id.lblExit, "field 'saveBtn' and method 'saveForm'");
    target.saveBtn = Utils.castView(view, R.id.lblExit, "field 'saveBtn'", TextView.class);
    lblExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveForm();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'backPressed'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    // Likewise the view with id btnInfo is stored as btnConfigureRBM and calls configureRBM().
    view = Utils.findRequiredView(source, R.id.btnInfo, "field 'btnConfigureRBM' and method 'configureRBM'");
    target.btnConfigureRBM = Utils.castView(view, R.id.btnInfo, "field 'btnConfigureRBM'", ImageButton.class);
    btnInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configureRBM();
      }
    });
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.navbar, "field 'navbar'", LinearLayout.class);
    // rl_container and lyContent both send taps to parentTappedHideKeyboard().
    view = Utils.findRequiredView(source, R.id.rl_container, "field 'rl_container' and method 'parentTappedHideKeyboard'");
    target.rl_container = Utils.castView(view, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    rl_containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.parentTappedHideKeyboard();
      }
    });
    // SaveAndNext and AdjudicationLayout are not imported, so they are classes of this same
    // package.
    target.rl_save_next = Utils.findRequiredViewAsType(source, R.id.rl_save_next, "field 'rl_save_next'", SaveAndNext.class);
    target.ll_adjudication = Utils.findRequiredViewAsType(source, R.id.ll_adjudication, "field 'll_adjudication'", LinearLayout.class);
    target.adjudicationLayout = Utils.findRequiredViewAsType(source, R.id.adjudicationLayout, "field 'adjudicationLayout'", AdjudicationLayout.class);
    target.lblFormName = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'lblFormName'", TextView.class);
    // cancel_left_button has no fragment field; it only gives a second way to call backPressed(),
    // as btnBack does.
    view = Utils.findRequiredView(source, R.id.cancel_left_button, "method 'backPressed'");
    cancel_left_buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    // btnClose is likewise bound only to a method, closeAdjudication().
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'closeAdjudication'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeAdjudication();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FormRenderFragment target = this.target;
    // Calling unbind() twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to these views once the bindings are
    // cleared.
    target.toolBar = null;
    target.container_parent = null;
    target.container_main = null;
    target.lyContent = null;
    target.layoutParent = null;
    target.lblAdjudicate = null;
    target.saveBtn = null;
    target.btnBack = null;
    target.btnConfigureRBM = null;
    target.lblDone = null;
    target.navbar = null;
    target.rl_container = null;
    target.rl_save_next = null;
    target.ll_adjudication = null;
    target.adjudicationLayout = null;
    target.lblFormName = null;

    // Each kept view loses its listener before the reference is dropped, so a later tap can no
    // longer call into the fragment.
    lyContentView.setOnClickListener(null);
    lyContentView = null;
    lblAdjudicateView.setOnClickListener(null);
    lblAdjudicateView = null;
    lblExitView.setOnClickListener(null);
    lblExitView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnInfoView.setOnClickListener(null);
    btnInfoView = null;
    rl_containerView.setOnClickListener(null);
    rl_containerView = null;
    cancel_left_buttonView.setOnClickListener(null);
    cancel_left_buttonView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
