/*
 * Wires a HelpButtonProperty panel to its layout with ButterKnife. The constructor finds each
 * required view under the source root, casts it and stores it in the target's fields, then hooks
 * the close button to the target's dismiss method. unbind reverses this once: it nulls those
 * fields and detaches the click listener. The binding keeps the target and the close button only
 * so that unbind can reach them.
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
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class HelpButtonProperty_ViewBinding implements Unbinder {
    private HelpButtonProperty target;

    private View view7f09007c;

    /**
     * With one argument the target view is its own root, so every id is searched for inside the
     * panel itself.
     */
    public HelpButtonProperty_ViewBinding(HelpButtonProperty target) {
        this(target, target);
    }

    public HelpButtonProperty_ViewBinding(final HelpButtonProperty target, View source) {
        this.target = target;

        View view;
        // Each lookup is required: a missing id or a view of another class makes ButterKnife throw
        // at construction time rather than leave a null field.
        target.lblHelpButton = Utils.findRequiredViewAsType(source, R.id.lblHelpButton, "field 'lblHelpButton'", TextView.class);
        target.lblWindowSize = Utils.findRequiredViewAsType(source, R.id.lblWindowSize, "field 'lblWindowSize'", TextView.class);
        target.txtWindowSize = Utils.findRequiredViewAsType(source, R.id.txtWindowSize, "field 'txtWindowSize'", EditText.class);
        target.lblWebPageUrl = Utils.findRequiredViewAsType(source, R.id.lblWebPageUrl, "field 'lblWebPageUrl'", TextView.class);
        target.txtWebPageUrl = Utils.findRequiredViewAsType(source, R.id.txtWebPageUrl, "field 'txtWebPageUrl'", EditText.class);
        target.lblQuickHelpTxt = Utils.findRequiredViewAsType(source, R.id.lblQuickHelpTxt, "field 'lblQuickHelpTxt'", TextView.class);
        target.txtQuickHelpTxt = Utils.findRequiredViewAsType(source, R.id.txtQuickHelpTxt, "field 'txtQuickHelpTxt'", EditText.class);
        target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
        target.swConsent = Utils.findRequiredViewAsType(source, R.id.swConsent, "field 'swConsent'", CustomSwitch.class);
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
        // Kept only so unbind can remove the listener later.
        view7f09007c = view;
        // The debouncing listener collapses rapid repeat taps, so a burst of taps on close runs
        // dismiss once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        HelpButtonProperty target = this.target;
        // A second unbind call fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lblHelpButton = null;
        target.lblWindowSize = null;
        target.txtWindowSize = null;
        target.lblWebPageUrl = null;
        target.txtWebPageUrl = null;
        target.lblQuickHelpTxt = null;
        target.txtQuickHelpTxt = null;
        target.ll_Property = null;
        target.swConsent = null;

        // Removing the listener drops the anonymous class, which still holds the panel as its
        // captured target.
        view7f09007c.setOnClickListener(null);
        view7f09007c = null;
    }
}
