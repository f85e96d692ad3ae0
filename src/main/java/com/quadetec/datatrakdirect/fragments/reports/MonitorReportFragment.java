/*
 * Shows a monitor report as a scrolling list of cards. Tapping a card opens the matching form, and
 * the screen also offers a filter screen and a spreadsheet export. onCreateView binds the views,
 * reads the Info argument and styles the header, then starts loadReport. loadReport fetches the
 * report from the web service, and processReports either shows the error or stores the rows in
 * all_list and attaches the adapter. The adapter reads all_list by position, and addRow turns each
 * row object into a card. Everything that loads data, styles the header or opens another screen
 * depends on the "Info" argument being present.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import static com.quadetec.datatrakdirect.helpers.Common.exportBundle;
import static com.quadetec.datatrakdirect.helpers.Common.exportFile;
import static com.quadetec.datatrakdirect.helpers.General.getIntFromObject;
import static com.quadetec.datatrakdirect.helpers.General.getStringFromObject;
import static com.quadetec.datatrakdirect.helpers.Utilities.dpToPx;
import static com.quadetec.datatrakdirect.helpers.Utilities.progressDialog;
import static com.quadetec.datatrakdirect.helpers.Utilities.showWsError;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorReportFragment extends Fragment implements IOnBackPressed {
    //region Constants
    private static final String TAG = "MonitorReport";
    //endregion

    //region Data Members
    private MonitorReportAdapter monitorReportAdapter;
    /**
     * Progress dialog created only when arguments exist; it is shown during the report request and
     * handed to the export call.
     */
    private AlertDialog activityIndicator;
    /**
     * Comes from the "Info" argument. It supplies wsURL and segColor, and it is passed on
     * unchanged to the filter, form and export screens.
     */
    private Info info;
    /**
     * Report rows from "return_report_data"; null until a load succeeds, and getItemCount treats
     * null as an empty list.
     */
    private JSONArray all_list;
    /**
     * Set to the position of the last tapped card; -1 until the first tap.
     */
    private int row_index = -1;
    //endregion

    //region Data Binding
    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.ll_header)
    LinearLayout ll_header;

    @BindView(R.id.tableMonitorReport)
    RecyclerView tableMonitorReport;

    @BindView(R.id.btnInfo)
    ImageButton btnInfo;

    @BindView(R.id.btnExport)
    FloatingActionButton btnExport;
    //endregion

    //region Life Cycle Methods
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor_report, container, false);
        // Must run before setColors, which writes to the bound views.
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = progressDialog(getContext());
        }

        // setColors needs info.segColor, and loadReport needs info.wsURL and activityIndicator, so
        // both rely on the argument block above having run.
        setColors();
        loadReport();
        return view;
    }

    /**
     * Sets the title, shows the back and info buttons with a filter icon on the latter, and tints
     * the header with the segment colour from Info.
     */
    private void setColors() {
        navTitle.setText(getString(R.string.monitor_report));
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        btnInfo.setBackgroundResource(R.drawable.ic_filter);
        ll_header.setBackgroundColor(info.segColor);
        ll_header.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so addRow rebuilds each card after a rotation or other configuration
        // change; nothing happens if no report has loaded yet.
        if (monitorReportAdapter != null) {
            monitorReportAdapter.notifyDataSetChanged();
        }
    }

    private void loadReport() {
        // Make web service call
        String url = info.wsURL + "/report/7";
        activityIndicator.show();
        APIHelper wsHelper = new APIHelper(requireContext(), info);
        // The callback dismisses the dialog first so it closes on success and failure alike. It
        // then returns if the fragment is no longer attached, because processReports calls
        // requireContext and getString. A failed request leaves the list as it was, and a
        // malformed response is only logged.
        wsHelper.jsonObjectGetRequest(url, (result, success) -> {
            activityIndicator.dismiss();
            if (!isAdded()) return;
            if (success) {
                try {
                    processReports(result);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processReports(JSONObject result) throws JSONException {
        // A response with an "error" key shows that message in a dialog. Otherwise it must hold a
        // "return_report_data" array, or getJSONArray throws to loadReport, which logs the
        // exception.
        if (result.has("error")) {
            activityIndicator.dismiss();
            showWsError(requireContext(), getString(R.string.error_running_report), result.getString("error"));
        }
        else {
            all_list = result.getJSONArray("return_report_data");
            // A fresh adapter is created on every successful load and attached through
            // decorateTable.
            monitorReportAdapter = new MonitorReportAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableMonitorReport, monitorReportAdapter);
        }
    }
    //endregion

    //region Click Event Handlers
    @OnClick(R.id.layoutInfo)
    void filterQuery() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        FilterMonitorFragment filterMonitorFragment = new FilterMonitorFragment();
        filterMonitorFragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(filterMonitorFragment);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Returns to the previous screen by popping this fragment's back stack entry.
        getParentFragmentManager().popBackStack();
    }
    //endregion

    //region Adapter
    private class MonitorReportAdapter extends RecyclerView.Adapter<EmptyViewHolder> {
        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            // The position is stored as the row view's id and reset on every bind, so a recycled
            // view always reports the row it currently shows. Any exception while building the
            // card is logged and leaves that row empty or partly built.
            try {
                JSONObject query = all_list.getJSONObject(position);
                addRow(holder.layoutRow, query);
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(row -> {
                    int id = row.getId();
                    row_index = id;
                    // Rebinds all rows after a tap, so every card is rebuilt before the form
                    // screen opens.
                    notifyDataSetChanged();
                    try {
                        rowSelected(id);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
            }
            catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Reads seven ids from the tapped report row and opens FormRenderFragment with them. fkID,
         * formType and level are the same for every row. As in filterQuery, the host must be a
         * HomeActivity.
         */
        private void rowSelected (int position) throws JSONException {
            JSONObject query = all_list.getJSONObject(position);
            int ver_id = getIntFromObject(query, "ver_id");
            int site_id = getIntFromObject(query, "site_id");
            int sub_id = getIntFromObject(query, "sub_id");
            int trans_id = getIntFromObject(query, "trans_id");
            int form_id = getIntFromObject(query, "form_id");
            int int_id = getIntFromObject(query, "int_id");
            int vee_id = getIntFromObject(query, "vee_id");

            Bundle bundle = new Bundle();
            bundle.putInt("intID", int_id);
            bundle.putInt("siteID", site_id);
            bundle.putInt("formID", form_id);
            bundle.putInt("fkID", -1);
            bundle.putInt("transID", trans_id);
            bundle.putInt("veeID", vee_id);
            bundle.putInt("verID", ver_id);
            bundle.putInt("formType", 3);
            bundle.putInt("subID", sub_id);
            bundle.putInt("level", 3);
            bundle.putParcelable("Info", info);

            FormRenderFragment formRenderFragment = new FormRenderFragment();
            formRenderFragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(formRenderFragment);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until processReports has filled all_list.
            return (all_list != null) ? all_list.length() : 0;
        }
    }

    /**
     * Builds one card from a report row. Three lines each hold three equal-width labels: site,
     * subject and form; visit type, visit date and verify date; verify user, query count and
     * changed-since. A fourth line holds the form status. A 4dp strip on the left is coloured by
     * that status.
     */
    private void addRow(LinearLayout layoutRow, JSONObject query) {
        // Recycled holders still contain the previous card, so they are cleared before the new
        // card is added.
        layoutRow.removeAllViews();
        layoutRow.setGravity(Gravity.CENTER_VERTICAL);
        layoutRow.setOrientation(LinearLayout.HORIZONTAL);

        String site_name = getStringFromObject(query, "site_name");
        String subject_id = getStringFromObject(query, "sub_profile_id");
        String form_name = getStringFromObject(query, "form_name");
        String visit_type = getStringFromObject(query, "visit_type");
        String visit_date = getStringFromObject(query, "visit_date");
        String form_status = getStringFromObject(query, "form_status_txt");
        String init_date = getStringFromObject(query, "init_verify_date");
        String verify_user = getStringFromObject(query, "init_verify_user");
        String query_count = getStringFromObject(query, "query_count");
        String changed_since = getStringFromObject(query, "changed_since_verify");

        // Create CardView
        CardView cardView = new CardView(requireContext());
        cardView.setRadius(dpToPx(3));
        cardView.setElevation(dpToPx(1));

        // Layout for card content
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(requireContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The 3dp left margin is set before the four addView calls, so every line of text is inset
        // from the coloured strip.
        cardParams.setMargins(dpToPx(3), 0, 0, 0);
        contentLayout.addView(viewCompose(site_name, subject_id, form_name), cardParams);
        contentLayout.addView(viewCompose(visit_type, visit_date, init_date), cardParams);
        contentLayout.addView(viewCompose(verify_user, query_count, changed_since), cardParams);
        contentLayout.addView(makeLabel(form_status), cardParams);

        // Colored Layout
        cardParams.setMargins(dpToPx(3), 0, 0, 0);
        LinearLayout colorLayout = new LinearLayout(requireContext());
        colorLayout.setOrientation(LinearLayout.HORIZONTAL);
        View colorStrip = new View(requireContext());
        // Matches only this exact text after trimming; any other case or wording counts as not
        // matching. A form saved with errors gets a red strip, any other a green one.
        boolean isError = form_status.trim().equals("Form Saved With Errors");
        colorStrip.setBackgroundColor(ContextCompat.getColor(requireContext(), isError ? R.color.red : R.color.material_600_green));
        colorLayout.addView(colorStrip, new LinearLayout.LayoutParams(dpToPx(4), LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        colorLayout.addView(contentLayout, colorParams);
        colorParams.setMargins(0,0,0, 0);
        cardView.addView(colorLayout, colorParams);

        // Add card to main layout
        cardView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.card_color));
        // These 1dp margins are on the params passed when the card joins layoutRow, so the card
        // sits 1dp inside the row on every side.
        colorParams.setMargins(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
        layoutRow.addView(cardView, colorParams);
    }

    /**
     * Returns one horizontal line of three labels; each has weight 1 out of a weight sum of 3, so
     * on a 300px-wide line each label gets 100px.
     */
    private LinearLayout viewCompose(String lbl1, String lbl2, String lbl3) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setWeightSum(3);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        parent.addView(makeLabel(lbl1), lp);
        parent.addView(makeLabel(lbl2), lp);
        parent.addView(makeLabel(lbl3), lp);
        return parent;
    }
    /**
     * setTextSize with a plain float uses sp units, so labels follow the user's font scale.
     */
    private TextView makeLabel (String txt) {
        TextView textView = new TextView(getContext());
        textView.setText(txt);
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        textView.setTextSize(13);
        return textView;
    }
    //endregion

    //region Export
    @OnClick(R.id.btnExport)
    public void exportTapped() {
        // Builds the export request for a file named MonitorReport.xlsx from Info and the fixed
        // values shown. It passes that request to exportFile along with the activity and the same
        // progress dialog that the report load uses.
        Bundle bundle = exportBundle(info, -7, -1, "MonitorReport.xlsx");
        exportFile(requireActivity(), bundle, activityIndicator);
    }
    //endregion

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
