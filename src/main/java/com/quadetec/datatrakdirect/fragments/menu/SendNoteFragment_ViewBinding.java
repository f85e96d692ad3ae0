/*
 * Connects SendNoteFragment's annotated fields and click methods to the views of an inflated
 * layout for ButterKnife. The constructor looks up each view by id and assigns it to the fragment,
 * wiring lblSendNote to sendNote and layoutBack to moveBack, and unbind reverses all of that. The
 * fields hold views only between those two calls, and unbind may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu;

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

public class SendNoteFragment_ViewBinding implements Unbinder {
  private SendNoteFragment target;

  private View lblSendNoteView;

  private View layoutBackView;

  @UiThread
  public SendNoteFragment_ViewBinding(final SendNoteFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lyParant = Utils.findRequiredViewAsType(source, R.id.lyParant, "field 'lyParant'", LinearLayout.class);
    target.lblSendMsg = Utils.findRequiredViewAsType(source, R.id.lblSendMsg, "field 'lblSendMsg'", TextView.class);
    target.lblStudy = Utils.findRequiredViewAsType(source, R.id.lblStudy, "field 'lblStudy'", TextView.class);
    target.lblStudyName = Utils.findRequiredViewAsType(source, R.id.lblStudyName, "field 'lblStudyName'", TextView.class);
    target.lblStudyDesc = Utils.findRequiredViewAsType(source, R.id.lblStudyDesc, "field 'lblStudyDesc'", TextView.class);
    target.lblStudyDescTxt = Utils.findRequiredViewAsType(source, R.id.lblStudyDescTxt, "field 'lblStudyDescTxt'", TextView.class);
    target.lblNoteToSend = Utils.findRequiredViewAsType(source, R.id.lblNoteToSend, "field 'lblNoteToSend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblSendNote, "field 'lblSendNote' and method 'sendNote'");
    target.lblSendNote = Utils.castView(view, R.id.lblSendNote, "field 'lblSendNote'", TextView.class);
    // The clickable view is kept only so that unbind can remove its listener.
    lblSendNoteView = view;
    // The debouncing listener ignores further clicks until the main thread runs its posted
    // re-enable, so a quick double tap calls sendNote once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendNote();
      }
    });
    target.lblNoteDesc = Utils.findRequiredViewAsType(source, R.id.lblNoteDesc, "field 'lblNoteDesc'", TextView.class);
    target.txtNote = Utils.findRequiredViewAsType(source, R.id.txtNote, "field 'txtNote'", EditText.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    // layoutBack has no field on the fragment; only its click is bound, and the view is kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'moveBack'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendNoteFragment target = this.target;
    // target is cleared first, so a second unbind call fails here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lyParant = null;
    target.lblSendMsg = null;
    target.lblStudy = null;
    target.lblStudyName = null;
    target.lblStudyDesc = null;
    target.lblStudyDescTxt = null;
    target.lblNoteToSend = null;
    target.lblSendNote = null;
    target.lblNoteDesc = null;
    target.txtNote = null;
    target.btnBack = null;

    // Removing the listeners drops their references to the fragment, so the views no longer reach
    // it once unbound.
    lblSendNoteView.setOnClickListener(null);
    lblSendNoteView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
