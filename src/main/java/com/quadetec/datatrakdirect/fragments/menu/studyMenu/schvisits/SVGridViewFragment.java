/*
 * Builds an editable grid of study visit intervals: one column per interval, and one row for each
 * form or activity, with include and required check boxes in each cell. Flow starts in
 * onCreateView with loadForm, which posts to /system/4. processMetrics then reads the layout
 * metrics, the cohort list, the forms, the activities and the intervals, and loadReport sizes and
 * draws the table. Check-box edits set bChanged, dragging a column swaps two intervals and saves
 * their order, and saveGrid turns the check boxes back into per-interval form and activity lists
 * before saving the intervals and then the layout metrics. intervalList, allList and the
 * per-interval all_form_controls arrays tie the drawn views to the data, and every rebuild of the
 * table must be followed by addDragRow.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.DragLinearLayout;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ButterKnife-bound views below are only set after onCreateView binds the cached root view, so
 * no method that touches them may run before that.
 */
public class SVGridViewFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "SVGridView";
    @BindView(R.id.rlParent) RelativeLayout rlParent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.lblPreview) TextView lblPreview;
    @BindView(R.id.lblNewInterval) TextView lblNewInterval;
    @BindView(R.id.lblFormVisit) TextView lblFormVisit;
    @BindView(R.id.lblTimeRange) TextView lblTimeRange;
    @BindView(R.id.llColumnHeader) DragLinearLayout llColumnHeader;
    @BindView(R.id.llColumnHeader2) DragLinearLayout llColumnHeader2;
    @BindView(R.id.tableContent) DragLinearLayout tableContent;
    @BindView(R.id.llTableRowHeader) LinearLayout llTableRowHeader;
    @BindView(R.id.tableRowHeader) LinearLayout tableRowHeader;
    @BindView(R.id.lblAddEditCohort) TextView lblAddEditCohort;
    @BindView(R.id.ddCohort) CSpinner ddCohort;
    @BindView(R.id.btnInfo) ImageButton btnInfo;
    @BindView(R.id.btnSave) ImageButton btnSave;
    @BindView(R.id.scrollRowHeader) SvScrollView scrollRowHeader;
    @BindView(R.id.scrolltableContent) SvScrollView scrolltableContent;
    @BindView(R.id.rlContent) RelativeLayout rlContent;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;


    /**
     * Widths and heights here are in dp and are converted with Utilities.dpToPx when views are
     * laid out; resizeView recomputes them from the metrics below and the screen width.
     */
    private int mColumnWidth, mFormCellWidth, mCornerViewWidth, mCornerBotHeight, mNoIntervals;
    private static final String INCLUDE = "include";
    private static final String REQUIRE = "require";
    /**
     * allList holds every form followed by every activity, and that order fixes both the row order
     * and the index of each cell's controls. currFormList and currActList hold the lists of the
     * interval that buildTable is drawing at that moment.
     */
    private JSONArray cohort_list, formList, allList, currFormList, currActList;
    private JSONObject cohObject;
    private ArrayList<JSONObject> intervalList;
    private AlertDialog activityIndicator;
    /**
     * The same field sets the padding of every text view from makeTextView; addScreenShot raises
     * it to 5 dp, so cells built after a drag use the larger padding.
     */
    private int padding = Utilities.dpToPx(3);
    private View _rootView;
    private Info info;
    private boolean bUseIDE;
    /**
     * Layout metrics that get their defaults in setColors, are overwritten from the server in
     * processMetrics and are sent back in processSave; they are package-private rather than
     * private.
     */
    double formColsWidthFactor;
    double intervalHeight;
    double formCellHeight;
    double lineWidth;
    double minimumCellWidth;
    double cornerTopFactor;
    double timeType;
    double textSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so when this fragment comes back from the back stack it
        // reuses the same view tree without binding again or reloading from the server.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_svgrid_view, container, false);
            ButterKnife.bind(this, _rootView);

            Bundle args = getArguments();
            // Without arguments there is no Info, so nothing is loaded and the bound views stay in
            // their layout state.
            if (args != null) {
                info = args.getParcelable("Info");
                activityIndicator = Utilities.progressDialog(requireContext());
                loadForm();
            }
        }
        return _rootView;
    }

    private void setColors(){
        // The table stays hidden until loadReport finds at least one interval. Because loadForm
        // calls this method on every reload, each reload hides the table and resets the metrics to
        // the defaults below.
        rlParent.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.sch_visits));
        lblDone.setText(getString(R.string.done));
        lblDone.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        btnInfo.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_properties));

        //Defaults
        formColsWidthFactor = 0.2;
        // These defaults stay in force when the metrics request fails, because processMetrics is
        // then never called.
        intervalHeight = 100;
        formCellHeight = 50;
        lineWidth = 1.0;
        minimumCellWidth = 180;
        cornerTopFactor = 0.5;
        timeType = 1;
        textSize = 14.0;

        General.makeBuilderButton(lblPreview, info.segColor);
        General.makeBuilderButton(lblNewInterval, info.segColor);
        General.makeBuilderButton(lblAddEditCohort, info.segColor);
        // The two scroll views mirror each other's vertical position, so row names stay level with
        // their cells.
        scrollRowHeader.setCallback(yPos -> scrolltableContent.scrollTo(0, yPos));
        scrolltableContent.setCallback(yPos -> scrollRowHeader.scrollTo(0, yPos));
        // Cohort controls appear only when the study uses cohorts.
        lblAddEditCohort.setVisibility(info.use_cohort? View.VISIBLE : View.GONE);
        ddCohort.setVisibility(info.use_cohort? View.VISIBLE : View.GONE);
    }

    //Get intervalList
    ArrayList<JSONObject> getIntervalList(){ return intervalList; }

    //Get formList
    JSONArray getFormList(){ return formList; }

    /**
     * Also passed as the refresh callback to the cohort dialog and called after a cohort change,
     * so it reloads the whole screen, not just the table.
     */
    private void loadForm(){
        setColors();

        //Load System metrics from server
        activityIndicator.show();
        // The progress dialog stays up until processMetrics dismisses it, or until the request
        // fails.
        String url = info.wsURL.concat("/system/4");
        JSONObject params = new JSONObject();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(url, params, (response, success) -> {
            if(success) {
                try{
                    processMetrics(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Only a JSONException from reading the response is caught by loadForm; the dialog has already
     * been dismissed at the top of this method, so a parse failure leaves the screen hidden but
     * not blocked.
     */
    private void processMetrics(JSONObject jsonObj) throws JSONException {
        activityIndicator.dismiss();
        String error = General.getErrorFromObject(jsonObj);
        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_loading_grid), error);
            return;
        }

        formColsWidthFactor = General.getFloatFromObject(jsonObj, "pg_formcolwidfactor");
        intervalHeight = General.getFloatFromObject(jsonObj, "pg_intheight");
        formCellHeight = General.getFloatFromObject(jsonObj, "pg_formcellheight");
        lineWidth = General.getFloatFromObject(jsonObj, "pg_lineewidth");
        minimumCellWidth = General.getFloatFromObject(jsonObj, "pg_mincellwidth");
        cornerTopFactor = General.getFloatFromObject(jsonObj, "pg_inttopfactor");
        timeType = General.getDoubleFromObject(jsonObj, "pg_timetype");
        // A missing or non-positive time type or text size falls back to 1 and 14, so later code
        // never works with zero.
        if(timeType <= 0) timeType = 1;
        textSize = General.getDoubleFromObject(jsonObj, "pg_textsize");
        if(textSize <= 0) textSize = 14;

        //List of cohort's
        cohort_list = General.getJsonArrayFormObject(jsonObj, "coh_list");
        // cohObject is left null when no entry of coh_list carries the current coh_id; saveGrid
        // then sends cohort 1.
        int cohortID = General.getIntFromObject(jsonObj, "coh_id");
        cohObject = General.findDictKeyNumber(cohort_list, "coh_id", cohortID);

        // The drop-down gets a leading choice with value -1, then one choice per cohort, labelled
        // for example "Cohort A (Default)" for the default cohort and "Cohort A " for the others.
        JSONArray mList = new JSONArray();
        mList.put(General.makeChoice(null, -1, false));
        for(int index = 0; index < cohort_list.length(); index++){
            JSONObject dict = cohort_list.getJSONObject(index);
            int coh_id = General.getIntFromObject(dict, "coh_id");
            String desc = General.getStringFromObject(dict, "coh_desc");
            boolean coh_default = General.getBooleanFromObject(dict,"coh_default");

            dict = General.makeChoice(String.format("%s %s", desc, coh_default? "(Default)" : ""), coh_id, true);
            mList.put(dict);
        }
        ddCohort.setFieldValue(mList, cohortID);
        // Picking another cohort posts it to the server and then reloads the whole screen through
        // cohortChanged.
        ddCohort.setEventListener((v, position, value) -> cohortChanged());

        formList = General.getJsonArrayFormObject(jsonObj, "form_list");
        intervalList = new ArrayList<>();
        // The intervals are copied into an ArrayList so that Collections.swap in swapColumn can
        // reorder them in place.
        JSONArray iList = General.getJsonArrayFormObject(jsonObj, "int_list");
        for(int index = 0; index < iList.length(); index++){
            intervalList.add(iList.getJSONObject(index));
        }
        JSONArray aList = General.getJsonArrayFormObject(jsonObj, "activity_list");
        // Forms go in first and activities after them; buildTable and updateIntervalList both walk
        // allList in this order and match cells by index.
        allList = new JSONArray();
        for(int index = 0; index < formList.length(); index++) allList.put(formList.getJSONObject(index));
        for(int index = 0; index < aList.length(); index++) allList.put(aList.getJSONObject(index));
        loadReport();
    }

    private void loadReport(){
        mNoIntervals = intervalList.size();
        // With no intervals the table stays hidden, and resizeView, which divides by the interval
        // count, never runs.
        if(mNoIntervals == 0){ return; }

        resizeView();
        rlParent.setVisibility(View.VISIBLE);
        // Both scroll views are reset together so the row headers stay aligned with the content.
        scrollRowHeader.scrollTo(0, 0);
        scrolltableContent.scrollTo(0, 0);
        buildTable();
        // buildTable replaces every child of the draggable containers, so the drag handles have to
        // be registered again after each build.
        addDragRow();
    }

    /**
     * Only the two header rows and the content row get drag handles; the row-name column on the
     * left is not draggable.
     */
    private void addDragRow() {
        addDrag(llColumnHeader);
        addDrag(llColumnHeader2);
        addDrag(tableContent);
    }

    private void resizeView(){
        // Example: a screen 400 dp wide gives scrWidth 392, a factor of 0.2 gives a form column of
        // 78 and mFormCellWidth 88. With 3 intervals each column gets (392 - 78) / 3 = 104, which
        // is raised to the 180 minimum.
        int scrWidth = Utilities.pxToDp(Utilities.getScreenWidth(requireActivity()))-8;
        int width = (int) (scrWidth * formColsWidthFactor);
        mFormCellWidth = width + 10;
        width = (scrWidth - width) / mNoIntervals;
        if(width < minimumCellWidth) width = (int) minimumCellWidth;
        int height = (int) intervalHeight;
        // For normal sizes mColumnWidth ends equal to width, so it is 180 in the example above.
        mColumnWidth = (width * mNoIntervals) / mNoIntervals;
        mCornerViewWidth = mFormCellWidth;
        // Example: an interval height of 100 with a corner top factor of 0.5 leaves 100 - 50 = 50
        // dp for the date-range row.
        mCornerBotHeight = height - (int) (height * cornerTopFactor);
    }

    /**
     * The text must contain a newline, and the caller builds it with %n. Example: for "Visit
     * A\n(start)" the newline is at index 7, so characters 0 to 7 are white and everything from 8
     * to the end is yellow.
     */
    private Spannable whiteToYellowAttributedString(String str) {
        int index = str.indexOf('\n');
        Spannable spannedText = new SpannableString(str);
        spannedText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedText.setSpan(new ForegroundColorSpan(Color.YELLOW), index + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannedText;
    }

    /**
     * Rebuilds the headers, the row names and the check-box cells from intervalList and allList.
     * For each interval it also stores that interval's controls under "all_form_controls", which
     * updateIntervalList reads later. Any exception is only logged, so a bad entry can leave the
     * table partly built.
     */
    private void buildTable() {
        try{
            tableRowHeader.removeAllViews();
            tableContent.removeAllViews();
            llColumnHeader.removeAllViews();
            llColumnHeader2.removeAllViews();
            if(intervalList.isEmpty()) return;

            JSONObject cellDict;
            int p = Utilities.dpToPx(3);
            String startDate = "01-Jan-2019";
            String endDate = "03-Feb-2019";
            // Every column shows the same fixed start and end strings; a time type of 2 switches
            // them to strings that include a time of day.
            if(timeType == 2.0 || timeType == 2.0) {
                startDate = "01-Jan-2019 12:10am";
                endDate = "03-Feb-2019 03:30pm";
            }
            //Corner view
            LinearLayout.LayoutParams cornerV = new LinearLayout.LayoutParams(Utilities.dpToPx(mCornerViewWidth), Utilities.dpToPx(bUseIDE? 120 : 60));
            // The corner views are the fixed header and range cells above the row names, sized to
            // the form column width.
            lblFormVisit.setText(getString(R.string.forms_or_visits));
            lblFormVisit.setTextColor(Color.WHITE);
            lblFormVisit.setTextSize((int) textSize);
            lblFormVisit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.gradient_shape));
            lblFormVisit.setLayoutParams(cornerV);

            //Corner bottom view
            LinearLayout.LayoutParams cornerH = new LinearLayout.LayoutParams(Utilities.dpToPx(mCornerViewWidth), Utilities.dpToPx(mCornerBotHeight));
            lblTimeRange.setText(String.format("%s -->", getString(R.string.time_range)));
            lblTimeRange.setTextSize((int) textSize);
            lblTimeRange.setPadding(p, p, p, p);
            lblTimeRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblTimeRange.setBackground(Utilities.bgBox(requireContext()));
            lblTimeRange.setLayoutParams(cornerH);

            boolean bAddRow = true;
            // bAddRow is true only during the first interval, so the row-name column gets exactly
            // one label per allList entry.
            for(int index = 0; index < intervalList.size(); index++) {
                JSONObject dict = intervalList.get(index);
                String intName = General.getStringFromObject(dict, "int_name");
                String intDate = String.format("%s%n(%s)", intName, startDate);
                Spannable spannable = whiteToYellowAttributedString(intDate);
                LinearLayout linearLayout = new LinearLayout(requireContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);
                TextView textView = makeTextView(false, Gravity.CENTER);
                textView.setText(spannable, TextView.BufferType.SPANNABLE);
                // The id is the interval's index, which the click handler passes to
                // showDefIntWindow to open that interval for editing.
                textView.setId(index);
                textView.setOnClickListener(view -> showDefIntWindow(view.getId()));
                linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                CustomDate customDate = new CustomDate(requireContext());
                customDate.init(requireContext(), info.dateFmtX, info.timeFmtX, 0);
                if(bUseIDE) linearLayout.addView(customDate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The header, the range cell and the content column of an interval all carry the
                // index as a tag, so makeScreeShot can find the three pieces of a dragged column
                // by position.
                linearLayout.setTag(index);
                linearLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.gradient_shape));
                llColumnHeader.addView(linearLayout, new LinearLayout.LayoutParams(Utilities.dpToPx(mColumnWidth), Utilities.dpToPx(bUseIDE? 120 : 60)));

                String dateRange = String.format("%s%n%s", startDate, endDate);
                textView = makeTextView(true, Gravity.CENTER);
                textView.setText(dateRange);
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                llColumnHeader2.addView(textView, new LinearLayout.LayoutParams(Utilities.dpToPx(mColumnWidth), Utilities.dpToPx(mCornerBotHeight)));
                textView.setTag(index);

                // getCellDict reads these two fields, so they must be set to the current
                // interval's lists before the inner loop runs.
                currFormList = General.getJsonArrayFormObject(dict, "form_list");
                currActList = General.getJsonArrayFormObject(dict, "activity_list");

                LinearLayout llContent = new LinearLayout(requireContext());
                llContent.setTag(index);
                llContent.setOrientation(LinearLayout.VERTICAL);
                JSONArray formControls = new JSONArray();
                for(int i = 0; i < allList.length(); i++){
                    JSONObject alf = allList.getJSONObject(i);
                    JSONObject formControl = new JSONObject();
                    // An allList entry without form_id is treated as an activity, and activities
                    // get no required box.
                    boolean required = false, bActivity = !alf.has("form_id");
                    if (!bActivity) { //Check if form
                        int form_id = General.getIntFromObject(alf, "form_id");
                        cellDict = getCellDict(form_id, false);
                    }
                    else { //Check if activity
                        int act_id = General.getIntFromObject(alf, "act_id");
                        cellDict = getCellDict(act_id, true);
                    }
                    // A cell starts included when the interval already lists that form or
                    // activity; a form also starts required when its form_req says so.
                    boolean check = false;
                    if (cellDict != null){
                        if(!bActivity){
                            required = General.getBooleanFromObject(cellDict, "form_req");
                        }
                        check = true;
                    }

                    linearLayout = new LinearLayout(requireContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

                    SvCheckBox checkBox = new SvCheckBox(requireContext());
                    checkBox.setText(getString(R.string.include));
                    checkBox.setTextSize((int) textSize);
                    checkBox.setTag(i);
                    // The INCLUDE tag replaces the index tag set just before it, and it is the tag
                    // that the change handlers look up among the cell's children.
                    checkBox.setTag(INCLUDE);
                    checkBox.setCallBack(chk -> ddIncludeChange(chk));
                    checkBox.setChecked(check);
                    linearLayout.addView(checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    formControl.put(INCLUDE, checkBox);

                    if (!bActivity){
                        checkBox = new SvCheckBox(requireContext());
                        checkBox.setText(getString(R.string.required));
                        checkBox.setTextSize((int) textSize);
                        checkBox.setTag(REQUIRE);
                        checkBox.setCallBack(chk -> ddRequiredChange(chk));
                        checkBox.setChecked(required);
                        linearLayout.addView(checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        formControl.put(REQUIRE, checkBox);
                    }
                    linearLayout.setBackground(Utilities.bgBox( requireContext()));
                    // Cell height is one and a half times formCellHeight, so 50 gives 75 dp; the
                    // row names below use the same height so the rows line up.
                    llContent.addView(linearLayout, new LinearLayout.LayoutParams(Utilities.dpToPx(mColumnWidth), Utilities.dpToPx((int)(formCellHeight + (formCellHeight / 2)))));

                    if(bAddRow) {
                        // The row label is form_name when that key exists, otherwise act_name.
                        String name = General.getStringFromObject(alf, alf.has("form_name")? "form_name" : "act_name");
                        textView = makeTextView(true, Gravity.CENTER_VERTICAL);
                        textView.setText(name);
                        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                        textView.setMovementMethod(new ScrollingMovementMethod());
                        tableRowHeader.addView(textView,  new LinearLayout.LayoutParams(Utilities.dpToPx(mFormCellWidth), Utilities.dpToPx((int)(formCellHeight + (formCellHeight / 2)))));

                    }
                    // formControls receives one entry per allList item in the same order, and
                    // updateIntervalList depends on this to map boxes back to forms and
                    // activities.
                    formControls.put(formControl);
                }
                tableContent.addView(llContent);
                llContent.setId(index);
                // The interval object now holds live view references until updateIntervalList
                // removes them.
                dict.put("all_form_controls", formControls);
                bAddRow = false;
            }
        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    /**
     * Looks up the include box of the same cell through the shared parent and gives it this box's
     * state. Checking required therefore also checks include, unchecking it unchecks include, and
     * the grid is marked as having unsaved changes.
     */
    private void ddRequiredChange(SvCheckBox checkBox){
        View view = null;
        if(checkBox.getParent() != null && ((ViewGroup) checkBox.getParent()).findViewWithTag(INCLUDE) != null){
            view = ((ViewGroup) checkBox.getParent()).findViewWithTag(INCLUDE);
        }
        if(view instanceof SvCheckBox){
            ((SvCheckBox)view).setChecked(checkBox.isChecked());
            setChanged(true);
        }
    }

    /**
     * Copies this box's state to the first INCLUDE-tagged view in the same cell, then marks the
     * grid as having unsaved changes.
     */
    private void ddIncludeChange(SvCheckBox checkBox){
        View view = null;
        if(checkBox.getParent() != null && ((ViewGroup) checkBox.getParent()).findViewWithTag(INCLUDE) != null){
            view = ((ViewGroup) checkBox.getParent()).findViewWithTag(INCLUDE);
        }
        if(view instanceof SvCheckBox){
            ((SvCheckBox)view).setChecked(checkBox.isChecked());
            setChanged(true);
        }
    }

    /**
     * Each child of the target is registered as its own drag handle. When a drag ends, the start
     * and end positions go to swapColumn.
     */
    private void addDrag(DragLinearLayout target){
        //Dragging
        for (int pos = 0; pos < target.getChildCount(); pos++) {
            View view = target.getChildAt(pos);
            target.setViewDraggable(view, view);
        }

        target.setOnDragFinished((currentpos, targetpos) -> swapColumn(currentpos, targetpos));
        target.setCallBack(new DragLinearLayout.Callback() {
            @Override
            public void startDrag(int viewWidth, int position) {
                // Shows a floating picture of the dragged column above the grid while the drag
                // lasts.
                addScreenShot(viewWidth, position);
            }

            @Override
            public void onDrag(int viewPosition) {
                // The floating card is found by the TAG string set in addScreenShot and follows
                // the finger, placed 50 dp to the left of the reported position.
                if(rlContent.findViewWithTag(TAG) != null){
                    RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) rlContent.findViewWithTag(TAG).getLayoutParams();
                    lParam.leftMargin = viewPosition - Utilities.dpToPx(50);
                    rlContent.findViewWithTag(TAG).setLayoutParams(lParam);
                }
            }

            @Override
            public void onEnd() {
                // The floating card is removed when the drag ends; swapColumn's cancel path also
                // removes it if it is still there.
                if(rlContent.findViewWithTag(TAG) != null){
                    rlContent.removeView(rlContent.findViewWithTag(TAG));
                }
            }
        });
    }

    /**
     * The card is tagged with TAG so that onDrag, onEnd and swapColumn can find it again inside
     * rlContent.
     */
    private void addScreenShot(int viewWidth, int position){
        padding = Utilities.dpToPx(5);
        CardView cardView = new CardView(requireContext());
        cardView.setCardElevation(Utilities.dpToPx(10));
        ImageButton imageButton = new ImageButton(requireContext());
        cardView.setTag(TAG);
        imageButton.setBackground(makeScreeShot(position));
        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageButton.setAdjustViewBounds(true);
        cardView.addView(imageButton, new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParam.setMargins(padding, 0, 0,0);
        rlContent.addView(cardView, lParam);
        rlContent.bringChildToFront(cardView);
    }

    /**
     * Stacks the column header, the date-range cell and the content column of the given position
     * into one bitmap, cut to the visible content height. All three views must exist for the
     * position, and the content height must not be more than the combined height, or the calls
     * below throw.
     */
    private BitmapDrawable makeScreeShot(int position){
        View view = tableContent.findViewWithTag(position);
        view.setDrawingCacheEnabled(true);
        View viewR = llColumnHeader2.findViewWithTag(position);
        viewR.setDrawingCacheEnabled(true);
        View viewT = llColumnHeader.findViewWithTag(position);
        viewT.setDrawingCacheEnabled(true);

        // The content column is drawn onto its own canvas, while the two header cells come from
        // their drawing caches.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        Bitmap bitmapR = Bitmap.createBitmap(viewR.getDrawingCache());
        Bitmap bitmapT = Bitmap.createBitmap(viewT.getDrawingCache());
        ArrayList<Bitmap> combineBitmaps = new ArrayList<>(Arrays.asList(bitmapT,bitmapR,bitmap));
        Bitmap comboBitmap = combineImageIntoOne(combineBitmaps);
        int h = rlContent.getMeasuredHeight();
        Bitmap cr = Bitmap.createBitmap(comboBitmap, 0, 0, comboBitmap.getWidth(),h);

        view.destroyDrawingCache();
        viewR.destroyDrawingCache();
        viewT.destroyDrawingCache();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), cr);
        // The drawable is placed at the column's left edge and covers the full cut height.
        Rect rect = new Rect(viewT.getLeft(), 0, viewT.getLeft()+viewT.getWidth(), cr.getHeight());
        bitmapDrawable.setBounds(rect);
        return bitmapDrawable;
    }

    /**
     * Places the bitmaps one under another, all starting at the left edge. The height is the sum
     * of all heights, and the width is whatever the last pair compared leaves, which for three
     * bitmaps is the larger of the last two widths. Example: heights 60, 50 and 300 give tops 0,
     * 60 and 110 and a total height of 410.
     */
    private Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmaps) {
        int w = 0, h = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i < bitmaps.size() - 1)
            {
                w = Math.max(bitmaps.get(i).getWidth(), w = bitmaps.get(i+1).getWidth());
            }
            h += bitmaps.get(i).getHeight();
        }

        Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        int top = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i == 0)
            {
                top = 0;
            }else {
                top = top + bitmaps.get(i-1).getHeight();
            }
            android.util.Log.d("HTML", "Combine: " + top);
            canvas.drawBitmap(bitmaps.get(i), 0, top, null);
        }
        return temp;
    }

    /**
     * Collections.swap exchanges the two positions rather than moving one column, so dragging the
     * first of A, B, C onto the third gives C, B, A. With unsaved check-box changes the user must
     * confirm first, and cancelling only removes the floating card.
     */
    private void swapColumn(int currentpos, int targetpos){
        if (bChanged){

            Utilities.customAlert(requireContext(), getString(R.string.please_save_changes),
                    getString(R.string.save_changes_prior_resequencing_visit_intervals), getString(R.string.ok), getString(R.string.cancel), () -> {
                        Collections.swap(intervalList, currentpos, targetpos);
                        saveIntervalSequences();
                    }, () -> {
                        if(rlContent.findViewWithTag(TAG) != null){
                            rlContent.removeView(rlContent.findViewWithTag(TAG));
                        }
                    });

        } else {
            Collections.swap(intervalList, currentpos, targetpos);
            saveIntervalSequences();
        }
    }

    /**
     * Sends the current order of intervalList as 1-based int_seq values, each with its int_id and
     * the selected cohort as ver_id. On success processSaveSeq redraws the table.
     */
    private void saveIntervalSequences(){
        try {
            int protCohort = ddCohort.getCurrentValue();
            JSONArray sequences = new JSONArray();
            int index = 1;
            for(JSONObject dict : intervalList){
                JSONObject sequence = new JSONObject();
                int intID = General.getIntFromObject(dict, "int_id");
                sequence.put("int_seq", index);
                sequence.put("int_id", intID);
                sequence.put("ver_id", protCohort);
                sequences.put(sequence);
                index++;
            }

            JSONObject params = new JSONObject();
            params.put("interval_sequences", sequences);
            String url = info.wsURL.concat("/visit/8");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, params, (response, success) -> {
                activityIndicator.dismiss();
                if(success) {
                    try{
                        processSaveSeq(response);
                    } catch (Exception error) {
                        Log.e(TAG, error.toString());
                    }
                }
            });
        } catch (Exception error){
            Log.e(TAG, error.toString());
        }
    }

    /**
     * On success the table is rebuilt so the columns show the new order, and drag handles are
     * added again.
     */
    private void processSaveSeq(JSONObject jsonObject){
        String error = General.getErrorFromObject(jsonObject);
        if(!error.isEmpty()){
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.save_sequence_failed), error);
        }else {
            resizeView();
            buildTable();
            addDragRow();
        }
    }

    @OnClick(R.id.btnPersFields)
    void newIntervalTapped(){
        // -1 asks showDefIntWindow for a new, empty interval.
        showDefIntWindow(-1);
    }

    @OnClick(R.id.lblAddEditCohort)
    void addCohortTapped(){
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        // The cohort list goes to the dialog as a JSON string, and closing the dialog reloads the
        // whole screen through loadForm.
        args.putString("cohort_list", cohort_list.toString());
        DefCohortFragment defCohortFragment = new DefCohortFragment();
        defCohortFragment.setArguments(args);
        defCohortFragment.setCallBack(this::loadForm);
        defCohortFragment.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Fields shared with the interval dialog: bChanged tracks unsaved grid edits, and bNewInt and
     * currIntObj describe the interval being edited.
     */
    boolean bChanged, bNewInt;
    JSONObject currIntObj;
    private void showDefIntWindow(int currentIndex){
        try{
            bNewInt = currentIndex == -1;
            // Index -1 means a new interval with an empty object; any other value edits that
            // interval in place in intervalList.
            currIntObj = bNewInt ? new JSONObject() : intervalList.get(currentIndex);
            DefIntWindowFragment defIntWindowFragment = new DefIntWindowFragment();
            defIntWindowFragment.setTargetFragment(SVGridViewFragment.this, 1);
            // When the dialog finishes, loadReport redraws the table from intervalList.
            defIntWindowFragment.setCallback(this::loadReport);
            defIntWindowFragment.show(requireActivity().getSupportFragmentManager(), null);
        }catch (Exception error){
            Log.e(TAG, error.toString());
        }
    }

    /**
     * Uses the shared padding field and the current textSize, so the look of the cells depends on
     * what ran before.
     */
    private TextView makeTextView(boolean hasBackground, int gravity){
        TextView textView = new TextView(requireContext());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(gravity);
        textView.setTextSize((int) textSize);
        if(hasBackground) textView.setBackground(Utilities.bgBox(requireContext()));
        return textView;
    }

    /**
     * Returns the first entry with the given id in the current interval's activity or form list,
     * or null when the interval does not list it.
     */
    private JSONObject getCellDict(int ID, boolean isActivity) throws Exception {
        JSONObject cellDict = null;
        JSONArray array = isActivity ? currActList : currFormList;
        for(int index = 0; index < array.length(); index++) {
            JSONObject dict = array.getJSONObject(index);
            int fID = General.getIntFromObject(dict, isActivity ? "act_id" : "form_id");
            if (fID == ID) {
                cellDict = dict;
                break;
            }
        }
        return cellDict;
    }

    @OnClick(R.id.btnSave)
    void saveGrid(){
        try{
            // This rewrites every interval's form_list and activity_list from the check boxes and
            // removes their view references, so only plain data is put into the request.
            updateIntervalList();
            JSONArray lists = new JSONArray();
            for(JSONObject dict : intervalList) lists.put(dict);
            JSONObject params = new JSONObject();
            params.put("interval_list", lists);
            // Without a loaded cohort object the save goes to cohort 1 instead of the drop-down
            // value.
            params.put("coh_id", cohObject != null && cohObject.length()>0? ddCohort.getCurrentValue() : 1);
            String url = info.wsURL.concat("/visit/11");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, params, (response, success) -> {
                // The request is done, so the controls dropped by updateIntervalList are rebuilt
                // from the updated lists.
                buildTable();
                addDragRow();
                if(success) {
                    try{
                        // processSave keeps the progress dialog up when it goes on to the metrics
                        // request, so each branch here dismisses it only on failure.
                        processSave(response);
                    } catch (Exception error) {
                        activityIndicator.dismiss();
                        Log.e(TAG, error.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });
        }catch (Exception error){
            Log.e(TAG, error.toString());
        }
    }

    /**
     * The intervals are saved first, and only when that succeeds are the layout metrics posted to
     * /user/27. The dialog stays up across both requests until the second one answers.
     */
    private void processSave(JSONObject jsonObject) throws Exception {
        String error = General.getErrorFromObject(jsonObject);
        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.save_intervals_failed), error);
            activityIndicator.dismiss();
        } else {
            setChanged(false);
            //Save view metrics
            JSONObject mObj = new JSONObject();
            // Locale.ENGLISH keeps a dot as the decimal mark on any device, so 0.2 is sent as
            // "0.20".
            mObj.put("pg_formcolwidfactor", String.format(Locale.ENGLISH, "%.2f", formColsWidthFactor));
            mObj.put("pg_intheight", intervalHeight);
            mObj.put("pg_formcellheight", formCellHeight);
            mObj.put("pg_lineewidth", lineWidth);
            mObj.put("pg_mincellwidth", minimumCellWidth);
            mObj.put("pg_inttopfactor", cornerTopFactor);
            // Time type and text size are sent as whole numbers, so 14.0 becomes 14.
            mObj.put("pg_timetype", (int) timeType);
            mObj.put("pg_textsize", (int) textSize);

            //Save Patients view metrics
            String url = info.wsURL.concat("/user/27");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, mObj, (response, success) -> {
                activityIndicator.dismiss();
                if(success) {
                    try{
                        processSaveMetrics(response);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
    }

    /**
     * A successful metrics save redraws the grid with the current metrics.
     */
    private void processSaveMetrics(JSONObject jsonObject){
        String error = General.getErrorFromObject(jsonObject);
        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.save_patient_grid_config_failed), error);
        }else {
            resizeView();
            buildTable();
            addDragRow();
        }
    }

    /**
     * Unsaved changes are shown by adding " **" after the Done label.
     */
    private void setChanged(boolean changed){
        bChanged = changed;
        lblDone.setText(changed? String.format("%s **", getString(R.string.done)) : getString(R.string.done));
    }

    /**
     * Rebuilds each interval's form_list and activity_list from its check boxes, matching controls
     * to allList by index as buildTable stored them. An interval with no stored controls ends up
     * with both lists empty. Every entry is stamped with the interval id and the selected cohort
     * as prot_id.
     */
    private void updateIntervalList() throws Exception {
        int coh_id = ddCohort.getCurrentValue();
        JSONArray lForm, lActy;
        JSONArray formControls;
        for(JSONObject dict : intervalList){
            int intID = General.getIntFromObject(dict, "int_id");
            lForm = new JSONArray();
            lActy = new JSONArray();
            formControls = dict.has("all_form_controls")? dict.getJSONArray("all_form_controls") : null;

            for(int index = 0; index < allList.length(); index++) {
                JSONObject patForm = allList.getJSONObject(index);
                JSONObject formControl = formControls != null ? formControls.getJSONObject(index) : null;
                SvCheckBox include = formControl != null && formControl.has(INCLUDE)? (SvCheckBox) formControl.get(INCLUDE) : null;
                SvCheckBox required = formControl != null && formControl.has(REQUIRE)? (SvCheckBox) formControl.get(REQUIRE) : null;

                if(patForm.has("form_id")){
                    int form_id = General.getIntFromObject(patForm, "form_id");
                    String formName = General.getStringFromObject(patForm, "form_name");

                    JSONObject lform = null;
                    if(include != null && include.isChecked()) {
                        lform = new JSONObject();
                        lform.put("form_id", form_id);
                        lform.put("form_name", formName);
                        // The required flag is converted to a number before it is stored.
                        lform.put("form_req", General.numberWithBool(required != null && required.isChecked()));
                        lform.put("int_id", intID);
                        lform.put("prot_id", coh_id);
                        lForm.put(lform);
                    }
                }else{
                    int act_id = General.getIntFromObject(patForm, "act_id");
                    String act_name = General.getStringFromObject(patForm, "act_name");

                    JSONObject lacty = null;
                    if(include != null && include.isChecked()){
                        lacty = new JSONObject();
                        lacty.put("act_id", act_id);
                        lacty.put("act_name", act_name);
                        lacty.put("int_id", intID);
                        lacty.put("prot_id", coh_id);
                        lActy.put(lacty);
                    }
                }
            }
            dict.put("activity_list", lActy);
            dict.put("form_list", lForm);

            // Removing the controls leaves the interval with plain data only; buildTable adds them
            // back the next time it runs.
            dict.remove("all_form_controls");
        }
    }

    @OnClick(R.id.lblPreview)
    void previewTapped(){
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        SVViewFragment svViewFragment = new SVViewFragment();
        svViewFragment.setArguments(args);
        ((HomeActivity)requireActivity()).goToFragment(svViewFragment);
    }

    @OnClick(R.id.btnInfo)
    void gridConfigTapped(){
        GridConfigFragment gridConfigFragment = new GridConfigFragment();
        gridConfigFragment.setTargetFragment(SVGridViewFragment.this, 1);
        // Redraws the table with the new metrics once the configuration dialog finishes.
        gridConfigFragment.setCallback(() -> {
            try {
                loadReport();
            } catch (Exception error) {
                Log.e(TAG, error.toString());
            }
        });
        gridConfigFragment.show(getParentFragmentManager(), null);
    }

    @Override
    public void onDestroyView() {
        // The cached root view is detached from its old parent so onCreateView can return it again
        // later.
        if (_rootView.getParent() != null) {
            ((ViewGroup) _rootView.getParent()).removeView(_rootView);
        }
        super.onDestroyView();
    }
    @OnClick(R.id.btnBack)
    void backTapped(){
        back();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the host treats the back press as handled, even while the
        // unsaved-changes prompt is showing.
        back();
        return true;
    }

    private void back(){
        // With unsaved changes the fragment leaves only after the user confirms; cancelling keeps
        // it open.
        if(bChanged){
            Utilities.customAlert(requireContext(), getString(R.string.changes_not_saved), getString(R.string.leave_patient_view_config), getString(R.string.ok), getString(R.string.cancel), () ->
                    getParentFragmentManager().popBackStack(), null);
        }else{
            getParentFragmentManager().popBackStack();
        }
    }

    private void cohortChanged(){
        try {
            // cohObject keeps its previous value when no cohort matches the selected id.
            int protCohort = ddCohort.getCurrentValue();
            for(int index = 0; index < cohort_list.length(); index++){
                JSONObject dict = cohort_list.getJSONObject(index);
                if(General.getIntFromObject(dict, "coh_id") == protCohort){
                    cohObject = dict;
                    break;
                }
            }

            JSONObject params = new JSONObject();
            params.put("coh_id", protCohort);
            // The selected cohort is posted to the server, and on success processSaveCohVer
            // reloads the screen with it.
            String url = info.wsURL.concat("/visit/9");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, params, (response, success) -> {
                activityIndicator.dismiss();
                if(success) {
                    processSaveCohVer(response);
                }
            });
        }catch (Exception error){
            Log.e(TAG, error.toString());
        }
    }

    /**
     * On success the whole screen, including the metrics and the intervals, is loaded again for
     * the new cohort.
     */
    private void processSaveCohVer(JSONObject jsonObject){
        String error = General.getErrorFromObject(jsonObject);
        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.save_default_cohort_failed), error);
        }else {
            loadForm();
        }
    }

}
