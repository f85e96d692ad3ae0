/*
 * Wires the fifteen views of a query row into a QueryViewHolder and releases them later. The
 * constructor looks up each id inside the source view and stores the view in the holder's matching
 * field. unbind nulls those same fields and can succeed only once.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class QueryViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, and that null is how a repeated unbind is
   * detected.
   */
  private QueryViewHolder target;

  public QueryViewHolder_ViewBinding(QueryViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the view to the given class. A missing id,
    // or a view of another type, ends in an exception whose message names the field from the
    // description string, so the layout must contain all fifteen ids.
    target.lblID = Utils.findRequiredViewAsType(source, R.id.lblID, "field 'lblID'", TextView.class);
    target.lblType = Utils.findRequiredViewAsType(source, R.id.lblType, "field 'lblType'", TextView.class);
    target.lblVisit = Utils.findRequiredViewAsType(source, R.id.lblVisit, "field 'lblVisit'", TextView.class);
    target.lblParticipant = Utils.findRequiredViewAsType(source, R.id.lblParticipant, "field 'lblParticipant'", TextView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblField = Utils.findRequiredViewAsType(source, R.id.lblField, "field 'lblField'", TextView.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", TextView.class);
    target.lblAge = Utils.findRequiredViewAsType(source, R.id.lblAge, "field 'lblAge'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.lblDescription = Utils.findRequiredViewAsType(source, R.id.lblDescription, "field 'lblDescription'", TextView.class);
    target.btnExpand = Utils.findRequiredViewAsType(source, R.id.btnExpand, "field 'btnExpand'", ImageButton.class);
    target.btnQuery = Utils.findRequiredViewAsType(source, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbSelect, "field 'cbSelect'", SvCheckBox.class);
    // vuStatus is fetched without a cast, so any View subclass at that id is accepted.
    target.vuStatus = Utils.findRequiredView(source, R.id.vuStatus, "field 'vuStatus'");
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    QueryViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding stops referring to the holder even though the
    // holder is still held in the local variable.
    this.target = null;

    // Nulling the holder's fields drops its references to the row's views; any later use of them
    // through the holder throws NullPointerException.
    target.lblID = null;
    target.lblType = null;
    target.lblVisit = null;
    target.lblParticipant = null;
    target.lblForm = null;
    target.lblField = null;
    target.lblDate = null;
    target.lblAge = null;
    target.lblSite = null;
    target.lblDescription = null;
    target.btnExpand = null;
    target.btnQuery = null;
    target.cbSelect = null;
    target.vuStatus = null;
    target.row = null;
  }
}
