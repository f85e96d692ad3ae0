/*
 * Shows a query report screen. It fetches a query list to count queries per category and draws one
 * card per category with its count. It then runs a chain of calls that loads close codes, the
 * stored sort column and order, and the report rows, and shows the rows matching the selected card
 * in a RecyclerView under a sortable header. The fields query_list, aatype, sortColumn and
 * sortOrder are shared by every step: each load replaces query_list, and the filter, checkbox,
 * bulk-close and PDF code all read it. Tapping a card or a sortable header reruns the chain, while
 * a bulk close or the filter dialog's callback restarts from the first fetch, which also rebuilds
 * the cards.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.NewQueryViewFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.pdf.PdfForm;
import com.quadetec.datatrakdirect.viewholders.QueryViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewQueryReportFragment extends Fragment implements IOnBackPressed, View.OnClickListener {
    /**
     * Session and server settings read from the "Info" argument; its wsURL prefixes every request
     * URL, and it is passed on to each fragment this screen opens.
     */
    private Info info;
    private static final String TAG = "NewQueryReport";

    private boolean isLoaded;
    @BindView(R.id.ll_header) LinearLayout ll_header;
    @BindView(R.id.tableQueryReport) RecyclerView tableQueryReport;
    @BindView(R.id.llTable) LinearLayout llTable;
    @BindView(R.id.navTitle) TextView navTitle;

    private QueryReportAdapter queryReportAdapter;
    @BindView(R.id.cbSelectAll) SvCheckBox cbSelectAll;
    @BindView(R.id.lblBulkClose) TextView lblBulkClose;
    /**
     * query_list first holds the /query/5 result for the tallies, then is replaced by the
     * /report/4 rows, whose objects also carry a local "checked" flag; closecodes feeds the
     * bulk-close reason list and rptHeaders holds the sixteen column headers the PDF uses.
     */
    private JSONArray site_list, query_list, closecodes, rptHeaders;
    /**
     * colWdith is never assigned, so it stays 0; sortColumn is a header column index from 0 to 15
     * and sortOrder is flipped between 1 and 2 by headerTapped, both read from and stored to
     * /query/9.
     */
    private int colWdith, sortColumn, sortOrder;

    @BindView(R.id.llSelectAll) LinearLayout llSelectAll;
    @BindView(R.id.bottomLayout) LinearLayout bottomLayout;
    @BindView(R.id.btnInfo) ImageButton btnInfo;

    private AlertDialog activityIndicator;
    private int row_index = -1;
    /**
     * Select-all state kept by this fragment itself: each tap of cbSelectAll flips this value
     * rather than reading the checkbox.
     */
    private boolean bSelected = false;

    /**
     * Active category filter: 0 before any cards exist, then 1 to 8, the menu_option of the chosen
     * card; loadQueryReport and setNavTitle switch on it, and 8, like any unmatched value, shows
     * every row.
     */
    private int aatype;

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.llReportItems) LinearLayout llReportItems;
    /**
     * One JSON item per category card in card order; a card's view id is its index in this list.
     */
    private ArrayList<JSONObject> arrMenu;
    /**
     * Eight counts; index i feeds the card whose menu_option is i + 1.
     */
    private int[] queryTally;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_query_report, container, false);
        ButterKnife.bind(this, v);
        v.findViewById(R.id.btnPdf).setOnClickListener(b -> pdfTapped());
        // configure must run after ButterKnife.bind, because setColors touches the bound views
        // straight away.
        configure();
        return v;
    }

    /**
     * Sets the starting screen: generic title, visible back, bottom and filter buttons, the filter
     * icon on btnInfo, and the table hidden until displaySystem shows it.
     */
    private void setColors() {
        navTitle.setText(getString(R.string.my_queries));

        btnBack.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        btnInfo.setBackgroundResource(R.drawable.ic_filter);
        llTable.setVisibility(View.GONE);

        cbSelectAll.setCallBack(view -> {
            bSelected = !bSelected;
            setEm(bSelected);
        });
        // Select-all appears only when this study right is granted; the row checkboxes in
        // onBindViewHolder use the same check.
        boolean bRight = info.rightGranted(16, 50, info.study_rights_list);
        llSelectAll.setVisibility(bRight ? View.VISIBLE : View.GONE);
        General.makeBuilderButton(lblBulkClose, info.segColor);
    }

    /**
     * First step of every full reload: /query/5 supplies the list the card counts come from and
     * the site list for the filter dialog.
     */
    private void loadReportItems() {
        String url = info.wsURL;
        url += "/query/5";
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url,
                (obj, bOK) -> {
                    // bOK is not read here; the reply goes straight to processQueryReports2, whose
                    // error check decides whether to go on. The dialog is dismissed before the
                    // attachment check, so a closed screen does not keep it up.
                    activityIndicator.dismiss();
                    if (!isAdded()) return;
                    try {
                        processQueryReports2(obj);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
    }

    private void processQueryReports2(JSONObject obj) throws JSONException {
        String error = General.getErrorFromObject(obj);
        // A non-empty error stops here with an alert, leaving the cards and table as they were.
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_queries), error);
            return;
        }
        query_list = General.getJsonArrayFormObject(obj, "query_list");
        site_list = General.getJsonArrayFormObject(obj, "site_list");
        // The order matters: tallyQueries fills queryTally, which buildMenuItem reads;
        // buildReportItems needs arrMenu and sets aatype to the first card's option; loadReport's
        // chain then filters by that aatype, so every reload selects the first card again.
        tallyQueries();
        buildMenu();
        buildReportItems();
        loadReport();
    }

    /**
     * Each row adds to three or four counts: [0] to [2] by qu_last_msg_type 1, 2 or 3 (other
     * values count in none), [3] or [4] by a named user versus System, [5] or [6] by whether
     * qu_type is 3, and [7] always. For rows (qu_type 3, blank user, msg 1) and (qu_type 2, user
     * "a", msg 3) the result is [1,0,1,1,1,1,1,2].
     */
    private void tallyQueries() throws JSONException {
        queryTally = new int[8];
        for (int i = 0; i <= 7; i++) {
            queryTally[i] = 0;
        }
        for (int i = 0; i < query_list.length(); i++) {
            JSONObject row = query_list.getJSONObject(i);
            int qu_type = General.getIntFromObject(row, "qu_type");
            String qu_user_name = General.getStringFromObject(row, "qu_user_name");
            int qu_last_msg_type = General.getIntFromObject(row, "qu_last_msg_type");
            // A blank or whitespace-only name counts as System, the same rule loadQueryReport
            // applies when filtering.
            if (qu_user_name.trim().isEmpty()) {
                qu_user_name = "System";
            }
            if (qu_last_msg_type == 1) {
                queryTally[0]++;
            } else if (qu_last_msg_type == 2) {
                queryTally[1]++;
            } else if (qu_last_msg_type == 3) {
                queryTally[2]++;
            }

            if (!qu_user_name.equals("System")) {
                queryTally[3]++;
            }

            if (qu_user_name.equals("System")) {
                queryTally[4]++;
            }

            if (qu_type == 3) {
                queryTally[5]++;
            }
            if (qu_type != 3) {
                queryTally[6]++;
            }

            queryTally[7]++;
        }
    }

    /**
     * Eight items in a fixed order; the third argument is both the queryTally index and, plus one,
     * the aatype the card selects, so this order must match the cases in loadQueryReport and
     * setNavTitle.
     */
    private void buildMenu() throws JSONException {
        arrMenu = new ArrayList<>();

        JSONObject row = buildMenuItem(getString(R.string.open_query_site), getString(R.string.list_of_all_open_queries), 0, R.drawable.querymain);
        arrMenu.add(row);

        row = buildMenuItem(getString(R.string.open_query_monitor), getString(R.string.list_of_all_open_queries_waiting), 1, R.drawable.queryresponse);
        arrMenu.add(row);

        row = buildMenuItem(getString(R.string.closed_queries), getString(R.string.list_of_all_closed_queries), 2, R.drawable.queryclose);
        arrMenu.add(row);

        row = buildMenuItem(getString(R.string.manual_queries), getString(R.string.list_of_all_manual_queries), 3, R.drawable.info);
        arrMenu.add(row);

        row = buildMenuItem(getString(R.string.system_queries), getString(R.string.list_of_all_generated_queries), 4, R.drawable.redx);
        arrMenu.add(row);

        row = buildMenuItem(getString(R.string.field_level_queries), getString(R.string.provide_all_field_queries), 5, R.drawable.queryclose);
        arrMenu.add(row);

        row = buildMenuItem(getString(R.string.form_level_queries), getString(R.string.provide_all_form_queries), 6, R.drawable.queryclose);
        arrMenu.add(row);

        row = buildMenuItem(getString(R.string.all_queries), getString(R.string.list_all_queries), 7, R.drawable.queryresponse);
        arrMenu.add(row);
    }

    private JSONObject buildMenuItem(String menu_option_txt, String menu_detail_txt,
                                     int menu_option, int menu_image) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("menu_option_txt", menu_option_txt);
        // count comes from queryTally, so tallyQueries must run first; menu_option is stored one
        // higher, e.g. index 0 becomes aatype 1, the qu_last_msg_type 1 filter.
        row.put("count", queryTally[menu_option]);
        row.put("menu_detail_txt", menu_detail_txt);
        row.put("menu_option", menu_option + 1);
        row.put("menu_image", menu_image);

        return row;
    }

    /**
     * Every setup step runs inside one catch, so a failure here, such as absent Info, is logged
     * and leaves the screen without data instead of ending the app.
     */
    private void configure() {
        Bundle b = getArguments();
        try {
            if (b != null) {
                info = b.getParcelable("Info");
            }
            // The single progress dialog used by every request on this screen; each request shows
            // and dismisses this same instance.
            activityIndicator = Utilities.progressDialog(getContext());
            setColors();
            loadReportItems();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rebinds the rows so they are drawn for the new configuration; before the first report
        // load there is no adapter and nothing happens.
        super.onConfigurationChanged(newConfig);
        if (queryReportAdapter != null) {
            queryReportAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs a chain of calls: close codes from /query/8, then the stored sort from /query/9, then
     * the rows from /report/4. The progress dialog stays up across the whole chain, and the step
     * where the chain stops (a failed call, an error message or a screen already left) dismisses it.
     */
    private void loadReport() {
        // Each call refetches close codes, sort and rows, so the rebuilt table uses the stored
        // sort and the current aatype after a card tap or a stored sort.
        String url = info.wsURL;
        url += "/query/8";
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url,
                (obj, bOK) -> {
                    // Going on needs both bOK and isAdded, because the next steps call
                    // requireContext, which throws on a detached fragment.
                    if (bOK && isAdded()) {
                        try {
                            processQueryCodes(obj);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    } else {
                        activityIndicator.dismiss();
                    }
                });
    }

    private void processQueryCodes(JSONObject obj) throws JSONException {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_query_codes), error);
            return;
        }
        // closequery_code_list becomes the choice list in the bulk-close dialog.
        closecodes = General.getJsonArrayFormObject(obj, "closequery_code_list");
        String url = info.wsURL;
        url += "/query/9";

        // This request runs with the dialog still showing from loadReport; processSortInfo or the
        // failure branch here takes it down.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url,
                (obj1, bOK) -> {
                    if (bOK && isAdded()) {
                        processSortInfo(obj1);
                    } else {
                        activityIndicator.dismiss();
                    }
                });
    }

    private void processSortInfo(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_sort_info), error);
            return;
        }
        // The stored column and order are read before the rows arrive, so addHeader, which runs
        // after the rows, highlights the stored column.
        sortColumn = General.getIntFromObject(obj, "mq_sort_col");
        sortOrder = General.getIntFromObject(obj, "mq_sort_ord");
        String url = info.wsURL;
        url += "/report/4";
        // /report/4 is posted an empty object; filtering by card happens afterwards on the device
        // in loadQueryReport, and nothing in this class reorders the rows.
        new APIHelper(requireContext(), info).jsonObjectPostRequest(url, new JSONObject(),
                (obj1, bOK) -> {
                    // Last step of the chain, so it dismisses the dialog on every outcome before
                    // the attachment check.
                    activityIndicator.dismiss();
                    if (!isAdded()) return;
                    if (bOK) {
                        try {
                            processQueryReports(obj1);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
    }

    private void processQueryReports(JSONObject obj) throws JSONException {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_queries), error);
            return;
        }
        // A reply without a query_list key gives an empty table rather than keeping the /query/5
        // rows.
        query_list = obj.has("query_list") ? General.getJsonArrayFormObject(obj, "query_list") : new JSONArray();
        isLoaded = true;
        // displaySystem builds the table before addHeader redraws the header, and both use the
        // sortColumn read just before.
        displaySystem();
        addHeader();
    }

    /**
     * A new adapter is made on each load over a freshly filtered list, so the rows follow the
     * current aatype; that list holds the same row objects as query_list, so a "checked" flag set
     * through either shows in both.
     */
    private void displaySystem() {
        try {
            llTable.setVisibility(View.VISIBLE);
            JSONArray query_list = loadQueryReport();

            queryReportAdapter = new QueryReportAdapter(query_list);
            CommonFunctions.decorateTable(getContext(), 0, tableQueryReport, queryReportAdapter);

            setNavTitle();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Maps aatype 1 to 8 to the matching category title; 0, the value before any card exists, and
     * any other value keep the generic report title.
     */
    private void setNavTitle() {
        String navText = getString(R.string.query_report);
        switch (aatype) {
            case 1:
                navText = getString(R.string.queries_site);
                break;
            case 2:
                navText = getString(R.string.queries_monitor);
                break;
            case 3:
                navText = getString(R.string.closed_queries);
                break;
            case 4:
                navText = getString(R.string.manual_queries);
                break;
            case 5:
                navText = getString(R.string.system_queries);
                break;
            case 6:
                navText = getString(R.string.field_level_queries);
                break;
            case 7:
                navText = getString(R.string.form_level_queries);
                break;
            case 8:
                navText = getString(R.string.all_queries);
                break;
        }
        navTitle.setText(navText);
    }

    /**
     * Builds the list shown for the current aatype and also edits the shared row objects in place:
     * rows whose qu_type is not 3 get qu_fld_name "N/A", and blank user names become "System", so
     * these changes remain in query_list.
     */
    private JSONArray loadQueryReport() throws JSONException {
        JSONArray query_list = new JSONArray();
        for (int i = 0; i < this.query_list.length(); i++) {
            boolean bReject = true;
            JSONObject row = this.query_list.getJSONObject(i);
            int qu_last_msg_type = General.getIntFromObject(row, "qu_last_msg_type");
            int qu_type = General.getIntFromObject(row, "qu_type");
            String qu_user_name = General.getStringFromObject(row, "qu_user_name");
            if (qu_type != 3) {
                row.put("qu_fld_name", "N/A");
            }
            if (qu_user_name.trim().isEmpty()) {
                qu_user_name = "System";
                row.put("qu_user_name", qu_user_name);
            }
            // Each case keeps the rows matching the card whose menu_option equals aatype, using
            // the same tests as tallyQueries index aatype - 1; e.g. aatype 6 keeps only qu_type 3
            // and aatype 7 keeps every other qu_type. aatype 8 and unmatched values reach default
            // and keep all rows.
            switch (aatype) {
                case 1:
                    bReject = !(qu_last_msg_type == 1);
                    break;
                case 2:
                    bReject = !(qu_last_msg_type == 2);
                    break;
                case 3:
                    bReject = !(qu_last_msg_type == 3);
                    break;
                case 4:
                    bReject = qu_user_name.equals("System");
                    break;
                case 5:
                    bReject = !qu_user_name.equals("System");
                    break;
                case 6:
                    bReject = !(qu_type == 3);
                    break;
                case 7:
                    bReject = !(qu_type != 3);
                    break;
                default:
                    bReject = false;
                    break;
            }
            if (bReject) continue;
            query_list.put(row);
        }
        return query_list;
    }

    /**
     * Rebuilds the sixteen header labels and, in step, rptHeaders; each label's view id is its
     * position, which is the column index sent as mq_sort_col. removeAllViews first keeps a reload
     * from adding a second set of labels.
     */
    private void addHeader() {
        try {
            ll_header.removeAllViews();

            ll_header.setGravity(Gravity.CENTER_VERTICAL);
            ll_header.setOrientation(LinearLayout.HORIZONTAL);
            rptHeaders = new JSONArray();
            makeLabel(ll_header, getString(R.string.id), true, 0);
            rptHeaders.put(General.makeObject(getString(R.string.id), Gravity.START));
            makeLabel(ll_header, getString(R.string.status), true, 1);
            rptHeaders.put(General.makeObject(getString(R.string.status), Gravity.START));
            makeLabel(ll_header, "", false, 2);
            rptHeaders.put(General.makeObject("", Gravity.START));
            makeLabel(ll_header, getString(R.string.participant), true, 3);
            rptHeaders.put(General.makeObject(getString(R.string.participant), Gravity.START));
            makeLabel(ll_header, getString(R.string.date) , true, 4);
            rptHeaders.put(General.makeObject(getString(R.string.date), Gravity.START));
            makeLabel(ll_header, getString(R.string.age) , true, 5);
            rptHeaders.put(General.makeObject(getString(R.string.age), Gravity.START));
            makeLabel(ll_header, getString(R.string.type) , true, 6);
            rptHeaders.put(General.makeObject(getString(R.string.type), Gravity.START));
            makeLabel(ll_header, getString(R.string.dialog) , false, 7);
            rptHeaders.put(General.makeObject(getString(R.string.dialog), Gravity.START));
            makeLabel(ll_header, getString(R.string.visit) , true, 8);
            rptHeaders.put(General.makeObject(getString(R.string.visit), Gravity.START));
            makeLabel(ll_header, getString(R.string.form) , true, 9);
            rptHeaders.put(General.makeObject(getString(R.string.form), Gravity.START));
            makeLabel(ll_header, getString(R.string.field) , true, 10);
            rptHeaders.put(General.makeObject(getString(R.string.field), Gravity.START));
            makeLabel(ll_header, getString(R.string.site), true, 11);
            rptHeaders.put(General.makeObject(getString(R.string.site), Gravity.START));
            makeLabel(ll_header, getString(R.string.date), true, 12);
            rptHeaders.put(General.makeObject(getString(R.string.date), Gravity.START));
            makeLabel(ll_header, getString(R.string.description), false, 13);
            rptHeaders.put(General.makeObject(getString(R.string.description), Gravity.START));
            makeLabel(ll_header, getString(R.string.table), true, 14);
            rptHeaders.put(General.makeObject(getString(R.string.table), Gravity.START));
            makeLabel(ll_header, getString(R.string.close), false, 15);
            rptHeaders.put(General.makeObject(getString(R.string.close), Gravity.START));
        } catch (Exception ex) {
            Log.e("NewQ", ex.toString());
        }
    }

    /**
     * Pops this screen off the parent fragment manager's back stack; back() does the same for
     * R.id.backbtn.
     */
    @OnClick(R.id.btnBack) public void moveBack() {
        getParentFragmentManager().popBackStack();
    }

    private void makeLabel(LinearLayout layout, String text, boolean bSortable, int vwID) {
        TextView lbl = new TextView(getContext());
        // The view id is the column index, which headerTapped sends as mq_sort_col and compares
        // with sortColumn. Labels made with bSortable false (columns 2, 7, 13 and 15) get no tap
        // listener, so tapping cannot make them the sort column.
        lbl.setId(vwID);
        lbl.setText(text);
        lbl.setGravity(Gravity.CENTER);
        int color = Color.WHITE;
        // the current sort column is highlighted
        if (vwID == sortColumn) {
            color = Color.YELLOW;
        }
        lbl.setTextColor(color);
        float sz = 12;
        // Text size drops from 12 to 10 when Utilities.getScreenWidth reports less than 600 for
        // this activity.
        if (Utilities.getScreenWidth(requireActivity()) < 600) {
            sz = 10;
        }

        lbl.setTextSize(sz);
        if (bSortable) {
            lbl.setOnClickListener(view -> headerTapped(view.getId()));
        }
        // colWdith is still 0, so with weight 1 the sixteen labels split the header width in equal
        // shares.
        LinearLayout.LayoutParams labParams = new LinearLayout.LayoutParams(colWdith, ViewGroup.LayoutParams.WRAP_CONTENT);
        labParams.weight = 1;
        layout.setMinimumHeight(Utilities.dpToPx(40));
        layout.addView(lbl, labParams);
    }

    private void headerTapped(int idx) {
        try {
            JSONObject params = new JSONObject();
            // Tapping the current sort column flips sortOrder between 1 and 2 (any other value
            // becomes 1); another column keeps the current order. E.g. from column 3 with order 1,
            // tapping 3 gives order 2, then tapping 5 gives column 5 with order 2.
            if (sortColumn == idx) {
                if (sortOrder == 1) {
                    sortOrder = 2;
                } else {
                    sortOrder = 1;
                }
            }
            sortColumn = idx;
            activityIndicator.show();

            params.put("mq_sort_col", sortColumn);
            params.put("mq_sort_ord", sortOrder);

            String url = info.wsURL;
            url += "/query/9";
            // The new sort is stored on the server first, and the table is rebuilt only after that
            // succeeds, because loadReport reads the sort back from /query/9 rather than using
            // these fields.
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params,
                    (obj, bOK) -> {
                        activityIndicator.dismiss();
                        if (bOK) {
                            process(obj);
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void process(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        // On a store error only an alert is shown; sortColumn and sortOrder keep the tapped values
        // until the next chain reads them back from /query/9.
        if (!error.isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.store_sort_failed), error);
            return;
        }
        loadReport();
    }

    /**
     * Sets "checked" on every row of query_list, including rows the current card hides and rows
     * whose checkbox is hidden, then rebinds so the visible boxes follow; bulkCloseQuery later
     * sends every checked row.
     */
    private void setEm(boolean bSelected) {
        try {
            for (int i = 0; i < query_list.length(); i++) {
                JSONObject row = query_list.getJSONObject(i);
                row.put("checked", bSelected);
            }
            queryReportAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @OnClick(R.id.btnTemp) public void exportTapped() {
        activityIndicator.show();
        String url = info.wsURL;
        url += "/report/4";
        // Same empty request as the report load; processExport only checks the reply for an error,
        // and the file comes from Common.exportFile, which is handed the shared progress dialog.
        JSONObject params = new JSONObject();
        new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params,
                (obj, bOK) -> {
                    activityIndicator.dismiss();
                    if (bOK) {
                        processExport(obj);
                    }
                });
    }

    private void processExport(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.export_query_report_failed), error);
            return;
        }
        // File name is the user id plus a fixed suffix, e.g. user 42 gives
        // 42_MyQueriesReport.xlsx.
        String fileName = String.format("%s_MyQueriesReport.xlsx", info.userID);

        Bundle b = Common.exportBundle(info, -10, -1, fileName);
        Common.exportFile(requireActivity(), b, activityIndicator);
    }

    @OnClick(R.id.lblBulkClose) void bulkCloseTapped() {
        try {
            boolean bOK = false;
            // Stops at the first checked row; with none checked, an alert is shown and no dialog
            // opens.
            for (int i = 0; i < query_list.length(); i++) {
                JSONObject row = query_list.getJSONObject(i);
                boolean bChecked = General.getBooleanFromObject(row, "checked");
                if (bChecked) {
                    bOK = true;
                    break;
                }
            }
            if (!bOK) {
                Utilities.showAlert(getContext(), "No Queries Selected", "Please select at least one query to close");
                return;
            }
            showBulkClosePopUp();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void buttonQueryTapped(int qu_id) {
        try {
            JSONObject itemRow = null;
            // qu_id comes from btnQuery's view id, set in onBindViewHolder; the first row in
            // query_list with that id is used, and an unknown id does nothing.
            for (int i = 0; i<query_list.length(); i++) {
                JSONObject row = query_list.getJSONObject(i);
                int quid = General.getIntFromObject(row, "qu_id");
                if (quid == qu_id) {
                    itemRow = query_list.getJSONObject(i);
                    break;
                }
            }
            if (itemRow == null) return;
            int qu_trans_id = General.getIntFromObject(itemRow, "qu_trans_id");
            int qu_fld_id = General.getIntFromObject(itemRow, "qu_fld_id");
            String form_name = General.getStringFromObject(itemRow, "form_name");
            int form_id = General.getIntFromObject(itemRow, "form_id");
            String qu_fld_name = General.getStringFromObject(itemRow, "qu_fld_name");
            int qu_table_id = General.getIntFromObject(itemRow, "qu_table_id");
            int qu_fld_row_pk = General.getIntFromObject(itemRow, "qu_fld_row_pk");
            int qu_fld_row = General.getIntFromObject(itemRow, "qu_fld_row");
            String qu_table_name = General.getStringFromObject(itemRow, "qu_table_name");
            int qu_type = General.getIntFromObject(itemRow, "qu_type");


            String fieldValueDictStr = "";

            Bundle b = new Bundle();
            b.putParcelable("Info", info);
            // qu_type 3 rows open with their field and table position, qu_type 2 rows open at form
            // level, and any other type opens with only Info in the bundle.
            if (qu_type == 3){
                b.putString("formName", form_name);
                b.putInt("transID", qu_trans_id);
                b.putInt("fld_id", qu_fld_id);
                b.putString("fld_name", qu_fld_name);
                b.putInt("tableRowPK", qu_fld_row_pk);
                b.putString("tableName", qu_table_name);
                b.putInt("tableID", qu_table_id);
                // tableRow is passed one higher than qu_fld_row, e.g. 2 becomes 3.
                b.putInt("tableRow", qu_fld_row + 1);
                b.putInt("queryType", 3);
                // fldValueDict is always sent as an empty string from this screen.
                b.putString("fldValueDict", fieldValueDictStr);
                b.putBoolean("bReadOnly", false);
            } else if (qu_type == 2) {
                b.putString("formName", form_name);
                b.putInt("formID", form_id);
                b.putInt("transID", qu_trans_id);
                b.putInt("queryType", 2);
            }
            NewQueryViewFragment qvf = new NewQueryViewFragment();
            qvf.setArguments(b);
            // Shown over this screen with no tag, so the report stays underneath.
            qvf.show(requireActivity().getSupportFragmentManager(), null);

        } catch (Exception ex) {
            Log.e("BQueryTapped", ex.toString());
        }

    }

    private void showBulkClosePopUp() {
        // Create a new AlertDialog.Builder
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(R.layout.layout_query_reason, null);
        alertDialog.setView(view);
        CustomDD ddCloseReason = view.findViewById(R.id.ddCloseReason);

        EditText txtQueryComment = view.findViewById(R.id.txtQueryComment);

        // The initial value -1 fails the submit check, which needs a value above 0, so a reason
        // must be picked from the closecodes choices (qc_desc shown, qc_id as value).
        ddCloseReason.setFieldValue(General.makeFieldChoices(closecodes, "qc_desc", "qc_id"), -1);

        AlertDialog dialog = alertDialog.create();
        // Back and outside taps cannot dismiss it, so llClose or a valid submit are the only ways
        // out.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Set the close button click listener
        TextView lblBulkClose = view.findViewById(R.id.lblBulkClose);
        // This lblBulkClose is the dialog's own button and shadows the field of the same name.
        General.makeBuilderButton(lblBulkClose, info.segColor);
        View llClose = view.findViewById(R.id.llClose);
        llClose.setOnClickListener(v -> dialog.dismiss());

        lblBulkClose.setOnClickListener(view1 -> {
            // Both a reason above 0 and a comment with non-space text are required; the comment is
            // sent as typed, untrimmed.
            if (ddCloseReason.getCurrentValue() <= 0 || txtQueryComment.getText().toString().trim().isEmpty()) {
                Utilities.showAlert(getContext(),
                        "Incomplete Data",
                        "Please provide both a reason and comment for closing these queries.");
            } else {
                bulkCloseQuery(ddCloseReason.getCurrentValue(), txtQueryComment.getText().toString());
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    private void bulkCloseQuery(int close_code, String close_reason) {
        activityIndicator.show();
        try {
            JSONObject params = new JSONObject();
            JSONArray query = new JSONArray();
            // Sends the qu_id of every checked row in query_list, whether or not the current card
            // shows it, with one close code and reason for all of them.
            for (int i = 0; i < query_list.length(); i++) {
                JSONObject row = query_list.getJSONObject(i);
                boolean bChecked = General.getBooleanFromObject(row, "checked");
                if (bChecked) {
                    int qu_id = General.getIntFromObject(row, "qu_id");
                    query.put(qu_id);
                }
            }
            params.put("query_list", query);
            params.put("close_code", close_code);
            params.put("close_reason", close_reason);
            String url = info.wsURL;
            // Same path as the close-code fetch in loadReport; this call is a POST carrying the
            // queries to close.
            url += "/query/8";
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params,
                    (obj, bOK) -> {
                        activityIndicator.dismiss();
                        if (bOK) {
                            String error = General.getStringFromObject(obj, "error");
                            // The error text is trimmed before the test, so whitespace alone
                            // counts as success.
                            error = error.trim();
                            if (!error.isEmpty()) {
                                Utilities.showWsError(requireContext(),
                                        "Save Query Failed", error);
                                return;
                            }
                            // Success restarts from /query/5, so the tallies and cards are rebuilt
                            // and the first card is selected again.
                            loadReportItems();
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @OnClick(R.id.btnInfo) void filterQuery() {
        Bundle b = new Bundle();
        b.putParcelable("Info", info);
        // The site list goes as a JSON string, "[]" when /query/5 has not filled it yet; the
        // callback restarts from /query/5 only if this screen is still attached.
        JSONArray sites = this.site_list == null ? new JSONArray() : this.site_list;
        b.putString("site_list", sites.toString());
        QueryFilterFragment qff = new QueryFilterFragment();
        qff.setArguments(b);
        qff.setCallBack(() -> {
            if (isAdded()) loadReportItems();
        });
        qff.show(requireActivity().getSupportFragmentManager(), null);
    }

    @OnClick(R.id.backbtn) public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** Saves the table shown as Reports/<screen title>.pdf and opens it in the PDF viewer. */
    private void pdfTapped() {
        try {
            PdfForm pdfForm = new PdfForm();
            pdfForm.setupPDFPage(100, info, navTitle.getText().toString(), "");
            formatReport(pdfForm);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds PDF rows from the same filtered list the table shows by calling loadQueryReport again
     * with the current aatype. Each row has sixteen cells, the count of rptHeaders, paired with
     * the headers by position; cells 2, 7 and 15 are left empty.
     */
    private void formatReport(PdfForm form) throws Exception {
        JSONArray headers = rptHeaders;
        JSONArray table = new JSONArray();
        JSONArray shown = loadQueryReport();
        for (int i=0; i<shown.length(); i++) {
            JSONObject row = shown.getJSONObject(i);

            String qu_id = General.getStringFromObject(row, "qu_id");
            int qu_status = General.getIntFromObject(row, "qu_status");
            String qu_status_txt = General.getStringFromObject(row, "qu_status_txt");
            String qu_close_date = "";
            // A closed row (qu_status 2) shows its close date on a second line of the status cell,
            // through %n below.
            if (qu_status == 2) {
                qu_close_date = General.getStringFromObject(row, "qu_close_date");
            }
            int qu_last_msg_type = General.getIntFromObject(row, "qu_last_msg_type");
            // For qu_last_msg_type 1 or 2 the server's status text is replaced by the open-query
            // labels used on the cards.
            if (qu_last_msg_type == 1) {
                qu_status_txt = getString(R.string.open_query_site);
            } else if (qu_last_msg_type == 2) {
                qu_status_txt = getString(R.string.open_query_monitor);
            }
            String qu_type_txt = General.getStringFromObject(row, "qu_type_txt");
            String qu_desc = General.getStringFromObject(row, "qu_desc");
            String qu_reason_txt = General.getStringFromObject(row, "qu_reason_txt");
            // A blank description falls back to the reason text, the same rule the row binding
            // uses.
            if (qu_desc.trim().isEmpty()) {
                if (!qu_reason_txt.trim().isEmpty()) {
                    qu_desc = qu_reason_txt;
                }
            }
            String sub_profile_id = General.getStringFromObject(row, "sub_profile_id");
            String qu_date = General.getStringFromObject(row, "qu_date");
            String site_name = General.getStringFromObject(row, "site_name");
            String form_name = General.getStringFromObject(row, "form_name");
            String qu_fld_name = General.getStringFromObject(row, "qu_fld_name");
            String qu_user_name = General.getStringFromObject(row, "qu_user_name");
            String visit_type = General.getStringFromObject(row, "visit_type");
            String tableName = General.getStringFromObject(row, "qu_table_name");
            int qu_fld_row = General.getIntFromObject(row, "qu_fld_row");
            String rowNo = "N/A";
            // Rows with qu_fld_row above 0 name their table row, e.g. table AE and row 3 give
            // "AE", the R.string.row text, a colon and 3; all others read N/A.
            if (qu_fld_row > 0) {
                rowNo = String.format("%s %s: %s", tableName, getString(R.string.row), qu_fld_row);
            }
            String qu_age_txt = General.getStringFromObject(row, "qu_age_txt");
            // Keeps the text after the first colon when it is non-empty, e.g. "Age:5 days" gives
            // "5 days"; "12:" splits to one part and stays as it is.
            String[] qu_age_txts = qu_age_txt.split(":");
            if (qu_age_txts.length > 1) {
                if (qu_age_txts[1].length() > 0) {
                    qu_age_txt = qu_age_txts[1];
                }
            }
            JSONArray data = new JSONArray();
            data.put(General.makeColObject(String.format("%s", qu_id), Gravity.START));
            if (qu_status == 2) {
                data.put(General.makeColObject(String.format("%s%n%s", qu_status_txt, qu_close_date), Gravity.START));
            } else {
                data.put(General.makeColObject(String.format("%s", qu_status_txt), Gravity.START));
            }

            data.put(General.makeColObject("", Gravity.START));
            data.put(General.makeColObject(sub_profile_id, Gravity.START));
            data.put(General.makeColObject(qu_date, Gravity.START));
            data.put(General.makeColObject(qu_age_txt, Gravity.START));
            data.put(General.makeColObject(qu_type_txt, Gravity.START));
            data.put(General.makeColObject("", Gravity.START));
            data.put(General.makeColObject(String.format("%s", visit_type), Gravity.START));
            data.put(General.makeColObject(String.format("%s", form_name), Gravity.START));
            data.put(General.makeColObject(qu_fld_name, Gravity.START));
            data.put(General.makeColObject(site_name, Gravity.START));
            data.put(General.makeColObject(qu_user_name, Gravity.START));
            data.put(General.makeColObject(qu_desc, Gravity.START));
            data.put(General.makeColObject(rowNo, Gravity.START));
            data.put(General.makeColObject("", Gravity.START));
            table.put(data);
        }
        form.makePdf(getContext(), headers, table, requireActivity().getSupportFragmentManager());
    }

    /**
     * Draws one card per arrMenu item with an icon, a title and a count badge. Each card's id is
     * its index in arrMenu, which onClick uses to find the item. The first card is drawn in the
     * selected color and its menu_option becomes aatype.
     */
    private void buildReportItems() {
        llReportItems.removeAllViews();
        llReportItems.setGravity(Gravity.CENTER_VERTICAL);

        int acc = 0;
        int fst = 0;
        int pad = Utilities.dpToPx(5);
        for (JSONObject rowItem : this.arrMenu) {
            CardView cv = new CardView(requireContext());
            cv.setElevation(Utilities.dpToPx(5));

            LinearLayout ll = new LinearLayout(requireContext());
            ll.setGravity(Gravity.CENTER_VERTICAL);
            String menu_option_txt = General.getStringFromObject(rowItem, "menu_option_txt");
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(Utilities.dpToPx(30), Utilities.dpToPx(30));
            boolean bManual = false;
            if (menu_option_txt.equals(getString(R.string.manual_queries))
                    || menu_option_txt.equals(getString(R.string.system_queries))) {
                bManual = true;
            }
            // The manual and system cards get one pad of left margin, the others two.
            int leftMargin = bManual ? pad : pad + pad;
            imgParams.setMargins(leftMargin, pad, pad, pad);
            ImageButton btnIcon = new ImageButton(requireContext());
            btnIcon.setBackgroundColor(Color.TRANSPARENT);
            btnIcon.setBackground(ContextCompat.getDrawable(requireContext(),
                    General.getIntFromObject(rowItem, "menu_image")));

            ll.addView(btnIcon, imgParams);

            TextView lbl = new TextView(requireContext());
            lbl.setText(General.getStringFromObject(rowItem, "menu_option_txt"));
            lbl.setTextColor(Color.WHITE);
            lbl.setTextSize(14);
            lbl.setPadding(pad + pad, pad, pad, pad);
            lbl.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams labParams = new LinearLayout.LayoutParams(Utilities.dpToPx(120), ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(lbl, labParams);

            LinearLayout.LayoutParams tallyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utilities.dpToPx(30));
            tallyParams.setMargins(pad, pad, pad, pad);

            TextView lblTally = new TextView(requireContext());
            lblTally.setText(General.getStringFromObject(rowItem, "count"));
            lblTally.setGravity(Gravity.CENTER);
            lblTally.setTextSize(11);
            lblTally.setMinWidth(Utilities.dpToPx(30));
            lblTally.setTextColor(ContextCompat.getColor(requireContext(), R.color.seg_color));
            ll.addView(lblTally, tallyParams);

            General.makeOvalView(lblTally, Color.WHITE);

            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParams.weight = 1;

            ll.setMinimumHeight(Utilities.dpToPx(45));
            ll.setMinimumWidth(Utilities.dpToPx(100));
            cv.addView(ll, llParams);

            LinearLayout.LayoutParams cvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cvParams.setMargins(pad, pad, pad, pad);
            llReportItems.addView(cv, cvParams);

            if (acc == 0) {
                fst = General.getIntFromObject(rowItem, "menu_option");
            }
            General.makeOvalView(cv, ContextCompat.getColor(requireContext(), acc == 0 ? R.color.lt_seg_color3 : R.color.seg_color));

            cv.setId(acc);
            cv.setOnClickListener(this);

            acc++;
        }
        aatype = fst;
    }

    @Override
    public void onClick(View view) {
        try {
            for (int i = 0; i < llReportItems.getChildCount(); i++) {
                View row = llReportItems.getChildAt(i);
                boolean bSelected = row.getId() == view.getId();
                General.makeOvalView(row, ContextCompat.getColor(requireContext(), bSelected ? R.color.lt_seg_color3 : R.color.seg_color));
            }
            JSONObject rowItem = arrMenu.get(view.getId());
            aatype = General.getIntFromObject(rowItem, "menu_option");
            setNavTitle();
            loadReport();
        } catch (Exception ex) {
            Log.e("AAt", ex.toString());
        }
    }

    /**
     * Binds one filtered row per item; the list is fixed for this adapter's life, and each load
     * replaces the whole adapter.
     */
    private class QueryReportAdapter extends RecyclerView.Adapter<QueryViewHolder> {
        private final JSONArray array;

        QueryReportAdapter(JSONArray array) {
            this.array = array;
        }

        @NonNull @Override
        public QueryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_query, parent, false);
            return new QueryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QueryViewHolder holder, int position) {
            try {
                JSONObject row = array.getJSONObject(position);

                // The row's view id carries its position, and the ids of btnQuery and cbSelect
                // carry qu_id, so the shared click handlers can tell which row was tapped.
                holder.row.setId(position);
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.card_color));
                int qu_id = General.getIntFromObject(row, "qu_id");
                int qu_last_msg_type = General.getIntFromObject(row, "qu_last_msg_type");
                holder.vuStatus.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.seg_color));
                String qu_desc = General.getStringFromObject(row, "qu_desc");
                String qu_type_txt = General.getStringFromObject(row, "qu_type_txt");
                String qu_reason_txt = General.getStringFromObject(row, "qu_reason_txt");
                if (qu_desc.trim().isEmpty()) {
                    if (!qu_reason_txt.trim().isEmpty()) {
                        qu_desc = qu_reason_txt;
                    }
                }

                String sub_profile_id = General.getStringFromObject(row, "sub_profile_id");
                String qu_date = General.getStringFromObject(row, "qu_date");
                String site_name = General.getStringFromObject(row, "site_name");
                String form_name = General.getStringFromObject(row, "form_name");
                String qu_fld_name = General.getStringFromObject(row, "qu_fld_name");
                String visit_type = General.getStringFromObject(row, "visit_type");
                String qu_age_txt = General.getStringFromObject(row, "qu_age_txt");
                holder.lblID.setText(String.valueOf(qu_id));
                holder.lblAge.setText(qu_age_txt);
                holder.lblDate.setText(qu_date);
                holder.lblVisit.setText(visit_type);
                holder.lblParticipant.setText(sub_profile_id);
                holder.lblForm.setText(form_name);
                holder.lblField.setText(qu_fld_name);
                holder.lblSite.setText(site_name);
                holder.lblType.setText(qu_type_txt);
                holder.lblDescription.setText(qu_desc);

                configure(holder);

                // A row tap rebinds every row, then opens the row's form through rowSelected.
                holder.row.setOnClickListener(view -> {
                    int idx = view.getId();
                    row_index = idx;
                    notifyDataSetChanged();
                    try {
                        rowSelected(idx);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

                holder.btnQuery.setId(qu_id);
                holder.btnQuery.setOnClickListener(view -> buttonQueryTapped(view.getId()));

                // Rows with qu_last_msg_type 3 get no checkbox, and the others get one only with
                // the same right that shows select-all; the stored checked state is applied only
                // where the box is shown.
                boolean bManual = qu_last_msg_type == 3;
                boolean canClose = info.rightGranted(16, 50,
                        info.study_rights_list);
                boolean bShowCB = !bManual && canClose;
                holder.cbSelect.setVisibility(bShowCB ? View.VISIBLE : View.GONE);
                if (bShowCB) {
                    boolean bChecked = General.getBooleanFromObject(row, "checked");
                    holder.cbSelect.setChecked(bChecked);
                }
                holder.cbSelect.setId(qu_id);
                holder.cbSelect.setCallBack(view -> checkQuery(view.getId()));

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        private void configure(QueryViewHolder holder) {
            // Every row label gets the same text color on each bind.
            int txCol = ContextCompat.getColor(requireContext(), R.color.text_color);
            holder.lblSite.setTextColor(txCol);
            holder.lblField.setTextColor(txCol);
            holder.lblForm.setTextColor(txCol);
            holder.lblParticipant.setTextColor(txCol);
            holder.lblVisit.setTextColor(txCol);
            holder.lblDate.setTextColor(txCol);
            holder.lblAge.setTextColor(txCol);
            holder.lblID.setTextColor(txCol);
            holder.lblType.setTextColor(txCol);
            holder.lblDescription.setTextColor(txCol);
        }

        private void rowSelected(int idx) throws JSONException {
            // idx is a position in the filtered list shown by this adapter
            JSONObject selRow = array.getJSONObject(idx);
            // The row's qu_id is then looked up in query_list, the first match being used; with no
            // match nothing opens.
            int quid = General.getIntFromObject(selRow, "qu_id");

            JSONObject itemRow = null;
            for (int i = 0; i<query_list.length(); i++) {
                JSONObject row = query_list.getJSONObject(i);
                int qu_id = General.getIntFromObject(row, "qu_id");
                if (qu_id == quid) {
                    itemRow = query_list.getJSONObject(i);
                    break;
                }
            }
            if (itemRow == null) return;
            int qu_trans_id = General.getIntFromObject(itemRow, "qu_trans_id");
            int form_id = General.getIntFromObject(itemRow, "form_id");
            int int_id = General.getIntFromObject(itemRow, "int_id");
            int site_id = General.getIntFromObject(itemRow, "site_id");
            int sub_id = General.getIntFromObject(itemRow, "sub_id");
            int ver_id = General.getIntFromObject(itemRow, "ver_id");
            Bundle b = new Bundle();
            b.putInt("intID", int_id);
            b.putInt("siteID", site_id);
            b.putInt("formID", form_id);
            // fkID, veeID, formType and level are fixed values for forms opened from this report.
            b.putInt("fkID", -1);
            b.putInt("transID", qu_trans_id);
            b.putInt("veeID", -1);
            b.putInt("verID", ver_id);
            b.putInt("formType", 3);
            b.putInt("subID", sub_id);
            b.putInt("level", 3);
            b.putParcelable("Info", info);
            // Navigation goes through HomeActivity.goToFragment, so this screen must be hosted by
            // a HomeActivity for the cast below to work.
            FormRenderFragment frf = new FormRenderFragment();
            frf.setArguments(b);
            ((HomeActivity)requireActivity()).goToFragment(frf);
        }

        /**
         * Flips "checked" on every query_list row with this qu_id without rebinding; because the
         * adapter holds the same row objects, a later bind shows the new state.
         */
        private void checkQuery(int qu_id) {
            try {
                for (int i = 0; i < query_list.length(); i++) {
                    JSONObject row = query_list.getJSONObject(i);
                    int qid = General.getIntFromObject(row, "qu_id");
                    if (qid == qu_id) {
                        boolean bChecked = General.getBooleanFromObject(row, "checked");
                        row.put("checked", !bChecked);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // A null array gives an empty table.
            return array != null ? array.length() : 0;
        }
    }
}
