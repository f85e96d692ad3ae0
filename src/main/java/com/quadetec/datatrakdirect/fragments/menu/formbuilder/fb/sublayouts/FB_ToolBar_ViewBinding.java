/*
 * Fills the toolbar's @BindView fields from its inflated children and clears them again on unbind.
 * ButterKnife.bind(this) in the toolbar reaches this class through the one-argument constructor,
 * which searches the toolbar itself. No listeners are attached here, because the toolbar wires its
 * own clicks.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class FB_ToolBar_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind call throws IllegalStateException.
   */
  private FB_ToolBar target;

  public FB_ToolBar_ViewBinding(FB_ToolBar target) {
    this(target, target);
  }

  public FB_ToolBar_ViewBinding(FB_ToolBar target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type, so fb_toolbar_tab
    // must contain all ten of these views.
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
    target.btnDictionary = Utils.findRequiredViewAsType(source, R.id.btnDictionary, "field 'btnDictionary'", ImageButton.class);
    target.btnPreview = Utils.findRequiredViewAsType(source, R.id.btnPreview, "field 'btnPreview'", ImageButton.class);
    target.btnNewForm = Utils.findRequiredViewAsType(source, R.id.btnNewForm, "field 'btnNewForm'", ImageButton.class);
    target.btnUndo = Utils.findRequiredViewAsType(source, R.id.btnUndo, "field 'btnUndo'", ImageButton.class);
    target.btnRedo = Utils.findRequiredViewAsType(source, R.id.btnRedo, "field 'btnRedo'", ImageButton.class);
    target.btnText = Utils.findRequiredViewAsType(source, R.id.btnText, "field 'btnText'", ImageButton.class);
    target.btnTools = Utils.findRequiredViewAsType(source, R.id.btnTools, "field 'btnTools'", ImageButton.class);
    target.btnProperties = Utils.findRequiredViewAsType(source, R.id.btnProperties, "field 'btnProperties'", ImageButton.class);
    target.btnPages = Utils.findRequiredViewAsType(source, R.id.btnPages, "field 'btnPages'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FB_ToolBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the toolbar's fields are nulled; listeners the toolbar set on these views remain
    // attached.
    target.rlParent = null;
    target.btnDictionary = null;
    target.btnPreview = null;
    target.btnNewForm = null;
    target.btnUndo = null;
    target.btnRedo = null;
    target.btnText = null;
    target.btnTools = null;
    target.btnProperties = null;
    target.btnPages = null;
  }
}
