/*
 * Shows one subject's scheduled visits as a grid, with one column per interval and one row per
 * distinct form or activity, and lets the user switch site or subject, edit interval dates, open
 * forms and move to related screens. loadForm posts to the web service; processLoad filters the
 * sites and subjects; makeUsedFormList collects the rows; loadReport then fills the drop-downs,
 * sizes the layout and calls buildTable. Each site change, subject change or finished batch of
 * date saves posts its own request and then starts over at loadForm. The methods share the JSON
 * lists held in fields. buildTable puts a date control into each interval object and a button into
 * each form or activity dict, and gridTapped and saveIntervalDates read these back later.
 * formExistsInInterval reads currFormList and currActList, so callers set both to one interval's
 * lists before calling it.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.fragments.subjects.LogFormFragment;
import com.quadetec.datatrakdirect.fragments.subjects.LogitudinalSubjectsFragment;
import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;
import com.quadetec.datatrakdirect.fragments.subjects.UncheduledVisitsFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its onBackPressed returns false, so it does not handle the back press itself; the back button in
 * the layout pops it instead.
 */
public class SVViewFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "SVViewFrag";
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Layout factors, in dp wherever they reach the screen through Utilities.dpToPx. setColors
     * sets defaults and processLoad replaces them with the server's values.
     */
    double formColsWidthFactor, intervalHeight, formCellHeight;
    /**
     * timeType and textSize come only from the server, and processLoad replaces values at or below
     * zero with 1 and 14.
     */
    double lineWidth, minimumCellWidth, cornerTopFactor, timeType, textSize;
    private JSONObject subInfo;
    /**
     * bSubChanged is set after the server accepts a new site or subject. loadReport clears it when
     * it hands subInfo to a SchVisitFragment target.
     */
    private boolean bUseIDE, bSubChanged;

    @BindView(R.id.rlParent)
    RelativeLayout rlParent;

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.lblDone)
    TextView lblDone;

    @BindView(R.id.btnInfo)
    ImageButton btnInfo;

    @BindView(R.id.ddSite)
    CSpinner ddSite;

    @BindView(R.id.ddSubject)
    CSpinner ddSubject;

    @BindView(R.id.lblNoSubjects)
    TextView lblNoSubjects;

    @BindView(R.id.rlContent)
    RelativeLayout rlContent;

    @BindView(R.id.scrlHeader)
    HorizontalScrollView scrlHeader;

    @BindView(R.id.llColumnHeader)
    LinearLayout llColumnHeader;

    @BindView(R.id.llColumnHeader2)
    LinearLayout llColumnHeader2;

    /**
     * Each of these two scroll views reports its vertical offset through the callback set in
     * setColors.
     */
    @BindView(R.id.scrollRowHeader)
    SvScrollView scrollRowHeader;

    @BindView(R.id.scrolltableContent)
    SvScrollView scrolltableContent;

    @BindView(R.id.lblTimeRange)
    TextView lblTimeRange;

    @BindView(R.id.lblFormVisit)
    TextView lblFormVisit;

    @BindView(R.id.tableRowHeader)
    LinearLayout tableRowHeader;

    @BindView(R.id.tableContent)
    LinearLayout tableContent;

    @BindView(R.id.lblSaveIntDates)
    TextView lblSaveIntDates;

    @BindView(R.id.lblLogForms)
    TextView lblLogForms;

    @BindView(R.id.lblUnschVisits)
    TextView lblUnschVisits;

    @BindView(R.id.lblLongitudinalRecords)
    TextView lblLongitudinalRecords;

    /**
     * Holds only the active sites from the last load.
     */
    private JSONArray site_list;
    /**
     * Holds only the subjects whose site_id equals curr_site_id after the site fallback.
     */
    private JSONArray sub_list;
    /**
     * The interval objects from the server. buildTable adds a "date_control" entry to each, and
     * saveIntervalDates reads it back.
     */
    private JSONArray interval_list;
    private JSONArray form_list;
    private JSONArray activity_list;
    /**
     * Holds form_list and then activity_list in that order; each entry is one grid row, so row j
     * is the same item in every column.
     */
    private JSONArray allList;
    /**
     * Scratch references to one interval's form and activity lists, which formExistsInInterval
     * searches.
     */
    private JSONArray currFormList;
    private JSONArray currActList;
    /**
     * -1 means no site or subject is chosen yet.
     */
    private int curr_site_id = -1;
    private int subID = -1;
    private int noIntervals;
    /**
     * These sizes are in dp and are set by resizeView; buildTable converts them to pixels.
     */
    private int columnWidth;
    private int formCellWidth;
    private int cornerViewWidth;
    private int cornerBotHeight;
    /**
     * Three dp in pixels, used as padding for the cells built in code.
     */
    private final int p = Utilities.dpToPx(3);
    /**
     * The number of date-save requests still waiting for a good reply.
     */
    private int intervalNo;



    public SVViewFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_svview, container, false);
        ButterKnife.bind(this, view);
        // With no arguments nothing loads and info stays null, so every later step depends on an
        // "Info" parcelable being passed in.
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            // The dialog must exist before loadForm, which shows it at once.
            activityIndicator = Utilities.progressDialog(requireContext());
            loadForm();
        }
        return view;
    }

    //region Load form

    private void setColors() {
        // The whole grid stays hidden until loadDropDowns shows it, and that happens only when
        // intervals exist.
        rlParent.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.sch_visits));
        lblDone.setText(getString(R.string.done));
        lblDone.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        btnInfo.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_properties));
        // Fallback sizes that show until the load response replaces them.
        formColsWidthFactor = 0.2;
        intervalHeight = 100f;
        formCellHeight = 50f;
        lineWidth = 1f;
        minimumCellWidth = 180f;
        cornerTopFactor = 0.5;
        // Keep the row headers and the table content scrolled together vertically
        scrollRowHeader.setCallback(t -> scrolltableContent.scrollTo(0, t));
        // Offsets are mirrored on the y axis only; horizontal scrolling of content and header is
        // not linked here.
        scrolltableContent.setCallback(t -> scrollRowHeader.scrollTo(0, t));
        lblNoSubjects.setVisibility(View.GONE);
        // The four action labels are styled as buttons in the segment colour from info.
        General.makeBuilderButton(lblSaveIntDates, info.segColor);
        General.makeBuilderButton(lblLogForms, info.segColor);
        General.makeBuilderButton(lblUnschVisits, info.segColor);
        General.makeBuilderButton(lblLongitudinalRecords, info.segColor);
    }

    /**
     * Runs on first display and again after every accepted site change, subject change or full
     * date save. Calling setColors first hides the grid and resets the defaults until fresh data
     * arrives.
     */
    private void loadForm() {
        setColors();
        activityIndicator.show();
        // The request body is an empty JSON object; the server answers with the sizes, the lists
        // and the current selection.
        String url = info.wsURL.concat("/system/5") ;

        JSONObject params = new JSONObject() ;

        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectPostRequest(url, params, (JSONObject object, boolean success) -> {
            // The dialog is dismissed whether or not the call succeeds. On failure the grid stays
            // hidden and the user gets no message here.
            activityIndicator.dismiss();
            if (success) {
                try {
                    processLoad(object);
                }
                catch (Exception e) {
                    // Parsing errors are only logged, which leaves the screen in whatever state
                    // processLoad had reached.
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processLoad(JSONObject object) throws Exception {

        // If the response carries an error, it is shown and none of the fields change.
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_loading_grid), error);
            return;
        }

        formColsWidthFactor = General.getFloatFromObject(object, "pg_formcolwidfactor");
        intervalHeight = General.getFloatFromObject(object, "pg_intheight");
        formCellHeight = General.getFloatFromObject(object, "pg_formcellheight");
        lineWidth = General.getFloatFromObject(object, "pg_lineewidth");
        minimumCellWidth = General.getFloatFromObject(object, "pg_mincellwidth");
        cornerTopFactor = General.getFloatFromObject(object, "pg_inttopfactor");
        timeType = General.getDoubleFromObject(object, "pg_timetype");
        if (timeType <= 0) {
            timeType = 1;
        }
        textSize = General.getFloatFromObject(object, "pg_textsize");
        textSize = General.getDoubleFromObject(object, "pg_textsize");
        if (textSize <= 0) {
            textSize = 14;
        }
        curr_site_id = General.getIntFromObject(object, "current_site_id");
        // Inactive sites are dropped, and bFound records whether the server's current site
        // survived. For example, if current_site_id is 7 and site 7 is inactive, the first active
        // site's id is used instead. With no active sites the server value is kept.
        JSONArray jsa = General.getJsonArrayFormObject(object, "site_list");
        site_list = new JSONArray();
        boolean bFound = false;
        for (int i = 0; i < jsa.length(); i++) {
            JSONObject jso = jsa.getJSONObject(i);
            boolean bActive = General.getBooleanFromObject(jso, "site_active");
            int siteID = General.getIntFromObject(jso, "site_id");
            if (bActive) {
                site_list.put(jso);
                if (siteID == curr_site_id) {
                    bFound = true;
                }
            }
        }
        if (!bFound && site_list.length() > 0) {
            JSONObject jso = site_list.getJSONObject(0);
            curr_site_id = General.getIntFromObject(jso, "site_id");
        }
        // Subjects are filtered after the site fallback, so they always belong to the site chosen
        // above.
        jsa = General.getJsonArrayFormObject(object, "subject_list");
        sub_list = new JSONArray();
        for (int i = 0; i < jsa.length(); i++) {
            JSONObject jso = jsa.getJSONObject(i);
            if (General.getIntFromObject(jso, "site_id") == curr_site_id) {
                sub_list.put(jso);
            }
        }
        subID = General.getIntFromObject(object, "curr_sub_id");
        // With no subjects the label replaces the content and the subject is cleared. The method
        // returns before loadReport, so the parent view stays hidden.
        boolean bNoSubjects = sub_list == null || sub_list.length() == 0;
        lblNoSubjects.setVisibility(bNoSubjects ? View.VISIBLE : View.GONE);
        rlContent.setVisibility(!bNoSubjects ? View.VISIBLE : View.GONE);
        if (bNoSubjects) {
            subID = -1;
            subInfo = null;
            return;
        }
        // A missing or non-positive current subject falls back to the first subject of the site.
        if (subID <= 0) {
            if (sub_list.length() > 0) {
                JSONObject jso = sub_list.getJSONObject(0);
                subID = General.getIntFromObject(jso, "sub_id");
            }
        }
        subInfo = General.getJsonObjectFormObject(object, "subInfo_dict");
        // The subject's own site from subInfo_dict overrides the site chosen above.
        curr_site_id = General.getIntFromObject(subInfo, "site_id");

        interval_list = General.getJsonArrayFormObject(object, "int_list");
        bUseIDE = General.getBooleanFromObject(object, "use_ide");

        // This continues the chain into loadReport, which builds the visible grid.
        makeUsedFormList();
    }

    /**
     * Merges the forms and the activities of every interval into lists without duplicate ids,
     * keeping the first copy in order of first appearance. For example, interval A with forms 1
     * and 2 plus interval B with forms 2 and 3 give rows 1, 2, 3. allList then holds all the forms
     * followed by all the activities.
     */
    private void makeUsedFormList() throws Exception {
        form_list = new JSONArray();
        activity_list = new JSONArray();
        for (int i = 0; i < interval_list.length(); i++) {
            JSONObject jso = interval_list.getJSONObject(i);
            JSONArray fList = General.getJsonArrayFormObject(jso, "form_list");
            JSONArray aList = General.getJsonArrayFormObject(jso, "act_list");
            addForms(fList);
            addActivities(aList);
        }
        allList = new JSONArray();
        for (int i = 0; i < form_list.length(); i++) {
            allList.put(form_list.getJSONObject(i));
        }
        for (int i = 0; i < activity_list.length(); i++) {
            allList.put(activity_list.getJSONObject(i));
        }

        loadReport();
    }

    private void loadReport() throws Exception {
        // Returning on zero intervals leaves the grid hidden and keeps resizeView from dividing by
        // zero.
        noIntervals = interval_list.length();
        if (noIntervals == 0) {
            return;
        }
        loadDropDowns();
        resizeView();

        // Only a SchVisitFragment target receives the new subject dict. With any other target,
        // bSubChanged stays true.
        if (bSubChanged && getTargetFragment() instanceof SchVisitFragment) {
            bSubChanged = false;
            SchVisitFragment frag = (SchVisitFragment) getTargetFragment();
            frag.setSubDict(subInfo);
        }

        buildTable();
    }

    //endregion

    //region Drop downs
    private void loadDropDowns() {
        // Shows the view hidden in setColors.
        rlParent.setVisibility(View.VISIBLE);
        // Each choice list pairs a display field with an id field, and the current id is
        // preselected.
        JSONArray items = General.makeFieldChoices(site_list, "site_name", "site_id");
        ddSite.setFieldValue(items, curr_site_id);
        // The listeners are reattached on every reload because the choice lists are rebuilt.
        ddSite.setEventListener((spinner, value, text) -> ddSiteChanged(value));
        items = General.makeFieldChoices(sub_list, "sub_profile_id", "sub_id");
        ddSubject.setFieldValue(items, subID);
        ddSubject.setEventListener((spinner, position, key) -> ddSubjectChanged());

        scrlHeader.requestLayout();
    }

    /**
     * Looks up the chosen subject. If consent is in use and the subject has not consented, it
     * checks with the server first; otherwise it saves the subject as the default right away.
     */
    private void ddSubjectChanged() {
        try {

            JSONObject subDict = null ;

            // Find the subject in the subject list
            for( int i = 0 ; i < sub_list.length() ; i++ ) {
                JSONObject dict = sub_list.getJSONObject( i ) ;
                int sub_id = General.getIntFromObject( dict, "sub_id") ;
                if( sub_id == ddSubject.getCurrentValue() ) {
                    subDict = dict ;
                    break ;
                }
            }

            // A selected value that matches no subject in sub_list is ignored.
            if (subDict == null) {
                return;
            }


            boolean hasSubjectConsented = General.getBooleanFromObject(subDict, "sub_consent");
            // The consent check runs only when info.use_consent is on and the subject's
            // sub_consent is false.
            if (info.use_consent && !hasSubjectConsented) {
                checkSubjectNeedsToConsent(subDict) ;
                return;
            }

            continueToSubject();

        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }


    }

    /**
     * Asks the server about the subject's consent with a GET to /epro/2/{sub_id}/{sub_ver_id}.
     * processSubCon decides the next step.
     */
    private void checkSubjectNeedsToConsent( JSONObject subDict) {

        int sub_id = General.getIntFromObject(subDict, "sub_id") ;
        int sub_ver_id = General.getIntFromObject(subDict, "sub_ver_id") ;

        activityIndicator.show();
        String url = String.format("%s/epro/2/%s/%s",info.wsURL, sub_id, sub_ver_id) ;

        APIHelper api = new APIHelper(getContext(), info) ;
        api.jsonObjectGetRequest(url, (JSONObject object, boolean success) -> {
            activityIndicator.dismiss();
            // On a failed request nothing else happens, and the drop-down keeps the new choice.
            if (success) {
                processSubCon(object) ;
            }
        });

    }

    /**
     * Paper consent lets the switch go ahead. Otherwise an alert explains the block and the
     * drop-down goes back to subID, the subject the grid still shows.
     */
    private void processSubCon(JSONObject object) {
        try {

            String error = General.getErrorFromObject( object ) ;
            if( !error.isEmpty() ) {
                Utilities.showWsError( requireContext(),getString( R.string.error_getting_data ), error) ;
                return ;
            }
            if( General.getBooleanFromObject(object, "paper_consent" ) ) {
                continueToSubject() ;
                return ;
            }

            Utilities.showAlert(requireContext(), getString( R.string.sub_not_consented),getString( R.string.sub_not_consented_desc )) ;
            // Select the current subject
            ddSubject.setSelection(subID ) ;



        }
        catch( Exception e ) {
            Log.e( TAG, e.toString() ) ;
        }

    }

    /**
     * Posts the chosen subject id as curr_sub_id to /actionitem/2, so the next loadForm response
     * reports it as the current subject. No indicator is shown for this request.
     */
    private void continueToSubject() throws Exception {
        JSONObject javaObj = new JSONObject();
        javaObj.put("curr_sub_id", ddSubject.getCurrentValue());
        String url = info.wsURL.concat("/actionitem/2");

        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectPostRequest(url, javaObj, (JSONObject object, boolean success) -> {
            if (success) {
                processSaveSubject(object);
            }
        });
    }

    /**
     * On success, marks the subject as changed so the next loadReport passes subInfo to the target
     * fragment, then reloads everything.
     */
    private void processSaveSubject(JSONObject object) {
        activityIndicator.dismiss();

        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_saving_default_subject), error);
            return;
        }

        bSubChanged = true;

        loadForm();

    }


    /**
     * Saves the chosen site as the default with a POST to /actionitem/1. The format fills in the
     * literal 1 after the base URL.
     */
    private void ddSiteChanged( int siteID ) {

        try {
            String url = String.format("%s/actionitem/%s",info.wsURL, 1) ;
            JSONObject javaObj = new JSONObject() ;

            javaObj.put( "curr_site_id",siteID ) ;

            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info) ;
            api.jsonObjectPostRequest( url, javaObj, (JSONObject object, boolean success) -> {
                activityIndicator.dismiss();
                if( success ) {
                    // curr_site_id changes on any successful request, before the body is checked
                    // for an error. A successful reload then replaces it from the server.
                    curr_site_id = siteID ;
                    processChange( object ) ;
                }
            });

        }
        catch( Exception e ) {
            Log.e( TAG, e.toString() ) ;
        }


    }

    /**
     * On an error, shows it and keeps the current grid. Otherwise it flags the change and reloads,
     * so the subject list is filtered for the new site.
     */
    private void processChange( JSONObject object ) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_saving_default_site), error);
            return ;
        }
        bSubChanged = true;
        loadForm();

    }

    //endregion


    //region Table view
    private void resizeView() {
        // When either list is empty the size fields keep their earlier values, or zero on the
        // first pass.
        if (site_list.length() == 0 || sub_list.length() == 0) {
            return;
        }
        // Example: a 400 dp screen gives bWidth 392. A factor of 0.2 gives 78, so the row-header
        // and corner width is 88. The remaining 314 split over 4 intervals is 78, which is below a
        // minimum of 180, so each column is 180 dp and the grid scrolls sideways.
        int bWidth = Utilities.pxToDp(Utilities.getScreenWidth(requireActivity())) - 8 ;
        int colWidth = (int)(bWidth * formColsWidthFactor);
        // The row-header width and the corner width are both the form-column width plus 10 dp.
        int cvWidth = formCellWidth = colWidth + 10;
        colWidth = (bWidth - colWidth) / noIntervals;

        if (colWidth < minimumCellWidth) {
            colWidth = (int)minimumCellWidth;
        }

        int cvHeight = (int) intervalHeight;

        columnWidth = colWidth * noIntervals / noIntervals;
        cornerViewWidth = cvWidth;
        // The corner's lower part takes what is left of intervalHeight after the top factor. For
        // example, 100 with 0.5 gives 50, and 100 with 0.3 gives 70.
        cornerBotHeight = cvHeight - (int)(cvHeight * cornerTopFactor);

    }

    /**
     * Empties all four containers first, so a rebuild after a reload or a grid-config change does
     * not add duplicate rows or columns.
     */
    private void buildTable() throws Exception {

        tableRowHeader.removeAllViews();
        tableContent.removeAllViews();
        llColumnHeader.removeAllViews();
        llColumnHeader2.removeAllViews();

        // Corner cell
        int topHeight = bUseIDE ? 120 : 60;
        // The corner height (120 or 60) matches dcHeight of the interval headers, so the top row
        // lines up.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utilities.dpToPx(cornerViewWidth), Utilities.dpToPx(topHeight));
        lblFormVisit.setText(getString(R.string.forms_or_visits));
        lblFormVisit.setTextColor(Color.WHITE);
        lblFormVisit.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.gradient_shape));
        lblFormVisit.setLayoutParams(params);

        // Bottom cell
        params = new LinearLayout.LayoutParams(Utilities.dpToPx(cornerViewWidth), Utilities.dpToPx(cornerBotHeight));
        // Sits beside the second header row, and both use cornerBotHeight so their heights match.
        lblTimeRange.setText(String.format("%s -->", getString(R.string.time_range)));
        lblTimeRange.setPadding(p, p, p, p);
        lblTimeRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblTimeRange.setBackground(Utilities.bgBox(requireContext()));
        lblTimeRange.setLayoutParams(params);

        // Enter dates button
        lblSaveIntDates.setVisibility(bUseIDE ? View.VISIBLE : View.GONE);

        // Interval headers
        boolean bFirstInterval = true;
        // For each interval this adds a name header, a date-range header and one column of cells,
        // one cell for each entry of allList.
        for (int i = 0; i < interval_list.length(); i++) {
            JSONObject jso = interval_list.getJSONObject(i);
            String endDate = General.getStringFromObject(jso, "int_hi_date");
            String startDate = General.getStringFromObject(jso, "int_lo_date");
            String midDate = General.getStringFromObject(jso, "int_mi_date");
            String intDate = General.getStringFromObject(jso, "int_date");
            String name = General.getStringFromObject(jso, "int_name");
            // The name and the mid date go on two lines; whiteToYellowAttributedString colours the
            // part before the line break white and the rest yellow.
            String html = String.format("%s%n(%s)", name, midDate);
            Spannable coloredInt = whiteToYellowAttributedString(html);

            LinearLayout ll = new LinearLayout(requireContext());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
            TextView tv = makeTextView(false, Gravity.CENTER);
            tv.setText(coloredInt, TextView.BufferType.SPANNABLE);
            ll.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)) ;


            int dcHeight = bUseIDE ? 120 : 60;
            // A date control is made for every interval and stored in the interval object even
            // when it is not shown. saveIntervalDates compares its text with int_date, so a hidden
            // control that keeps int_date is never saved.
            CustomDate date = new CustomDate(requireContext());
            jso.put("date_control", date);
            date.init(requireContext(), info.dateFmtX, info.timeFmtX, 0);
            date.setText(intDate);
            if (bUseIDE) {
                ll.addView(date, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)) ;
            }
            ll.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.gradient_shape));
            // Each header cell is columnWidth wide, which keeps it aligned with the cells of its
            // column.
            llColumnHeader.addView(ll, new LinearLayout.LayoutParams(Utilities.dpToPx(columnWidth), Utilities.dpToPx(dcHeight)));


            String rn = String.format("%s%n%s", startDate, endDate);
            TextView tv2 = makeTextView(true, Gravity.CENTER);
            tv2.setText(rn);
            tv2.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            llColumnHeader2.addView(tv2, new LinearLayout.LayoutParams(Utilities.dpToPx(columnWidth), Utilities.dpToPx(cornerBotHeight)));

            // These must point at this interval's lists before formExistsInInterval is called in
            // the loop below.
            currFormList = General.getJsonArrayFormObject(jso, "form_list");
            currActList = General.getJsonArrayFormObject(jso, "act_list");

            LinearLayout column = new LinearLayout(requireContext());
            column.setOrientation(LinearLayout.VERTICAL);
            for (int j = 0; j < allList.length(); j++) {
                JSONObject obj = allList.getJSONObject(j);
                // Rows that have no form_id are treated as activities.
                boolean bActivity = !obj.has("form_id");
                JSONObject formDict = formExistsInInterval(obj, bActivity);
                boolean bFormExists = formDict != null;

                // Grid cell
                LinearLayout cell = new LinearLayout(requireContext());

                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);

                // A "*" marks a form or activity that this interval does not include.
                if (!bFormExists) {
                    TextView lbl = makeTextView(false, Gravity.CENTER);
                    lbl.setText(String.format("%s", "*"));
                    lbl.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                    cell.addView(lbl);
                }
                // Form or activity exists in this interval
                else {
                    if (!bActivity) {
                        // The form's date falls back to the interval date (only when bUseIDE is on
                        // and that date is not blank) and otherwise to the mid date.
                        String completeDate = General.getStringFromObject(formDict, "trans_date_txt");
                        if (completeDate.trim().isEmpty()) {
                            completeDate = (bUseIDE && !intDate.trim().isEmpty()) ? intDate : midDate;
                        }
                        // The icon is chosen from the form's form_status.
                        Drawable img = CommonFunctions.getSatusIcon(requireContext(), formDict, "form_status") ;

                        ImageButton imageButton = new ImageButton(requireContext());
                        imageButton.setBackground(img);
                        // The tap handler finds the tapped cell by comparing button references,
                        // not by id.
                        imageButton.setOnClickListener(b -> gridTapped((ImageButton) b));
                        cell.addView(imageButton, new LinearLayout.LayoutParams(Utilities.dpToPx(28),Utilities.dpToPx(28)));

                        if (!completeDate.trim().isEmpty()) {
                            TextView lbl = makeTextView(false, Gravity.CENTER);
                            lbl.setText(completeDate);
                            lbl.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                            cell.addView(lbl);
                        }
                        // The button is stored in the form dict so gridTapped can match the tapped
                        // button back to its interval and form.
                        formDict.put("button", imageButton);

                    }
                    else {
                        boolean bCompleted;
                        int actID = General.getIntFromObject(formDict, "act_id") ;
                        Drawable img = ContextCompat.getDrawable(requireContext(), R.drawable.activity) ;
                        // The start date is shown when there are no act_results. The completion
                        // date is shown when complete, and the mid date otherwise.
                        String completeDate = startDate;
                        JSONObject actDict = null ;
                        if( formDict.has("act_results")) {
                            actDict = General.getJsonObjectFormObject(formDict, "act_results");
                        }
                        if (actDict != null) {
                            boolean bValidHR = false;
                            // For activity 6 a heart rate counts only if its text is not -1, -1.0
                            // or blank.
                            if (actID == 6 && actDict.has("avg_hr") && actDict.get("avg_hr") != null) {
                                String s1 = General.getStringFromObject(actDict, "avg_hr");
                                bValidHR = !s1.equals("-1") && !s1.equals("-1.0") && !s1.trim().isEmpty();
                            }
                            // Only activity ids 3, 4 and 6 can show as complete, and each needs
                            // its own result field. Any other id always shows the plain icon.
                            bCompleted = (actID == 3 && actDict.has("fe_max_flex")) || (actID == 4 && actDict.has("st_steps")) || (actID == 6 && bValidHR);
                            img = ContextCompat.getDrawable(requireContext(), bCompleted ? R.drawable.activitycomplete : R.drawable.activity);
                            String completeDateTxt = General.getStringFromObject(actDict, "act_date_txt");
                            if (bCompleted) {
                                // Keep only the date part
                                int iSpace = completeDateTxt.indexOf(' ');
                                // Example: "A B" becomes "A". Text with no space is kept whole.
                                if (iSpace < 0 || iSpace > completeDateTxt.length()) {
                                    iSpace = completeDateTxt.length();
                                }
                                completeDateTxt = completeDateTxt.substring(0, iSpace);
                                completeDate = completeDateTxt;
                            } else {
                                completeDate = midDate;
                            }
                        }

                        // Activity buttons get no click listener here, but are stored like form
                        // buttons.
                        ImageButton imageButton = new ImageButton(requireContext());
                        imageButton.setBackground(img);
                        cell.addView(imageButton, new LinearLayout.LayoutParams(Utilities.dpToPx(28), Utilities.dpToPx(28)));
                        if (!completeDate.trim().isEmpty()) {
                            TextView lbl = makeTextView(false, Gravity.CENTER);
                            lbl.setText(completeDate);
                            lbl.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                            cell.addView(lbl);
                        }
                        formDict.put("button", imageButton);
                    }
                }
                cell.setBackground(Utilities.bgBox(requireContext()));
                // Cells are 1.5 times formCellHeight, cut to a whole number: 50 gives 75 dp and 45
                // gives 67 dp.
                column.addView(cell, new LinearLayout.LayoutParams(Utilities.dpToPx(columnWidth),Utilities.dpToPx((int)(formCellHeight + formCellHeight / 2))));

                // Row labels are added only while the first interval is built, so each row gets
                // one label, in allList order.
                if (bFirstInterval) {
                    String s = General.getStringFromObject(obj, obj.has("form_name") ? "form_name" : "act_desc");
                    TextView lbl = makeTextView(true, Gravity.CENTER_VERTICAL);
                    lbl.setText(s);
                    lbl.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                    // The movement method lets a long name scroll inside its fixed-height label.
                    lbl.setMovementMethod(new ScrollingMovementMethod());
                    tableRowHeader.addView(lbl,new LinearLayout.LayoutParams(Utilities.dpToPx(formCellWidth), Utilities.dpToPx((int)(formCellHeight + formCellHeight / 2))));
                }

            }
            tableContent.addView(column);
            bFirstInterval = false;

        }

    }

    /**
     * Builds a padded label with the given gravity, and a box background when bg is true.
     */
    private TextView makeTextView(boolean bg, int gravity) {
        TextView textView = new TextView(requireContext());
        textView.setPadding(p, p, p, p);
        textView.setGravity(gravity);
        if (bg) {
            textView.setBackground(Utilities.bgBox(requireContext()));
        }
        return textView;
    }

    /**
     * Goes through every interval and row again, finding each dict with formExistsInInterval,
     * until the stored button is the tapped one. It then opens that form. This also leaves
     * currFormList and currActList pointing at the last interval searched.
     */
    private void gridTapped(ImageButton button) {

        try {

            for (int i = 0; i < interval_list.length(); i++) {
                JSONObject jso = interval_list.getJSONObject(i);
                currFormList = jso.getJSONArray("form_list");
                currActList = jso.getJSONArray("act_list");
                for (int j = 0; j < allList.length(); j++) {
                    JSONObject obj = allList.getJSONObject(j);
                    boolean bActivity = !obj.has("form_id");
                    JSONObject formDict = formExistsInInterval(obj, bActivity);
                    if (formDict == null) {
                        continue;
                    }
                    if ((ImageButton)formDict.get("button") == button) {
                        navigateToInterval(jso, formDict, bActivity);
                        return;
                    }
                }
            }



        }
        catch( Exception e ) {
            Log.e( TAG, e.toString() ) ;
        }

    }

    private void navigateToInterval(JSONObject interval, JSONObject formDict, boolean bActivity) {
        // Tapping an activity only shows an alert; nothing opens.
        if (bActivity) {
            Utilities.showAlert(requireContext(),"Alert!", "Currently available in iOS only");
            return;
        }
        // The subject, site and version come from subInfo, the subject the grid was built for.
        int verID = General.getIntFromObject( subInfo,"sub_ver_id") ;
        int siteID = General.getIntFromObject( subInfo,"site_id") ;
        int subID = General.getIntFromObject( subInfo,"sub_id") ;
        int transID = General.getIntFromObject( formDict,"trans_id") ;
        int formID = General.getIntFromObject( formDict,"form_id") ;
        int intID = General.getIntFromObject( interval,"int_id") ;

        // fkID and veeID are always -1 and formType and level are always 3 when the form is opened
        // from this grid.
        Bundle bundle = new Bundle() ;

        bundle.putInt( "intID",intID ) ;
        bundle.putInt( "siteID",siteID ) ;
        bundle.putInt( "formID",formID ) ;
        bundle.putInt( "fkID",-1) ;
        bundle.putInt( "transID", transID ) ;
        bundle.putInt( "veeID", -1 ) ;
        bundle.putInt( "verID",verID ) ;
        bundle.putInt( "formType",3 ) ;
        bundle.putInt( "subID",subID ) ;
        bundle.putInt( "level",3 ) ;
        bundle.putParcelable( "Info",info) ;


        FormRenderFragment frag = new FormRenderFragment() ;
        frag.setArguments( bundle );
        ((HomeActivity)requireActivity()).goToFragment( frag ) ;

    }

    /**
     * Searches the current interval's form or activity list for the row's id and returns the first
     * match, or null. The caller must set currFormList or currActList first.
     */
    private JSONObject formExistsInInterval(JSONObject obj, boolean bActivity) throws Exception {

        int formID = General.getIntFromObject(obj, bActivity ? "act_id" : "form_id");

        int i = 0 ;
        int cnt =  bActivity ? currActList.length() : currFormList.length() ;
        for (i = 0; i < cnt; i++) {
            JSONObject fdict =  bActivity ? currActList.getJSONObject(i)
                    : currFormList.getJSONObject(i);
            if (General.getIntFromObject(fdict, bActivity ? "act_id" : "form_id") == formID) {
                return fdict ;

            }
        }
        return null ;

    }

    /**
     * The text must contain a line break. Text before the first line break is white, and the rest,
     * after the break, is yellow.
     */
    private Spannable whiteToYellowAttributedString(String text) {

        Spannable spanText = new SpannableString(text);

        int pos = text.indexOf('\n');
        // White portion
        spanText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Yellow portion
        spanText.setSpan(new ForegroundColorSpan(Color.YELLOW), pos + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }
    //endregion


    //region Save interval dates
    @OnClick(R.id.lblSaveIntDates)
    public void saveTapped() {
        // Sends any changed interval dates to the server.
        saveIntervalDates();
    }

    /**
     * Sends one POST to /subject/9 for each interval whose control text differs from int_date.
     * intervalNo counts the requests sent, and processSaveInterval counts them down. For example,
     * two changed dates out of five give intervalNo 2, and the second good reply reloads the grid.
     */
    private void saveIntervalDates() {

        intervalNo = 0;
        boolean bActIdFnd = false;

        try {

            for (int i = 0; i < interval_list.length(); i++) {

                JSONObject interval = interval_list.getJSONObject(i);
                CustomDate date = (CustomDate)interval.get("date_control");
                // Unchanged dates are skipped, so only edited intervals are sent.
                if (date == null) {
                    continue;
                }
                String intDate = General.getStringFromObject(interval, "int_date");
                if (intDate.equals(date.getText())) {
                    continue;
                }
                boolean bHasTime = General.getBooleanFromObject(interval, "int_use_time");
                int intID = General.getIntFromObject(interval, "int_id");
                String text = date.getText();
                JSONObject javaObj = new JSONObject();
                javaObj.put("int_id", intID);
                javaObj.put("sub_id", subID);
                javaObj.put("int_date", text);
                // The time flag is sent in the numeric form made by General.numberWithBool.
                javaObj.put("int_use_time", General.numberWithBool(bHasTime));

                // The indicator is shown once, when the first changed date is found, no matter how
                // many requests follow.
                if (bActIdFnd == false) {
                    bActIdFnd = true;
                    activityIndicator.show();
                }

                intervalNo++;
                String url = info.wsURL.concat("/subject/9");

                APIHelper api = new APIHelper(requireContext(), info);
                api.jsonObjectPostRequest(url, javaObj, (JSONObject object, boolean success) -> {

                    if (success) {
                        processSaveInterval(object);
                    }
                });
            }

            // When no date changed, an alert says so and no request is sent.
            if (bActIdFnd == false) {
                Utilities.showAlert(requireContext(), getString(R.string.no_dates_changed), getString(R.string.no_interval_dates_changed));
            }

        }
        catch( Exception e ) {
            Log.e( TAG, e.toString() ) ;
        }



    }

    /**
     * A reply with an error stops the count-down and dismisses the indicator. A failed request
     * never calls this method. Either way intervalNo stays above zero, so the reload happens only
     * when every request reports success.
     */
    private void processSaveInterval(JSONObject object) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_adding_interval_date), error);
            return;
        }
        intervalNo--;
        if (intervalNo == 0) {
            finishSave();
        }
    }

    /**
     * Called when the last pending save succeeds; dismisses the indicator and reloads the grid
     * with the saved dates.
     */
    private void finishSave() {
        activityIndicator.dismiss();
        loadForm();
    }
    //endregion

    //region Interface methods
    @Override
    public boolean onBackPressed( ) {
        // Returning false leaves the back press to the host activity.
        return false ;
    }

    @OnClick(R.id.btnBack)
    void backTapped() {
        // Removes this screen by popping the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    }

    @OnClick({R.id.lblUnschVisits, R.id.lblLongitudinalRecords,R.id.lblLogForms})
    void moveToUnscheduledVisits(View view) {

        // Each choice opens a new screen with info and the current subInfo. The default branch
        // covers lblLogForms.
        switch (view.getId()) {
            case R.id.lblUnschVisits:
                UncheduledVisitsFragment uncheduledVisitsFragment = new UncheduledVisitsFragment();
                uncheduledVisitsFragment.setInfo(info,subInfo);
                ((HomeActivity)requireActivity()).goToFragment( uncheduledVisitsFragment ) ;
                break;
            case R.id.lblLongitudinalRecords:
                LogitudinalSubjectsFragment logitudinalSubjectsFragment = new LogitudinalSubjectsFragment();
                logitudinalSubjectsFragment.setInfo(info,subInfo);
                ((HomeActivity)requireActivity()).goToFragment( logitudinalSubjectsFragment ) ;
                break;
            default:
                LogFormFragment logFormFragment = new LogFormFragment();
                logFormFragment.setInfo(info,subInfo);
                ((HomeActivity)requireActivity()).goToFragment( logFormFragment ) ;
                break;
        }

    }

    //endregion


    //region Grid Config
    @OnClick( R.id.btnInfo)
    void gridConfigTapped() {

        // Opens the grid settings dialog. Its callback reruns loadReport on the data already
        // loaded, with no server call, rebuilding the drop-downs, the sizes and the table.
        GridConfigFragment frag = new GridConfigFragment() ;
        frag.setTargetFragment( this, 1 );
        frag.setCallback( ()->{
            try {
                loadReport() ;
            }
            catch( Exception e ) {
                Log.e( TAG, e.toString() ) ;
            }

        }) ;
        frag.show( getParentFragmentManager(), null );

    }

    //endregion



    //region Work
    private void addForms(JSONArray fList) throws Exception {

        // Adds a form only if form_list has no entry with the same form_id, so the first copy of
        // each form is kept.
        for (int i = 0; i < fList.length(); i++) {
            JSONObject obj = fList.getJSONObject(i);
            int formID = General.getIntFromObject(obj, "form_id");
            JSONObject fdict = findDictKeyNumber( form_list,"form_id", formID ) ;
            if( fdict ==null) {
                form_list.put( obj ) ;
            }
        }

    }

    private void addActivities(JSONArray aList) throws Exception {

        // Adds an activity only if activity_list has no entry with the same act_id, so the first
        // copy is kept.
        for (int i = 0; i < aList.length(); i++) {
            JSONObject obj = aList.getJSONObject(i);
            int actID = General.getIntFromObject(obj, "act_id");
            JSONObject fdict = findDictKeyNumber( activity_list,"act_id", actID ) ;
            if (fdict == null) {
                activity_list.put( obj ) ;
            }

        }


    }

    /**
     * Linear search for the first entry whose key equals keyNo. An entry without the key counts as
     * -1, so searching for -1 matches such entries.
     */
    private JSONObject findDictKeyNumber(JSONArray arr, String key, int keyNo ) throws Exception {

         for( int i = 0 ;i < arr.length() ; i++ ) {
             JSONObject obj = arr.getJSONObject( i ) ;
             int fkNo = obj.has(key) ? General.getIntFromObject( obj, key) : -1 ;
             if( fkNo ==keyNo) {
                 return obj ;
             }

         }
         return null ;

    }

    //endregion



}
