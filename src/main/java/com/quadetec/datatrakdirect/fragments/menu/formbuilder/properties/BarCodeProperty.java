/*
 * A card panel in the form builder that edits a barcode field's maximum length and barcode type.
 * Construction inflates the layout and binds its views. init(FB_Fragment) must then be called to
 * load the fragment's current field into the inputs and to append the shared PropertyMain panel.
 * When the card leaves the window, the edited values are written back to the field. The field's
 * view then recomputes its dimensions and, if it is not in a table, is highlighted again.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.BarCodeView;
import com.quadetec.datatrakdirect.tools.TextFieldView;

import org.json.JSONArray;

public class BarCodeProperty extends CardView  {

    @BindView(R.id.lblHead) TextView lblHead;
    @BindView(R.id.lblML) TextView lblML;
    @BindView(R.id.txtML) EditText txtML;
    @BindView(R.id.lblBarcodeType) TextView lblBarcodeType;
    @BindView(R.id.ddBarcodeType) CustomDD ddBarcodeType;
    @BindView(R.id.ll_Property) LinearLayout ll_Property;

    /**
     * Set by init(FB_Fragment). saveProperties dereferences it, so init must run before the card
     * is detached.
     */
    private FB_Fragment fb;
    /**
     * The field being edited, taken from fb.currField in setUpFields. It stays null when there was
     * no current field, and saveProperties then fails inside its try block and only logs.
     */
    private Field fld;
    private Info info;

    public BarCodeProperty(Context context){
        this(context,null);
    }

    public BarCodeProperty(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public BarCodeProperty(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        // Inflating with this card as root attaches the layout to the card, so ButterKnife finds
        // the bound views beneath it.
        View v = View.inflate(context, R.layout.prop_barcode,this);
        ButterKnife.bind(this, v);
        setElevation(Utilities.dpToPx(8));
        setClickable(true);
    }

    public void init(FB_Fragment fb){
        this.fb = fb;
        this.info = fb.getInfo();
        if(this.fb.currField != null){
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

        // The dropdown is given a single lookup choice, and the field's barcode type is passed as its selected value.
        JSONArray choices = General.makeFieldChoicesStringArr(new String[]{getContext().getString(R.string.device_registry_lookup)});
        ddBarcodeType.setFieldValue(choices, fld.fldBarcodeType != null ? fld.fldBarcodeType.intValue() : -1);
        txtML.setText(String.valueOf(fld.fldMaxLength));
        doColors();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveProperties();
    }

    public void saveProperties(){
        if(fb.bExiting) return;

        try {
            TextFieldView v = (TextFieldView) fld.fldView;
            int ml = Utilities.convertStringNumber(txtML.getText().toString());
            // Out-of-range entries are dropped without notice. Zero, negative values and anything
            // above 200, such as 250, leave fldMaxLength unchanged, while an entry of 50 is
            // stored.
            if(ml > 0 && ml <= 200) {
                fld.fldMaxLength = ml;
            }
            fld.fldBarcodeType = ddBarcodeType.getCurrentValue();

            // Uses the highlight colour from the Info captured in init.
            v.setState(true,info.hlColor);
            rebuildField(fld);
        }catch(Exception e) {
            Log.e("Ta",e.toString());
        }
    }

    /**
     * Rebuild the field
     */
    private void rebuildField(Field fld){
        BarCodeView bcv = (BarCodeView)fld.fldView;
        bcv.buildFieldDimensions();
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
        lblML.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        lblBarcodeType.setTextColor(ContextCompat.getColor(context, R.color.text_color));
    }

    @OnClick(R.id.btnClose)
    public void dismiss(){
        if(fb != null) fb.removeExternalViews();
    }
}
