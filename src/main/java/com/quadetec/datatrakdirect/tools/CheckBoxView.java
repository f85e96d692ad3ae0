/*
 * Builds one checkbox field for a form: it inflates a checkbox, a label and a query icon button,
 * then sizes and places itself from a shared Field. The host fragment passed to init(Field,
 * Fragment) picks the mode: a form-builder host (FB_Fragment) or a form-render host
 * (FormRenderFragment). In render mode the icon opens queries on tap and toggles a field lock on
 * long press, and checkbox clicks run trigger and popup handling. The Field is written back with
 * its height, width, query icon and disabled flag. Call setTableDetails before init, because init
 * already reads the table values when it picks the icon.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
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

import org.json.JSONObject;

public class CheckBoxView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Set to true only when the icon chosen by getIconStatus is "RedFlag".
     */
    private boolean bReasonNeeded;
    private FB_Fragment cfb;
    private FormRenderFragment cfr;
    private Field fld;
    private int fldId;
    /**
     * -1 here and in tableRowPK and tableID means the field is not in a table row until
     * setTableDetails runs.
     */
    private int tableRow =-1;
    private String tableName;
    @BindView(R.id.btnQuery)
    ImageButton btnQuery;
    @BindView(R.id.checkbox)
    public AppCompatCheckBox checkBox;
    @BindView((R.id.ll_parent))
    LinearLayout ll_parent;
    @BindView(R.id.lblCBText)
    TextView lblCBText;
    private int tableRowPK = -1;
    private int tableID = -1;

    public CheckBoxView(Context context) {
        this(context, null);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Views must be inflated and bound before any of them is touched. The query button stays
     * hidden until buildFieldDimensions decides whether to show it.
     */
    private void init(Context context) {
        inflate(context, R.layout.tool_checkbox, this);
        ButterKnife.bind(this, this);
        btnQuery.setVisibility(GONE);
        // setButtonTintList exists only from Lollipop on, so older devices keep the default tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(ContextCompat.getColorStateList(getContext(), R.color.title_color));
        }

        checkBox.setHighlightColor(ContextCompat.getColor(getContext(), R.color.title_color));
    }


    /**
     * At most one of cfr and cfb is set. A fragment of any other type leaves both null, so the
     * icon stays hidden and taps do nothing.
     */
    public void init(Field fld, Fragment fragment) {
        cfr = (fragment instanceof FormRenderFragment) ? (FormRenderFragment) fragment : null;
        cfb = (fragment instanceof FB_Fragment) ? (FB_Fragment) fragment : null;
        this.fld = fld;
        this.fldId = fld.fldID;
        loadView();
    }

    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    private void loadView() {
        // The id and the tag are both the field id, so a parent can find this view by either.
        setId(fld.fldID);
        setTag(fldId);
        displayCb();
        buildFieldDimensions();
    }

    public void buildCheckbox() {
    }

    private void displayCb() {
        // A height of 0 means unset. It falls back to the builder's line height, or to 11 in other
        // hosts, and is written back because buildFieldDimensions reads fld.fldHeight.
        float checkboxDimension = fld.fldHeight;
        if (checkboxDimension == 0) {
            checkboxDimension = cfb != null ? cfb.lineHeight : 11;
            fld.fldHeight = (int) checkboxDimension;
        }
        // Width is forced to the height so the field stays square.
        fld.fldWidth = (int) checkboxDimension;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(lp);
        checkBox.setTextSize((float) 15);

        lblCBText.setText(fld.fldCBText);
        checkBox.setOnClickListener(this);

        int paddingDp = 3;
        // A 3dp left padding, converted to pixels.
        int paddingPixel = Utilities.dpToPx(paddingDp);
        checkBox.setPadding(paddingPixel, 0, 0, 0);

        checkBox.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(params);
    }

    public void buildFieldDimensions() {
        // For non-table fields outside the builder, the view moves 4 units up and left. For
        // example, fldX 20 and fldY 10 give margins dpToPx(16) and dpToPx(6). In the builder or in
        // a table the offset is 0.
        float modifier = cfb == null && !fld.tableField ? 4.0f : 0;
        boolean bDisplay = getIconStatus();
        btnQuery.setVisibility(bDisplay ? VISIBLE : GONE);

        float sdim = fld.fldHeight;
        float leftMargin = fld.fldX - modifier;
        float topMargin = fld.fldY - modifier;
        // RelativeLayout params place the view in its parent by its left and top margins alone.
        RelativeLayout.LayoutParams buttonLFP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLFP.setMargins(Utilities.dpToPx((int) leftMargin), Utilities.dpToPx((int) topMargin), 0, 0);
        setLayoutParams(buttonLFP);

        if (bDisplay) {
            // The icon is a square of the same size as the checkbox, with a 2dp gap on its right.
            // It is stored on the field so other code can reach it.
            LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(Utilities.dpToPx((int) sdim), Utilities.dpToPx((int) sdim));
            fp.setMargins(0, 0, Utilities.dpToPx(2), 0);
            btnQuery.setLayoutParams(fp);
            fld.fldQueryIcon = btnQuery;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utilities.dpToPx((int) sdim), Utilities.dpToPx((int) sdim));
        checkBox.setLayoutParams(params);

        // Lock toggling is added only in FLSV review mode, on FLSV fields, for a reviewer or a
        // user with the field-unlock right.
        if (cfr != null) {
            if (General.boolWithNumber(cfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV) && (cfr.isReviewer || General.boolWithNumber(cfr.fieldUnlockRight)))
                addLongClick(btnQuery);
        }
        // measure(0, 0) uses UNSPECIFIED specs, so the measured size is ready right after layout
        // setup.
        this.measure(0, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

    /**
     * A locked checkbox is disabled and drawn at 30% opacity.
     */
    public void setDisabled(boolean isLocked) {
        checkBox.setEnabled(!isLocked);
        checkBox.setAlpha((float) (isLocked ? 0.3 : 1));
    }

    public boolean currValue() {
        return checkBox.isChecked();
    }


    /**
     * In the builder with icons on, the icon shows with no image set. In render mode, a table
     * field with no row key is looked up with key 0, and that 0 stays in tableRowPK for later lock
     * and query calls. A null image name means no icon. Otherwise the lowercased name picks the
     * drawable.
     */
    private boolean getIconStatus() {
        if (cfb != null && cfb.f.iconsOn)
            return true;
        if (cfr == null)
            return false;
        if (tableID != -1 && tableRowPK == -1)
            tableRowPK = 0;

        String imgName = General.getIconImage(cfr, fld, tableRowPK);
        if (imgName == null)
            return false;
        bReasonNeeded = imgName.equals("RedFlag");

        btnQuery.setBackground(Common.getDrawable(getContext(), imgName.toLowerCase()));
        return true;
    }

    private void getReason() {

    }

    /**
     * Handoff or patient mode only opens the query window, and RBM define mode hands off to
     * General. Query state 3 stops here if the field is locked or the user lacks the createQuery
     * right. Table fields send the current value as "true"/"false" plus a decoded text, and any
     * exception is logged, not thrown.
     */
    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        if (cfr != null) {
            try {
                if (cfr.info.bHandoff || cfr.info.bPatient) {
                    cfr.displayQueryWindow(fld.fldID);
                    return;
                }

                if(cfr.bDefineRBMMode){
                    General.processRBMTapped(getContext(),fld, btnQuery, cfr.getRbmFLSV());
                    return;
                }
                boolean isLocked = cfr.isFieldLocked(fld.fldID, tableRowPK);
                int iQS = General.returnQueryState(fld);
                if (isLocked && iQS == 3)
                    return;
                if (!General.boolWithNumber(cfr.createQuery) && iQS == 3) {
                    return;
                }

                JSONObject json = new JSONObject();
                if (tableID > 0) {
                    json.put("fld_value", String.valueOf(checkBox.isChecked()));
                    json.put("fld_value_decode", (checkBox.isChecked())?"Checked":"Not Checked");
                }
                cfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName,json,isLocked);
            } catch (Exception e) {
                Log.e("CheckBox", e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        handleTap();
    }

    /**
     * The long press always returns true, so it is consumed. In query state 1 an unlocked field is
     * left as it is. Otherwise the lock flips and is saved on the field, and the icon is
     * refreshed. The checkbox is enabled or disabled only if the form does not already list it as
     * disabled, and then the lock is posted.
     */
    private void addLongClick(View btnQueryObj) {
        btnQueryObj.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int iQS = General.returnQueryState(fld);
                boolean isLocked = cfr.isFieldLocked(fld.fldID, tableRowPK);

                if (!isLocked && iQS == 1)
                    return true;

                isLocked = cfr.toggleLocked(fld.fldID, tableRowPK);
                fld.fldDisabled = General.numberWithBool(isLocked);
                getIconStatus();

                if (!cfr.disabledFields.contains(fld.fldID)) {
                    setDisabled(isLocked);
                }
                cfr.postFieldLock(fld, isLocked, tableRowPK, tableName, tableRow);

                return true;
            }
        });
    }

    /**
     * Stored form value: "1" when checked, "0" when not.
     */
    public String getValue() {
        return checkBox.isChecked() ? "1" : "0";
    }

    public void setCheck(boolean value) {
        checkBox.setChecked(value);
    }

    /**
     * On a read-only form a tap only marks the form changed. In render mode, a field listed as a
     * hide trigger first pulls the form values and redraws. Then value triggers run, and a popup
     * appears only for a non-blank message.
     */
    private void handleTap() {
        if (cfr != null && cfr.bReadOnly) {
            cfr.setFormChanged(true);
            return;
        }
        if (cfb != null) {
            Log.e("Need", "");
        } else if (cfr != null) {

//            Triggers
            boolean bNeedReview= false;
            for (int id : cfr.hideTriggers) {
                if (id == fldId) {
                    bNeedReview = true;
                    break;
                }
            }
            if(bNeedReview){
                cfr.getValuesFromForm();
                cfr.redisplayForm();
            }
            General.checkTriggerPV(cfr,fldId);
            String sPopUpMessage = General.getPopUpMsg(fld, cfr);
            if (!sPopUpMessage.trim().isEmpty())
                Utilities.showSweetAlert(getContext(), "Popup Message", sPopUpMessage);

        }
    }

    /**
     * A color of 0 is transparent, so an unselected field shows no highlight.
     */
    public void setState(boolean bSelected, int backColor) {
        ll_parent.setBackgroundColor(bSelected ? backColor : 0);
    }

    /**
     * In the builder outside preview, every touch is taken here, so the checkbox and icon get
     * none. Otherwise children receive touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return cfb != null && !cfb.previewOn;
    }

}
