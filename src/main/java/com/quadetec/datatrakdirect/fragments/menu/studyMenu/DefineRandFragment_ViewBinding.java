/*
 * Binds the randomization definition screen's views into a DefineRandFragment and routes five taps
 * (new, upload, save, view and back) to its methods, then reverses both on unbind. Every lookup in
 * the constructor is required, so the layout must contain each id with a matching view type or
 * binding throws. Clickable views are found once, cast where the fragment also keeps them as a
 * field, stored in this object and given a listener. Unbind clears the fragment's fields first and
 * then uses the stored views to detach each listener, and it works only once per instance.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class DefineRandFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. Unbind sets it to null, and a second unbind call detects this and
     * throws.
     */
    private DefineRandFragment target;

    /**
     * These five clickable views are held here because unbind must reach them after the fragment's
     * fields are nulled. layoutBack, stored in viewBack, exists only here.
     */
    private View viewNew;
    private View viewUpload;
    private View viewViewRand;
    private View viewBack;
    private View viewSaveRand;

    public DefineRandFragment_ViewBinding(final DefineRandFragment target, View source) {
        this.target = target;

        View view;
        target.scrollParent = Utils.findRequiredViewAsType(source, R.id.scrollParent, "field 'scrollParent'", ScrollView.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
        target.labCurrent = Utils.findRequiredViewAsType(source, R.id.labCurrent, "field 'labCurrent'", TextView.class);
        // labNew is found once as a View and cast for the field, then stored in viewNew before the
        // shared view variable is reused. The description string names both the field and the
        // method, and it is what a not-found error reports.
        view = Utils.findRequiredView(source, R.id.labNew, "field 'labNew' and method 'newTapped'");
        target.labNew = Utils.castView(view, R.id.labNew, "field 'labNew'", TextView.class);
        viewNew = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.newTapped();
            }
        });
        target.labName = Utils.findRequiredViewAsType(source, R.id.labName, "field 'labName'", TextView.class);
        target.labUpload = Utils.findRequiredViewAsType(source, R.id.labUpload, "field 'labUpload'", TextView.class);
        // Only lblUpload carries the upload tap. labUpload, bound just above, is a plain TextView
        // with no listener.
        view = Utils.findRequiredView(source, R.id.lblUpload, "field 'lblUpload' and method 'uploadTapped'");
        target.lblUpload = Utils.castView(view, R.id.lblUpload, "field 'lblUpload'", TextView.class);
        viewUpload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.uploadTapped();
            }
        });
        // The view id is tfName but the field is txtName. Because the description uses the field
        // name, a missing tfName view is reported as 'txtName'.
        target.txtName = Utils.findRequiredViewAsType(source, R.id.tfName, "field 'txtName'", EditText.class);
        target.lyParent = Utils.findRequiredViewAsType(source, R.id.lyParent, "field 'lyParent'", LinearLayout.class);
        // tableRand is only bound here as a RecyclerView. No adapter or layout manager is set in
        // this class.
        target.tableRand = Utils.findRequiredViewAsType(source, R.id.tableRand, "field 'tableRand'", RecyclerView.class);
        target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
        // No listener is attached in this class to any of the seven CustomSwitch fields; they are
        // only found and assigned.
        target.swUnblind1 = Utils.findRequiredViewAsType(source, R.id.swUnblind1, "field 'swUnblind1'", CustomSwitch.class);
        target.swSPI1 = Utils.findRequiredViewAsType(source, R.id.swSPI1, "field 'swSPI1'", CustomSwitch.class);
        target.swRI1 = Utils.findRequiredViewAsType(source, R.id.swRI1, "field 'swRI1'", CustomSwitch.class);
        target.swCentral1 = Utils.findRequiredViewAsType(source, R.id.swCentral1, "field 'swCentral1'", CustomSwitch.class);
        target.swStratSiteID = Utils.findRequiredViewAsType(source, R.id.swStratSiteID, "field 'swStratSiteID'", CustomSwitch.class);
        target.swTableLookUp1 = Utils.findRequiredViewAsType(source, R.id.swTableLookUp1, "field 'swTableLookUp1'", CustomSwitch.class);
        target.swUnivSeq1 = Utils.findRequiredViewAsType(source, R.id.swUnivSeq1, "field 'swUnivSeq1'", CustomSwitch.class);
        target.labStratFields = Utils.findRequiredViewAsType(source, R.id.labStratFields, "field 'labStratFields'", TextView.class);
        target.labOtherSettings = Utils.findRequiredViewAsType(source, R.id.labOtherSettings, "field 'labOtherSettings'", TextView.class);
        target.viewStratFields = Utils.findRequiredViewAsType(source, R.id.viewStratFields, "field 'viewStratFields'", LinearLayout.class);
        target.labForm = Utils.findRequiredViewAsType(source, R.id.labForm, "field 'labForm'", TextView.class);
        target.labInterval = Utils.findRequiredViewAsType(source, R.id.labInterval, "field 'labInterval'", TextView.class);
        // The save and view labels follow the same pattern. Each view is stored before the
        // variable is reassigned; otherwise only the last one would be reachable for unbind to
        // clear.
        view = Utils.findRequiredView(source, R.id.lblSaveRand, "field 'lblSaveRand' and method 'saveTapped'");
        target.lblSaveRand = Utils.castView(view, R.id.lblSaveRand, "field 'lblSaveRand'", TextView.class);
        viewSaveRand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblViewRand, "field 'lblViewRand' and method 'viewTapped'");
        target.lblViewRand = Utils.castView(view, R.id.lblViewRand, "field 'lblViewRand'", TextView.class);
        viewViewRand = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewTapped();
            }
        });
        target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
        target.ddInterval = Utils.findRequiredViewAsType(source, R.id.ddInterval, "field 'ddInterval'", CustomDD.class);
        target.scrBtnsRand = Utils.findRequiredViewAsType(source, R.id.scrBtnsRand, "field 'scrBtnsRand'", HorizontalScrollView.class);
        target.llRolesParent = Utils.findRequiredViewAsType(source, R.id.llRolesParent, "field 'llRolesParent'", LinearLayout.class);
        target.llRoles = Utils.findRequiredViewAsType(source, R.id.llRoles, "field 'llRoles'", LinearLayout.class);
        // This back tap calls target.back(), and btnBack, bound earlier, has no listener here. A
        // quick second tap is dropped by the debouncing listener, as with the other taps.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        DefineRandFragment target = this.target;
        // Reading the field into a local before nulling it lets the rest of unbind keep clearing
        // the fragment while any later call sees null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so a field added to the constructor
        // needs a matching line in this list.
        target.scrollParent = null;
        target.navTitle = null;
        target.btnBack = null;
        target.lblDefineNew = null;
        target.labCurrent = null;
        target.labNew = null;
        target.labName = null;
        target.labUpload = null;
        target.lblUpload = null;
        target.txtName = null;
        target.lyParent = null;
        target.tableRand = null;
        target.ll_table = null;
        target.swUnblind1 = null;
        target.swSPI1 = null;
        target.swRI1 = null;
        target.swCentral1 = null;
        target.swStratSiteID = null;
        target.swTableLookUp1 = null;
        target.swUnivSeq1 = null;
        target.labStratFields = null;
        target.labOtherSettings = null;
        target.viewStratFields = null;
        target.labForm = null;
        target.labInterval = null;
        target.lblSaveRand = null;
        target.lblViewRand = null;
        target.ddForm = null;
        target.ddInterval = null;
        target.scrBtnsRand = null;
        target.llRolesParent = null;
        target.llRoles = null;

        // The listeners are removed from all five stored views. Each view field is then nulled, so
        // this binding also stops holding the old view tree.
        viewNew.setOnClickListener(null);
        viewNew = null;
        viewUpload.setOnClickListener(null);
        viewUpload = null;
        viewSaveRand.setOnClickListener(null);
        viewSaveRand = null;
        viewViewRand.setOnClickListener(null);
        viewViewRand = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
