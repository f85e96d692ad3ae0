/*
 * A text button for one form field that opens either a consent PDF or a help dialog when it is
 * tapped inside a FormRenderFragment. init keeps the host fragment only when it is a
 * FormRenderFragment or an FB_Fragment, stores the field, and then runs loadView. loadView sets
 * the label, ID, tag, click listener and styling, then sizes and places the view from the field's
 * dp geometry. init must run before buildFieldDimensions or any click, because both read the
 * stored field.
 */
package com.quadetec.datatrakdirect.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.HelpFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

public class HelpButtonView extends AppCompatTextView implements  View.OnClickListener, View.OnTouchListener
{
    /**
     * Non-null only when init received a FormRenderFragment; onClick does nothing without it.
     */
    private FormRenderFragment fr;
    private FB_Fragment fb;
    private int fldId;
    private Field fld;
    private String text;


    public HelpButtonView(Context context) {
        super(context);

    }

    /**
     * The field must be non-null because fldID is read at once. A fragment of any other type
     * leaves both host references null.
     */
    public void init(Field fld, Fragment fragment)
    {
        // Fill in Our Global Values
        this.fr = (fragment instanceof FormRenderFragment) ? (FormRenderFragment)fragment : null;
        this.fb = (fragment instanceof FB_Fragment) ? (FB_Fragment)fragment : null;

        this.fld = fld;
        this.fldId = fld.fldID;
        // loadView overwrites this right away with fldReportLabel, so fldText never reaches the
        // screen.
        this.text = this.fld.fldText;

        // Load the View
        loadView();
    }


    private void loadView()
    {
        this.text = this.fld.fldReportLabel;
        // A null or blank report label falls back to "Help"; for example, "   " shows as "Help".
        if(this.text == null || this.text.trim().isEmpty()) this.text = "Help";

        this.setText(this.text);
        // The field ID serves as both the view ID and the tag, so the surrounding layout can find
        // this button by field.
        this.setId(this.fldId);
        this.setTag(this.fldId);
        this.setText(String.valueOf(text));
        this.setGravity(Gravity.CENTER);

        this.setOnClickListener(this);

        General.makeBuilderButton(this,  ContextCompat.getColor(getContext(), R.color.seg_color));
        buildFieldDimensions();

        if(fb != null)
        {
            Log.e("Have to Integrate", "Ys");
        }
    }

    // - Method is used by Form Builder:  Instantly resets the Sizes (space) of the TextView which is displayed
    public void buildFieldDimensions()
    {
        int actualWidth = this.fld.fldWidth;
        // The width gets an extra 10dp before conversion, so a 100dp field becomes dpToPx(110)
        // pixels wide, while the height is converted unchanged.
        int width = Utilities.dpToPx(actualWidth + 10);
        int height = Utilities.dpToPx(this.fld.fldHeight);

        // Convert
        int marginLeft = Utilities.dpToPx(this.fld.fldX);
        // Placement is absolute: fldX and fldY become the left and top margins of RelativeLayout
        // params, so a RelativeLayout parent is assumed.
        int marginTop = Utilities.dpToPx(this.fld.fldY);

        // Set Layout Size
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
        rl.setMargins(marginLeft, marginTop, 0, 0);
        this.setLayoutParams(rl);
        // Measuring and then requesting layout makes a size change from the form builder take
        // effect at once instead of waiting for the next pass.
        this.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        this.requestLayout();
    }


    public void setDisabled(boolean disabled)
    {
        this.setEnabled(!disabled);
        // Besides refusing clicks, a disabled button fades to 30% opacity.
        this.setAlpha(disabled ? 0.3f : 1f);
    }


    @Override
    public void onClick(View view)
    {
        if(!(this.fr == null))
        {
            // A consent flag of 1 wins over any help URL; the help dialog is only considered when
            // the flag is not 1.
            int displayConsent = fld.fldDisplayConsent;

            // Check the fld_display_consent field for 1 or 0.  If it's 1, show the consent PDF
            if(displayConsent == 1)
            {
                fr.displayConsentPDF();
            }
            else
            {
                String buttonLabel = "Label";

                // A non-blank help URL switches to help mode; a null or whitespace-only URL keeps
                // label mode.
                if(!(this.fld.fldHelpURL == null) && !this.fld.fldHelpURL.trim().isEmpty())
                {
                    buttonLabel = "Help";
                }

                // Show the help fragment with the help URL, or the label if there is no URL
                boolean displayHelp = buttonLabel.equals("Help");
                // The dialog is only shown when the view sits in an Activity context; otherwise
                // the tap does nothing.
                if(getContext() instanceof Activity)
                {
                    Bundle b = new Bundle();
                    b.putParcelable("Info", fr.info);       // Pass the Info Object
                    // ButtonHelp is 2 in help mode and 1 in label mode. For example, a field with
                    // a URL sends 2, and "text" carries the URL instead of the report label.
                    b.putInt("ButtonHelp", buttonLabel.equals("Help") ? 2 : 1);

                    // Attach URL / Label
                    b.putString("text", displayHelp ? fld.fldHelpURL : fld.fldReportLabel);
                    b.putString("help_text", fld.fldQuickHelpText);

                    HelpFragment hf = new HelpFragment();
                    hf.setArguments(b);
                    // The dialog is attached through the render fragment's parent fragment
                    // manager, with no tag.
                    hf.show(fr.getParentFragmentManager(), null);
                }
            }
        }
    }

    public void setState(boolean active, int color)
    {
        // An inactive button gets a transparent background, then the builder-button styling is
        // applied again with the segment colour.
        setBackgroundColor(!active ? Color.TRANSPARENT : color);
        General.makeBuilderButton(this,  ContextCompat.getColor(getContext(), R.color.seg_color));
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Returning false leaves the touch unconsumed, so normal click handling still runs.
        return false;
    }


}
