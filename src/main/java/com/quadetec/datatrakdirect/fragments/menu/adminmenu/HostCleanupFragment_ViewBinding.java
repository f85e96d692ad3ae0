/*
 * Binds the views of a HostCleanupFragment layout to the fragment's fields by id and wires two
 * click listeners. Tapping lblCleanUp calls cleanUpHosts, and tapping layoutBack calls back. The
 * constructor does all the lookups and listener setup. unbind clears every bound field and
 * detaches both listeners, and it may run only once per binder.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class HostCleanupFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It becomes null in unbind, which is how a second unbind call is caught.
   */
  private HostCleanupFragment target;

  /**
   * Same view as target.lblCleanUp, kept so its listener can still be removed after the field is
   * nulled.
   */
  private View lblCleanUpListenerView;

  /**
   * layoutBack has no fragment field; this reference exists only so unbind can detach its
   * listener.
   */
  private View layoutBackView;

  @UiThread
  public HostCleanupFragment_ViewBinding(HostCleanupFragment target, View source) {
    this.target = target;

    View view;
    // Any id missing from source makes this lookup throw, with a message naming the field, so
    // layout mismatches fail at bind time.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.labTotalSize = Utils.findRequiredViewAsType(source, R.id.labTotalSize, "field 'labTotalSize'", TextView.class);
    target.labFileSize = Utils.findRequiredViewAsType(source, R.id.labFileSize, "field 'labFileSize'", TextView.class);
    target.labHostSize = Utils.findRequiredViewAsType(source, R.id.labHostSize, "field 'labHostSize'", TextView.class);
    target.labDBSize = Utils.findRequiredViewAsType(source, R.id.labDBSize, "field 'labDBSize'", TextView.class);
    target.lblTotalSize = Utils.findRequiredViewAsType(source, R.id.lblTotalSize, "field 'lblTotalSize'", TextView.class);
    target.lblFileSize = Utils.findRequiredViewAsType(source, R.id.lblFileSize, "field 'lblFileSize'", TextView.class);
    target.lblHostSize = Utils.findRequiredViewAsType(source, R.id.lblHostSize, "field 'lblHostSize'", TextView.class);
    target.lblDBSize = Utils.findRequiredViewAsType(source, R.id.lblDBSize, "field 'lblDBSize'", TextView.class);
    // Found untyped once because the view is both a field and a click target, then cast to
    // TextView for the field.
    view = Utils.findRequiredView(source, R.id.lblCleanUp, "field 'lblCleanUp' and method 'cleanUpHosts'");
    target.lblCleanUp = Utils.castView(view, R.id.lblCleanUp, "field 'lblCleanUp'", TextView.class);
    lblCleanUpListenerView = view;
    // Debounced so a burst of taps runs cleanUpHosts once; the fragment then disables the button
    // itself while its prompts are open.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cleanUpHosts();
      }
    });
    target.lblUncheckAll = Utils.findRequiredViewAsType(source, R.id.lblUncheckAll, "field 'lblUncheckAll'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.ll_hosts = Utils.findRequiredViewAsType(source, R.id.ll_hosts, "field 'll_hosts'", LinearLayout.class);
    target.tableHosts = Utils.findRequiredViewAsType(source, R.id.tableHosts, "field 'tableHosts'", RecyclerView.class);
    // cbSelectAll gets no click binding here; the fragment attaches its own callback to it in
    // setColors.
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", SvCheckBox.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HostCleanupFragment target = this.target;
    // Clearing target before releasing anything makes a repeated unbind throw rather than touch a
    // stale fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.labTotalSize = null;
    target.labFileSize = null;
    target.labHostSize = null;
    target.labDBSize = null;
    target.lblTotalSize = null;
    target.lblFileSize = null;
    target.lblHostSize = null;
    target.lblDBSize = null;
    target.lblCleanUp = null;
    target.lblUncheckAll = null;
    target.rl_content = null;
    target.ll_hosts = null;
    target.tableHosts = null;
    target.cbSelectAll = null;

    // The anonymous listeners capture the fragment, so detaching them drops the views' references
    // back to it.
    lblCleanUpListenerView.setOnClickListener(null);
    lblCleanUpListenerView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
