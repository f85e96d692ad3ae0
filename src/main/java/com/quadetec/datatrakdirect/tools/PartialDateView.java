/*
 * Provides a form field where day, month and year are picked separately, so any part can stay
 * blank. After construction, init(Field, Fragment) must run: it records whether the host is a
 * FormRenderFragment (pdfr) or an FB_Fragment (pdfb). buildFieldDimensions then places the view
 * from the field's coordinates and decides whether the query and PV buttons show. Tapping a part
 * opens a NumberPicker popup, and the pick updates the stored month, day and year and the text
 * box. On a render form it also runs checkTrigger for hide triggers and popup messages. getDate
 * and setDate convert between the three boxes and a day-month-year string in which blank parts
 * become zero placeholders.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Must be placed in a RelativeLayout, because buildFieldDimensions gives it
 * RelativeLayout.LayoutParams.
 */
public class PartialDateView extends LinearLayout{

    //views
    @BindView(R.id.txtMonth)
    EditText txtMonth;

    @BindView(R.id.txtDay)
    EditText txtDay;

    @BindView(R.id.txtYear)
    EditText txtYear;

    @BindView(R.id.btnClear)
    ImageButton btnClear;

    @BindView(R.id.btnQuery)
    ImageButton btnQuery;

    @BindView(R.id.btnPV)
    ImageButton btnPV;

    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;

    //objects
    private Field fld;
    /**
     * Copy of fld.fldID, also used as this view's id and tag.
     */
    private int fldId;
    /**
     * At most one of pdfr and pdfb is non-null, chosen by the fragment's type in init(Field,
     * Fragment); both stay null for any other fragment.
     */
    private FormRenderFragment pdfr;
    private FB_Fragment pdfb;
    /**
     * Table position, -1 when the field is not in a table; getIconStatus turns a -1 row key into 0
     * once a table id is set, and that 0 stays for later lock and query calls.
     */
    private int tableID = -1,tableRowPK = -1,tableRow = -1;
    private String tableName;

    //local members
    private int month,day,year,currDay,currMonth,currYear;
    /**
     * Set by getIconStatus to whether the field's icon name is RedFlag.
     */
    private boolean bReasonNeeded;

    public PartialDateView(Context context) {
        this(context, null);
    }

    public PartialDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init(Context) inflates and binds the views before any other
     * method can run.
     */
    public PartialDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Call this before init(Field, Fragment) for a table-hosted field, because
     * buildFieldDimensions reads tableID and tableRowPK when choosing the icon and attaching the
     * lock long-press.
     */
    public void setTableDetails(int tableID,int tableRowPK,int tableRow,String tableName){
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    private void init(Context context){
        // Inflates into this view itself, so the layout's controls become children of this
        // LinearLayout.
        View view = inflate(context, R.layout.tool_partial_date,this);
        ButterKnife.bind(this,view);
        txtMonth.setTag("Month");
        txtYear.setTag("Year");
        txtDay.setTag("Day");
        // Seeds the picker start positions with today's date; Calendar months are zero-based
        // (January is 0), matching the index into the month names.
        final Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        currYear = cal.get(Calendar.YEAR);
        currDay = cal.get(Calendar.DAY_OF_MONTH);
        currMonth = cal.get(Calendar.MONTH);
        // Month and year start at today so the day list and the day clamping have a valid month
        // before any pick; day is left at 0.
        month = currMonth; year = currYear;
        // Stays hidden until buildFieldDimensions asks getIconStatus.
        btnQuery.setVisibility(GONE);
    }

    /**
     * f must be non-null; the id and tag let the host find this view by field id.
     */
    public void init(Field f,Fragment fragment){
        pdfr = (fragment instanceof FormRenderFragment) ? (FormRenderFragment) fragment : null;
        pdfb = (fragment instanceof FB_Fragment) ? (FB_Fragment) fragment : null;
        fld = f;
        fldId = f.fldID;
        setTag(fldId);
        setId(fldId);
        loadVIew();
    }

    //region public methods

    public String getDate(){
        // Builds day-month-year, e.g. 5, Mar, 2021 gives 5-Mar-2021; a blank part becomes zeros of
        // its width, so only a year of 2021 gives 00-000-2021.
        String s_day,s_month,s_year;
        s_day = (txtDay.getText().toString().trim().isEmpty()?"00":txtDay.getText().toString().trim());
        s_month = (txtMonth.getText().toString().trim().isEmpty()?"000":txtMonth.getText().toString().trim());
        s_year = (txtYear.getText().toString().trim().isEmpty()?"0000":txtYear.getText().toString().trim());
        String date = String.format("%s-%s-%s",s_day,s_month,s_year);
        // All three parts blank returns an empty string instead of the placeholder.
        if(date.equals("00-000-0000"))
            date = "";
        return date;
    }

    /**
     * Takes parts in getDate's day, month, year order and ignores an array of any other length; a
     * part is written only when present, so a placeholder leaves that box unchanged rather than
     * clearing it.
     */
    public void setDate(String[] date){
        if(date != null && date.length == 3){
            if(Utilities.convertStringNumber(date[0]) > 0)
                txtDay.setText(date[0]);

            // A month name such as Mar passes the second test, which writes any non-null value
            // except the 000 placeholder.
            if(Utilities.convertStringNumber(date[1]) > 0 || (date[1] != null && !date[1].equals("000")))
                txtMonth.setText(date[1]);

            if(Utilities.convertStringNumber(date[2]) > 0)
                txtYear.setText(date[2]);
        }
    }

    //endregion

    private void loadVIew(){
        // Repeats the id and tag from init(Field, Fragment) before laying out.
        setId(fldId);
        setTag(fldId);
        buildFieldDimensions();
    }

    /**
     * Can be re-run to re-apply position, buttons and icon; needs fld set by init(Field,
     * Fragment).
     */
    public void buildFieldDimensions(){
        //get the correct region and their dimensions
        int margin = 0;
        // In the form builder or in a table the view sits exactly at fldX, fldY; elsewhere it
        // moves 4 dp up and left, e.g. fldX 100 gives a left margin of dpToPx(96).
        if(pdfb != null || fld.tableField){
            margin = 0;
        }else margin = 4;
        float height = fld.fldHeight, x = fld.fldX - margin, y = fld.fldY - margin;
        // getIconStatus also sets btnQuery's background image, so it runs before the button's
        // visibility is chosen.
        boolean bShowIcons = getIconStatus();
        btnQuery.setVisibility(bShowIcons?View.VISIBLE:View.GONE);

        boolean bShowPVButton = false;
        if(pdfr != null)
            bShowPVButton = General.isFieldPVFromRender(fld);
        else if(pdfb != null)
            bShowPVButton = General.isFieldPVFromFB(fld);
        btnPV.setVisibility(bShowPVButton?VISIBLE:GONE);
        //field dimensions
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utilities.dpToPx((int)x),Utilities.dpToPx((int)y),0,0);
        setLayoutParams(params);
        //button dimensions
        if(bShowIcons){
            // The buttons are square, with each side fldHeight dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utilities.dpToPx((int)height),Utilities.dpToPx((int)height));
            lp.setMargins(Utilities.dpToPx(2),0,Utilities.dpToPx(2),0);
            btnQuery.setLayoutParams(lp);
            fld.fldQueryIcon = btnQuery;
        }
        if(bShowPVButton){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utilities.dpToPx((int)height),Utilities.dpToPx((int)height));
            lp.setMargins(Utilities.dpToPx(1),0,0,0);
            btnPV.setLayoutParams(lp);
        }
        // measure(0,0) measures with unspecified constraints, so the measured size reflects the
        // new layout params at once.
        measure(0,0); //refresh

        // Long-press lock toggling goes on the query button only when a render form is in FLSV
        // review, the field is FLSV, and the user is a reviewer or has the unlock right.
        if(pdfr != null && (General.boolWithNumber(pdfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV) && (pdfr.isReviewer || General.boolWithNumber(pdfr.fieldUnlockRight))))
            addLongClick(btnQuery);
    }

    @OnClick(R.id.btnClear)
    public void clearField(){
        // Empties the boxes so getDate returns an empty string; the stored month, day and year
        // keep their last picked values.
        txtDay.setText(null);
        txtMonth.setText(null);
        txtYear.setText(null);
        if(pdfr != null)
            checkTrigger();
    }

    @OnClick(R.id.txtYear)
    public void yearTapped(){
        // The picker opens at the year already entered; a blank box keeps the previous currYear.
        if(!txtYear.getText().toString().trim().isEmpty())
            currYear = Utilities.convertStringNumber(txtYear.getText().toString().trim());

        showPicker("Year");
    }

    @OnClick(R.id.txtMonth)
    public void monthTapped(){
        // Turns the name back into its zero-based index; an unknown name gives 0, January.
        if(!txtMonth.getText().toString().trim().isEmpty())
            currMonth = getMonthIntValue(txtMonth.getText().toString().trim());

        showPicker("Month");
    }

    @OnClick(R.id.txtDay)
    public void dayTapped(){
        // A blank box keeps the previous currDay as the picker's start.
        if(!txtDay.getText().toString().trim().isEmpty())
            currDay = Utilities.convertStringNumber(txtDay.getText().toString().trim());

        showPicker("Day");
    }

    //region pop up

    public void setDisabled(boolean mode){
        // true disables and dims the clear button and boxes to 30% opacity; false restores them.
        btnClear.setEnabled(!mode);
        txtMonth.setEnabled(!mode);
        txtYear.setEnabled(!mode);
        txtDay.setEnabled(!mode);
        btnClear.setAlpha(mode ? (float)0.3:(float)1);
        txtMonth.setAlpha(mode ? (float)0.3:(float)1);
        txtYear.setAlpha(mode ? (float)0.3:(float)1);
        txtDay.setAlpha(!mode ? (float)1:(float)0.3);
    }

    /**
     * part is "Day", "Month" or "Year", matching the tags set in init. The picker value is an index
     * into vals.
     */
    private void showPicker(String part){
        String[] vals = null;
        EditText redirect = null;

        switch (part){
            // The days offered depend on the stored month and year, e.g. Feb 2024 gives 1 to 29.
            case "Day":redirect = txtDay; vals = getNoOfDaysMonth();break;
            case "Month":
                vals = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
                redirect = txtMonth;
                break;
            case "Year":
                ArrayList<String> years = new ArrayList<>();
                // Years 1900 to 2199, so the index is year minus 1900; a year outside that range
                // starts the picker at index 0 (1900).
                for(int i = 1900;i<2200;i++)
                    years.add(String.valueOf(i));

                vals = new String[years.size()];
                for(int i = 0;i < years.size();i++)
                    vals[i] = years.get(i);
                redirect = txtYear;
                break;
        }

        //picker items
        int currVal = 0;
        switch (part){
            case "Day":currVal = getCurrValue(currDay,vals);if(currVal == 0 && currDay != 1)currVal = 1;break;
            // currMonth is already an index, so getPosMonth returns it unchanged for 0 to 11.
            case "Month":currVal = getPosMonth(currMonth,vals);break;
            case "Year":currVal = getCurrValue(currYear,vals);break;
        }

        View popupLayout = View.inflate(getContext(),R.layout.ll_number_picker,null);
        PopupWindow popUpWindow = new PopupWindow(popupLayout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        NumberPicker numberPicker = popupLayout.findViewById(R.id.numberSlider);
        numberPicker.setMinValue(0);
        // The range 0 to length-1 makes the picker value an index into vals; setDisplayedValues
        // needs at least that many entries.
        numberPicker.setMaxValue(vals.length - 1);
        numberPicker.setValue(currVal);
        numberPicker.setDisplayedValues(vals);
        String[] finalVals = vals;
        EditText finalRedirect = redirect;
        // A pick is committed only by tapping the picker; closing the popup by an outside touch
        // saves nothing.
        numberPicker.setOnClickListener(view -> {
            String picked = finalVals[numberPicker.getValue()];
            switch (part){
                case "Day":
                    day = Utilities.convertStringToInt(picked);
                    currDay = day;
                    break;
                case "Month":
                    // Month stores the index, not the name, because Calendar months are
                    // zero-based.
                    month = numberPicker.getValue();
                    currMonth = month;
                    // If the entered day does not exist in the new month, e.g. 31 after picking
                    // Apr, the day box is cleared.
                    if(!txtDay.getText().toString().trim().isEmpty() && getDaysInSelMonth() < Utilities.convertStringNumber(txtDay.getText().toString().trim()))
                        txtDay.setText(null);
                    break;
                case "Year":
                    year = Utilities.convertStringToInt(picked);
                    currYear = year;
                    // A year change can shorten February, e.g. 29 becomes invalid on picking 2023
                    // with Feb, which clears the day.
                    if(!txtDay.getText().toString().trim().isEmpty() && getDaysInSelMonth() < Utilities.convertStringNumber(txtDay.getText().toString().trim()))
                        txtDay.setText(null);
                    break;
            }
            // The box is updated before checkTrigger, which may re-read the form's values.
            finalRedirect.setText(picked);
            if(pdfr != null)
                checkTrigger();
            popUpWindow.dismiss();
        });
        popUpWindow.setElevation(8f);
        // Touching outside closes the popup without committing a value.
        popUpWindow.setOutsideTouchable(true);
        popUpWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.card_color)));
        popUpWindow.showAsDropDown(finalRedirect, 0, 0);
    }

    /**
     * Day labels 1 to n for the stored month and year, with n from getActualMaximum, so leap years
     * count.
     */
    private String[] getNoOfDaysMonth(){
        String[] days;
        Calendar cal = Calendar.getInstance();
        // Day 1 keeps the lenient Calendar from rolling into the next month, as setting the 31st
        // in a 30-day month would.
        cal.set(year,month,1);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        days = new String[daysInMonth];
        for(int i=0;i<daysInMonth;i++)
            days[i] = String.valueOf(i+1);
        return days;
    }

    private int getDaysInSelMonth(){
        Calendar cal = Calendar.getInstance();
        cal.set(year,month,1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Linear search for x's text; with no match it returns 0, and with duplicates the last match
     * wins.
     */
    private int getCurrValue(int x,String[] xList){
        int pos = 0;
        for(int i = 0;i<xList.length;i++){
            if(String.valueOf(x).equals(xList[i]))
                pos = i;
        }
        return pos;
    }

    /**
     * Indexes xList by x, so x outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
     */
    private int getPosMonth(int x,String xList[]){
        int pos = 0;
        String y = xList[x];
        for(int i = 0;i<xList.length;i++){
            if(y.equals(xList[i]))
                pos = i;
        }
        return pos;
    }

    private int getMonthIntValue(String mth){
        int value = 0;
        String[] xList = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
        for(int i = 0;i<xList.length;i++){
            if(mth.equals(xList[i]))
                value = i;
        }
        return value;
    }

    //endregion

    private boolean getIconStatus() {
        //pdfb related
        if (pdfb != null && pdfb.f.iconsOn)
            return true;
        // Without a render host and with builder icons off, no icon shows; on a render form the
        // icon shows whenever General.getIconImage returns a name.
        if (pdfr == null)
            return false;
        else {
            // A table-hosted field with no row key is looked up as row 0.
            if (tableID != -1 && tableRowPK == -1)
                tableRowPK = 0;
            String iconImage = General.getIconImage(pdfr, fld, tableRowPK);
            if (iconImage == null)
                return false;
            else {
                bReasonNeeded = iconImage.equals("RedFlag");
                // The drawable is looked up by the icon name in lower case.
                btnQuery.setBackground(Common.getDrawable(getContext(), iconImage.toLowerCase()));
                return true;
            }
        }
    }

    private void addLongClick(View v) {
        v.setOnLongClickListener(view -> {
            int queryState = General.returnQueryState(fld);
            //check if field is locked
            boolean field_is_locked = pdfr.isFieldLocked(fld.fldID, tableRowPK);

            // An unlocked field in query state 1 ignores the long press but still consumes it.
            if (!field_is_locked && queryState == 1) {
                return true;
            }
            // After the toggle, the new state is copied into fld, the icon and the controls.
            boolean fieldState = pdfr.toggleLocked(fld.fldID, tableRowPK); //returns the new locked state
            fld.fldDisabled = General.numberWithBool(fieldState);
            getIconStatus(); //load new icon
            // Fields listed in pdfr.disabledFields keep their disabled look whatever the lock
            // state.
            if (!pdfr.disabledFields.contains(fld.fldID)) {
                setDisabled(fieldState);
            }

            // Sent after the local update, with the table row details from setTableDetails.
            pdfr.postFieldLock(fld, fieldState, tableRowPK, tableName, tableRow);

            return true;
        });
    }

    //handle query button tapped
    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        // Only render forms handle queries; in the builder a tap does nothing.
        if (pdfr != null) {
            try {
                // Handoff and patient sessions go straight to the query window, skipping the lock
                // and rights checks below.
                if (pdfr.info.bHandoff || pdfr.info.bPatient) { //show query window
                    pdfr.displayQueryWindow(fld.fldID);
                    return;
                }

                if(pdfr.bDefineRBMMode){
                    General.processRBMTapped(getContext(),fld,btnQuery,pdfr.getRbmFLSV());
                    return;
                }

                boolean field_is_locked = pdfr.isFieldLocked(fld.fldID, tableRowPK);
                int query_status = General.returnQueryState(fld);

                if (field_is_locked && query_status == 3) { //field locked and query state 3, do not open
                    return;
                }

                if (!General.boolWithNumber(pdfr.createQuery) && query_status == 3) { //no create query right and query state 3, do not open
                    return;
                }

                JSONObject previous_query = new JSONObject();
                // Only table-hosted fields (tableID > 0) send the current date as the previous
                // value, as both the raw and decoded text.
                if (tableID > 0) { //if hosted in table add the old value
                    previous_query.put("fld_value", getDate());
                    previous_query.put("fld_value_decode", getDate());
                }

                pdfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName , previous_query, field_is_locked);
            } catch (Exception e) {
                Log.e("PartDate", e.toString());
            }
        }
    }

    /**
     * Runs only when pdfr is set. If this field is one of the form's hide triggers, the form's
     * values are collected and the form is redisplayed; then PV triggers run, and any popup
     * message for the field is shown.
     */
    private void checkTrigger(){
        boolean isHideTrigger = false;
        for(int triggerId : pdfr.hideTriggers){
            if(triggerId == this.fldId) {
                isHideTrigger = true;
                break;
            }
        }

        if(isHideTrigger) {
            pdfr.getValuesFromForm();
            pdfr.redisplayForm();
        }

        //check popup triggers
        General.checkTriggerPV(pdfr,this.fldId);
        String msg = General.getPopUpMsg(fld,pdfr);
        if(!msg.trim().isEmpty()) //pop up message on top
            Utilities.showSweetAlert(getContext(),"Popup Message",msg);
    }

    private void getReason() {
    }

    public void setState(boolean newState, int color) {
        // A false state sets color 0, which is transparent, whatever color was passed.
        if (!newState) {
            color = 0;
        }
        this.ll_parent.setBackgroundColor(color);
    }

    //handle parent touch
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //form builder
        return pdfb != null && !pdfb.previewOn;
    }
}
