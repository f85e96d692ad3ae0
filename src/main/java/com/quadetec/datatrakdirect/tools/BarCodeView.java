/*
 * Renders one barcode form field as a row with an editable value, a scan button, a clear button
 * and an optional query icon. After construction, init(Field, Fragment) must be called. It records
 * whether the host is a FormRenderFragment or an FB_Fragment, then sizes and places the view from
 * the Field's stored geometry. setTableDetails should run before init, because loadView and
 * getIconStatus read tableRowPK. A scan starts BarcodeCaptureActivity with request code 102, and
 * the host must pass the result back through onActivityResult. Clearing, query taps and long-press
 * locking all go through the FormRenderFragment host.
 */
package com.quadetec.datatrakdirect.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.barcodereader.BarcodeCaptureActivity;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import java.util.Iterator;

import org.json.JSONObject;

public class BarCodeView extends LinearLayout {

    /**
     * Filled by ButterKnife.bind in init(Context) from tool_barcode, so these are null before the
     * constructor finishes.
     */
    @BindView(R.id.btnQuery) ImageButton btnQuery;
    @BindView(R.id.btnClear) ImageButton btnClear;
    @BindView(R.id.btnChoose) ImageButton btnChoose;
    @BindView(R.id.txtBarCode) EditText txtBarCode;
    @BindView(R.id.rl_barcode_content) RelativeLayout rlBarcodeContent;
    @BindView(R.id.ll_parent) LinearLayout llParent;

    private boolean bReasonNeeded;
    /**
     * Set only by init(Field, Fragment); every sizing and action method dereferences it, so none
     * may run before that call.
     */
    private Field fld;
    /**
     * Copy of fld.fldID, used as the view tag and matched against the host's hideTriggers in
     * checkTrigger.
     */
    private int fldId;
    /**
     * Set false in init(Context); when true, buildFieldDimensions hides the clear button and
     * reserves no width for it.
     */
    private boolean bNoErase;

    //Instances
    private FB_Fragment bfb;
    /**
     * At most one of bfb and bfr is non-null, chosen by the host type. With any other host both
     * are null, and scan, query and trigger actions do nothing.
     */
    private FormRenderFragment bfr;
    /**
     * A value of -1 means the field is not in a table. getIconStatus turns a tableRowPK of -1 into
     * 0 when tableID is set.
     */
    private int tableID = -1;
    private int tableRowPK = -1;
    private int tableRow = -1;
    private String tableName;
    /**
     * Must be called before init(Field, Fragment) so that the lock check in loadView sees the
     * table row.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName){
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    public BarCodeView(Context context) {
        this(context, null);
    }

    public BarCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so inflation and binding happen whether the view is
     * built in code or from XML.
     */
    public BarCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        // Attaches tool_barcode's children to this view; binding needs them to exist.
        inflate(context, R.layout.tool_barcode, this);
        ButterKnife.bind(this);
        bNoErase = false;
        // Hidden by default; buildFieldDimensions shows it only when getIconStatus returns true.
        btnQuery.setVisibility(View.GONE);
    }

    public void init(Field fld, Fragment parent){
        // Both hosts are reset so a view given a new host keeps no reference to the previous one.
        bfr = null;
        bfb = null;
        if (parent instanceof FormRenderFragment){
            bfr = (FormRenderFragment)parent;
        }else if (parent instanceof FB_Fragment){
            bfb = (FB_Fragment)parent;
        }
        this.fld = fld;
        this.fldId = fld.fldID;
        loadView();
    }
    ///FIELD GENERATION METHODS///
    private void loadView(){
        //General Tags
        setId(fld.fldID);
        // The tag holds the int field id, not the Field object.
        setTag(fldId);
        buildFieldDimensions();
        //Check if locked
        if (bfr != null && tableRowPK != -1 && bfr.isFieldLocked(fldId, tableRowPK)){
            setDisabled(true);
        }
    }

    /**
     * Turns the field's dp geometry into layout params. Example: fldWidth 200, fldHeight 30, not a
     * table field, icon shown: w = 170 then 174 then 208, and the final width is
     * (4+34+170+2)+30+4+15 = 259 dp. fld.fldWidth is overwritten with 208, so a second call scales
     * from 208.
     */
    public void buildFieldDimensions(){
        float signL = 0;
        float signT;
        if (bfb != null || fld.tableField){
            signL = 0;
            signT = 0;
        }else{
            signL = 4;
            signT = 8;
        }
        boolean bIcon = getIconStatus();
        btnQuery.setVisibility(bIcon ? View.VISIBLE : View.GONE);
        //LINEAR LAYOUT//
        float l = fld.fldX - signL;
        float t = fld.fldY - signL;
        float h = fld.fldHeight + signT;
        float iconWidth = fld.fldHeight;
        //Width
        float w = fld.fldWidth;
        // Widths under 50 are raised to 50; larger widths shrink to 85%.
        if (w < 50){
            w = 50;
        }else{
            w = (float) (w * .85);
        }
        //Value
        float valWidth = w;
        w += signL;
        if (bIcon){
            w += iconWidth + 4;
        }
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(Utilities.dpToPx((int)w), Utilities.dpToPx((int)h));
        lParams.setMargins(Utilities.dpToPx((int)l), Utilities.dpToPx((int)t), 0, 0);
        setLayoutParams(lParams);
        //Save field width
        fld.fldWidth = (int)w;
        //Eraser size
        double eraseDimen;
        if (bNoErase){
            eraseDimen = 0;
        }else{
            // The clear button is half the field height square.
            eraseDimen = fld.fldHeight * .50;
        }
        //IMAGE BUTTON//
        float q = signL;
        //QUERY ICON
        //Check for Icon Status
        if (bIcon){
            q += iconWidth + 4;
            LinearLayout.LayoutParams lFieldParams = new LinearLayout.LayoutParams(Utilities.dpToPx((int)iconWidth), Utilities.dpToPx((int)iconWidth));
            lFieldParams.setMargins(0, 0, Utilities.dpToPx(2), 0);
            btnQuery.setLayoutParams(lFieldParams);
            fld.fldQueryIcon = btnQuery;
        }
        //VALUE//
        int q1 = (int) iconWidth;
        // The value box takes the scaled width and the full field height.
        RelativeLayout.LayoutParams pt = new RelativeLayout.LayoutParams(Utilities.dpToPx((int)valWidth), Utilities.dpToPx(q1));
        txtBarCode.setLayoutParams(pt);
        float eW = q + valWidth;
        //Set the text size
        float textSize = General.makeFontSize(iconWidth);
        txtBarCode.setTextSize(textSize);
        //btnErase
        if (bNoErase){
            btnClear.setVisibility(View.GONE);
        }else{
            btnClear.setVisibility(View.VISIBLE);
            q1 = (int) eraseDimen;
            btnClear.getLayoutParams().width = Utilities.dpToPx(q1);
            btnClear.getLayoutParams().height = Utilities.dpToPx(q1);
        }
        //Choose Button
        eW += 2;
        int bSize = fld.fldHeight;
        LinearLayout.LayoutParams lParamsBtn = new LinearLayout.LayoutParams(Utilities.dpToPx(bSize), Utilities.dpToPx(bSize));
        lParamsBtn.setMargins(Utilities.dpToPx(1), 0, 0, 0);
        btnChoose.setLayoutParams(lParamsBtn);
        //Finish by Setting Layout Params
        this.getLayoutParams().width = Utilities.dpToPx((int)(eW + fld.fldHeight + signL + eraseDimen));
        //Reviewer Lock
        if (bfr != null) {
            // Long-press lock toggling is attached to the query icon only in FLSV review, for an
            // FLSV field, when the user is a reviewer or has the unlock right.
            if (General.boolWithNumber(bfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV)) {
                if (bfr.isReviewer || General.boolWithNumber(bfr.fieldUnlockRight)) {
                    addLongClick(btnQuery);
                }
            }
        }
    }

    //////Action Methods/////
    @OnClick(R.id.btnChoose)
    public void scanBarCode(){
        // onActivityResult makes the button clickable again, so further taps cannot start a second
        // scanner while one is pending.
        btnChoose.setClickable(false);
        if (bfr != null){
            if(bfr.bReadOnly){
                bfr.setFormChanged(true);
                return;
            }
            // Tells the host which field the scan result belongs to.
            bfr.selMMField = fld;
            Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);
            intent.putExtra("FldId", fldId);
            if (getContext() instanceof Activity){
                ((Activity) getContext()).startActivityForResult(intent, 102);
            }
        }
    }

    /**
     * A null intent (for example a cancelled scan) keeps the old text but still re-enables the
     * scan button.
     */
    public void onActivityResult(int requestCode, Intent data){
        btnChoose.setClickable(true);
        if (requestCode == 102){
            if (data != null){            
                String value = data.getStringExtra("Value");
                txtBarCode.setText(value);
                if (bfr != null){
                    bfr.setFormChanged(true);
                }
            }
        }
    }

    public String getValue() {
       return txtBarCode.getText().toString();
    }
    public void setValue(String val) {
        txtBarCode.setText(val);
    }

    /**
     * Only the buttons change; the text box stays editable.
     */
    public void setDisabled(boolean bDisabled){
        btnChoose.setEnabled(!bDisabled);
        btnClear.setEnabled(!bDisabled);
        float alpha = bDisabled ? .3f : 1f;
        btnChoose.setAlpha(alpha);
        alpha = bDisabled ? .3f : 1f;
        btnClear.setAlpha(alpha);
    }

    /**
     * In the builder, the icon shows whenever icons are on. In form render, General.getIconImage
     * picks a drawable name, which is used lowercased; "RedFlag" sets bReasonNeeded. As a side
     * effect, tableRowPK goes from -1 to 0 for table fields.
     */
    private boolean getIconStatus(){
        if (bfb != null && bfb.f.iconsOn){
            return  true;
        }else if (bfr == null){
            return false;
        }
        if(tableID != -1 && tableRowPK == -1){
            tableRowPK = 0;
        }
        String drName = General.getIconImage(bfr, fld, tableRowPK);
        if (drName == null){
            return false;
        }
        bReasonNeeded = drName.equals("RedFlag");
        btnQuery.setBackground(Common.getDrawable(this.getContext(), drName.toLowerCase()));
        return true;
    }

    @OnClick(R.id.btnQuery)
    public void queryTapped(){
        if (bfr != null){
            try {
                if (bfr.info.bHandoff || bfr.info.bPatient) {
                    bfr.displayQueryWindow(fld.fldID);
                    return;
                } else if (bfr.bDefineRBMMode) {
                    General.processRBMTapped(this.getContext(), fld, btnQuery, bfr.getRbmFLSV());
                    return;
                }
                boolean bFieldLocked = bfr.isFieldLocked(fld.fldID, tableRowPK);
                int queryState = General.returnQueryState(fld);
                if (bFieldLocked && queryState == 3) {
                    return;
                } else {
                    if (!General.boolWithNumber(bfr.createQuery) && queryState == 3) {
                        return;
                    }
                }
                JSONObject j = new JSONObject();
                // For table fields, the current text is sent as both the raw and the decoded
                // value.
                if (tableID > 0) {
                    j.put("fld_value", txtBarCode.getText().toString());
                    j.put("fld_value_decode", txtBarCode.getText().toString());
                }
                bfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, j, bFieldLocked);
            } catch (Exception ex) {
                Log.e("BarCodeView", ex.toString());
            }
        }
    }

    private void addLongClick(View view){
        // Toggles the lock only when the field is locked or its query state is not 1. It then
        // refreshes the icon and greys the buttons unless the host already lists the field as
        // disabled. Returning true consumes the long press.
        view.setOnLongClickListener(v -> {
            int queryState = General.returnQueryState(fld);
            boolean bIsLockedDynamic = bfr.isFieldLocked(fld.fldID, tableRowPK);
            if (bIsLockedDynamic || queryState != 1) {
                boolean bFLSV = bfr.toggleLocked(fld.fldID, tableRowPK);
                fld.fldDisabled = General.numberWithBool(bFLSV);
                getIconStatus();
                if (!bfr.disabledFields.contains(fld.fldID)){
                    setDisabled(bFLSV);
                }
                bfr.postFieldLock(fld, bFLSV, tableRowPK, tableName, tableRow);
            }
            return true;
        });
    }

    @OnClick(R.id.btnClear)
    public void clearBarCode(){
        if (bfr != null){
            bfr.setFormChanged(true);
            if(bfr.bReadOnly){
                return;
            }
        }
        txtBarCode.setText("");
        checkTrigger();
    }
    /**
     * If this field is a hide trigger, the form's values are reread and the form is redisplayed.
     * Then trigger PV is evaluated, and any non-blank popup message is shown.
     */
    private void checkTrigger() {
        if (bfr == null) {
            return;
        }
        boolean bHide = false;
        for (Iterator<Integer> iterator = bfr.hideTriggers.iterator(); iterator.hasNext(); ) {
            int value = iterator.next();
            if (value == fldId) {
                bHide = true;
                break;
            }
        }
        if (bHide) {
            bfr.getValuesFromForm();
            bfr.redisplayForm();
        }
        General.checkTriggerPV(bfr, fldId);
        String msg = General.getPopUpMsg(fld, bfr);
        if (!msg.trim().isEmpty()) {
            Utilities.showSweetAlert(getContext(), "Popup Message", msg);
        }
    }
    /**
     * Unlike clearBarCode, this sets no change flag and runs no triggers.
     */
    public void clearField(){
        txtBarCode.setText(null);
    }

    private void getReason(){

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (bfb != null){
            if (!bfb.previewOn){
                return true;
            }
        }
        return false;
    }

    public void setState(boolean bHighLight, int color){
        // A colour of 0 is fully transparent, so an unhighlighted field has no visible background.
        int strokeClr = 0;
        if (bHighLight){
            strokeClr = color;
        }
        llParent.setBackgroundColor(strokeClr);
        General.makeTableBorder(rlBarcodeContent, strokeClr, Color.BLACK);
    }

}
