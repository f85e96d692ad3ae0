/*
 * Connects AdjudicationLayout to its inflated views: it fills the layout's view fields and sends
 * taps on the save label to saveTapped(). unbind() clears those fields and the listener, and may
 * be called only once.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.tools.AudioView;

public class AdjudicationLayout_ViewBinding implements Unbinder {
  /**
   * Kept only for unbind(); it is set to null there, so a second unbind throws.
   */
  private AdjudicationLayout target;

  private View saveAdjudicationView;

  public AdjudicationLayout_ViewBinding(AdjudicationLayout target) {
    // For a custom view the view itself is the source, because its children were inflated into it.
    this(target, target);
  }

  public AdjudicationLayout_ViewBinding(final AdjudicationLayout target, View source) {
    this.target = target;

    View view;
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.ddVote = Utils.findRequiredViewAsType(source, R.id.ddVote, "field 'ddVote'", CustomDD.class);
    target.lblComments = Utils.findRequiredViewAsType(source, R.id.lblComments, "field 'lblComments'", TextView.class);
    target.txtComments = Utils.findRequiredViewAsType(source, R.id.txtComments, "field 'txtComments'", EditText.class);
    target.lblSignature = Utils.findRequiredViewAsType(source, R.id.lblSignature, "field 'lblSignature'", TextView.class);
    target.rl_signature = Utils.findRequiredViewAsType(source, R.id.rl_signature, "field 'rl_signature'", RelativeLayout.class);
    target.audioLayout = Utils.findRequiredViewAsType(source, R.id.audioLayout, "field 'audioLayout'", AudioView.class);
    // One view serves as both the lblSave field and the click target, so it is found once and then
    // type-checked by castView.
    view = Utils.findRequiredView(source, R.id.lblSaveAdjudication, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSaveAdjudication, "field 'lblSave'", TextView.class);
    saveAdjudicationView = view;
    // Debouncing drops rapid repeat taps, which together with saveTapped disabling the button
    // keeps one vote from being posted twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AdjudicationLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblDesc = null;
    target.ddVote = null;
    target.lblComments = null;
    target.txtComments = null;
    target.lblSignature = null;
    target.rl_signature = null;
    target.audioLayout = null;
    target.lblSave = null;
    target.ll_content = null;

    // Removing the listener releases the anonymous class that captures the layout.
    saveAdjudicationView.setOnClickListener(null);
    saveAdjudicationView = null;
  }
}
