/*
 * A form field that shows a single-choice list of radio buttons built from the field's JSON
 * choices. It is placed and sized from the field's stored position and size, with optional query
 * and PV icons beside it. The fragment passed to init decides its behaviour: a form-render
 * fragment enables locking, query navigation, triggers and popups on tap, while a form-builder
 * fragment controls icon display and takes all touches unless preview is on. init(Field, Fragment)
 * must run before anything else, since loadView, buildRadio and buildFieldDimensions all read fld.
 * Calling setTableDetails before init lets the lock check in loadView see the row key; while that
 * key is -1 the check is skipped.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    private Info info;
    int width, height;
    private Field fld;
    private JSONArray arrChoices;
    private FB_Fragment rfb;
    private FormRenderFragment rfr;
    private int fldId;
    /**
     * Set by getIconStatus to true only when the field's icon name is "RedFlag".
     */
    private boolean bReasonNeeded;
    /**
     * -1 marks "no table"; getIconStatus rewrites tableRowPK to 0 when a table ID is set but no
     * row key was given.
     */
    private int tableID = -1, tableRowPK = -1, tableRow = -1;
    private String tableName;

    @BindView(R.id.btnQuery)
    ImageButton btnQuery;
    @BindView(R.id.radioGrp)
    RadioGroup radioGrp;
    @BindView(R.id.btnPV)
    ImageButton btnPV;
    @BindView(R.id.ll_parent)
    LinearLayout llParent;

    public RadioView(Context context) {
        this(context, null);
    }

    public RadioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    public RadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this view and binds the four child views; both icons start
        // hidden until buildFieldDimensions decides whether to show them.
        View.inflate(context, R.layout.tool_radio, this);
        ButterKnife.bind(this);
        btnPV.setVisibility(GONE);
        btnQuery.setVisibility(GONE);
    }

    public void init(Field fld, Fragment frag) {

        // At most one of rfr and rfb is non-null; with neither, info is a fresh Info and most
        // interactive behaviour below is skipped.
        this.rfr = frag instanceof FormRenderFragment ? (FormRenderFragment)frag : null;
        this.rfb = frag instanceof FB_Fragment ? (FB_Fragment) frag : null;

        this.fld = fld;
        this.fldId = fld.fldID;

        info = rfr != null ? rfr.info : rfb != null ? rfb.getInfo() : new Info();
        loadView();
    }

    private void loadView() {
        setId(fldId);
        setTag(fldId);

        arrChoices = fld.fldChoices;
        radioGrp.setOrientation(LinearLayout.VERTICAL);
        buildRadio();

        // A locked row starts disabled; the check needs both a render fragment and a known row
        // key.
        if (rfr != null && tableRowPK != -1 && rfr.isFieldLocked(fldId, tableRowPK))
            setDisabled(true);

        setGravity(Gravity.CENTER_VERTICAL);
        setTag(fldId);
        buildFieldDimensions();
    }

    public void buildFieldDimensions() {
        // Rendered non-table fields are shifted 4 dp up and left, e.g. fldX 100 and fldY 50 give
        // margins of 96 and 46 dp; builder and table fields keep their stored position.
        float makeRoom = rfb == null && !fld.tableField ? 4f : 0f;

        boolean iconStatus = getIconStatus();
        btnQuery.setVisibility(iconStatus ? VISIBLE : GONE);

        // The render rule applies in render mode and the builder rule in builder mode; with
        // neither fragment the PV icon stays hidden.
        boolean isPV = rfr != null ? General.isFieldPVFromRender(fld) : rfb != null && General.isFieldPVFromFB(fld);
        btnPV.setVisibility(isPV ? VISIBLE : GONE);

        float height = fld.fldSize;
        float x = fld.fldX - makeRoom;
        float y = fld.fldY - makeRoom;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Table fields get zero margins; only free-standing fields are placed by fldX and fldY.
        if (!fld.tableField)
            params.setMargins(Utilities.dpToPx((int) x), Utilities.dpToPx((int) y), 0, 0);

        int paddingValue = Utilities.dpToPx(2);
        setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        setLayoutParams(params);

        if (iconStatus) {
            // Both icons are squares whose side equals the field size in dp.
            LayoutParams layoutParams = new LayoutParams(Utilities.dpToPx((int)height), Utilities.dpToPx((int)height));
            btnQuery.setLayoutParams(layoutParams);
            // Stores the query button on the field, so code holding the Field can reach the icon.
            fld.fldQueryIcon = btnQuery;
        }

        if(isPV){
            LayoutParams layoutParams = new LayoutParams(Utilities.dpToPx((int)height), Utilities.dpToPx((int)height));
            btnPV.setLayoutParams(layoutParams);
        }

        // measure(0, 0) passes UNSPECIFIED specs, so the stored height and width are the view's
        // natural size with its current buttons and icons.
        measure(0, 0);
        fld.fldHeight = getMeasuredHeight();
        fld.fldWidth = getMeasuredWidth();

        requestLayout();

        // Long-press locking on the query icon is wired only when rfr.in_flsv_review and
        // fld.fldFLSV are both truthy and the user is a reviewer or has fieldUnlockRight.
        if (rfr != null && General.boolWithNumber(rfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV))
            if (rfr.isReviewer || General.boolWithNumber(rfr.fieldUnlockRight))
                addLongClick(btnQuery);
    }

    public void buildRadio() {

        arrChoices = fld.fldChoices;

        int orientation = fld.fldOrient;
        float fieldSize = fld.fldSize;
        // A zero size in the builder falls back to the builder's line height and is written back
        // to the field, so later sizing uses the same value.
        if (fieldSize == 0 && rfb != null) {
            fieldSize = rfb.lineHeight;
            fld.fldSize = (int) fieldSize;
        }

        // check font and set sizes
        float textSizeDP = General.makeFontSize(fieldSize);
        // Font sizes below 13 are raised to 13; larger ones keep the makeFontSize result.
        if (textSizeDP < 13) {
            textSizeDP = 13;
        } else {
            textSizeDP = General.makeFontSize(fieldSize);
        }

        // Clearing first means repeated calls replace the buttons rather than append to them.
        radioGrp.removeAllViews();

        // set orientation of the radio group
        radioGrp.setOrientation((orientation == 1) ? RadioGroup.VERTICAL : RadioGroup.HORIZONTAL);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        radioGrp.setLayoutParams(params1);

        try {
            if (arrChoices != null) {
                // Each choice object supplies its label from "text" and its code from "value"; the
                // code becomes the button tag that getCurrValue, setSelection and
                // setSelectedRadioButton match on.
                for (int k = 0; k < arrChoices.length(); k++) {
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    JSONObject jObj = arrChoices.getJSONObject(k);
                    CustomRadioButton rdo = new CustomRadioButton(getContext());
                    rdo.setText(General.getStringFromObject(jObj, "text"));
                    rdo.setTag(General.getStringFromObject(jObj, "value"));
                    rdo.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                    rdo.setTextSize(textSizeDP);
                    rdo.setSingleLine(true);
                    // Taps go to onClick, which in render mode marks the form changed and runs
                    // triggers.
                    rdo.setOnClickListener(this);
                    rdo.setLayoutParams(params);
                    rdo.setMinimumHeight(Utilities.dpToPx(25));
                    radioGrp.addView(rdo);
                }
            }
        } catch (Exception ex) {
            // A malformed choice ends the loop, keeping the buttons added so far.
            Log.e("RadioView", ex.toString());
        }

        buildFieldDimensions();
    }

    public void setSelectedRadioButton(String value) {
        // Matching is by value tag, so an unknown value leaves the current selection unchanged.
        CustomRadioButton rb = radioGrp.findViewWithTag(value);
        if (rb != null)
            rb.setChecked(true);
    }

    @OnClick(R.id.btnQuery)
    public void queryTapped() {

        // Queries exist only in render mode; in the builder a tap does nothing.
        if (rfr != null) {
            try {
                // Handoff and patient sessions only open the query window, skipping the lock and
                // permission checks below.
                if (rfr.info.bHandoff || rfr.info.bPatient) {
                    rfr.displayQueryWindow(fld.fldID);
                    return;
                }

                if (rfr.bDefineRBMMode) {
                    General.processRBMTapped(getContext(), fld, btnQuery, rfr.getRbmFLSV());
                    return;
                }

                // check if field is locked
                boolean isLocked = rfr.isFieldLocked(fld.fldID, tableRowPK);
                // a locked field allows no query while the query state is 3
                int queryState = General.returnQueryState(fld);
                if (isLocked && queryState == 3)
                    return;

                // Without the create-query right, state 3 is blocked even on an unlocked field.
                if (!General.boolWithNumber(rfr.createQuery) && queryState == 3)
                    return;

                JSONObject jObj = new JSONObject();
                // Only table fields send the current value and its label; other fields pass an
                // empty object.
                if (tableID > 0) {
                    jObj.put("fld_value", getCurrValue());
                    jObj.put("fld_value_decode", getCurrText());
                }
                rfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, jObj, isLocked);
            } catch (Exception ex) {
                Log.e("RadioView", ex.toString());
            }
        }
    }

    public String getCurrValue() {
        CustomRadioButton myRadioButton = radioGrp.findViewById(radioGrp.getCheckedRadioButtonId());
        // "-1" is returned when nothing is checked, matching the -1 that setSelection treats as
        // clear.
        String value = "-1";
        if (myRadioButton != null) {
            value = myRadioButton.getTag().toString();
        }
        return value;
    }

    public String getCurrText() {
        CustomRadioButton myRadioButton = radioGrp.findViewById(radioGrp.getCheckedRadioButtonId());
        String value = "";
        if (myRadioButton != null) {
            value = myRadioButton.getText().toString();
        }
        return value;
    }

    @Override
    public void onClick(View view) {
        if (rfr != null) {
            // In read-only mode a tap only flags the form as changed; triggers and popups run only
            // when the form is editable.
            if (rfr.bReadOnly) {
                rfr.setFormChanged(true);
            } else
                checkTrigger();
        }
    }

    public void setOrient() {
        int orient = radioGrp.getOrientation();
        // Each call swaps between vertical and horizontal and then resizes.
        radioGrp.setOrientation((orient == RadioGroup.HORIZONTAL) ? RadioGroup.VERTICAL : RadioGroup.HORIZONTAL);
        buildFieldDimensions();
    }

    public void setDisabled(boolean disabled) {
        // Each button is disabled individually because disabling a RadioGroup does not disable its
        // children; alpha 0.3 dims the group.
        radioGrp.setEnabled(!disabled);
        for (int i = 0; i < radioGrp.getChildCount(); i++) {
            View child = radioGrp.getChildAt(i);
            if (child != null) child.setEnabled(!disabled);
        }
        radioGrp.setAlpha(disabled ? 0.3f : 1f);
    }

    private boolean getIconStatus() {

        // Builder mode shows the icon whenever the form's icons are on; without a render fragment
        // there is otherwise no icon.
        if (rfb != null && rfb.f.iconsOn) {
            return true;
        } else if (rfr == null)
            return false;

        // A table field with no row key yet is looked up as row 0, and this also changes
        // tableRowPK for later lock and query calls.
        if (tableID != -1 && tableRowPK == -1)
            tableRowPK = 0;

        String iconImage = General.getIconImage(rfr, fld, tableRowPK);
        // A null icon name hides the query icon; otherwise the lowercased name picks the drawable.
        if (iconImage == null)
            return false;

        bReasonNeeded = iconImage.equals("RedFlag");
        btnQuery.setBackground(Common.getDrawable(getContext(), iconImage.toLowerCase()));

        return true;
    }

    private void addLongClick(View v) {
        v.setOnLongClickListener(view -> {

            int queryState = General.returnQueryState(fld);
            // Toggling is allowed when the field is already locked or its query state is anything
            // but 1; the long press is consumed in every case.
            if (rfr.isFieldLocked(fld.fldID, tableRowPK) || queryState != 1) {
                boolean locked = rfr.toggleLocked(fld.fldID, tableRowPK);
                fld.fldDisabled = General.numberWithBool(locked);
                // Re-runs the icon lookup so the drawable reflects the updated fldDisabled.
                getIconStatus();

                // Fields listed in disabledFields keep their disabled state whatever the lock
                // toggle gives.
                if (!rfr.disabledFields.contains(fld.fldID))
                    setDisabled(locked);

                rfr.postFieldLock(fld, locked, tableRowPK, tableName, tableRow);
                return true;
            }
            return true;
        });
    }

    private void getReason() {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    public void setSelection(int value) {
        // -1 clears the group; other numbers are matched against the string value tags, e.g. 2
        // selects the button tagged "2".
        if (value == -1) {
            radioGrp.clearCheck();
        } else {
            CustomRadioButton rb = radioGrp.findViewWithTag(String.valueOf(value));
            if (rb != null)
                rb.setChecked(true);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    private void checkTrigger() {

        rfr.setFormChanged(true);

        boolean hide = false;
        // Only fields listed in hideTriggers cause the form values to be read back and the form
        // redrawn.
        for (int triggerId : rfr.hideTriggers) {
            if (triggerId == fldId) {
                hide = true;
                break;
            }
        }

        if (hide) {
            rfr.getValuesFromForm();
            rfr.redisplayForm();
        }

        // check the PV triggers
        General.checkTriggerPV(rfr, fldId);

        String msg = General.getPopUpMsg(fld, rfr);

        // Blank or whitespace-only messages show no popup.
        if (!msg.trim().isEmpty())
            Utilities.showSweetAlert(getContext(), "Popup Message", msg);
    }

    public void setState(boolean selected, int color) {
        // The unselected state sets colour 0, which is fully transparent.
        llParent.setBackgroundColor(!selected ? 0 : color);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In the builder outside preview this view takes every touch, so the radio buttons never
        // react; in render mode the children get touches normally.
        return rfb != null && !rfb.previewOn;
    }

    /**
     * Radio button that can be unchecked by tapping it again.
     */
    private static class CustomRadioButton extends AppCompatRadioButton {

        public CustomRadioButton(Context context) {
            super(context);

            // Button tint lists need API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                setButtonTintList(ContextCompat.getColorStateList(getContext(), R.color.title_color));

            setHighlightColor(ContextCompat.getColor(getContext(), R.color.title_color));
        }

        @Override
        public void toggle() {
            if (isChecked()) {
                // Tapping a checked button clears the whole group, so getCurrValue then returns
                // "-1".
                if (getParent() instanceof RadioGroup)
                    ((RadioGroup) getParent()).clearCheck();
            } else {
                setChecked(true);
            }
        }
    }
}
