/*
 * A form field widget that shows a date, time or date-and-time value in a text box, with optional
 * buttons to clear it, open a picker, open a query, compute a value and show a PV marker. It runs
 * inside either a FormRenderFragment, where edits mark the form changed and fire triggers through
 * checkTrigger, or an FB_Fragment, where only a hinted text box is laid out and touches are
 * intercepted unless preview is on. A caller constructs it, may call setTableDetails, setNoErase
 * or setFixedDate, and then calls init(Field, Fragment). init reads the formats from the host's
 * Info and runs loadView and buildFieldDimensions, which size every part from the field's stored
 * position and height. The picker is chosen by the field's time type and writes its formatted
 * result back into txtDate.
 */
package com.quadetec.datatrakdirect.tools;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.ComputeField;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DateTimeView extends LinearLayout {
    @BindView(R.id.rl_field)        RelativeLayout rlField;
    @BindView(R.id.btnClear)        public ImageButton btnEraser;
    @BindView(R.id.btnQuery)        ImageButton btnQuery;
    @BindView(R.id.btnChoose)       public ImageButton btnChoose;
    @BindView(R.id.btnCalculate)    ImageButton btnCalculate;
    @BindView(R.id.btnPV)           ImageButton btnPV;
    @BindView(R.id.txtDate)         public EditText txtDate;
    @BindView(R.id.ll_parent)       LinearLayout llParent;

    /**
     * At most one of dfr and dfb is non-null, depending on which host fragment was passed to init;
     * most behaviour branches on which one is set.
     */
    private FormRenderFragment dfr;
    private FB_Fragment dfb;
    private Field fld;
    private int fldID;
    private Info info;

    /**
     * bNoErase is read by buildFieldDimensions, so setNoErase or setFixedDate must run before init
     * for it to change the layout.
     */
    private boolean bFixedDate, bNoErase, bComputed, bReasonNeeded, bPV;
    /**
     * Time type code copied from the field: 1 or 2 means date and time, 3 means time, 4 means time
     * with seconds, and any other value means date only.
     */
    private int Type;
    private String dateFmtX, timeFmtX;
    private Date useDate;

    private String tableName;
    /**
     * -1 means "not in a table"; loadView's lock check and the icon lookup read these, so
     * setTableDetails must be called before init to take effect there.
     */
    private int tableID = -1, tableRowPK = -1, tableRow = -1;

    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    public DateTimeView(Context context) {
        this(context, null);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the layout is inflated and bound whichever way the view
     * is created.
     */
    public DateTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view and binds the annotated fields and click handlers, then
     * hides the three optional buttons until loadView decides whether they are needed.
     */
    private void init(Context context) {
        ButterKnife.bind(this, inflate(context, R.layout.tool_datetime, this));
        btnPV.setVisibility(GONE);
        btnQuery.setVisibility(GONE);
        btnCalculate.setVisibility(GONE);
    }

    /**
     * Only the host type decides the mode, so a fragment of any other type leaves both hosts null,
     * info null, and returns before anything is laid out.
     */
    public void init(Field fld, Fragment fragment) {
        dfr = fragment instanceof FormRenderFragment ? (FormRenderFragment) fragment : null;
        dfb = fragment instanceof FB_Fragment ? (FB_Fragment) fragment : null;
        this.fld = fld;
        fldID = this.fld.fldID;
        info = dfr != null ? dfr.info : dfb != null ? dfb.getInfo() : null;

        // loadView and buildFieldDimensions read info (for example info.dateType), so nothing is
        // built when there is no host Info.
        if (info == null)
            return;

        dateFmtX = info.dateFmtX;
        timeFmtX = info.timeFmtX;
        Type = this.fld.fldTimeType;

        loadView();
    }

    /**
     * PV and computed status are looked up through the helper that matches the host, and the
     * buttons are shown only when the flag is set; a view with no host gets neither.
     */
    private void loadView() {
        if (useDate == null)
            useDate = new Date();

        if (dfr != null) {
            bPV = General.isFieldPVFromRender(fld);
        } else if (dfb != null) {
            bPV = General.isFieldPVFromFB(fld);
        } else {
            bPV = false;
        }
        btnPV.setVisibility(bPV ? VISIBLE : GONE);

        bComputed = false;
        if(dfb != null)
            bComputed = General.isComputedFieldFB(fld);
        else if(dfr !=  null)
            bComputed = General.isComputedFieldRender(fld);

        btnCalculate.setVisibility(bComputed ? VISIBLE : GONE);

        buildFieldDimensions();

        // Locks the field at load only for table rows with a known primary key, and only in render
        // mode.
        if(dfr != null && tableRowPK != -1 && dfr.isFieldLocked(fldID, tableRowPK))
            setDisabled(true);

        setId(fld.fldID);

        setTag(this.fldID);
        setGravity(Gravity.CENTER);
    }

    /**
     * Sizes are in dp. Example: fldHeight 20 with erasing on gives mainCalPic 10; if maxWidth is
     * 100, fldWidth becomes 110 and the text box is 100 wide. Outside the form builder and a
     * table, the height is 20 + 8 = 28. With the query icon on, queryWidth is 28 and widthX = 28 +
     * 110 + 22 + 4 = 164, though widthX is used only in the form-builder branch.
     */
    public void buildFieldDimensions() {
        float heightPadding = 4f;
        // Fields outside the form builder that are not table fields get 4 more units of height
        // padding.
        if (dfb == null && !fld.tableField)
            heightPadding += 4f;
        float queryWidth = 4f;
        boolean queryOn = getIconStatus();
        boolean bFB = dfb != null;
        btnQuery.setVisibility(queryOn ? VISIBLE : GONE);
        float newHeight = fld.fldHeight;
        float fnt_size = General.makeFontSize(newHeight);
        // Date-and-time types (1, 2) have their font size capped
        if ((Type == 1 || Type == 2) && fnt_size > 13)
            fnt_size = 13.0f;
        txtDate.setTextSize(fnt_size);
        float maxWidth = General.getMaxDateWidthForType(fld.fldTimeType, info.dateType, info.timeType, fnt_size);
        // The eraser is a square half the field height, and its width is added to the text width
        // unless erasing is turned off.
        double mainCalPic = bNoErase ? 0 :  fld.fldHeight * 0.5;
        float main_field_string_size = (float) (maxWidth + mainCalPic);
        fld.fldWidth = (int) (main_field_string_size);
        int leftX = fld.fldX - 4;
        int topY = fld.fldY - 4;
        int heightX = (int) (newHeight + heightPadding);
        if(queryOn)
            queryWidth = (newHeight + (4 + 4));
        int widthX = (int) (queryWidth + main_field_string_size + (2 + newHeight) + 4);

        // The whole view is positioned 4 units up and to the left of the field's stored origin,
        // with wrap-content width and the padded height.
        RelativeLayout.LayoutParams thisParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utilities.dpToPx(heightX));
        thisParms.setMargins(Utilities.dpToPx(leftX), Utilities.dpToPx(topY), 0, 0);
        setLayoutParams(thisParms);

        if (!bFB) {
            if (queryOn) {
                LinearLayout.LayoutParams queryParms = new LinearLayout.LayoutParams(Utilities.dpToPx((int) newHeight), Utilities.dpToPx((int) newHeight));
                queryParms.setMargins(Utilities.dpToPx(2), 0, Utilities.dpToPx(2), 0);
                btnQuery.setLayoutParams(queryParms);
                fld.fldQueryIcon = btnQuery;
            }

            // The text box gets the date width alone, because mainCalPic is removed again from the
            // width that includes it.
            RelativeLayout.LayoutParams txtParms = new RelativeLayout.LayoutParams(Utilities.dpToPx((int) (main_field_string_size - mainCalPic)), Utilities.dpToPx((int) newHeight));
            txtDate.setLayoutParams(txtParms);

            if(bNoErase) {
                btnEraser.setVisibility(GONE);
            } else {
                btnEraser.setVisibility(VISIBLE);
                btnEraser.getLayoutParams().width = Utilities.dpToPx((int) mainCalPic);
                btnEraser.getLayoutParams().height = Utilities.dpToPx((int) mainCalPic);
            }

            LinearLayout.LayoutParams calParms = new LinearLayout.LayoutParams(Utilities.dpToPx((int) newHeight + 2), Utilities.dpToPx((int) newHeight + 2));
            calParms.setMargins(Utilities.dpToPx(1), 0, 0, 0);
            btnChoose.setLayoutParams(calParms);

            if (bComputed) {
                LinearLayout.LayoutParams compParms = new LinearLayout.LayoutParams(Utilities.dpToPx((int) newHeight + 2), Utilities.dpToPx((int) newHeight + 2));
                compParms.setMargins(Utilities.dpToPx(1), 0, 0, 0);
                btnCalculate.setLayoutParams(compParms);
            }

            if (bPV) {
                LinearLayout.LayoutParams pvParms = new LinearLayout.LayoutParams(Utilities.dpToPx((int) newHeight + 2), Utilities.dpToPx((int) newHeight + 2));
                pvParms.setMargins(Utilities.dpToPx(1), 0, 0, 0);
                btnPV.setLayoutParams(pvParms);
            }

            // Measures with unspecified constraints, so the view works out its natural size from
            // the layout params set above.
            measure(0,0);

            // The long-press lock is attached only while the form is in review, the field takes
            // part in it, and the user is a reviewer or holds the unlock right.
            if(dfr != null) {
                if (General.boolWithNumber(dfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV)) {
                    if (dfr.isReviewer || General.boolWithNumber(dfr.fieldUnlockRight))
                        addLongClick(btnQuery);
                }
            }
        } else {
            // In the form builder only the text box is shown, sized to the full computed width and
            // height, with a hint that follows the same type codes as showPicker.
            btnChoose.setVisibility(GONE);
            btnCalculate.setVisibility(GONE);
            btnPV.setVisibility(GONE);
            btnEraser.setVisibility(GONE);

            String hint = getContext().getString(R.string.date);
            if (Type == 1 || Type == 2) {
                hint = getContext().getString(R.string.date_and_time);
            } else if (Type == 3 || Type == 4) {
                hint = getContext().getString(R.string.time);
            }
            txtDate.setHint(hint);

            RelativeLayout.LayoutParams txtParms = new RelativeLayout.LayoutParams(Utilities.dpToPx(widthX), Utilities.dpToPx(heightX));
            txtDate.setLayoutParams(txtParms);
        }
    }

    /**
     * Returns whether the query icon should show. In the form builder it follows the builder's
     * icon switch; in render mode it shows whenever the helper returns an icon name, which is then
     * used in lower case to look up the drawable.
     */
    private boolean getIconStatus() {
        if(dfb != null && dfb.f.iconsOn)
            return true;
        if(dfr == null)
            return false;
        // This change to tableRowPK is kept, so a table field without a row key is treated as row
        // 0 from here on.
        if(tableID != -1 && tableRowPK == -1)
            tableRowPK = 0;
        String icon = General.getIconImage(dfr, fld, tableRowPK);
        if(icon == null)
            return false;

        // bReasonNeeded is set only on this path, so it keeps its old value when no icon is
        // returned.
        bReasonNeeded = icon.equals("RedFlag");
        btnQuery.setBackground(Common.getDrawable(getContext(), icon.toLowerCase()));
        return true;
    }

    /**
     * Tapping the text opens the picker unless the date is fixed; the other disabling is done by
     * setDisabled through setEnabled.
     */
    @OnClick(R.id.txtDate)
    public void txtFldTapped() {
        if(bFixedDate)
            return;

        showPicker();
    }

    /**
     * Consumes a long press on the query button and does nothing else; addLongClick later replaces
     * this listener with one that toggles the lock, because a view keeps only one long-click
     * listener.
     */
    @OnLongClick(R.id.btnQuery)
    public boolean lockField() {
        return true;
    }

    /**
     * Only in render mode. Handoff and patient sessions open the query window; RBM-define mode
     * runs the RBM handler; otherwise query state 3 is blocked when the field is locked or the
     * user cannot create queries, and the query screen is opened.
     */
    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        if(dfr == null)
            return;
        try {
            if (dfr.info.bHandoff || dfr.info.bPatient) {
                dfr.displayQueryWindow(fld.fldID);
                return;
            }

            if(dfr.bDefineRBMMode) {
                General.processRBMTapped(getContext(), fld, btnQuery, dfr.getRbmFLSV());
                return;
            } else {
                boolean locked = dfr.isFieldLocked(fld.fldID, tableRowPK);
                int whatQuery = General.returnQueryState(fld);

                if (locked && whatQuery == 3)
                    return;

                if (!General.boolWithNumber(dfr.createQuery) && whatQuery == 3)
                    return;

            JSONObject field_value = null;
              // For table fields the shown text is passed as both fld_value and fld_value_decode,
              // since the query screen has no other source for a row's value; a JSON failure lands
              // in the catch below and is only logged.
              if (tableID > 0) {
                  field_value = new JSONObject();
                  field_value.put("fld_value", txtDate.getText().toString());
                  field_value.put("fld_value_decode", txtDate.getText().toString());
              }

              dfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName,field_value,locked);
            }
        } catch (Exception e) {
            Log.e("DatetimeView",e.toString());
        }
    }

    /**
     * Clearing is blocked for fixed dates and, in render mode, counts as an edit that fires
     * triggers.
     */
    @OnClick(R.id.btnClear)
    public void clearField() {
        if(bFixedDate)
            return;

        txtDate.setText(null);
        if(dfr != null)
            checkTrigger();
    }

    @OnClick(R.id.btnChoose)
    public void calTapped() {
        if(bFixedDate)
            return;
        // On a read-only form the tap only marks the form changed and no picker opens.
        if(dfr != null && dfr.bReadOnly) {
            dfr.setFormChanged(true);
           return;
        }
        showPicker();
    }

    /**
     * Sends each type code to its picker; any exception from parsing or building a dialog is
     * logged, and no dialog is shown.
     */
    private void showPicker() {
        try {
            switch (Type) {
                case 3:
                    showTimePicker(timeFmtX);
                    break;
                case 4:
                    showTimeSecondsPicker(timeFmtX);
                    break;
                case 1:
                case 2:
                    showCustomDatePicker(dateFmtX, timeFmtX);
                    break;
                default:
                    showDatePicker(dateFmtX);
                    break;
            }
        } catch (Exception e){
            Log.e("DatetimeView",e.toString());
        }
    }

    /**
     * Locking also empties the text, and unlocking does not bring the old value back.
     */
    public void setDisabled(boolean locked) {
        btnChoose.setEnabled(!locked);
        txtDate.setEnabled(!locked);
        btnEraser.setEnabled(!locked);
        rlField.setAlpha(locked ? 0.3f : 1.0f);
        btnChoose.setAlpha(locked ? .3f : 1.0f);
        if(locked)
            txtDate.setText(null);
    }

    public String getDate() {
        return txtDate.getText().toString();
    }

    public void setDate(String dateString) {
        txtDate.setText(dateString);
    }

    /**
     * The picker opens on the current text parsed with fmt, or on today when the text is blank or
     * does not parse; the chosen day keeps the current time of day.
     */
    private void showDatePicker(String fmt) {
        final Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        Date d = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), fmt);
        if (d != null)
            c.setTime(d);

        new DatePickerDialog(getContext(), (view, year, month, day) -> {
                    Calendar n = Calendar.getInstance();
                    n.set(year, month, day);
                    txtDate.setText(sdf.format(n.getTime()));
                    if(dfr != null)
                        checkTrigger();

                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DATE)).show();
    }

    /**
     * The date part of the result is today, since only hour and minute are set on a fresh
     * Calendar; seconds are cleared, and the dialog uses a 12-hour clock.
     */
    private void showTimePicker(String fmt) {
        final Calendar t = Calendar.getInstance();
        final Calendar c = Calendar.getInstance();

        SimpleDateFormat sdftX = new SimpleDateFormat(fmt, Locale.US);
        Date d = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), fmt);
        if (d != null)
            c.setTime(d);

        TimePickerDialog.OnTimeSetListener t2 = (view, hour, minute) -> {
            t.set(Calendar.HOUR_OF_DAY, hour);
            t.set(Calendar.MINUTE, minute);
            t.clear(Calendar.SECOND);
            txtDate.setText(sdftX.format(t.getTime()));
            if(dfr != null)
                checkTrigger();

        };

        new TimePickerDialog(getContext(), t2, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),false).show();
    }

    /**
     * Same as showTimePicker but with a seconds wheel and a 24-hour dialog, and the chosen seconds
     * are written too.
     */
    private void showTimeSecondsPicker(String fmt) {
        final Calendar t = Calendar.getInstance();
        final Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        Date d = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), fmt);
        if (d != null)
            c.setTime(d);

        MyTimePickerDialog.OnTimeSetListener t2 = (view, hour, min, sec) -> {
            t.set(Calendar.HOUR_OF_DAY, hour);
            t.set(Calendar.MINUTE, min);
            t.set(Calendar.SECOND, sec);
            txtDate.setText(sdf.format(t.getTime()));
            if(dfr != null)
                checkTrigger();
        };

        MyTimePickerDialog timePickerDialog = new MyTimePickerDialog(getContext(),t2,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND),
                true);

        timePickerDialog.show();
    }

    /**
     * The text is read and written as date format, a space, then time format. Choosing a date
     * opens a time dialog, and txtDate changes only after both dialogs are accepted; seconds are
     * not reset.
     */
    private void showCustomDatePicker(String dateFmt, String timeFmt) {
        final Calendar t = Calendar.getInstance();
        final Calendar c = Calendar.getInstance();

        String fmt = String.format("%s %s",dateFmt,timeFmt);
        Date d = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), fmt);
        if (d != null)
            c.setTime(d);

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            t.set(year, monthOfYear, dayOfMonth);

            TimePickerDialog.OnTimeSetListener t2 = (view12, hour, minute) -> {
                t.set(Calendar.HOUR_OF_DAY, hour);
                t.set(Calendar.MINUTE, minute);
                SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
                String dateString = sdf.format(t.getTime());
                txtDate.setText(dateString);
                if(dfr != null)
                    checkTrigger();
            };
            // The time dialog starts from the time parsed from the old text, not from the date
            // just picked.
            new TimePickerDialog(getContext(), t2, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),false).show();
        };

        new DatePickerDialog(getContext(), date, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /* If the field is locked, we need to visually lock it, so allow lock feature when status is:
            Required Locked, Optional Locked and Disabled
     */
    private void addLongClick(View who) {
        // In query state 1, a field that is not locked ignores the long press; in every other case
        // the lock is toggled, stored in fldDisabled, the icon is refreshed and the change is
        // posted to the host.
        who.setOnLongClickListener(view -> {
            int state = General.returnQueryState(fld);
            if(!dfr.isFieldLocked(fldID, tableRowPK) && state == 1)
                return true;
            /* If it is locked, unlock, if not, lock */
            boolean lock = dfr.toggleLocked(fldID, tableRowPK);
            fld.fldDisabled =  General.numberWithBool(lock);
            // The icon is fetched again so it shows the new lock state.
            getIconStatus();
            /* If set permanently disabled, it overrides everything anyway */
            if(!dfr.disabledFields.contains(fldID))
                setDisabled(lock);
            dfr.postFieldLock(fld, lock, tableRowPK, tableName, tableRow);

            return true;
        });
    }

    /**
     * Values are gathered from the whole form first, so the computation sees what is on screen
     * now; the result replaces the text without running checkTrigger.
     */
    @OnClick(R.id.btnCalculate)
    public void computeTapped() {
        if(dfr == null)
            return;

        dfr.getValuesFromForm();
        String cText = new ComputeField(dfr,fld).computeThisField(txtDate);
        txtDate.setText(cText);
    }

    /**
     * Needs dfr, so each caller checks it first. It marks the form changed, redraws the form when
     * this field is in hideTriggers, runs the PV triggers, and shows a popup when the field's
     * message is not blank.
     */
    private void checkTrigger() {
        dfr.setFormChanged(true);
        boolean bRedisplay = false;
        for(Integer iTrig: dfr.hideTriggers) {
            if(iTrig == fld.fldID) {
                bRedisplay = true;
                break;
            }
        }

        if(bRedisplay) {
            dfr.getValuesFromForm();
            dfr.redisplayForm();
        }
        General.checkTriggerPV(dfr, fld.fldID );

        String messageText = General.getPopUpMsg(fld, dfr);
        if(!messageText.trim().isEmpty()) {
            Utilities.showSweetAlert(getContext(), "Popup Message", messageText);
        }
    }

    private void getReason() {
    }

    /**
     * The background takes the given colour only when state is true; the border is drawn in that
     * colour or in white.
     */
    public void setState(boolean state, int color) {
        llParent.setBackgroundColor(state ? color : Color.TRANSPARENT);
        General.makeTableBorder(rlField,
                state ? color : Color.WHITE,
                Color.BLACK);
    }

    /**
     * Returning true sends every touch to this view instead of its children, so in the form
     * builder the pickers and buttons cannot be used unless preview is on; in render mode the
     * children get touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dfb != null && !dfb.previewOn;
    }

    /**
     * setters
     */
    public void setFixedDate(boolean t) {
        // A fixed date also turns off erasing and hides the eraser, but only a later
        // buildFieldDimensions run resizes the field.
        bFixedDate = t;
        bNoErase = bFixedDate;
        btnEraser.setVisibility(bFixedDate ? GONE : VISIBLE);
        rlField.setBackground(null);
    }

    public void setNoErase(boolean t) {
        bNoErase = t;
    }
}
