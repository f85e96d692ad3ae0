/*
 * Binds CardViewHolder's fields by id from the row view: four required lookups that throw when a
 * view is missing, plus one optional lookup for the include switch. unbind nulls the fields and
 * the target, and a second call throws.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

/**
 * Fills CardViewHolder's view fields from its row layout and clears them again on unbind. The
 * switch is optional and stays null when the layout lacks it.
 */
public class CardViewHolder_ViewBinding implements Unbinder {
  private CardViewHolder target;

  public CardViewHolder_ViewBinding(CardViewHolder target, View source) {
    this.target = target;

    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", CardView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    // line is fetched as a plain View, so only its presence is checked, not its class.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.swInclude = Utils.findOptionalViewAsType(source, R.id.swInclude, "field 'swInclude'", CustomSwitch.class);
  }

  @Override
  public void unbind() {
    CardViewHolder target = this.target;
    // Clearing twice is refused, as in the other bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.row = null;
    target.lblTitle = null;
    target.lblDetail = null;
    target.line = null;
    target.swInclude = null;
  }
}
