/*
 * Binds a CAFragment's views and click handlers from a source view, and releases them in unbind().
 * The constructor resolves each id in turn. It stores 27 views on fragment fields, and it attaches
 * debounced click listeners to eleven views, which forward to the fragment's handler methods.
 * Those eleven views are also kept in this object's own fields so unbind() can detach every
 * listener. unbind() may run only once: it nulls the fragment's fields first and then clears the
 * listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class CAFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and the first unbind(). The null check at the start of unbind()
   * depends on it.
   */
  private CAFragment target;

  /**
   * These eleven fields hold every view given a click listener. Nine of them are also stored on
   * the fragment. btnSelectAll and btnClose live only here, so these fields are the sole way to
   * reach them when unbinding.
   */
  private View view7f0903be;

  private View view7f090081;

  private View view7f0900b3;

  private View view7f09007b;

  private View view7f090806;

  private View view7f090384;

  private View view7f090406;

  private View view7f0904f4;

  private View view7f090475;

  private View view7f0900cf;

  private View view7f09007c;

  public CAFragment_ViewBinding(final CAFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // A view that is both a field and a click target is found once with findRequiredView. castView
    // then checks it against the field's type and throws on a mismatch. The untyped reference is
    // kept for unbind().
    view = Utils.findRequiredView(source, R.id.lblDone, "field 'lblDone' and method 'backTapped'");
    target.lblDone = Utils.castView(view, R.id.lblDone, "field 'lblDone'", TextView.class);
    view7f0903be = view;
    // backTapped receives the clicked view p0. The same method is wired to lblDone, btnCopy,
    // btnPaste, lblSave and btnSelectAll, and the passed view is the only thing that differs
    // between those five sources.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped(p0);
      }
    });
    // The field name rlParent differs from the id rl_parent. The quoted description uses the field
    // name, so lookup errors name the Java member.
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnCopy, "field 'btnCopy' and method 'backTapped'");
    target.btnCopy = Utils.castView(view, R.id.btnCopy, "field 'btnCopy'", ImageButton.class);
    view7f090081 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPaste, "field 'btnPaste' and method 'backTapped'");
    target.btnPaste = Utils.castView(view, R.id.btnPaste, "field 'btnPaste'", ImageButton.class);
    view7f0900b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped(p0);
      }
    });
    // clearTappped takes no argument, unlike backTapped. The clicked view is not forwarded.
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'clearTappped'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    view7f09007b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearTappped();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.lblType = Utils.findRequiredViewAsType(source, R.id.lblType, "field 'lblType'", TextView.class);
    // The three dropdowns must be CustomDD in the layout, or the type check in this lookup throws.
    target.ddFldCaType = Utils.findRequiredViewAsType(source, R.id.ddFldCaType, "field 'ddFldCaType'", CustomDD.class);
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.lblErrMsg = Utils.findRequiredViewAsType(source, R.id.lblErrMsg, "field 'lblErrMsg'", TextView.class);
    target.txtErrMsg = Utils.findRequiredViewAsType(source, R.id.txtErrMsg, "field 'txtErrMsg'", EditText.class);
    target.lblPopUpMsg = Utils.findRequiredViewAsType(source, R.id.lblPopUpMsg, "field 'lblPopUpMsg'", TextView.class);
    target.txtPopUpMsg = Utils.findRequiredViewAsType(source, R.id.txtPopUpMsg, "field 'txtPopUpMsg'", EditText.class);
    target.lblNotification = Utils.findRequiredViewAsType(source, R.id.lblNotification, "field 'lblNotification'", TextView.class);
    target.ddNotification = Utils.findRequiredViewAsType(source, R.id.ddNotification, "field 'ddNotification'", CustomDD.class);
    target.lblDistList = Utils.findRequiredViewAsType(source, R.id.lblDistList, "field 'lblDistList'", TextView.class);
    target.ddDistList = Utils.findRequiredViewAsType(source, R.id.ddDistList, "field 'ddDistList'", CustomDD.class);
    target.tableCA = Utils.findRequiredViewAsType(source, R.id.tableCA, "field 'tableCA'", RecyclerView.class);
    // The switch gets an ordinary click listener that calls overrideRolesTapped with no arguments,
    // not a checked-change listener.
    view = Utils.findRequiredView(source, R.id.swOverride, "field 'swOverride' and method 'overrideRolesTapped'");
    target.swOverride = Utils.castView(view, R.id.swOverride, "field 'swOverride'", CustomSwitch.class);
    view7f090806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overrideRolesTapped();
      }
    });
    // lblCondition and lblFormula are text labels used as buttons. Each opens its own handler,
    // conditionsTapped or formulasTapped.
    view = Utils.findRequiredView(source, R.id.lblCondition, "field 'lblCondition' and method 'conditionsTapped'");
    target.lblCondition = Utils.castView(view, R.id.lblCondition, "field 'lblCondition'", TextView.class);
    view7f090384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.conditionsTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblFormula, "field 'lblFormula' and method 'formulasTapped'");
    target.lblFormula = Utils.castView(view, R.id.lblFormula, "field 'lblFormula'", TextView.class);
    view7f090406 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.formulasTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'backTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    view7f0904f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'addNewCaTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    view7f090475 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewCaTapped();
      }
    });
    // rlContainer is bound for the fragment's use but gets no listener here.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
    // btnSelectAll is looked up only for its listener. It is never assigned to the fragment, and
    // it shares backTapped with four other views.
    view = Utils.findRequiredView(source, R.id.btnSelectAll, "method 'backTapped'");
    view7f0900cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped(p0);
      }
    });
    // btnClose calls closeTapped, a handler separate from backTapped.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'closeTapped'");
    view7f09007c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
  }

  @Override
  public void unbind() {
    CAFragment target = this.target;
    // A second unbind() throws, because the first one already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled in the same order the constructor bound them, covering every field it
    // assigned.
    target.navTitle = null;
    target.lblDone = null;
    target.rlParent = null;
    target.rlHeader = null;
    target.btnCopy = null;
    target.btnPaste = null;
    target.btnClear = null;
    target.scrollContent = null;
    target.lblType = null;
    target.ddFldCaType = null;
    target.lblName = null;
    target.txtName = null;
    target.lblErrMsg = null;
    target.txtErrMsg = null;
    target.lblPopUpMsg = null;
    target.txtPopUpMsg = null;
    target.lblNotification = null;
    target.ddNotification = null;
    target.lblDistList = null;
    target.ddDistList = null;
    target.tableCA = null;
    target.swOverride = null;
    target.lblCondition = null;
    target.lblFormula = null;
    target.lblSave = null;
    target.lblNew = null;
    target.rlContainer = null;

    // Listeners are removed from all eleven held views, including the two the fragment never saw.
    // Removing them drops each closure's reference to the fragment.
    view7f0903be.setOnClickListener(null);
    view7f0903be = null;
    view7f090081.setOnClickListener(null);
    view7f090081 = null;
    view7f0900b3.setOnClickListener(null);
    view7f0900b3 = null;
    view7f09007b.setOnClickListener(null);
    view7f09007b = null;
    view7f090806.setOnClickListener(null);
    view7f090806 = null;
    view7f090384.setOnClickListener(null);
    view7f090384 = null;
    view7f090406.setOnClickListener(null);
    view7f090406 = null;
    view7f0904f4.setOnClickListener(null);
    view7f0904f4 = null;
    view7f090475.setOnClickListener(null);
    view7f090475 = null;
    view7f0900cf.setOnClickListener(null);
    view7f0900cf = null;
    view7f09007c.setOnClickListener(null);
    view7f09007c = null;
  }
}
