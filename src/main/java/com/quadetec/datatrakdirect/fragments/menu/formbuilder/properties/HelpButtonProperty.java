/*
 * Edits the help-button settings of the form builder's current field in a card. Construction
 * inflates and binds the layout. init(FB_Fragment) copies the field's URL, quick-help text, window
 * size and consent flag into the controls and appends a PropertyMain panel. When the card leaves
 * the window, saveProperties writes changed values back. Each check helper returns the value to
 * store and raises the fragment's shared saveNeeded flag when it finds a difference, which then
 * triggers a dimension rebuild of the field's HelpButtonView and an undo entry. init(FB_Fragment)
 * must run before any save, since fb and field start null.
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
import com.quadetec.datatrakdirect.tools.HelpButtonView;

public class HelpButtonProperty extends CardView {

    @BindView(R.id.lblHelpButton)
    TextView lblHelpButton;
    @BindView(R.id.lblWebPageUrl)
    TextView lblWebPageUrl;
    @BindView(R.id.txtWebPageUrl)
    EditText txtWebPageUrl;
    @BindView(R.id.lblWindowSize)
    TextView lblWindowSize;
    @BindView(R.id.txtWindowSize)
    EditText txtWindowSize;
    @BindView(R.id.lblQuickHelpTxt)
    TextView lblQuickHelpTxt;
    @BindView(R.id.txtQuickHelpTxt)
    EditText txtQuickHelpTxt;
    @BindView(R.id.swConsent)
    CustomSwitch swConsent;
    @BindView(R.id.ll_Property)
    LinearLayout ll_Property;


    private FB_Fragment fb;
    private Info info;
    /**
     * Set only in setUpFields, so if fb.currField was null during init this stays null and
     * saveProperties writes nothing.
     */
    private Field field;

    public HelpButtonProperty(Context context) {
        this(context, null);
    }

    public HelpButtonProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpButtonProperty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, R.layout.prop_helpbutton, this);
        ButterKnife.bind(this, view);
        //set shadow effect
        setElevation(Utilities.dpToPx(8));
        // A clickable card consumes touches on its surface, so they do not pass to views behind
        // the panel.
        setClickable(true);
    }

    public void init(FB_Fragment fB) {
        fb = fB;
        info = fb.getInfo();

        if (fb.currField != null) setUpFields();

        // Property view main
        addMainProperty();
    }

    private void addMainProperty() {
        PropertyMain propertyMain = new PropertyMain(getContext());
        propertyMain.init(fb);
        ll_Property.addView(propertyMain);
    }

    public void setUpFields() {
        field = fb.currField;
        //textbox
        txtWebPageUrl.setText(field.fldHelpURL);
        txtQuickHelpTxt.setText(field.fldQuickHelpText);
        // A null size shows as an empty box; on save the empty box maps back to 0 and is compared
        // against 0, so this case flags no change.
        txtWindowSize.setText(field.fldHelpWindowSize != null ? String.valueOf(field.fldHelpWindowSize.intValue()) : "");

        //switch
        field.fldDisplayConsent = field.fldDisplayConsent == null? 0 : field.fldDisplayConsent;
        swConsent.setChecked(General.boolWithNumber(field.fldDisplayConsent.intValue()));

        //set color
        doColors();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveProperties();
    }


    public void saveProperties() {
        // Also returns while fb.bExiting is set, so detaching in that state leaves the field
        // untouched.
        if (fb == null || field == null || fb.bExiting) return;

        field.fldHelpWindowSize = checkIntChange(field.fldHelpWindowSize == null ? 0 : field.fldHelpWindowSize.intValue(), txtWindowSize.getText().toString().trim());

        field.fldHelpURL = checkStringChange(field.fldHelpURL, txtWebPageUrl.getText().toString());
        field.fldQuickHelpText = checkStringChange(field.fldQuickHelpText, txtQuickHelpTxt.getText().toString());

        field.fldDisplayConsent = checkBoolChange(field.fldDisplayConsent, swConsent.isChecked()).intValue();

        // saveNeeded is shared and not cleared here, so a change made elsewhere also triggers the
        // rebuild and undo entry; the cast requires field.fldView to be a HelpButtonView.
        if (fb.saveNeeded) ((HelpButtonView) field.fldView).buildFieldDimensions();
        if (fb.saveNeeded) fb.addUndo();
    }

    private Number checkBoolChange(Number oldVal, boolean newVal_bool) {
        Number newVal = oldVal == null ? 0 : oldVal.intValue();
        if (newVal_bool != General.boolWithNumber(newVal.intValue())) {
            newVal = General.numberWithBool(newVal_bool);
            fb.saveNeeded = true;
        }

        return newVal;
    }

    private int checkIntChange(int oldVal, String newVal_str) {
        // Example: stored 300 and an empty box give "0", then 0, which differs, so 0 is returned
        // and saveNeeded is set.
        newVal_str = newVal_str == null || newVal_str.isEmpty() ? "0" : newVal_str;
        int newVal = Utilities.convertStringNumber(newVal_str);
        if (oldVal != newVal) {
            oldVal = newVal;
            fb.saveNeeded = true;
        }
        return oldVal;
    }

    private String checkStringChange(String oldVal, String newVal) {
        // null and "" count as equal, so a null URL with an empty box is stored as "" without
        // flagging a save.
        oldVal = oldVal == null ? "" : oldVal;
        newVal = newVal == null ? "" : newVal;

        if (!oldVal.equals(newVal)) {
            oldVal = newVal;
            fb.saveNeeded = true;
        }

        return oldVal;
    }

    private void doColors() {
        lblHelpButton.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
        lblWebPageUrl.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        lblWindowSize.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        lblQuickHelpTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        txtWebPageUrl.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        txtWindowSize.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        txtQuickHelpTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
    }

    @OnClick(R.id.btnClose)
    public void dismiss() {
        if (fb != null) fb.removeExternalViews();
    }
}
