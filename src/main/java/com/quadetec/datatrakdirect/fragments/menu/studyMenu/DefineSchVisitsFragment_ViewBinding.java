/*
 * Binds the scheduled-visit definition screen's views into a DefineSchVisitsFragment and wires
 * four taps to its methods: save, new, back and the info area, which calls gridTapped. The
 * constructor performs required lookups by id, so a missing or mistyped view throws at bind time
 * and names the quoted field. Views that carry a tap are kept in this object's fields alongside
 * any fragment field. This lets unbind, after nulling every fragment field, still reach those
 * views and remove their listeners. Unbind can run once per instance; the second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class DefineSchVisitsFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. Unbind nulls it before clearing anything else, so repeated calls are
     * caught by the null check.
     */
    private DefineSchVisitsFragment target;

    /**
     * These are the four tap targets, kept for unbind. The back and info layouts exist only here,
     * with no fragment field.
     */
    private View viewSave;
    private View viewNew;
    private View viewBack;
    private View viewInfo;

    public DefineSchVisitsFragment_ViewBinding(final DefineSchVisitsFragment target, View source) {
        this.target = target;

        View view;
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        // btnInfo is bound as a field without a listener, and the info tap is wired to layoutInfo
        // further down.
        target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
        target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
        target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion, "field 'lblVersion'", TextView.class);
        target.lblCurrentVisitIntervals = Utils.findRequiredViewAsType(source, R.id.lblCurrentVisitIntervals, "field 'lblCurrentVisitIntervals'", TextView.class);
        target.lblTapRow = Utils.findRequiredViewAsType(source, R.id.lblTapRow, "field 'lblTapRow'", TextView.class);
        target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
        target.lblTimeUnit = Utils.findRequiredViewAsType(source, R.id.lblTimeUnit, "field 'lblTimeUnit'", TextView.class);
        target.lblTimePost = Utils.findRequiredViewAsType(source, R.id.lblTimePost, "field 'lblTimePost'", TextView.class);
        target.lblLowRange = Utils.findRequiredViewAsType(source, R.id.lblLowRange, "field 'lblLowRange'", TextView.class);
        target.lblHighRange = Utils.findRequiredViewAsType(source, R.id.lblHighRange, "field 'lblHighRange'", TextView.class);
        target.lblRelative = Utils.findRequiredViewAsType(source, R.id.lblRelative, "field 'lblRelative'", TextView.class);
        target.lblVisitDateForm = Utils.findRequiredViewAsType(source, R.id.lblVisitDateForm, "field 'lblVisitDateForm'", TextView.class);
        // The save label is found once, cast into the fragment's lblSave, stored in viewSave and
        // then given a debounced listener. Rapid repeat taps call saveTapped once.
        view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
        target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
        viewSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveTapped();
            }
        });
        target.lblReadOnly = Utils.findRequiredViewAsType(source, R.id.lblReadOnly, "field 'lblReadOnly'", TextView.class);
        target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
        // lblNew follows the same found, cast, stored and listened pattern. Storing it in viewNew
        // before the variable is reused for layoutBack is what lets unbind detach its listener.
        view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
        target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
        viewNew = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.newTapped();
            }
        });
        target.lblIncludedForms = Utils.findRequiredViewAsType(source, R.id.lblIncludedForms, "field 'lblIncludedForms'", TextView.class);
        target.lblIncludedActivities = Utils.findRequiredViewAsType(source, R.id.lblIncludedActivities, "field 'lblIncludedActivities'", TextView.class);
        // The text fields and dropdowns are bound as plain fields. No input or selection listener
        // is attached to them here.
        target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
        target.txtTimePost = Utils.findRequiredViewAsType(source, R.id.txtTimePost, "field 'txtTimePost'", EditText.class);
        target.txtLowRange = Utils.findRequiredViewAsType(source, R.id.txtLowRange, "field 'txtLowRange'", EditText.class);
        target.txtHighRange = Utils.findRequiredViewAsType(source, R.id.txtHighRange, "field 'txtHighRange'", EditText.class);
        target.ddVersion = Utils.findRequiredViewAsType(source, R.id.ddVersion, "field 'ddVersion'", CustomDD.class);
        target.ddRelative = Utils.findRequiredViewAsType(source, R.id.ddRelative, "field 'ddRelative'", CustomDD.class);
        target.ddVisitDateForm = Utils.findRequiredViewAsType(source, R.id.ddVisitDateForm, "field 'ddVisitDateForm'", CustomDD.class);
        target.ddTimeUnit = Utils.findRequiredViewAsType(source, R.id.ddTimeUnit, "field 'ddTimeUnit'", CustomDD.class);
        target.lyIncludedForms = Utils.findRequiredViewAsType(source, R.id.lyIncludedForms, "field 'lyIncludedForms'", LinearLayout.class);
        target.lyIncludedActivities = Utils.findRequiredViewAsType(source, R.id.lyIncludedActivities, "field 'lyIncludedActivities'", LinearLayout.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        // The id is ll_table but the field is llTable, and a missing view is reported under the
        // field name 'llTable'.
        target.llTable = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'llTable'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        // The info tap is routed to gridTapped, not to a method named after info. As with back,
        // only the listener is bound, so the fragment has no reference to this view.
        view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'gridTapped'");
        viewInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gridTapped();
            }
        });
    }

    @Override
    public void unbind() {
        DefineSchVisitsFragment target = this.target;
        // A second unbind finds target null here and throws before touching any field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every fragment field assigned in the constructor is nulled here. Code in the fragment
        // that runs after unbind will see null in each of them.
        target.navTitle = null;
        target.btnInfo = null;
        target.lblDone = null;
        target.lblVersion = null;
        target.lblCurrentVisitIntervals = null;
        target.lblTapRow = null;
        target.lblName = null;
        target.lblTimeUnit = null;
        target.lblTimePost = null;
        target.lblLowRange = null;
        target.lblHighRange = null;
        target.lblRelative = null;
        target.lblVisitDateForm = null;
        target.lblSave = null;
        target.lblReadOnly = null;
        target.lblDefineNew = null;
        target.lblNew = null;
        target.lblIncludedForms = null;
        target.lblIncludedActivities = null;
        target.txtName = null;
        target.txtTimePost = null;
        target.txtLowRange = null;
        target.txtHighRange = null;
        target.ddVersion = null;
        target.ddRelative = null;
        target.ddVisitDateForm = null;
        target.ddTimeUnit = null;
        target.lyIncludedForms = null;
        target.lyIncludedActivities = null;
        target.scrollContent = null;
        target.llTable = null;

        // Detaching the listeners removes the views' references to the anonymous listeners that
        // capture the fragment, then the stored views themselves are released.
        viewSave.setOnClickListener(null);
        viewSave = null;
        viewNew.setOnClickListener(null);
        viewNew = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewInfo.setOnClickListener(null);
        viewInfo = null;
    }
}
