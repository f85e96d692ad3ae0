/*
 * Shows the property card for the form builder's current field when that field is a media or
 * drawing type. Set-up happens in two steps. The constructors inflate the card layout and bind its
 * views, and then the caller must run init(FB_Fragment) before the card is used. That second step
 * reads fb.currField to set the title and to show or hide the signature and drawing sections. It
 * then always appends a PropertyMain panel, which holds the properties every field shares. The
 * close button hands removal back to the fragment.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;

public class MultiMediaProperty extends CardView {

    private FB_Fragment fb;

    @BindView(R.id.ll_Property) LinearLayout ll_Property;
    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.ll_prop_sig) LinearLayout ll_prop_sig;
    @BindView(R.id.ll_draw_attr) LinearLayout ll_draw_attr;

    /**
     * Chains to the three-argument constructor, so init(context) runs exactly once whichever
     * constructor builds the view.
     */
    public MultiMediaProperty(Context context) {
        this(context, null);
    }

    public MultiMediaProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiMediaProperty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this card as root attaches the layout to it, so binding against this
        // fills the @BindView fields.
        ButterKnife.bind(this, inflate(context, R.layout.prop_multi_media, this));
        setElevation(Utilities.dpToPx(8));
        // A clickable card takes the touches that land on it, so taps do not reach the views
        // behind it.
        setClickable(true);
    }

    /**
     * fb must not be null, because it is dereferenced at once. If currField is null, the title and
     * sections keep their layout defaults, but the main property panel is still added.
     */
    public void init(FB_Fragment fb) {
        this.fb = fb;
        // Set title for dialog
        if (this.fb.currField != null) {
            String title;
            // Any type not listed falls to the default, so for example a plain image field gets
            // the title "Image Field Properties".
            switch (this.fb.currField.fType) {
                case AUDIO:
                    title = "Audio";
                    break;
                case AV:
                    title = "Video";
                    break;
                case SIGNATURE:
                    title = "Signature";
                    break;
                case SKETCHPAD:
                    title = "Sketchpad";
                    break;
                case IMAGELABEL:
                    title = "Image Label";
                    break;
                default:
                    title = "Image";
                    break;
            }

            // Show signature properties only for drawing-type fields
            boolean isSigField = this.fb.currField.fType == FType.SIGNATURE || this.fb.currField.fType == FType.SKETCHPAD || this.fb.currField.fType == FType.IMAGELABEL;
            ll_prop_sig.setVisibility(isSigField ? View.VISIBLE : View.GONE);

            // Show drawing attributes only if imagelabel
            ll_draw_attr.setVisibility(this.fb.currField.fType == FType.IMAGELABEL ? View.VISIBLE : View.GONE);

            // Set title of dialog based on type of field
            lblTitle.setText(title.concat(" Field Properties"));
        }

        // Runs after the sections are set up, and runs even when there is no current field, so the
        // shared properties always sit below the type-specific ones.
        addMainProperty();
    }

    private void addMainProperty() {
        PropertyMain mainProperty = new PropertyMain(getContext());
        mainProperty.init(fb);
        ll_Property.addView(mainProperty);
    }

    @OnClick (R.id.btnClose)
    public void dismiss() {
        // fb is still null if init(FB_Fragment) was never called, and in that case the tap does
        // nothing.
        if (fb != null) fb.removeExternalViews();
    }
}
