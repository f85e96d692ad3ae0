/*
 * Looks up the views of a HostBillingManagerFragment layout by id and stores each one in the
 * matching fragment field. It also attaches click listeners that call the fragment's newTapped,
 * saveTapped and back methods. The constructor does all of the binding in one pass. unbind
 * reverses it: it clears the fragment's fields, detaches the three listeners and drops their
 * views. The binder holds the fragment in target until unbind runs, so unbind can run only once
 * per binder and must follow the constructor.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class HostBillingManagerFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bound views. It is set to null by unbind, and a null value is how a
   * repeated unbind is detected.
   */
  private HostBillingManagerFragment target;

  /**
   * Holds the same view as target.lblNew so that unbind can remove its listener after the fragment
   * field has been cleared.
   */
  private View lblNewListenerView;

  private View lblReceivePaymentListenerView;

  /**
   * Kept only so unbind can detach its click listener; layoutBack has no matching field on the
   * fragment.
   */
  private View layoutBackView;

  @UiThread
  public HostBillingManagerFragment_ViewBinding(HostBillingManagerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is not in source, and the message quotes the given
    // description. A layout missing any of these ids therefore fails at bind time, not at first
    // use.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblCurrent = Utils.findRequiredViewAsType(source, R.id.lblCurrent, "field 'lblCurrent'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // lblNew is needed both as a field and as a click target, so it is found once untyped and then
    // cast. The same view instance serves both purposes.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewListenerView = view;
    // Debounced listener: rapid repeat taps are dropped, so newTapped is not run several times for
    // one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.newTapped();
      }
    });
    target.lblPmtDate = Utils.findRequiredViewAsType(source, R.id.lblPmtDate, "field 'lblPmtDate'", TextView.class);
    target.lblAmount = Utils.findRequiredViewAsType(source, R.id.lblAmount, "field 'lblAmount'", TextView.class);
    target.lblCheckNumber = Utils.findRequiredViewAsType(source, R.id.lblCheckNumber, "field 'lblCheckNumber'", TextView.class);
    target.lblNextDate = Utils.findRequiredViewAsType(source, R.id.lblNextDate, "field 'lblNextDate'", TextView.class);
    target.lblAmountNext = Utils.findRequiredViewAsType(source, R.id.lblAmountNext, "field 'lblAmountNext'", TextView.class);
    // Tapping lblReceivePayment calls saveTapped, not a method named after the label.
    view = Utils.findRequiredView(source, R.id.lblReceivePayment, "field 'lblReceivePayment' and method 'saveTapped'");
    target.lblReceivePayment = Utils.castView(view, R.id.lblReceivePayment, "field 'lblReceivePayment'", TextView.class);
    lblReceivePaymentListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveTapped();
      }
    });
    target.swActivate = Utils.findRequiredViewAsType(source, R.id.swActivate, "field 'swActivate'", CustomSwitch.class);
    target.txtAmount = Utils.findRequiredViewAsType(source, R.id.txtAmount, "field 'txtAmount'", EditText.class);
    target.txtCheckNumber = Utils.findRequiredViewAsType(source, R.id.txtCheckNumber, "field 'txtCheckNumber'", EditText.class);
    target.txtAmountNext = Utils.findRequiredViewAsType(source, R.id.txtAmountNext, "field 'txtAmountNext'", EditText.class);
    target.dtPmtDate = Utils.findRequiredViewAsType(source, R.id.dtPmtDate, "field 'dtPmtDate'", CustomDate.class);
    target.dtNextDate = Utils.findRequiredViewAsType(source, R.id.dtNextDate, "field 'dtNextDate'", CustomDate.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.tableHosts = Utils.findRequiredViewAsType(source, R.id.tableHosts, "field 'tableHosts'", RecyclerView.class);
    // layoutBack is bound only for its click handler, which calls the fragment's back method.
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
    HostBillingManagerFragment target = this.target;
    // Clearing target before releasing the views makes a second unbind throw instead of working on
    // a stale fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from keeping references to views that belong to a
    // destroyed view hierarchy.
    target.btnBack = null;
    target.navTitle = null;
    target.lblCurrent = null;
    target.lblDefineNew = null;
    target.lblNew = null;
    target.lblPmtDate = null;
    target.lblAmount = null;
    target.lblCheckNumber = null;
    target.lblNextDate = null;
    target.lblAmountNext = null;
    target.lblReceivePayment = null;
    target.swActivate = null;
    target.txtAmount = null;
    target.txtCheckNumber = null;
    target.txtAmountNext = null;
    target.dtPmtDate = null;
    target.dtNextDate = null;
    target.scrollContent = null;
    target.tableHosts = null;

    // The anonymous listeners capture the fragment, so removing them breaks the link from the
    // views back to it.
    lblNewListenerView.setOnClickListener(null);
    lblNewListenerView = null;
    lblReceivePaymentListenerView.setOnClickListener(null);
    lblReceivePaymentListenerView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
