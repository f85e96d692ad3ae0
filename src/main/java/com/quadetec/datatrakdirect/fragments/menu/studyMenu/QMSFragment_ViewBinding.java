/*
 * Connects QMSFragment to its inflated layout. The constructor looks up each required view by id
 * and stores it in the fragment's matching field. It also attaches click listeners that forward
 * taps on five views to the fragment's handler methods. unbind reverses this: it clears every
 * field it set and detaches each listener, and it may run only once per binding. The five
 * tap-target fields exist so unbind can reach the views whose listeners it must remove, including
 * the two views that have no fragment field.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class QMSFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment. unbind sets it to null, which is how a second unbind call is detected.
   */
  private QMSFragment target;

  /**
   * Kept only for unbind, which detaches the listener from this view; the same holds for the other
   * tap targets below.
   */
  private View addTapTarget;

  private View newTapTarget;

  private View saveTapTarget;

  private View doneTapTarget;

  private View backTapTarget;

  /**
   * Each findRequired lookup throws if the id is absent from source or the view has the wrong
   * type, and the quoted field or method description appears in the message. The layout must
   * therefore contain every id used here.
   */
  public QMSFragment_ViewBinding(final QMSFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.swNoteNewMsg = Utils.findRequiredViewAsType(source, R.id.swNoteNewMsg, "field 'swNoteNewMsg'", CustomSwitch.class);
    target.swNoteNoSite = Utils.findRequiredViewAsType(source, R.id.swNoteNoSite, "field 'swNoteNoSite'", CustomSwitch.class);
    target.swNoteManQuery = Utils.findRequiredViewAsType(source, R.id.swNoteManQuery, "field 'swNoteManQuery'", CustomSwitch.class);
    target.swNoteNewQuery = Utils.findRequiredViewAsType(source, R.id.swNoteNewQuery, "field 'swNoteNewQuery'", CustomSwitch.class);
    target.labQueryCodeType = Utils.findRequiredViewAsType(source, R.id.labQueryCodeType, "field 'labQueryCodeType'", TextView.class);
    target.labelQueryCoding = Utils.findRequiredViewAsType(source, R.id.labelQueryCoding, "field 'labelQueryCoding'", TextView.class);
    target.ddQueryType = Utils.findRequiredViewAsType(source, R.id.ddQueryType, "field 'ddQueryType'", CustomDD.class);
    target.txtCode = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'txtCode'", EditText.class);
    target.labelQueryNotification = Utils.findRequiredViewAsType(source, R.id.labelQueryNotification, "field 'labelQueryNotification'", TextView.class);
    // A single lookup serves both the labAdd field and the addTapped listener, and castView then
    // checks the type. labNew and labSave follow the same pattern.
    view = Utils.findRequiredView(source, R.id.labAdd, "field 'labAdd' and method 'addTapped'");
    target.labAdd = Utils.castView(view, R.id.labAdd, "field 'labAdd'", TextView.class);
    addTapTarget = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before the re-enable it posts
    // to the main thread has run, so a quick double tap calls addTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.labNew, "field 'labNew' and method 'newTapped'");
    target.labNew = Utils.castView(view, R.id.labNew, "field 'labNew'", TextView.class);
    newTapTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.labSave, "field 'labSave' and method 'saveTapped'");
    target.labSave = Utils.castView(view, R.id.labSave, "field 'labSave'", TextView.class);
    saveTapTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.ll_role_table = Utils.findRequiredViewAsType(source, R.id.ll_role_table, "field 'll_role_table'", LinearLayout.class);
    target.ll_deployment_table = Utils.findRequiredViewAsType(source, R.id.ll_deployment_table, "field 'll_deployment_table'", LinearLayout.class);
    target.tableDeployment = Utils.findRequiredViewAsType(source, R.id.tableDeployment, "field 'tableDeployment'", RecyclerView.class);
    // lblDone and layoutBack are bound to methods only, so no fragment field receives them.
    // lblDone calls back() and layoutBack calls backTapped().
    view = Utils.findRequiredView(source, R.id.lblDone, "method 'back'");
    doneTapTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    backTapTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    QMSFragment target = this.target;
    // A second unbind throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.swNoteNewMsg = null;
    target.swNoteNoSite = null;
    target.swNoteManQuery = null;
    target.swNoteNewQuery = null;
    target.labQueryCodeType = null;
    target.labelQueryCoding = null;
    target.ddQueryType = null;
    target.txtCode = null;
    target.labelQueryNotification = null;
    target.labAdd = null;
    target.labNew = null;
    target.labSave = null;
    target.scrollContent = null;
    target.ll_role_table = null;
    target.ll_deployment_table = null;
    target.tableDeployment = null;

    // The anonymous listeners hold the fragment through the captured target parameter. Removing
    // them drops the views' reference to it, alongside the field clears above.
    addTapTarget.setOnClickListener(null);
    addTapTarget = null;
    newTapTarget.setOnClickListener(null);
    newTapTarget = null;
    saveTapTarget.setOnClickListener(null);
    saveTapTarget = null;
    doneTapTarget.setOnClickListener(null);
    doneTapTarget = null;
    backTapTarget.setOnClickListener(null);
    backTapTarget = null;
  }
}
