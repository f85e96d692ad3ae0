/*
 * Connects a MeddraViewHolder to its row layout: the constructor looks up all 27 view fields by id
 * under the given root view and assigns each one directly, and unbind sets the same 27 fields back
 * to null. rowData is never touched here. The binding keeps the holder in target only until
 * unbind, which may run once; a second call throws. A new view field on the holder needs its own
 * lookup line and its own clearing line here.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MeddraViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null afterwards marks the bindings as
     * cleared.
     */
    private MeddraViewHolder target;

    /**
     * Runs from ButterKnife.bind in the holder's constructor, so every field is set before that
     * constructor adds its text watcher.
     */
    public MeddraViewHolder_ViewBinding(MeddraViewHolder target, View source) {
        this.target = target;

        // Each lookup searches source by id, casts to the given class and throws with the quoted
        // field name if the view is missing or of another type, so a layout lacking any one of
        // these ids cannot be bound at all.
        target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
        target.labSubject = Utils.findRequiredViewAsType(source, R.id.labSubject, "field 'labSubject'", TextView.class);
        target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
        target.labEventDate = Utils.findRequiredViewAsType(source, R.id.labEventDate, "field 'labEventDate'", TextView.class);
        target.lblEventDate = Utils.findRequiredViewAsType(source, R.id.lblEventDate, "field 'lblEventDate'", TextView.class);
        target.labFormStatus = Utils.findRequiredViewAsType(source, R.id.labFormStatus, "field 'labFormStatus'", TextView.class);
        target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btnStatus, "field 'btnStatus'", ImageButton.class);
        target.btnComment = Utils.findRequiredViewAsType(source, R.id.btnComment, "field 'btnComment'", ImageButton.class);
        target.lblFormStatus = Utils.findRequiredViewAsType(source, R.id.lblFormStatus, "field 'lblFormStatus'", TextView.class);
        target.labSearchTerm = Utils.findRequiredViewAsType(source, R.id.labSearchTerm, "field 'labSearchTerm'", TextView.class);
        target.lblSearchTerm = Utils.findRequiredViewAsType(source, R.id.lblSearchTerm, "field 'lblSearchTerm'", TextView.class);
        target.labMedCode = Utils.findRequiredViewAsType(source, R.id.labMedCode, "field 'labMedCode'", TextView.class);
        // txtMedCode must be an EditText here, as the holder registers its text watcher on it
        // right after binding.
        target.txtMedCode = Utils.findRequiredViewAsType(source, R.id.txtMedCode, "field 'txtMedCode'", EditText.class);
        target.btnDetails = Utils.findRequiredViewAsType(source, R.id.btnDetails, "field 'btnDetails'", ImageButton.class);
        target.labPreferredTerm = Utils.findRequiredViewAsType(source, R.id.labPreferredTerm, "field 'labPreferredTerm'", TextView.class);
        target.lblPreferredTerm = Utils.findRequiredViewAsType(source, R.id.lblPreferredTerm, "field 'lblPreferredTerm'", TextView.class);
        target.labMatchStatus = Utils.findRequiredViewAsType(source, R.id.labMatchStatus, "field 'labMatchStatus'", TextView.class);
        target.lblMatchStatus = Utils.findRequiredViewAsType(source, R.id.lblMatchStatus, "field 'lblMatchStatus'", TextView.class);
        target.btnAutoCode = Utils.findRequiredViewAsType(source, R.id.btnAutoCode, "field 'btnAutoCode'", ImageButton.class);
        target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", ImageButton.class);
        target.btnDict = Utils.findRequiredViewAsType(source, R.id.btnDict, "field 'btnDict'", ImageButton.class);
        target.btnReview = Utils.findRequiredViewAsType(source, R.id.btnReview, "field 'btnReview'", ImageButton.class);
        target.lblReviewLevelStatus = Utils.findRequiredViewAsType(source, R.id.lblReviewLevelStatus, "field 'lblReviewLevelStatus'", TextView.class);
        // Each lookup stands alone, so this order, which differs from the holder's field order,
        // has no effect.
        target.ll_ATC = Utils.findRequiredViewAsType(source, R.id.ll_ATC, "field 'll_ATC'", LinearLayout.class);
        target.labATCCodes = Utils.findRequiredViewAsType(source, R.id.labATCCodes, "field 'labATCCodes'", TextView.class);
        target.lblATCCodes = Utils.findRequiredViewAsType(source, R.id.lblATCCodes, "field 'lblATCCodes'", TextView.class);
        target.btnATCView = Utils.findRequiredViewAsType(source, R.id.btnATCView, "field 'btnATCView'", ImageButton.class);
    }

    /**
     * Clears the holder's view references once; afterwards those fields are null and any method
     * that touches them, such as buildForm, would throw NullPointerException.
     */
    @Override
    public void unbind() {
        // Copied to a local so the binding is marked cleared first while the holder's fields are
        // still reachable.
        MeddraViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutRow = null;
        target.labSubject = null;
        target.lblSubject = null;
        target.labEventDate = null;
        target.lblEventDate = null;
        target.labFormStatus = null;
        target.btnStatus = null;
        target.btnComment = null;
        target.lblFormStatus = null;
        target.labSearchTerm = null;
        target.lblSearchTerm = null;
        target.labMedCode = null;
        // The text watcher stays registered on the EditText; only the holder's reference to the
        // view is dropped.
        target.txtMedCode = null;
        target.btnDetails = null;
        target.labPreferredTerm = null;
        target.lblPreferredTerm = null;
        target.labMatchStatus = null;
        target.lblMatchStatus = null;
        target.btnAutoCode = null;
        target.btnSave = null;
        target.btnDict = null;
        target.btnReview = null;
        target.lblReviewLevelStatus = null;
        target.ll_ATC = null;
        target.labATCCodes = null;
        target.lblATCCodes = null;
        target.btnATCView = null;
    }
}
