/*
 * Shows the property card for a table field. It edits the maximum row count and the fixed-rows
 * switch, and appends the shared PropertyMain panel below them. init(FB_Fragment) copies the
 * field's stored values into the views. There is no save button: when the card is detached from
 * its window, saveProperties writes changed values back to the same Field and sets fb.saveNeeded.
 * f stays null until setUpFields runs, and saveProperties depends on that to skip saving when
 * nothing was loaded.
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

public class NormTableProperty extends CardView {
    private FB_Fragment fb;
    /**
     * The field being edited. It is the same object as fb.currField, so writes to it change the
     * form directly.
     */
    private Field f;
    private Info info;

    @BindView(R.id.ll_Property) LinearLayout ll_Property;
    @BindView(R.id.lblTableAttr) TextView lblTableAttr;
    @BindView(R.id.lblMaxRows) TextView lblMaxRows;
    @BindView(R.id.txtMaxRows) EditText txtMaxRows;
    @BindView(R.id.swFixedRows) CustomSwitch swFixedRows;

    public NormTableProperty(Context context) {
        this(context, null);
    }

    public NormTableProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the layout is inflated and bound before any caller
     * can reach the views.
     */
    public NormTableProperty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ButterKnife.bind(this, inflate(context, R.layout.prop_normtable, this));
        setElevation(Utilities.dpToPx(8));
        // A clickable card takes the touches that land on it, so taps do not reach the views
        // behind it.
        setClickable(true);
    }

    public void init(FB_Fragment fb) {
        this.fb = fb;
        info = this.fb.getInfo();
        // When there is no current field, setUpFields is skipped and f stays null. Later saves
        // then do nothing, and the main panel is still added.
        if (this.fb!= null && this.fb.currField != null)
            setUpFields();

        addMainProperty();
    }

    private void addMainProperty() {
        PropertyMain mainProperty = new PropertyMain(getContext());
        mainProperty.init(fb);
        ll_Property.addView(mainProperty);
    }

    public void setUpFields() {
        f = fb.currField;
        // The fixed-rows flag is stored as a number and passes through General.boolWithNumber to
        // drive the switch.
        swFixedRows.setChecked(General.boolWithNumber(f.fldTableFixedRows.intValue()));
        txtMaxRows.setText(String.valueOf(f.fldTableMaxRows.intValue()));

        doColors();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Saving is tied to detaching. Removing the card from the screen commits its edits, and
        // the nested PropertyMain commits its own edits in the same way.
        saveProperties();
    }

    public void saveProperties() {
        // Guards against a detach that happens when setUpFields never ran.
        if (f == null) return;
        // Get number of max rows
        int maxRows = Utilities.convertStringNumber(txtMaxRows.getText().toString().trim());
        // Only values from 5 to 50 that differ from the stored value are accepted. For example,
        // with 10 stored, "12" is written and flags a save, while "60" or "3" leaves 10 in place
        // and flags nothing.
        if (maxRows >= 5 && maxRows <= 50 && maxRows != f.fldTableMaxRows.intValue()) {
            f.fldTableMaxRows = maxRows;
            fb.saveNeeded = true;
        }

        // Get fixed rows boolean
        if (swFixedRows.isChecked() != General.boolWithNumber(f.fldTableFixedRows.intValue())) {
            f.fldTableFixedRows = General.numberWithBool(swFixedRows.isChecked());
            fb.saveNeeded = true;
        }
    }

    @OnClick (R.id.btnClose)
    public void dismiss() {
        // fb is null if init(FB_Fragment) was never called, and in that case the tap does nothing.
        if (fb != null) fb.removeExternalViews();
    }

    // Color screen building elements
    // ===============================
    private void doColors() {
        // Only the two headings take the title color from resources. The inputs keep their layout
        // colors.
        lblTableAttr.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
        lblMaxRows.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
    }
}
