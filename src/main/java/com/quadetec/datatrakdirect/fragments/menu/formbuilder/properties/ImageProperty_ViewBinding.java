/*
 * Binds an ImageProperty card to its layout with ButterKnife. The constructor resolves each
 * required view under the source root into the card's fields and makes the close button call
 * dismiss. unbind may run only once: it nulls those fields and removes the close button's
 * listener.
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
import com.quadetec.datatrakdirect.cviews.ColorPicker;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class ImageProperty_ViewBinding implements Unbinder {
    private ImageProperty target;

    private View view7f09007c;

    /**
     * With one argument the card is also the root searched for every id.
     */
    public ImageProperty_ViewBinding(ImageProperty target) {
        this(target, target);
    }

    public ImageProperty_ViewBinding(final ImageProperty target, View source) {
        this.target = target;

        View view;
        // Any missing view, or a view of the wrong class, makes ButterKnife throw here instead of
        // leaving the field null.
        target.lblImageLib = Utils.findRequiredViewAsType(source, R.id.lblImageLib, "field 'lblImageLib'", TextView.class);
        target.lblBgImage = Utils.findRequiredViewAsType(source, R.id.lblBgImage, "field 'lblBgImage'", TextView.class);
        target.ddBgImage = Utils.findRequiredViewAsType(source, R.id.ddBgImage, "field 'ddBgImage'", CustomDD.class);
        target.lblDrawingAtt = Utils.findRequiredViewAsType(source, R.id.lblDrawingAtt, "field 'lblDrawingAtt'", TextView.class);
        target.lblBrushSize = Utils.findRequiredViewAsType(source, R.id.lblBrushSize, "field 'lblBrushSize'", TextView.class);
        target.txtBrushSize = Utils.findRequiredViewAsType(source, R.id.txtBrushSize, "field 'txtBrushSize'", EditText.class);
        target.lblBrushColor = Utils.findRequiredViewAsType(source, R.id.lblBrushColor, "field 'lblBrushColor'", TextView.class);
        // The field name and the layout id differ here, since colorPicker is filled from
        // clrPicker, so a rename on either side must keep this pairing.
        target.colorPicker = Utils.findRequiredViewAsType(source, R.id.clrPicker, "field 'colorPicker'", ColorPicker.class);
        target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
        // Held only so unbind can clear the listener.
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
        ImageProperty target = this.target;
        // Calling unbind twice throws here, because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lblImageLib = null;
        target.lblBgImage = null;
        target.ddBgImage = null;
        target.lblDrawingAtt = null;
        target.lblBrushSize = null;
        target.txtBrushSize = null;
        target.lblBrushColor = null;
        target.colorPicker = null;
        target.ll_Property = null;

        // Removing the listener drops the anonymous class, which still holds the card.
        view7f09007c.setOnClickListener(null);
        view7f09007c = null;
    }
}
