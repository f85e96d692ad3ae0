/*
 * Binds the consent configuration screen's views from an inflated layout into a
 * ConsentConfigFragment, wires three taps to its methods, and undoes both on unbind. The
 * constructor looks up each view by id in source, casts it and writes it directly into the
 * fragment's fields. As a result, the fragment can use those fields only after construction and
 * only until unbind. The three clickable views are also kept in this object's own fields, because
 * unbind still needs them after it has cleared the fragment's references. Each instance can be
 * unbound once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class ConsentConfigFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private ConsentConfigFragment target;

    /**
     * These are the clickable views, kept so unbind can remove their listeners. The layoutBack
     * view has no fragment field, so viewBack is the only reference to it.
     */
    private View viewAddIC;
    private View viewBack;
    private View viewSave;

    public ConsentConfigFragment_ViewBinding(final ConsentConfigFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws IllegalStateException naming the quoted field when source
        // lacks the id or the view has another type. A layout change therefore fails at bind time
        // rather than as a later NullPointerException.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.swTrack = Utils.findRequiredViewAsType(source, R.id.swTrack, "field 'swTrack'", CustomSwitch.class);
        target.lblConsentForm = Utils.findRequiredViewAsType(source, R.id.lblConsentForm, "field 'lblConsentForm'", TextView.class);
        target.ddConsentForm = Utils.findRequiredViewAsType(source, R.id.ddConsentForm, "field 'ddConsentForm'", CustomDD.class);
        target.swCopy = Utils.findRequiredViewAsType(source, R.id.swCopy, "field 'swCopy'", CustomSwitch.class);
        target.lblDistEmail = Utils.findRequiredViewAsType(source, R.id.lblDistEmail, "field 'lblDistEmail'", TextView.class);
        target.ddDistEmail = Utils.findRequiredViewAsType(source, R.id.ddDistEmail, "field 'ddDistEmail'", CustomDD.class);
        target.lblConsentDoc = Utils.findRequiredViewAsType(source, R.id.lblConsentDoc, "field 'lblConsentDoc'", TextView.class);
        target.ddConsentDoc = Utils.findRequiredViewAsType(source, R.id.ddConsentDoc, "field 'ddConsentDoc'", CustomDD.class);
        target.lblDocAttach = Utils.findRequiredViewAsType(source, R.id.lblDocAttach, "field 'lblDocAttach'", TextView.class);
        target.llDocAttach = Utils.findRequiredViewAsType(source, R.id.llDocAttach, "field 'llDocAttach'", LinearLayout.class);
        target.lblSD = Utils.findRequiredViewAsType(source, R.id.lblSD, "field 'lblSD'", TextView.class);
        target.scrSD = Utils.findRequiredViewAsType(source, R.id.scrSD, "field 'scrSD'", NestedScrollView.class);
        target.llSD = Utils.findRequiredViewAsType(source, R.id.llSD, "field 'llSD'", LinearLayout.class);
        target.lblEmail = Utils.findRequiredViewAsType(source, R.id.lblEmail, "field 'lblEmail'", TextView.class);
        target.txtEmailList = Utils.findRequiredViewAsType(source, R.id.txtEmailList, "field 'txtEmailList'", EditText.class);
        // The save label is both a field and a click target, so it is found once as a plain View
        // and then cast for the field. It is kept in viewSave before the shared view variable is
        // reused below.
        view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
        target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
        viewSave = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks on any debounced view
        // until its posted re-enable step runs on the main thread. A quick double tap on save
        // therefore calls saveTapped once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveTapped();
            }
        });
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        target.llDocs = Utils.findRequiredViewAsType(source, R.id.llDocs, "field 'llDocs'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.lblAddIC, "field 'lblAddIC' and method 'addTapped'");
        target.lblAddIC = Utils.castView(view, R.id.lblAddIC, "field 'lblAddIC'", TextView.class);
        viewAddIC = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addTapped();
            }
        });
        // layoutBack is bound only for its click and gets no fragment field. btnBack above is a
        // separate view with no listener attached here.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backTapped();
            }
        });
    }

    @Override
    public void unbind() {
        ConsentConfigFragment target = this.target;
        // Clearing this.target first means any later call reaches this check and throws instead of
        // clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment no longer holds the old view tree, and any of its code that
        // reads these fields gets null.
        target.navTitle = null;
        target.btnBack = null;
        target.swTrack = null;
        target.lblConsentForm = null;
        target.ddConsentForm = null;
        target.swCopy = null;
        target.lblDistEmail = null;
        target.ddDistEmail = null;
        target.lblConsentDoc = null;
        target.ddConsentDoc = null;
        target.lblDocAttach = null;
        target.llDocAttach = null;
        target.lblSD = null;
        target.scrSD = null;
        target.llSD = null;
        target.lblEmail = null;
        target.txtEmailList = null;
        target.lblSave = null;
        target.scrollContent = null;
        target.llDocs = null;
        target.lblAddIC = null;

        // Removing the listeners drops the views' references to the anonymous listeners, each of
        // which captures the fragment as target.
        viewSave.setOnClickListener(null);
        viewSave = null;
        viewAddIC.setOnClickListener(null);
        viewAddIC = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
