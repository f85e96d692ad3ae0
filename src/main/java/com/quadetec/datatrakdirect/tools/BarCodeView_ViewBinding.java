/*
 * Binds BarCodeView's fields to the views in its inflated layout. It also routes the three
 * buttons' clicks to queryTapped, clearBarCode and scanBarCode. The button views are kept so
 * unbind can detach their listeners. unbind may succeed only once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class BarCodeView_ViewBinding implements Unbinder {
  private BarCodeView target;

  private View view7f0900be;

  private View view7f09007b;

  private View view7f090079;

  public BarCodeView_ViewBinding(BarCodeView target) {
    // The view itself is the source, matching ButterKnife.bind(this) in BarCodeView.
    this(target, target);
  }

  public BarCodeView_ViewBinding(final BarCodeView target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the quoted text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    view7f0900be = view;
    // The debouncing listener drops a repeat click that arrives before the pending one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'clearBarCode'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    view7f09007b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearBarCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnChoose, "field 'btnChoose' and method 'scanBarCode'");
    target.btnChoose = Utils.castView(view, R.id.btnChoose, "field 'btnChoose'", ImageButton.class);
    view7f090079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanBarCode();
      }
    });
    // Views without click handlers are looked up and cast in one step.
    target.txtBarCode = Utils.findRequiredViewAsType(source, R.id.txtBarCode, "field 'txtBarCode'", EditText.class);
    target.rlBarcodeContent = Utils.findRequiredViewAsType(source, R.id.rl_barcode_content, "field 'rlBarcodeContent'", RelativeLayout.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BarCodeView target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.btnClear = null;
    target.btnChoose = null;
    target.txtBarCode = null;
    target.rlBarcodeContent = null;
    target.llParent = null;

    // Listeners are removed so the buttons no longer call back into the unbound view.
    view7f0900be.setOnClickListener(null);
    view7f0900be = null;
    view7f09007b.setOnClickListener(null);
    view7f09007b = null;
    view7f090079.setOnClickListener(null);
    view7f090079 = null;
  }
}
