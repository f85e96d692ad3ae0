/*
 * Connects SelectProperty's fields and click handlers to the views under a source view, and later
 * releases them. The constructor finds each view by id and fails with an error naming the field if
 * one is missing. It attaches debounced listeners that call choicesTapped for the choices label
 * and dismiss for the close button. unbind can run only once: it nulls every bound field and
 * removes both listeners, and a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class SelectProperty_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here means the bindings were already cleared.
     */
    private SelectProperty target;

    /**
     * Both click sources are kept only so that unbind can detach their listeners.
     */
    private View lblTapFldChsView;
    private View btnCloseView;

    public SelectProperty_ViewBinding(SelectProperty target) {
        // Searches the target's own view tree, so its layout must already be inflated into it.
        this(target, target);
    }

    public SelectProperty_ViewBinding(final SelectProperty target, View source) {
        this.target = target;

        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.lblHeadFC = Utils.findRequiredViewAsType(source, R.id.lblHeadFC, "field 'lblHeadFC'", TextView.class);
        target.lblFC = Utils.findRequiredViewAsType(source, R.id.lblFC, "field 'lblFC'", TextView.class);
        View view;
        // lblTapFldChs is both a field and a click source, so it is found untyped and then cast.
        // The description string is what an error for a missing view would show.
        view = Utils.findRequiredView(source, R.id.lblTapFldChs, "field 'lblTapFldChs' and method 'choicesTapped'");
        target.lblTapFldChs = Utils.castView(view, R.id.lblTapFldChs, "field 'lblTapFldChs'", TextView.class);
        lblTapFldChsView = view;
        // Debounced, so a fast double tap opens the choice list once rather than showing two
        // dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choicesTapped();
            }
        });
        target.lblSelectType = Utils.findRequiredViewAsType(source, R.id.lblSelectType, "field 'lblSelectType'", TextView.class);
        target.ddSelectType = Utils.findRequiredViewAsType(source, R.id.ddSelectType, "field 'ddSelectType'", CustomDD.class);
        target.lblListType = Utils.findRequiredViewAsType(source, R.id.lblListType, "field 'lblListType'", TextView.class);
        target.ddListType = Utils.findRequiredViewAsType(source, R.id.ddListType, "field 'ddListType'", CustomDD.class);
        target.swAdjFinal = Utils.findRequiredViewAsType(source, R.id.swAdjFinal, "field 'swAdjFinal'", CustomSwitch.class);
        target.lblRadioHead = Utils.findRequiredViewAsType(source, R.id.lblRadioHead, "field 'lblRadioHead'", TextView.class);
        target.lblOrient = Utils.findRequiredViewAsType(source, R.id.lblOrient, "field 'lblOrient'", TextView.class);
        target.ddOrient = Utils.findRequiredViewAsType(source, R.id.ddOrient, "field 'ddOrient'", CustomDD.class);
        target.lblSize = Utils.findRequiredViewAsType(source, R.id.lblSize, "field 'lblSize'", TextView.class);
        target.txtSize = Utils.findRequiredViewAsType(source, R.id.txtSize, "field 'txtSize'", EditText.class);
        target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
        target.ll_rad_prop = Utils.findRequiredViewAsType(source, R.id.ll_rad_prop, "field 'll_rad_prop'", LinearLayout.class);
        // btnClose has no field in SelectProperty. Only its listener is wired, which is why only
        // the method is named.
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        SelectProperty target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated call fails at the check above.
        this.target = null;

        target.lblTitle = null;
        target.lblHeadFC = null;
        target.lblFC = null;
        target.lblTapFldChs = null;
        target.lblSelectType = null;
        target.ddSelectType = null;
        target.lblListType = null;
        target.ddListType = null;
        target.swAdjFinal = null;
        target.lblRadioHead = null;
        target.lblOrient = null;
        target.ddOrient = null;
        target.lblSize = null;
        target.txtSize = null;
        target.ll_Property = null;
        target.ll_rad_prop = null;

        // Detaching the listeners stops these views from calling choicesTapped or dismiss on a
        // card whose controls are now null.
        lblTapFldChsView.setOnClickListener(null);
        lblTapFldChsView = null;
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
    }
}
