/*
 * Wires a MultiSelectView to its child views: the query button, both lists and the item button are
 * looked up by id in the source view and cast, and taps on the item button reach itemTapped
 * through a debouncing listener. unbind clears every field reference and the click listener, and
 * may run only once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MultiSelectView_ViewBinding implements Unbinder {
  private MultiSelectView target;

  /**
   * Kept so unbind can detach the click listener from the same view after target.btnItem is
   * nulled.
   */
  private View btnItemView;

  public MultiSelectView_ViewBinding(MultiSelectView target) {
    this(target, target);
  }

  public MultiSelectView_ViewBinding(final MultiSelectView target, View source) {
    this.target = target;

    View view;
    target.btnQuery = Utils.findRequiredViewAsType(source, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    target.rvOne = Utils.findRequiredViewAsType(source, R.id.rvOne, "field 'rvOne'", RecyclerView.class);
    target.rvTwo = Utils.findRequiredViewAsType(source, R.id.rvTwo, "field 'rvTwo'", RecyclerView.class);
    // Fetched as a plain View first so the listener is attached to it separately from the typed
    // field.
    view = Utils.findRequiredView(source, R.id.btnItem, "field 'btnItem' and method 'itemTapped'");
    target.btnItem = Utils.castView(view, R.id.btnItem, "field 'btnItem'", ImageButton.class);
    btnItemView = view;
    // DebouncingOnClickListener ignores taps arriving in quick succession, so a double tap calls
    // itemTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemTapped();
      }
    });
  }

  @Override
  public void unbind() {
    MultiSelectView target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.rvOne = null;
    target.rvTwo = null;
    target.btnItem = null;

    // Removing the listener stops further taps from reaching the unbound view.
    btnItemView.setOnClickListener(null);
    btnItemView = null;
  }
}
