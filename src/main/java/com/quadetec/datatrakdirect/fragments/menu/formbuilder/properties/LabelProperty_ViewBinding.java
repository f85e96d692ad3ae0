/*
 * Binds a LabelProperty card to its layout with ButterKnife. Each required view under the source
 * root is cast into the card's fields, and the close button is set to call dismiss. unbind may run
 * only once: it nulls the fields and removes the listener.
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

public class LabelProperty_ViewBinding implements Unbinder {
    private LabelProperty target;

    private View view7f09007c;

    public LabelProperty_ViewBinding(LabelProperty target) {
        // When no separate source is given, the card itself is the root searched for every id.
        this(target, target);
    }

    public LabelProperty_ViewBinding(final LabelProperty target, View source) {
        this.target = target;

        View view;
        target.lblProperties = Utils.findRequiredViewAsType(source, R.id.lblProperties, "field 'lblProperties'", TextView.class);
        target.lblText = Utils.findRequiredViewAsType(source, R.id.lblText, "field 'lblText'", TextView.class);
        target.txtText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'txtText'", EditText.class);
        // The field and the id differ here, since swAsIs comes from swRender, so a rename on
        // either side must keep this pairing.
        target.swAsIs = Utils.findRequiredViewAsType(source, R.id.swRender, "field 'swAsIs'", CustomSwitch.class);
        target.swWrap = Utils.findRequiredViewAsType(source, R.id.swWrap, "field 'swWrap'", CustomSwitch.class);
        target.lblAssField = Utils.findRequiredViewAsType(source, R.id.lblAssField, "field 'lblAssField'", TextView.class);
        target.ddAssField = Utils.findRequiredViewAsType(source, R.id.ddAssField, "field 'ddAssField'", CustomDD.class);
        target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
        // Any missing required view, the close button included, makes construction throw.
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
        view7f09007c = view;
        // Rapid repeat taps on close are collapsed into a single dismiss call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        LabelProperty target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lblProperties = null;
        target.lblText = null;
        target.txtText = null;
        target.swAsIs = null;
        target.swWrap = null;
        target.lblAssField = null;
        target.ddAssField = null;
        target.ll_Property = null;

        // Removing the listener drops the anonymous class, which still holds the card.
        view7f09007c.setOnClickListener(null);
        view7f09007c = null;
    }
}
