/*
 * Builds a study dashboard from a chain of web service calls, then draws it as tables and charts.
 * loadSystem requests /dashboard/1, and processDbd stores its figures before requesting
 * /dashboard/2. processReview then starts a chain of builders, each calling the next, that turn
 * the stored figures into header rows, table rows and chart point objects. The last builder draws
 * once and requests /report/6, and processData redraws with the interval figures. Separately,
 * /actionitem/1 fills the site spinner, and picking a site posts the id back and reruns the whole
 * load. All the data lives in the fields, so displaySystem can redraw at any time from whatever
 * has been built so far.
 */
package com.quadetec.datatrakdirect.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.fragments.dashBoard.ChartLayout;
import com.quadetec.datatrakdirect.fragments.dashBoard.TableChartViewController;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnHelpPressed;
import com.quadetec.datatrakdirect.models.Info;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen hosted by HomeActivity, which also handles its back-press and help-mode
 * callbacks.
 */
public class DashBoardFragment extends Fragment implements IOnBackPressed, OnHelpPressed {
    private static final String TAG = "DashBoard";

    /**
     * These views are bound by ButterKnife.bind in onCreateView, so they can only be used once the
     * view exists and a response has arrived.
     */
    @BindView(R.id.lblSSProgress) TextView lblSSProgress;
    @BindView(R.id.lblStudyProgress) TextView lblStudyProgress;
    @BindView(R.id.lblQrySummary) TextView lblQrySummary;
    @BindView(R.id.lblAdverseEvents) TextView lblAdverseEvents;
    @BindView(R.id.lblReviewLevels) TextView lblReviewLevels;
    @BindView(R.id.lblSiteProgress) TextView lblSiteProgress;
    @BindView(R.id.lblStudyWithdrawal) TextView lblStudyWithdrawal;
    @BindView(R.id.lblSite) TextView lblSite;
    @BindView(R.id.refreshLayout) SwipeRefreshLayout refreshLayout;
    @BindView(R.id.ddSite1) CSpinner ddSite1;
    @BindView(R.id.scrollContent) NestedScrollView scrollContent;
    @BindView(R.id.flContent) FrameLayout flContent;
    @BindView(R.id.ll_TableSSProgress) LinearLayout ll_TableSSProgress;
    @BindView(R.id.ll_TableStudyProgress) LinearLayout ll_TableStudyProgress;
    @BindView(R.id.ll_TableQrySummary) LinearLayout ll_TableQrySummary;
    @BindView(R.id.ll_TableAdverseEvents) LinearLayout ll_TableAdverseEvents;
    @BindView(R.id.ll_TableStudyWithdrawal) LinearLayout ll_TableStudyWithdrawal;
    @BindView(R.id.ll_TableRLChart) LinearLayout ll_TableRLChart;
    @BindView(R.id.ll_TableSPChart) LinearLayout ll_TableSPChart;
    @BindView(R.id.ll_BarProgressChart) LinearLayout ll_BarProgressChart;
    @BindView(R.id.ll_PieSSProgressChart) LinearLayout ll_PieSSProgressChart;
    @BindView(R.id.ll_PieQueryChart) LinearLayout ll_PieQueryChart;
    @BindView(R.id.ll_PieAEChart) LinearLayout ll_PieAEChart;
    @BindView(R.id.ll_PieSubWithdrawn) LinearLayout ll_PieSubWithdrawn;
    @BindView(R.id.ll_BarSPChart) LinearLayout ll_BarSPChart;
    @BindView(R.id.ll_SP) LinearLayout ll_SP;
    @BindView(R.id.ll_BarRLChart) LinearLayout ll_BarRLChart;
    @BindView(R.id.cardSW) CardView cardSW;
    @BindView(R.id.rlContainer) CRelativeLayout rlContainer;
    @BindView(R.id.ll_content) LinearLayout ll_content;

    /**
     * Site choices for ddSite1, built in processSites with an "all sites" entry (value 0) first.
     * It stays null until that response is parsed.
     */
    private JSONArray arrChsSites;

    // user selections
    private int curr_site_id;

    // Dashboard details for Home Page
    private String subjects_planned;
    /**
     * The first dashboard response stores its figures as text. They go into table rows unchanged
     * and are converted to ints for chart points.
     */
    private String sites_planned;
    private String subjects_actual;
    private String sites_actual;

    private String crf_entered;
    private String crf_draft;
    private String crf_errors;
    private String crf_missing;
    private String crf_deviations;

    private String query_total;
    private String query_open;
    private String query_closed;

    private String ae;
    private String ae_one;
    /**
     * The share of actual subjects with an adverse event, as a whole-number percent string.
     */
    private String ae_one_per;

    private String wd_count;

    // Review Levels review_list
    private JSONArray review_list;

    // StudyIntervalProgress
    private String[] sp_int_list;
    /**
     * Axis label lists for the interval bar chart: interval names on one axis, site names on the
     * other. Both are set only in processData.
     */
    private String[] sp_site_list;

    /**
     * Axis label lists for the review-levels bar chart: the three status names, and the level
     * names in review_list order.
     */
    private String[] rl_status_list;
    private String[] rl_review_list;

    // charts arrays
    private JSONArray spChart;
    /**
     * The naming follows one pattern: a *Head array holds a single header row, a *Chart array
     * holds the table rows, and a *_sa array holds chart point objects with sequence, name and
     * pts.
     */
    private JSONArray spHead;
    private JSONArray ssprogressChart;
    private JSONArray ssprogressHead;
    private JSONArray ae_sa;
    private JSONArray progressChart;
    private JSONArray progressHead;
    private JSONArray progress_sa;
    private JSONArray queryChart;
    private JSONArray queryHead;
    private JSONArray query_sa_pie;
    private JSONArray aeChart;
    private JSONArray aeHead;
    private JSONArray wdChart;
    private JSONArray wdHead;
    private JSONArray wd_reason_table;
    private JSONArray wd_sa;
    private JSONArray rlChart;
    private JSONArray rlHead;

    private JSONArray sp_sa;
    private JSONArray rl_sa;
    private JSONArray ss_sa;

    private Info info;
    private AlertDialog activityIndicator;
    /**
     * The withdrawal table and pie are built only when both flags are true. A response without the
     * key keeps the previous value, which is false before the first load.
     */
    private boolean bUseWDReason;
    private boolean bUseWD;
    /**
     * Set by the first displaySystem call. After that, a recreated view redraws from the cached
     * fields instead of fetching again, and loadSystem no longer hides the content.
     */
    private boolean isLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // info is read from the "Info" argument. The progress dialog is created here too, only
        // when arguments exist.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash_board, container, false);
        ButterKnife.bind(this, view);

        // Must run after binding, because both branches touch the bound views.
        setUpSystem();

        // Set up the refreshing layout
        refreshLayout.setDistanceToTriggerSync(Utilities.dpToPx(100));
        // loadSystem only starts asynchronous requests, so the swipe spinner is stopped at once.
        // activityIndicator shows progress instead.
        refreshLayout.setOnRefreshListener(() -> {
            loadSystem();
            refreshLayout.setRefreshing(false);
        });

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Redraws when the fragment is shown or hidden. Any exception from building views is
        // logged so the callback itself does not fail.
        super.onHiddenChanged(hidden);
        try {
            displaySystem();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void onStart() {
        // The casts require the host to be HomeActivity; any other host throws ClassCastException
        // here.
        super.onStart();
        ((HomeActivity) requireActivity()).toolbar.setVisibility(View.VISIBLE);
        ((HomeActivity) requireActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Redraws because table widths come from the screen width read at draw time, which changes
        // on rotation.
        super.onConfigurationChanged(newConfig);
        try {
            displaySystem();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void setUpSystem() {
        // On a recreated view after a load, this shows cached data with no network call.
        if (isLoaded) {
            displaySystem();
        } else {
            loadSystem();
        }
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * The site-info request and the dashboard chain run independently, so either may finish first.
     * That is why both processSites and displaySystem call loadDD.
     */
    public void loadSystem() {
        loadSiteInfo();

        if (!isLoaded) {
            // On the first load only, content stays hidden until displaySystem makes it visible.
            // Reloads keep the old charts on screen meanwhile.
            flContent.setVisibility(View.GONE);
        }

        String strURL = this.info.wsURL.concat("/dashboard/1");
        // Shown here and dismissed by a failed or errored step of the chain, or by displaySystem
        // or processData at the end.
        activityIndicator.show();
        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(strURL, (response, success) -> {
           if (success) {
               try {
                   processDbd(response);
               } catch (JSONException e) {
                   Log.e(TAG, e.toString());
               }
           } else {
               activityIndicator.dismiss();
           }
        });

    }

    private void processDbd(JSONObject jsonDbd) throws JSONException {
        // A response carrying "error" shows the message and stops the chain, so no later request
        // is made and the previous figures are kept.
        if (jsonDbd.has("error")){
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), "Error Getting Dashboard Components", jsonDbd.getString("error"));
            return;
        }

        subjects_planned = General.getStringFromObject(jsonDbd, "subjects_planned");
        sites_planned = General.getStringFromObject(jsonDbd, "sites_planned");
        subjects_actual = General.getStringFromObject(jsonDbd, "subjects_actual");
        sites_actual = General.getStringFromObject(jsonDbd, "sites_actual");

        crf_entered = General.getStringFromObject(jsonDbd, "crf_entered");
        crf_draft = General.getStringFromObject(jsonDbd, "crf_draft");
        crf_errors = General.getStringFromObject(jsonDbd, "crf_errors");
        crf_missing = General.getStringFromObject(jsonDbd, "crf_missing");
        crf_deviations = General.getStringFromObject(jsonDbd, "crf_deviations");

        query_total = General.getStringFromObject(jsonDbd, "query_total");
        query_open = General.getStringFromObject(jsonDbd, "query_open");
        query_closed = General.getStringFromObject(jsonDbd, "query_closed");

        // Adverse Events
        ae = General.getStringFromObject(jsonDbd, "ae");
        ae_one = General.getStringFromObject(jsonDbd, "ae_one");
        // The count is read as an int for the division, while subjects_actual above keeps the text
        // form for the tables.
        float sa = (float)General.getIntFromObject(jsonDbd, "subjects_actual");
        float sa_ae_one = (float)General.getIntFromObject(jsonDbd, "ae_one");
        // With no actual subjects the percentage is 0. For example, 3 of 40 gives 7.5, which is
        // formatted as "8".
        float sa1 = sa > 0 ? sa_ae_one / sa * 100 : 0;
        // Locale.ENGLISH keeps Western digits whatever the device locale.
        ae_one_per = String.format(Locale.ENGLISH,"%.0f", sa1);

        // Each withdrawal key is optional. When a key is absent, the value from an earlier load is
        // kept.
        bUseWDReason = jsonDbd.has("use_wd_reason") ? General.getBooleanFromObject(jsonDbd,"use_wd_reason") : bUseWDReason;
        bUseWD = jsonDbd.has("use_wd") ? General.getBooleanFromObject(jsonDbd,"use_wd") : bUseWD;
        wd_count = jsonDbd.has("wd_count") ? General.getStringFromObject(jsonDbd,"wd_count") : wd_count;
        wd_reason_table = jsonDbd.has("wd_reason_table") ? jsonDbd.getJSONArray("wd_reason_table") : wd_reason_table;

        // The second request starts only after the first one parsed without an "error" key.
        String strURL = this.info.wsURL.concat("/dashboard/2");
        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(strURL, (response, success) -> {
            if (success) {
                try {
                    processReview(response);
                } catch (JSONException e) {
                    activityIndicator.dismiss();
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });

    }

    private void processReview(JSONObject jsonReview) throws JSONException {
        if (jsonReview.has("error")){
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), "Error Getting Review Items", jsonReview.getString("error"));
            return;
        }
        // getJSONArray throws JSONException if "review_list" is missing. The caller catches it,
        // dismisses the dialog and logs it, and nothing is built.
        review_list = jsonReview.getJSONArray("review_list");
        buildReports();
    }

    /**
     * Builds a two-cell table row [label, value]. The value keeps the type it was passed, which is
     * always a String here.
     */
    private JSONArray arrJson(String desc, Object tally) {
        JSONArray jArr = new JSONArray();
        jArr.put(desc);
        jArr.put(tally);
        return jArr;
    }

    /**
     * Builds one chart point with a single value. For example, (2, "Remaining", "12") gives
     * {"sequence":2,"name":"Remaining","pts":[12]}.
     */
    private JSONObject dicObject(int seq, String str, String count) throws JSONException {
        JSONObject dic = new JSONObject();
        dic.put( "sequence", seq );
        dic.put( "name", str );
        JSONArray arr = new JSONArray();
        arr.put(Utilities.convertStringToInt(count));
        dic.put( "pts", arr );
        return dic;
    }

    /**
     * First link of the builder chain. Each builder replaces its own arrays and then calls the
     * next, ending in buildReviewReport, which draws and fetches interval progress.
     */
    private void buildReports() throws JSONException {
        // Subject Enrollment Progress
        ssprogressChart = new JSONArray();
        ssprogressHead = new JSONArray();
        // The header's second cell is the literal "Tally", not a string resource.
        ssprogressHead.put(arrJson(getString(R.string.description), "Tally"));

        ssprogressChart.put(arrJson(getString(R.string.planned_sites), sites_planned));
        ssprogressChart.put(arrJson(getString(R.string.actual_sites), sites_actual));
        ssprogressChart.put(arrJson(getString(R.string.planned_subjects), subjects_planned));
        ssprogressChart.put(arrJson(getString(R.string.actual_subjects), subjects_actual));

        ss_sa = new JSONArray();
        ss_sa.put(dicObject(1, getString(R.string.enrolled_subjects), subjects_actual));
        // Remaining = planned minus actual, for example 50 - 38 = 12. If actual exceeds planned,
        // the value is negative, for example 40 - 45 = -5.
        int remaining = Utilities.convertStringToInt(subjects_planned) - Utilities.convertStringToInt(subjects_actual);
        ss_sa.put(dicObject(2, getString(R.string.remaining_subjects), String.valueOf(remaining)));

        // Study Progress chart
        buildProgressReport();
    }

    private void buildProgressReport() throws JSONException {
        progressChart = new JSONArray();
        progressHead = new JSONArray();
        progressHead.put(arrJson(getString(R.string.description), "Tally"));

        progressChart.put(arrJson(getString(R.string.CRFs_entered), crf_entered));
        progressChart.put(arrJson(getString(R.string.draft_CRFs), crf_draft));
        progressChart.put(arrJson(getString(R.string.CRF_with_errors), crf_errors));
        progressChart.put(arrJson(getString(R.string.missing_CRFs), crf_missing));
        progressChart.put(arrJson(getString(R.string.deviated_CRFs), crf_deviations));

        progress_sa = new JSONArray();
        // Five bar points numbered 1 to 5, in the same order as the table rows but with their own
        // labels.
        progress_sa.put(dicObject(1, getString(R.string.total_CRFs), crf_entered));
        progress_sa.put(dicObject(2, getString(R.string.draft_CRFs), crf_draft));
        progress_sa.put(dicObject(3, getString(R.string.system_query_CRFs), crf_errors));
        progress_sa.put(dicObject(4, getString(R.string.overdue_CRFs), crf_missing));
        progress_sa.put(dicObject(5, getString(R.string.deviation_CRFs), crf_deviations));

        buildQueryReport();
    }

    private void buildQueryReport() throws JSONException {
        // Query Summary
        queryChart = new JSONArray();
        queryHead = new JSONArray();
        queryHead.put(arrJson(getString(R.string.description), "Tally"));

        queryChart.put(arrJson(getString(R.string.total_number_of_queries), query_total));
        queryChart.put(arrJson(getString(R.string.open_queries), query_open));
        queryChart.put(arrJson(getString(R.string.closed_queries), query_closed));

        JSONArray arrQ = new JSONArray();
        arrQ.put(dicObject(1, getString(R.string.total_queries), query_total));
        arrQ.put(dicObject(2, getString(R.string.open_queries), query_open));
        arrQ.put(dicObject(3, getString(R.string.closed_queries), query_closed));

        query_sa_pie = new JSONArray();
        // The pie holds only open and closed queries, numbered 2 and 3, so its numbering starts at
        // 2.
        query_sa_pie.put(dicObject(2, getString(R.string.open_queries), query_open));
        query_sa_pie.put(dicObject(3, getString(R.string.closed_queries), query_closed));

        buildAEReport();
    }

    private void buildAEReport() throws JSONException {
        aeChart = new JSONArray();
        aeHead = new JSONArray();

        // This table's header uses "Amount" where the others use "Tally".
        aeHead.put(arrJson(getString(R.string.description), "Amount"));

        aeChart.put(arrJson(getString(R.string.total_adverse_events), ae));
        aeChart.put(arrJson(getString(R.string.total_participants), subjects_actual));
        aeChart.put(arrJson(getString(R.string.participants_with_one_adverse_event), ae_one));
        // The percentage computed in processDbd, for example "8" for 3 of 40 subjects.
        aeChart.put(arrJson(getString(R.string.percent_of_participant_with_one_adverse_event), ae_one_per));

        ae_sa = new JSONArray();
        ae_sa.put(dicObject(1, getString(R.string.total_adverse_events), ae));
        ae_sa.put(dicObject(2, getString(R.string.subjects_with_AE), ae_one));

        buildWDReport();
    }

    private void buildWDReport() throws JSONException {
        // Without both flags, wdChart and wd_sa keep any earlier value, which is null if never
        // built, and displaySystem then hides the withdrawal card.
        if(!(bUseWD && bUseWDReason)) {
            buildReviewReport();
            return;
        }

        wdChart = new JSONArray();
        wdHead = new JSONArray();
        wdHead.put(arrJson(getString(R.string.description), "Tally"));

        // The table starts with the total, followed by one row per reason in response order.
        wdChart.put(arrJson(getString(R.string.total_subjects_withdrawn), wd_count));

        for (int i = 0; i < wd_reason_table.length(); i++) {
            JSONObject js = wd_reason_table.getJSONObject(i);
            String reason = General.getStringFromObject(js, "reason");
            String cnt = General.getStringFromObject(js, "count");
            wdChart.put(arrJson(reason, cnt));
        }

        wd_sa = new JSONArray();
        // The pie has one point per reason numbered from 1. The total row is not part of it.
        int seq = 1;
        for (int i = 0; i < wd_reason_table.length(); i++) {
            JSONObject js = wd_reason_table.getJSONObject(i);
            String reason = General.getStringFromObject(js, "reason");
            String cnt = General.getStringFromObject(js, "count");
            wd_sa.put( dicObject(seq, reason, cnt) );
            seq += 1;
        }

        buildReviewReport();
    }

    private void buildReviewReport() throws JSONException {
        // With a null or empty list, every review array keeps its earlier value, so the review
        // table and chart are skipped if they were never built.
        if(review_list != null && review_list.length() > 0){
            rlChart = new JSONArray();
            rlHead = new JSONArray();

            JSONArray header = new JSONArray();
            header.put(getString(R.string.level));
            // The reviewed header gets a trailing asterisk, for example "CRFs Reviewed*".
            header.put(String.format("%s%s", getString(R.string.CRFs_reviewed), "*"));
            header.put(getString(R.string.CRFs_bypassed));
            header.put(getString(R.string.CRFs_awaiting_review));
            header.put(getString(R.string.total));

            rlHead.put(header);

            for (int i = 0; i < review_list.length(); i++) {
                JSONObject row_js = review_list.getJSONObject(i);

                JSONArray row_arr = new JSONArray();
                row_arr.put(General.getStringFromObject(row_js, "level_name"));
                row_arr.put(General.getStringFromObject(row_js, "level_completed"));
                row_arr.put(General.getStringFromObject(row_js, "level_bypassed"));
                row_arr.put(General.getStringFromObject(row_js, "level_waiting"));

                // Row total is completed + bypassed + waiting, for example 10 + 2 + 5 gives "17".
                String total = String.valueOf(General.getIntFromObject(row_js, "level_completed") +
                        General.getIntFromObject(row_js, "level_bypassed") +
                        General.getIntFromObject(row_js, "level_waiting"));
                row_arr.put(total);

                rlChart.put(row_arr);
            }

            rl_sa = new JSONArray();
            JSONArray arrRstatus = new JSONArray();
            int seq = 1;
            // One point per level with three values in the order completed, bypassed, waiting.
            // That order matches rl_status_list below.
            for (int i = 0; i < review_list.length(); i++) {
                JSONObject row_js = review_list.getJSONObject(i);

                String row_level_name = General.getStringFromObject(row_js, "level_name");
                int row_level_completed = General.getIntFromObject(row_js, "level_completed");
                int row_level_bypassed = General.getIntFromObject(row_js, "level_bypassed");
                int row_level_waiting = General.getIntFromObject(row_js, "level_waiting");

                arrRstatus.put(row_level_name);

                JSONObject dicObject = new JSONObject();
                dicObject.put("sequence", seq);
                dicObject.put("name", row_level_name);

                JSONArray arrRWaytList = new JSONArray();
                arrRWaytList.put(row_level_completed);
                arrRWaytList.put(row_level_bypassed);
                arrRWaytList.put(row_level_waiting);

                dicObject.put("pts", arrRWaytList);

                rl_sa.put(dicObject);

                seq += 1;
            }

            // Status labels in the same order as each level's pts array.
            rl_status_list = new String[]{"Completed", "Bypassed", "Waiting"};
            rl_review_list = new String[review_list.length()];
            for (int i = 0; i < review_list.length(); i++) {
                JSONObject row_js = review_list.getJSONObject(i);
                String row_level_name = General.getStringFromObject(row_js, "level_name");
                rl_review_list[i] = row_level_name;
            }

        }

        // Starts the interval table empty, so the first draw shows only its size for zero rows
        // until processData fills it and redraws.
        spChart = new JSONArray();
        spHead = new JSONArray();
        // Display other items and then update charts and tables as figures become available
        displaySystem();
        // The third request, for interval progress, runs only after this first draw.
        getStudyIntervalProgress();
    }

    private void getStudyIntervalProgress() {
        String strURL = this.info.wsURL.concat("/report/6");
        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(strURL, (response, success) -> {
           // A response can arrive after the fragment is detached, when requireContext would
           // throw, so it is dropped.
           if (!isAdded()) return;
           if (success) {
               try {
                   processData(response);
               } catch (JSONException e) {
                   Log.e(TAG, e.toString());
               }
           } else {
               activityIndicator.dismiss();
           }
        });
    }

    private void processData(JSONObject jsonData) throws JSONException {
        JSONArray site_progress_report;
        // This is the end of the chain, so the dialog is dismissed before any early return.
        activityIndicator.dismiss();
        if(jsonData.has("error")){
            // An "error" key holding an empty string counts as no error, and parsing continues.
            if (!jsonData.getString("error").equals("")) {
                Utilities.showWsError(requireContext(), "Error Getting Site Progress", jsonData.getString("error"));
                return;
            }
        }
        site_progress_report = General.getJsonArrayFormObject(jsonData, "site_progress_report");

        JSONArray study_intervals = General.getJsonArrayFormObject(jsonData, "study_intervals");
        // With no intervals, nothing more is built or redrawn, and the table stays as drawn by
        // buildReviewReport.
        if (study_intervals.length() == 0) {
            return;
        }

        // The header is "Site" followed by the interval names. The totals row is "Total" followed
        // by one "0" per interval, to be summed in place.
        JSONArray hrsArr = new JSONArray();
        hrsArr.put("Site");

        JSONArray totalArr = new JSONArray();
        totalArr.put("Total");

        for (int i = 0; i < study_intervals.length(); i++) {
            JSONObject row = study_intervals.getJSONObject(i);
            hrsArr.put(General.getStringFromObject(row, "int_name"));
            totalArr.put("0");
        }
        spHead.put(hrsArr);

        for (int i = 0; i < site_progress_report.length(); i++) {
            JSONObject row = site_progress_report.getJSONObject(i);

            JSONArray rowArr = new JSONArray();
            String site_name = General.getStringFromObject(row, "site_name");

            rowArr.put(site_name);

            JSONArray site_int_count = row.getJSONArray("site_int_count");
            // Column index starts at 1 because index 0 of the totals row holds the label.
            int count = 1;
            for (int j = 0; j < site_int_count.length(); j++) {
                JSONObject intr = site_int_count.getJSONObject(j);
                String intr_count = General.getStringFromObject(intr, "count");
                rowArr.put(intr_count);
                // Adds this site's count into its column; getInt reads the "0" strings as numbers.
                // For example, counts 3 and 4 from two sites make column 1 equal 7. A site with
                // more counts than there are intervals makes getInt throw.
                totalArr.put(count, totalArr.getInt(count) + Utilities.convertStringToInt(intr_count));
                count += 1;
            }
            spChart.put(rowArr);
        }

        // Turns the summed ints back into strings so every table cell is text.
        for (int i = 1; i < totalArr.length(); i++) {
            totalArr.put(i,  String.valueOf(totalArr.getInt(i)));
        }
        // The totals row goes after all the site rows.
        spChart.put(totalArr);

        // Study Interval Progress Chart
        sp_sa = new JSONArray();
        sp_site_list = new String[site_progress_report.length()];
        int maxInterval = 0;

        for (int i = 0; i < site_progress_report.length(); i++) {
            JSONObject row = site_progress_report.getJSONObject(i);

            String site_name = General.getStringFromObject(row, "site_name");
            sp_site_list[i] = site_name;

            JSONArray site_int_count = row.getJSONArray("site_int_count");

            JSONObject dicObject = new JSONObject();
            dicObject.put("sequence", i + 1);
            dicObject.put("name", site_name);

            JSONArray rS = new JSONArray();
            // At most five points per site. For example, 7 counts give points for the first 5
            // intervals only.
            int total = site_int_count.length() < 5 ? site_int_count.length() : 5; // maximum of 5 visits;
            maxInterval = Math.max(maxInterval, total);
            for (int j = 0; j < total; j++) {
                rS.put(General.getIntFromObject(site_int_count.getJSONObject(j), "count"));
            }

            dicObject.put("pts", rS);

            sp_sa.put(dicObject);
        }

        // maxInterval holds the largest capped count of any site. study_intervals must have
        // at least that many rows. With no sites it is 0 and the label list is empty.
        sp_int_list = new String[maxInterval];
        // Takes label names from the first maxInterval intervals, matching the capped points.
        for (int i = 0; i < maxInterval; i++) {
            JSONObject int_js = study_intervals.getJSONObject(i);
            String int_name = General.getStringFromObject(int_js, "int_name");
            sp_int_list[i] = int_name;
        }

        // Second redraw, now with the interval table and chart.
        displaySystem();
    }

    private void displaySystem() {
        // Marks the data as loaded, so later view recreation redraws instead of refetching.
        isLoaded = true;
        activityIndicator.dismiss();
        if (flContent.getVisibility() == View.GONE) {
            flContent.setVisibility(View.VISIBLE);
        }

        // Reapplies the site choices and listener on each redraw.
        loadDD();
        // Every redraw adds new views, so the containers are emptied first or the charts would
        // stack up.
        clearViews();

        int height = 150;
        // The four summary tables share half the screen width. The review and interval tables
        // below use the full width.
        int width = Utilities.getScreenWidth(requireActivity()) / 2;

        // Add Tables
        new TableChartViewController(requireContext(), ll_TableSSProgress, this.info, ssprogressHead, ssprogressChart, 16, height, width);
        new TableChartViewController(requireContext(), ll_TableStudyProgress, this.info, progressHead, progressChart, 1, 180, width);
        new TableChartViewController(requireContext(), ll_TableQrySummary, this.info, queryHead, queryChart, 2, 120, width);
        new TableChartViewController(requireContext(), ll_TableAdverseEvents, this.info, aeHead, aeChart, 3, 150, width);

        // The withdrawal card shows only when its table was built.
        if(wdChart != null) {
            cardSW.setVisibility(View.VISIBLE);
            new TableChartViewController(requireContext(), ll_TableStudyWithdrawal, this.info, wdHead, wdChart, 6, 150, width);
        } else {
            cardSW.setVisibility(View.GONE);
        }

        if (rlChart != null && rlHead != null){
            // Height is 30 per row plus 30 on tablets, and 45 per row plus 45 on phones, capped at
            // 300. For example, 4 levels on a phone give 225, and 8 levels give 405, capped to
            // 300.
            float h = (rlChart.length() * 30) + 30;
            if (Utilities.isTablet(requireContext()) == false) {
                h = (rlChart.length() * 45) + 45;
            }
            if( h > 300) {
                h = 300;
            }
            new TableChartViewController(requireContext(), ll_TableRLChart, this.info, rlHead, rlChart, 4, (int) h, Utilities.getScreenWidth(requireActivity()));
        }

        if(spChart != null && spHead != null){
            // Same sizing with 65 per row on phones. For example, 2 sites plus the totals row give
            // 195, and an empty table gives 65.
            float h = (spChart.length() * 30) + 30;
            if (Utilities.isTablet(requireContext()) == false) {
                h = (spChart.length() * 65) + 65;
            }
            if( h > 300) {
                h = 300;
            }
            new TableChartViewController(requireContext(), ll_TableSPChart, this.info, spHead, spChart, 5, (int) h, Utilities.getScreenWidth(requireActivity()));
        }
        // Add Charts

        if(progress_sa != null){
            // All four flags are off for this chart.
            boolean [] lOptions = new boolean[]{false, false, false, false}; // key order 0: is3D, 1:showLegend
            addBarChart(progress_sa, null, null, null, lOptions, ll_BarProgressChart, 190, "Study Progress Chart");
        }

        if(ss_sa != null){
            addPieChart(ss_sa, ll_PieSSProgressChart, "Subject Enrollment Progress");
        }

        if(query_sa_pie != null){
            addPieChart(query_sa_pie, ll_PieQueryChart, "Query Status Chart");
        }

        if(ae_sa != null){
            addPieChart(ae_sa, ll_PieAEChart, "AE Summary Chart");
        }

        // A missing withdrawal pie hides the card even when the table was built.
        if(wd_sa != null){
            addPieChart(wd_sa, ll_PieSubWithdrawn, "WD Summary Chart");
        }
        else {
            cardSW.setVisibility(View.GONE);
        }


        String [] lable_list = {"Visit Interval", "Count", "Site"};
        // These are set only after /report/6 is parsed, so on the first draw the interval chart
        // section is hidden, and the draw after that shows it.
        if(sp_sa != null && sp_int_list != null && sp_site_list != null) {
            ll_SP.setVisibility(View.VISIBLE);
            // The flags turn on legend, caption and x axis, with 3D off.
            addBarChart(sp_sa, sp_int_list, sp_site_list, lable_list, new boolean[]{false, true, true, true}, ll_BarSPChart, 430, "Site Progress by Visit");
        } else {
            ll_SP.setVisibility(View.GONE);
        }

        String [] lable_item = { "Status", "Count", "Level" };
        // Drawn only once buildReviewReport found at least one level.
        if(rl_sa != null && rl_status_list != null && rl_review_list != null)
            addBarChart(rl_sa, rl_status_list, rl_review_list, lable_item, new boolean[]{true, false, false, true }, ll_BarRLChart, 330, "Review Levels");

    }

    /**
     * Empties every table and chart container that displaySystem fills.
     */
    private void clearViews(){
        ll_TableSSProgress.removeAllViews();
        ll_TableStudyProgress.removeAllViews();
        ll_TableQrySummary.removeAllViews();
        ll_TableAdverseEvents.removeAllViews();
        ll_TableStudyWithdrawal.removeAllViews();
        ll_TableRLChart.removeAllViews();
        ll_TableSPChart.removeAllViews();

        ll_BarProgressChart.removeAllViews();
        ll_PieSSProgressChart.removeAllViews();
        ll_PieQueryChart.removeAllViews();
        ll_PieAEChart.removeAllViews();
        ll_PieSubWithdrawn.removeAllViews();
        ll_BarSPChart.removeAllViews();
        ll_BarRLChart.removeAllViews();
    }

    /**
     * Packs the chart settings into a Bundle for ChartLayout.setFieldValue, with the points passed
     * as JSON text. height is in dp and converted with dpToPx.
     */
    private void addBarChart(JSONArray arrCh, String[] x_axislist, String[] z_axislist, String[] arrLabels, boolean[] lOptions, LinearLayout linearLayout, int height, String title) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showYAxis", true);
        bundle.putString("arrChart", arrCh.toString());
        bundle.putStringArray("arrLabels", arrLabels);

        bundle.putStringArray("x_axislist", x_axislist);
        bundle.putStringArray("z_axislist", z_axislist);

        // key order 0: is3D, 1:showLegend, 2: showCaption, 3: showXAxis
        bundle.putBoolean("drawIn3D", lOptions[0]);  // display 3D
        bundle.putBoolean("showLegend", lOptions[1]);    // display legend
        bundle.putBoolean("showCaption", lOptions[2]);    // display caption
        bundle.putBoolean("showXAxis", lOptions[3]);    // display x axis
        bundle.putBoolean("isDisabled", true);

        bundle.putString("navTitle", title);

        ChartLayout chartLayout = new ChartLayout(requireContext());
        chartLayout.setFieldValue(bundle);
        linearLayout.addView(chartLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dpToPx(height)));
        linearLayout.setPadding(5,5,5,5);
    }

    /**
     * Pie charts get a fixed 150 dp height, with legend, caption and 3D always on.
     */
    private void addPieChart(JSONArray arrCh, LinearLayout linearLayout, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("arrChart", arrCh.toString());
        bundle.putBoolean("showLegend", true);  // display legend
        bundle.putBoolean("showCaption", true);    // display caption
        bundle.putBoolean("isDisabled", true);
        bundle.putBoolean("bPie", true);
        bundle.putString("navTitle", title);
        bundle.putBoolean("drawIn3D", true);

        ChartLayout chartLayout = new ChartLayout(requireContext());
        chartLayout.setFieldValue(bundle);
        linearLayout.addView(chartLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dpToPx(150)));
        linearLayout.setPadding(5,5,5,5);
    }

    private void loadSiteInfo() {
        String strURL = this.info.wsURL.concat("/actionitem/1");
        // Unlike the dashboard requests, the success flag is ignored and the response always goes
        // to processSites.
        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(strURL, (response, success) -> {
           if (!isAdded()) return;
           try {
               processSites(response);
           } catch (JSONException e) {
               Log.e(TAG, e.toString());
           }
        });
    }

    private void processSites(JSONObject jsonSites) throws JSONException {
        if (jsonSites.has("error")){
            Utilities.showWsError(requireContext(),"Error Retrieving Site Information", jsonSites.getString("error"));
            return;
        }
        curr_site_id = General.getIntFromObject(jsonSites, "curr_site_id");
        JSONArray site_list = jsonSites.getJSONArray("site_list");
        arrChsSites = new JSONArray();
        // The first choice stands for all sites, with id 0.
        arrChsSites.put(General.makeChoice(getString(R.string.all_provider_sites), 0, true));
        for (int i = 0; i < site_list.length(); i++) {
            JSONObject site_js = site_list.getJSONObject(i);
            int site_Id = General.getIntFromObject(site_js, "site_id");
            String site_name = General.getStringFromObject(site_js, "site_name");
            arrChsSites.put(General.makeChoice(site_name, site_Id, true));
        }

        // Fills the spinner as soon as sites arrive, in case the dashboard drew before them.
        loadDD();
    }

    private void loadDD() {
        // Passes the current site id together with the choices, which are null until processSites
        // has run.
        ddSite1.setFieldValue(arrChsSites, curr_site_id);
        // Passes the chosen entry's value, the site id (0 for all sites).
        ddSite1.setEventListener((view, siteId, selectedItem) -> ddChangeSite(siteId));
    }

    /**
     * Posts the chosen site id to the site endpoint. After the reply, curr_site_id is updated
     * whether or not the call succeeded, and a non-empty response reloads the whole dashboard.
     */
    private void ddChangeSite(int site_id) {
        String strURL = this.info.wsURL.concat("/actionitem/1");
        try {
            activityIndicator.show();
            JSONObject jsnObj = new JSONObject();
            jsnObj.put("curr_site_id", site_id);
            new APIHelper(requireContext(), this.info).jsonObjectPostRequest(strURL, jsnObj, (response, success) -> {
               activityIndicator.dismiss();
               curr_site_id = site_id;
               if (response != null && response.length() != 0){
                   loadSystem();
               }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

    }

    @Override
    public void helpPressed(boolean isEnabled) {
        // Hands info and the flag to the container's help mode.
        rlContainer.enableHelpMode(this.info, isEnabled, 3);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true on every call, whatever the state of the screen.
        return true;
    }
}
