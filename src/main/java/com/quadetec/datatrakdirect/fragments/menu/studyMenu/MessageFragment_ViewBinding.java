/*
 * Connects MessageFragment's annotated fields and click methods to the views of its inflated
 * layout. The constructor looks up each view by id in source, casts it to the declared type and
 * assigns it to the target. It also attaches debounced listeners that call sendTapped and back.
 * The two clickable views are kept in fields so unbind can detach their listeners, and unbind
 * nulls every bound field. unbind may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MessageFragment_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as already released.
   */
  private MessageFragment target;

  private View lblSendNewMsgView;

  private View layoutBackView;

  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.labelSend = Utils.findRequiredViewAsType(source, R.id.labelSend, "field 'labelSend'", TextView.class);
    target.lblMsgLog = Utils.findRequiredViewAsType(source, R.id.lblMsgLog, "field 'lblMsgLog'", TextView.class);
    target.lblMsgTxt = Utils.findRequiredViewAsType(source, R.id.lblMsgTxt, "field 'lblMsgTxt'", TextView.class);
    // lblSendNewMsg is both a field and a click target, so it is looked up once, cast separately
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.lblSendNewMsg, "field 'lblSendNewMsg' and method 'sendTapped'");
    target.lblSendNewMsg = Utils.castView(view, R.id.lblSendNewMsg, "field 'lblSendNewMsg'", TextView.class);
    lblSendNewMsgView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not post the
    // message twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTapped();
      }
    });
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", EditText.class);
    target.tableMessages = Utils.findRequiredViewAsType(source, R.id.tableMessages, "field 'tableMessages'", RecyclerView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    // layoutBack has a click method but no field, so it is only looked up and given a listener.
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
    MessageFragment target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.labelSend = null;
    target.lblMsgLog = null;
    target.lblMsgTxt = null;
    target.lblSendNewMsg = null;
    target.txtMessage = null;
    target.tableMessages = null;
    target.scrollContent = null;

    // Removing the listeners stops the views from holding references to the fragment through the
    // click callbacks.
    lblSendNewMsgView.setOnClickListener(null);
    lblSendNewMsgView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
