/*
 * Connects RebuildMVFragment to its layout. The constructor fills the fragment's six view fields
 * and routes taps to the fragment through debouncing listeners: lblRebuild calls rebuildTapped and
 * layoutBack calls back. unbind, allowed once, clears those fields and detaches both listeners so
 * the views stop referencing the fragment.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RebuildMVFragment_ViewBinding implements Unbinder {
  private RebuildMVFragment target;

  /**
   * Kept so unbind can remove the listener. layoutBack has no fragment field, so backTapTarget is
   * the only reference to it.
   */
  private View rebuildTapTarget;

  private View backTapTarget;

  public RebuildMVFragment_ViewBinding(final RebuildMVFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblDesc1 = Utils.findRequiredViewAsType(source, R.id.lblDesc1, "field 'lblDesc1'", TextView.class);
    target.lblDesc2 = Utils.findRequiredViewAsType(source, R.id.lblDesc2, "field 'lblDesc2'", TextView.class);
    // A missing id or wrong view type here throws, naming the field or method in the message.
    view = Utils.findRequiredView(source, R.id.lblRebuild, "field 'lblRebuild' and method 'rebuildTapped'");
    target.lblRebuild = Utils.castView(view, R.id.lblRebuild, "field 'lblRebuild'", TextView.class);
    rebuildTapTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rebuildTapped();
      }
    });
    target.lyContent = Utils.findRequiredViewAsType(source, R.id.lyContent, "field 'lyContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    backTapTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    RebuildMVFragment target = this.target;
    // Throws if bindings were already cleared, so unbind must run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblDesc1 = null;
    target.lblDesc2 = null;
    target.lblRebuild = null;
    target.lyContent = null;

    // The listeners capture target, so removing them releases the fragment from these views.
    rebuildTapTarget.setOnClickListener(null);
    rebuildTapTarget = null;
    backTapTarget.setOnClickListener(null);
    backTapTarget = null;
  }
}
