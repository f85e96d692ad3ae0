/*
 * Connects CrossHostCopyFragment's annotated fields and click handlers to the views under a given
 * root view, and undoes that on unbind. The constructor looks up each id in source, casts the view
 * to the field's type and assigns it to the fragment. Four labels and the back layout also get
 * debounced click listeners that call the fragment's tap methods. Those clickable views are kept
 * in private fields so that unbind can detach their listeners after clearing the fragment's
 * fields.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.view.View;
import android.widget.CheckBox;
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

public class CrossHostCopyFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private CrossHostCopyFragment target;

  /**
   * The clickable views are held only so that unbind can remove their listeners.
   */
  private View lblIncSiteUserView;

  private View lblIncSubDataView;

  private View lblIncFileAttView;

  private View lblCopyStudyView;

  private View layoutBackView;

  @UiThread
  public CrossHostCopyFragment_ViewBinding(final CrossHostCopyFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener.
    View view;
    // findRequiredViewAsType fails with an exception if the id is missing under source or the view
    // has another type. The quoted text names the field in that message.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblSrcHost = Utils.findRequiredViewAsType(source, R.id.lblSrcHost, "field 'lblSrcHost'", TextView.class);
    target.lblSrcStudy = Utils.findRequiredViewAsType(source, R.id.lblSrcStudy, "field 'lblSrcStudy'", TextView.class);
    target.lblDestHost = Utils.findRequiredViewAsType(source, R.id.lblDestHost, "field 'lblDestHost'", TextView.class);
    target.ddSrcHost = Utils.findRequiredViewAsType(source, R.id.ddSrcHost, "field 'ddSrcHost'", CustomDD.class);
    target.ddSrcStudy = Utils.findRequiredViewAsType(source, R.id.ddSrcStudy, "field 'ddSrcStudy'", CustomDD.class);
    target.ddDestHost = Utils.findRequiredViewAsType(source, R.id.ddDestHost, "field 'ddDestHost'", CustomDD.class);
    target.cbIncSiteUser = Utils.findRequiredViewAsType(source, R.id.cbIncSiteUser, "field 'cbIncSiteUser'", CheckBox.class);
    // Views with a click method are found once as a plain View, then cast for the field, so a
    // single lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.lblIncSiteUser, "field 'lblIncSiteUser' and method 'sauTapped'");
    target.lblIncSiteUser = Utils.castView(view, R.id.lblIncSiteUser, "field 'lblIncSiteUser'", TextView.class);
    lblIncSiteUserView = view;
    // DebouncingOnClickListener ignores a second click arriving in quick succession, so a rapid
    // double tap calls sauTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sauTapped();
      }
    });
    target.cbIncSubData = Utils.findRequiredViewAsType(source, R.id.cbIncSubData, "field 'cbIncSubData'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.lblIncSubData, "field 'lblIncSubData' and method 'subTapped'");
    target.lblIncSubData = Utils.castView(view, R.id.lblIncSubData, "field 'lblIncSubData'", TextView.class);
    lblIncSubDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subTapped();
      }
    });
    target.cbIncFileAtt = Utils.findRequiredViewAsType(source, R.id.cbIncFileAtt, "field 'cbIncFileAtt'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.lblIncFileAtt, "field 'lblIncFileAtt' and method 'fileTapped'");
    target.lblIncFileAtt = Utils.castView(view, R.id.lblIncFileAtt, "field 'lblIncFileAtt'", TextView.class);
    lblIncFileAttView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fileTapped();
      }
    });
    // The copy label routes to copyTapped, which validates the selections before any request is
    // sent.
    view = Utils.findRequiredView(source, R.id.lblCopyStudy, "field 'lblCopyStudy' and method 'copyTapped'");
    target.lblCopyStudy = Utils.castView(view, R.id.lblCopyStudy, "field 'lblCopyStudy'", TextView.class);
    lblCopyStudyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyTapped();
      }
    });
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    // layoutBack has no field in the fragment; only its click is bound, to backTapped.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  /**
   * Clears the fragment's view fields and detaches every listener. A second call throws
   * IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    CrossHostCopyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblSrcHost = null;
    target.lblSrcStudy = null;
    target.lblDestHost = null;
    target.ddSrcHost = null;
    target.ddSrcStudy = null;
    target.ddDestHost = null;
    target.cbIncSiteUser = null;
    target.lblIncSiteUser = null;
    target.cbIncSubData = null;
    target.lblIncSubData = null;
    target.cbIncFileAtt = null;
    target.lblIncFileAtt = null;
    target.lblCopyStudy = null;
    target.ll_parent = null;

    // Removing the listeners stops these views from holding the anonymous listeners, each of which
    // references the fragment.
    lblIncSiteUserView.setOnClickListener(null);
    lblIncSiteUserView = null;
    lblIncSubDataView.setOnClickListener(null);
    lblIncSubDataView = null;
    lblIncFileAttView.setOnClickListener(null);
    lblIncFileAttView = null;
    lblCopyStudyView.setOnClickListener(null);
    lblCopyStudyView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
