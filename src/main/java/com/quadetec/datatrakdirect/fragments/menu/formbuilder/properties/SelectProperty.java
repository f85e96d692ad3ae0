/*
 * Shows a card that edits the properties of a select or radio field in the form builder, and
 * writes them back to the field when the card leaves the window. Construction inflates the layout
 * and binds the controls. init(FB_Fragment) must follow: it stores the builder and its Info, fills
 * the controls from the builder's current field through setUpFields, and appends a PropertyMain
 * card for the shared properties. On detach, saveProperties compares each control with the cached
 * Field and copies any changes. It flags the builder as needing a save, rebuilds or replaces the
 * field's on-screen view, and adds an undo step whenever the builder's save flag is set.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ChoiceListFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.SelectView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectProperty extends CardView {
    /**
     * Closing only asks the builder to remove its external views. Saving happens in
     * onDetachedFromWindow, not here.
     */
    @OnClick(R.id.btnClose) public void dismiss() {
        if (fb != null)
            fb.removeExternalViews();
    }
    @BindView(R.id.lblFC) TextView lblFC;
    @BindView(R.id.lblListType) TextView lblListType;
    @BindView(R.id.lblOrient) TextView lblOrient;
    @BindView(R.id.lblRadioHead) TextView lblRadioHead;
    @BindView(R.id.lblSelectType) TextView lblSelectType;
    @BindView(R.id.lblHeadFC) TextView lblHeadFC;
    @BindView(R.id.lblSize) TextView lblSize;
    @BindView(R.id.lblTitle) TextView lblTitle;

    @BindView(R.id.ddListType) CustomDD ddListType;
    @BindView(R.id.ddOrient) CustomDD ddOrient;
    @BindView(R.id.ddSelectType) CustomDD ddSelectType;

    @BindView(R.id.swAdjFinal) CustomSwitch swAdjFinal;

    @BindView(R.id.txtSize) EditText txtSize;

    @BindView(R.id.lblTapFldChs) TextView lblTapFldChs;
    @BindView(R.id.ll_Property) LinearLayout ll_Property;
    @BindView(R.id.ll_rad_prop) LinearLayout ll_rad_prop;
    /**
     * Opens the choice list as a dialog whose target fragment is the builder, with request code 1,
     * so its result goes to the builder and not to this card. fb must already have been set by
     * init.
     */
    @OnClick(R.id.lblTapFldChs)public void choicesTapped(){
        final ChoiceListFragment choiceListFragment = new ChoiceListFragment();
        choiceListFragment.setTargetFragment(fb,1);
        choiceListFragment.show(fb.requireActivity().getSupportFragmentManager(),null);
    }

    /**
     * The field being edited, cached by setUpFields. It stays null when the builder had no current
     * field, and saveProperties then returns without doing anything.
     */
    private Field f;
    private FB_Fragment fb;
    /**
     * The builder's Info, which supplies the label text colour and the country list.
     */
    private Info info;

    public SelectProperty(Context context) {
        this(context, null);
    }

    public SelectProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and bound however the card is
     * created.
     */
    public SelectProperty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // inflate attaches prop_select to this card, so binding against v finds its child
        // controls.
        View v = inflate(context, R.layout.prop_select, this);
        ButterKnife.bind(this, v);
        setElevation(Utilities.dpToPx(8));
        // Clickable so that taps on the card's empty areas are consumed by the card.
        setClickable(true);
    }

    /**
     * Must be called after construction and before the card detaches, because the detach path
     * dereferences fb.
     */
    public void init(FB_Fragment fb) {
        this.fb = fb;
        info = this.fb.getInfo();

        // With no current field, the controls keep their layout defaults and f stays null.
        if (this.fb.currField != null)
            setUpFields();

        addMainProperty();
    }

    private void addMainProperty () {
        // The shared properties sit in their own card inside ll_Property, set up with the same
        // builder.
        PropertyMain main = new PropertyMain(this.getContext());
        main.init(fb);
        ll_Property.addView(main);
    }

    /**
     * Caches the current field in f and fills the controls from it, so a card closed unedited
     * leaves the field as it was. saveProperties dereferences f, so this must have run before
     * the card detaches.
     */
    public void setUpFields() {
        f = fb.currField;
        lblTitle.setText(Common.valueOf((f.fType == FType.SELECT) ? "Select Field Properties" : "Radio Field Properties"));

        // Select type 1 is a select and 2 a radio; list types 1 and 5 are the interval and country
        // lists, and an inventory list (above 1000) is offered only to the field that has one.
        ddSelectType.setFieldValue(General.makeChoicesWithValues(new String[]{getContext().getString(R.string.select),
                getContext().getString(R.string.radio)}, new int[]{1, 2}), f.fType == FType.SELECT ? 1 : 2);
        JSONArray lists = General.makeChoicesWithValues(new String[]{getContext().getString(R.string.interval),
                getContext().getString(R.string.country)}, new int[]{1, 5});
        if (f.fldSpecial > 1000)
            lists.put(General.makeChoice("Inventory", f.fldSpecial, true));
        ddListType.setFieldValue(lists, f.fldSpecial);
        // A null fldAdjFinal shows as off.
        swAdjFinal.setChecked(f.fldAdjFinal != null && General.boolWithNumber(f.fldAdjFinal));
        // Orientation 1 is vertical; any other value lays the buttons out in a row.
        ddOrient.setFieldValue(General.makeChoicesWithValues(new String[]{"Horizontal", "Vertical"}, new int[]{0, 1}), f.fldOrient);
        txtSize.setText(String.valueOf(f.fldSize));

        // Size and orientation apply only to radio buttons, so their section is hidden for a
        // select field.
        if (f.fType == FType.RADIO) {
            ll_rad_prop.setVisibility(View.VISIBLE);
        } else {
            ll_rad_prop.setVisibility(View.GONE);
        }

        doColors();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saving runs from here, so edits are committed however the card leaves the window. fb and
        // info are cleared afterwards, so the card no longer refers to the builder.
        super.onDetachedFromWindow();
        saveProperties();
        info = null;
        fb = null;
    }

    /**
     * Save All the properties in the Field
     */
    public void saveProperties() {
        if (fb.bExiting || f == null) // Nothing is saved while the form builder is exiting or has no field
            return;

        boolean needNewView = false;

        // Changing between select and radio needs a view of a different class, so the old view is
        // marked for replacement.
        if (f.fType == FType.SELECT && (ddSelectType.getCurrentValue() == 2)) {
            f.fType = FType.RADIO;
            needNewView = true;
            fb.saveNeeded = true;
        } else if (f.fType == FType.RADIO && (ddSelectType.getCurrentValue() == 1)) {
            f.fType = FType.SELECT;
            needNewView = true;
            fb.saveNeeded = true;
        }

        // Remove current View if We created New
        if (needNewView) {
            // The old view is removed only if it is attached; rebuildField creates the
            // replacement.
            if (f.fldView.getParent() != null)
                ((ViewGroup) f.fldView.getParent()).removeView(f.fldView);
        }

        // A null fldAdjFinal stays null even when the switch is on, because the comparison is
        // skipped.
        if (f.fldAdjFinal != null && General.boolWithNumber(f.fldAdjFinal) != swAdjFinal.isChecked()) {
            f.fldAdjFinal = General.numberWithBool(swAdjFinal.isChecked());
            fb.saveNeeded = true;
        }

        // Choosing an inventory list (above 1000) empties the choices. Choosing 1 or 5 refills
        // them from the interval or country list. Any other value keeps the existing choices.
        if (f.fldSpecial != ddListType.getCurrentValue()) {
            f.fldSpecial = ddListType.getCurrentValue();
            fb.saveNeeded = true;

            if (f.fldSpecial > 1000)
                f.fldChoices = new JSONArray();

            populateChoice(f);
        }

        // fType here is the value after any type switch above. So a field just changed to radio
        // takes the size and orientation from its controls, even though setUpFields hid that
        // section.
        if (f.fType == FType.RADIO) {
            // Blank or whitespace-only text leaves fldSize unchanged.
            if (!txtSize.getText().toString().trim().isEmpty() && txtSize.getText().toString() != null) {
                int fsize = Utilities.convertStringNumber(txtSize.getText().toString());
                if (f.fldSize != fsize) {
                    f.fldSize = fsize;
                    fb.saveNeeded = true;
                }
            }

            if (f.fldOrient != ddOrient.getCurrentValue()) {
                f.fldOrient = ddOrient.getCurrentValue();
                fb.saveNeeded = true;
            }

        }

        // Runs on every save, even with no change, so the field's view is remeasured and
        // highlighted each time the card closes.
        rebuildField(f, needNewView);

        // The builder's flag is tested, not a local one, so an undo step is added whenever it is
        // set, including when it was set before this card opened.
        if (fb.saveNeeded)
            fb.addUndo();
    }

    /**
     * Rebuilds fldChoices as {text, value} objects from the builder's interval list (1) or Info's
     * country list (5). Both lists are read through their int_name and int_id keys, with int_id
     * converted to a number. Other values leave the choices alone. Any exception stops the loop
     * and is only logged, which leaves a partly filled list.
     */
    private void populateChoice(Field f){
        try {
            if (f.fldSpecial == 1) { // interval
                f.fldChoices = new JSONArray();

                for (int i = 0; i < fb.getIntervalList().length(); i++) {
                    JSONObject obj = fb.getIntervalList().getJSONObject(i);
                    JSONObject objTo = new JSONObject();

                    String caption = General.getStringFromObject(obj, "int_name");
                    String value = General.getStringFromObject(obj, "int_id");

                    objTo.put("text",caption);
                    objTo.put("value", Utilities.convertStringNumber(value));

                    f.fldChoices.put(objTo);
                }
            }else if(f.fldSpecial == 5){ // country list
                f.fldChoices = new JSONArray();

                for (int i = 0; i < info.countryList.length(); i++) {
                    JSONObject obj = info.countryList.getJSONObject(i);
                    JSONObject objTo = new JSONObject();

                    String caption = General.getStringFromObject(obj, "int_name");
                    String value = General.getStringFromObject(obj, "int_id");

                    objTo.put("text",caption);
                    objTo.put("value", Utilities.convertStringNumber(value));

                    f.fldChoices.put(objTo);
                }
            }
        }catch (Exception e){
            Log.e("SP_populateChoice", e.toString());
        }
    }

    /**
     * Recreate the View by Creating from the Field
     *
     * @param theField   - Field for which View is created again
     * @param needNewView - whether a new view has to be created for the field
     */
    public void rebuildField(Field theField, boolean needNewView) {
        // When needNewView is set, a new SelectView or RadioView replaces fldView and receives the
        // builder's field gestures. In every case fldView is cast to the class that matches fType,
        // so it must already match when needNewView is false. Fields of other types get only the
        // gesture and highlight steps.
        if (theField.fType == FType.SELECT) {
            if (needNewView) {
                SelectView sView = new SelectView(fb.getContext());
                sView.init(theField, fb);
                theField.fldView = sView;
            }

            SelectView sv = (SelectView) theField.fldView;
            sv.buildFieldDimensions();
        } else if (theField.fType == FType.RADIO) {
            if (needNewView) {
                RadioView rv = new RadioView(fb.getContext());
                rv.init(theField, fb);
                theField.fldView = rv;
            }

            RadioView rv = (RadioView) theField.fldView;
            rv.buildRadio();
        }

        if (needNewView)
            fb.addFieldGesture(theField);

        if (!theField.tableField)
            fb.highlightField(theField);
    }

    private void doColors() {
        // Labels for single properties use the form's text colour, while the two section headings
        // use the fixed title colour.
        int pc = info.textColor;

        lblFC.setTextColor(pc);
        lblHeadFC.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
        lblOrient.setTextColor(pc);
        lblRadioHead.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
        lblSelectType.setTextColor(pc);
        lblListType.setTextColor(pc);
        lblSize.setTextColor(pc);
    }
}
