/*
 * Wires a WorkFlowFragment to its inflated layout. The constructor looks up each required view by
 * resource id and stores it in the fragment's field. It also attaches click handlers that forward
 * taps on lblNew, lblSaveNew and layoutBack to the fragment's newTapped, savaTapped and back
 * methods. The three clicked views are kept here as well, so unbind can detach their listeners.
 * unbind reverses the constructor, nulling every field it set, and can succeed only once per
 * binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class WorkFlowFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null here marks the bindings as already
   * cleared.
   */
  private WorkFlowFragment target;

  /**
   * lblNewView, lblSaveNewView and layoutBackView are the same objects found in the constructor,
   * held only so unbind can remove their listeners.
   */
  private View lblNewView;

  private View lblSaveNewView;

  private View layoutBackView;

  @UiThread
  public WorkFlowFragment_ViewBinding(final WorkFlowFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.ddRole = Utils.findRequiredViewAsType(source, R.id.ddRole, "field 'ddRole'", CustomDD.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.swESig = Utils.findRequiredViewAsType(source, R.id.swESig, "field 'swESig'", CustomSwitch.class);
    target.swFLSV = Utils.findRequiredViewAsType(source, R.id.swFLSV, "field 'swFLSV'", CustomSwitch.class);
    target.swSoft = Utils.findRequiredViewAsType(source, R.id.swSoft, "field 'swSoft'", CustomSwitch.class);
    target.txtReviewName = Utils.findRequiredViewAsType(source, R.id.txtReviewName, "field 'txtReviewName'", EditText.class);
    target.txtVerText = Utils.findRequiredViewAsType(source, R.id.txtVerText, "field 'txtVerText'", EditText.class);
    target.lblReviewName = Utils.findRequiredViewAsType(source, R.id.lblReviewName, "field 'lblReviewName'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    target.lblRole = Utils.findRequiredViewAsType(source, R.id.lblRole, "field 'lblRole'", TextView.class);
    // A view that is both a field and a click target is fetched untyped first, so one lookup
    // serves both the cast below and the listener.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewView = view;
    // The debouncing listener ignores further taps until the main thread has handled the current
    // one, so a quick double tap does not run newTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.newTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSaveNew, "field 'lblSaveNew' and method 'savaTapped'");
    target.lblSaveNew = Utils.castView(view, R.id.lblSaveNew, "field 'lblSaveNew'", TextView.class);
    lblSaveNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.savaTapped();
      }
    });
    target.lblVerText = Utils.findRequiredViewAsType(source, R.id.lblVerText, "field 'lblVerText'", TextView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    // layoutBack has a handler but no field on the fragment, so it is found without a cast and
    // kept only for unbind.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkFlowFragment target = this.target;
    // A second unbind fails here because the next line clears target before any other step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ddRole = null;
    target.btnBack = null;
    target.navTitle = null;
    target.swESig = null;
    target.swFLSV = null;
    target.swSoft = null;
    target.txtReviewName = null;
    target.txtVerText = null;
    target.lblReviewName = null;
    target.lblDefineNew = null;
    target.lblRole = null;
    target.lblNew = null;
    target.lblSaveNew = null;
    target.lblVerText = null;
    target.ll_table = null;
    target.scrollContent = null;

    // The anonymous listeners capture the fragment, so removing them keeps these views from
    // holding it after unbind.
    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblSaveNewView.setOnClickListener(null);
    lblSaveNewView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
