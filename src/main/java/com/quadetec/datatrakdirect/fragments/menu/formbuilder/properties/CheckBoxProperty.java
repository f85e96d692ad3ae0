/*
 * A card panel in the form builder that edits a checkbox field's label text and paper-consent
 * flag. After construction binds the layout, init(FB_Fragment) loads the fragment's current field
 * into the inputs and appends the shared PropertyMain panel. When the card is detached,
 * saveProperties copies both values back and sets the fragment's saveNeeded flag if either one
 * differs. It then redraws the checkbox and, for fields outside a table, highlights it again.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.CheckBoxView;

public class CheckBoxProperty extends CardView  {

    @BindView(R.id.lblHead) TextView lblHead;
    @BindView(R.id.lblText) TextView lblText;
    @BindView(R.id.txtText) EditText txtText;
    @BindView(R.id.ll_Property) LinearLayout ll_Property;
    @BindView(R.id.swPaperConsent) CustomSwitch swPaperConsent;

    private FB_Fragment fb;
    /**
     * Stays null when init found no current field, and saveProperties then returns without writing
     * anything.
     */
    private Field fld;
    private Info info;

    public CheckBoxProperty(Context context){
        this(context,null);
    }

    public CheckBoxProperty(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CheckBoxProperty(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        View v = View.inflate(context, R.layout.prop_checkbox,this);
        ButterKnife.bind(this, v);
        setElevation(Utilities.dpToPx(8));
        setClickable(true);
    }

    /**
     * Call this after construction. fb.getInfo() runs before the null check, so fb must be
     * non-null.
     */
    public void init(FB_Fragment fb){
        this.fb = fb;
        this.info = fb.getInfo();
        if(this.fb != null && this.fb.currField != null){
            setUpFields();
        }
        addMainProperty();
    }

    private void addMainProperty(){
        PropertyMain ls = new PropertyMain(getContext());
        ls.init(fb);
        ll_Property.addView(ls);
    }

    public void setUpFields(){
        fld = fb.currField;
        txtText.setText(fb.currField.fldCBText);
        // The stored consent flag is numeric, and General.boolWithNumber turns it into the switch
        // state.
        swPaperConsent.setChecked(General.boolWithNumber(fld.fldPaperConsent));

        doColors();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveProperties();
    }

    public void saveProperties(){
        if(fb.bExiting) return;
        // Guards against a card that never loaded a field, since every step below reads fld.
        if(fld == null) return;

        // The text is copied back, and a changed text sets saveNeeded like a consent change does.
        String newText = txtText.getText().toString();
        if(!newText.equals(fld.fldCBText)) fb.saveNeeded = true;
        fld.fldCBText = newText;

        boolean bPaperConsentOld = General.boolWithNumber(fld.fldPaperConsent);
        boolean bPaperConsentNew = swPaperConsent.isChecked();
        // Stores the switch as 1 or 0. For example, switching consent on for a field that held
        // false gives 1 and marks saveNeeded, while leaving the switch alone just rewrites the
        // same number.
        int newState = valBoolean(bPaperConsentNew, bPaperConsentOld);
        fld.fldPaperConsent = newState;

        CheckBoxView cv = (CheckBoxView)fld.fldView;
        // The checkbox view is rebuilt on every save, even when nothing changed.
        cv.buildCheckbox();

        rebuildField(fld);
    }

    /**
     * Verify boolean state, let FB know if there was a change
     */
    private int valBoolean(boolean bNewState, boolean bOldState){
        int newState = 0;

        // Only a true-to-false or false-to-true transition sets saveNeeded. The flag is never
        // cleared here, so a change made earlier elsewhere stays flagged.
        if(bNewState) {
            newState = 1;
            if(!bOldState) {
                fb.saveNeeded = true;
            }
        }else{
            newState = 0;
            if(bOldState) {
                fb.saveNeeded = true;
            }
        }

        return newState;
    }

    /**
     * Rebuild the field
     */
    private void rebuildField(Field fld){
        CheckBoxView cv = (CheckBoxView)fld.fldView;
        cv.buildFieldDimensions();
        if(!fld.tableField) {
            fb.highlightField(fld);
        }
    }

    /**
     * Set the color of this view
     */
    private void doColors(){
        Context context = getContext();
        lblHead.setTextColor(ContextCompat.getColor(context,R.color.title_color));
        lblText.setTextColor(ContextCompat.getColor(context, R.color.text_color));
    }

    @OnClick(R.id.btnClose)
    public void dismiss(){
        if(fb != null) fb.removeExternalViews();
    }
}
