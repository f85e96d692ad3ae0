/*
 * Binds the toolbar's views to its fields and sends taps on Go, the left arrow and the right arrow
 * to goTapped, leftTapped and rightTapped. unbind clears the fields and the listeners, and it may
 * run only once.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class AAToolBar_ViewBinding implements Unbinder {
  private AAToolBar target;

  private View lblGoView;

  private View btnLeftView;

  private View btnRightView;

  /**
   * Searches target itself for the views, which works because the toolbar inflates its layout into
   * itself.
   */
  @UiThread
  public AAToolBar_ViewBinding(AAToolBar target) {
    this(target, target);
  }

  @UiThread
  public AAToolBar_ViewBinding(final AAToolBar target, View source) {
    this.target = target;

    View view;
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.ddSubject = Utils.findRequiredViewAsType(source, R.id.ddSubject, "field 'ddSubject'", CustomDD.class);
    target.ddGroup = Utils.findRequiredViewAsType(source, R.id.ddGroup, "field 'ddGroup'", CustomDD.class);
    target.llPaging = Utils.findRequiredViewAsType(source, R.id.llPaging, "field 'llPaging'", LinearLayout.class);
    target.txtRows = Utils.findRequiredViewAsType(source, R.id.txtRows, "field 'txtRows'", EditText.class);
    target.txtPage = Utils.findRequiredViewAsType(source, R.id.txtPage, "field 'txtPage'", EditText.class);
    // One lookup serves both the field and the click handler. The description names both, for the
    // error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.btnLeft, "field 'btnLeft' and method 'leftTapped'");
    target.btnLeft = Utils.castView(view, R.id.btnLeft, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // The debouncing listener drops a tap that arrives before it is re-enabled after the previous
    // one, so a double tap reaches leftTapped only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRight, "field 'btnRight' and method 'rightTapped'");
    target.btnRight = Utils.castView(view, R.id.btnRight, "field 'btnRight'", ImageButton.class);
    // Kept so that unbind can detach the listener after the field on target has been cleared.
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblGo, "field 'lblGo' and method 'goTapped'");
    target.lblGo = Utils.castView(view, R.id.lblGo, "field 'lblGo'", TextView.class);
    lblGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goTapped();
      }
    });
  }

  /**
   * A subclass that overrides this must call it, or the toolbar keeps its views and the click
   * listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    AAToolBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ddSite = null;
    target.ddSubject = null;
    target.ddGroup = null;
    target.llPaging = null;
    target.txtRows = null;
    target.txtPage = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.lblGo = null;

    // Detaching the listeners stops the views from holding the anonymous handlers, which still
    // reference the toolbar.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    btnRightView.setOnClickListener(null);
    btnRightView = null;
    lblGoView.setOnClickListener(null);
    lblGoView = null;
  }
}
