/*
 * Connects an EPROConfigFragment to the views of its inflated layout. The constructor fills each
 * annotated field with a required view from the source and wires the Save view to saveTapped and
 * the back area to back. unbind reverses this exactly once, clearing the fields and removing both
 * click listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class EPROConfigFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, and a second unbind call fails on that null.
   */
  private EPROConfigFragment target;

  /**
   * The two clickable views are kept in these fields only so unbind can remove their listeners.
   */
  private View labSaveView;

  private View layoutBackView;

  /**
   * Every lookup is required, so a layout missing any listed id, or holding a view of another
   * type, throws during construction.
   */
  public EPROConfigFragment_ViewBinding(final EPROConfigFragment target, View source) {
    this.target = target;

    View view;
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.labNoteText = Utils.findRequiredViewAsType(source, R.id.labNoteText, "field 'labNoteText'", TextView.class);
    target.labDays1 = Utils.findRequiredViewAsType(source, R.id.labDays1, "field 'labDays1'", TextView.class);
    target.labDays2 = Utils.findRequiredViewAsType(source, R.id.labDays2, "field 'labDays2'", TextView.class);
    target.labSend1 = Utils.findRequiredViewAsType(source, R.id.labSend1, "field 'labSend1'", TextView.class);
    target.labSend2 = Utils.findRequiredViewAsType(source, R.id.labSend2, "field 'labSend2'", TextView.class);
    target.labRepeat1 = Utils.findRequiredViewAsType(source, R.id.labRepeat1, "field 'labRepeat1'", TextView.class);
    target.labRepeat2 = Utils.findRequiredViewAsType(source, R.id.labRepeat2, "field 'labRepeat2'", TextView.class);
    // The single labSave lookup both fills the field and receives the click handler that calls
    // saveTapped.
    view = Utils.findRequiredView(source, R.id.labSave, "field 'labSave' and method 'saveTapped'");
    target.labSave = Utils.castView(view, R.id.labSave, "field 'labSave'", TextView.class);
    labSaveView = view;
    // The debouncing listener drops quick repeat taps. Together with the fragment disabling the
    // button, this keeps one tap from starting two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    // These three fields are filled from the ids tvNoteText, tfDays1 and tfDays2, whose names
    // differ from the field names.
    target.txtNoteText = Utils.findRequiredViewAsType(source, R.id.tvNoteText, "field 'txtNoteText'", EditText.class);
    target.txtDays1 = Utils.findRequiredViewAsType(source, R.id.tfDays1, "field 'txtDays1'", EditText.class);
    target.txtDays2 = Utils.findRequiredViewAsType(source, R.id.tfDays2, "field 'txtDays2'", EditText.class);
    target.swBadge1 = Utils.findRequiredViewAsType(source, R.id.swBadge1, "field 'swBadge1'", CustomSwitch.class);
    target.swTone1 = Utils.findRequiredViewAsType(source, R.id.swTone1, "field 'swTone1'", CustomSwitch.class);
    target.swNote1 = Utils.findRequiredViewAsType(source, R.id.swNote1, "field 'swNote1'", CustomSwitch.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.ddBefore = Utils.findRequiredViewAsType(source, R.id.ddBefore, "field 'ddBefore'", CustomDD.class);
    // layoutBack has no matching field; it is looked up only to attach the back handler.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    EPROConfigFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, the fragment's view fields are null, so any callback still pending, such as a
    // request response, would find no views.
    target.lblDone = null;
    target.navTitle = null;
    target.labNoteText = null;
    target.labDays1 = null;
    target.labDays2 = null;
    target.labSend1 = null;
    target.labSend2 = null;
    target.labRepeat1 = null;
    target.labRepeat2 = null;
    target.labSave = null;
    target.txtNoteText = null;
    target.txtDays1 = null;
    target.txtDays2 = null;
    target.swBadge1 = null;
    target.swTone1 = null;
    target.swNote1 = null;
    target.scrollContent = null;
    target.ddBefore = null;

    // Removing the listeners breaks the reference each listener holds back to the fragment, and
    // stops taps from reaching saveTapped or back.
    labSaveView.setOnClickListener(null);
    labSaveView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
