/*
 * Runs a moderator screen that loads adjudication forms and their visits from the web service,
 * lists the visits, and lets the moderator save a final outcome for one visit. Loading is a fixed
 * chain: loadForm fetches the form list, processGetForm picks the current form's choices and then
 * fetches its visits, processGetVisits stores them, and displaySystem fills the dropdowns and both
 * tables. Tapping a visit stores it in currVstObject and fetches its adjudicator statuses.
 * processGetAdjudicatorStatus then counts votes per choice, builds a text summary and a pie chart,
 * and refreshes the status table. Tapping an adjudicated status opens FormRenderFragment, while
 * saving a final value or changing the form filter reloads the whole chain.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.fragments.dashBoard.ChartLayout;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an Info parcelable under the "Info" argument key; loadForm, called straight from
 * onCreateView, uses both info and the progress dialog that is built only when arguments exist.
 */
public class ModeratorReportFragment extends Fragment {

    private static final String TAG = "ModeratorReport";
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitile;
    @BindView(R.id.ddAdjForm) CustomDD ddAdjForm;
    @BindView(R.id.ddConclusion) CustomDD ddFinal;
    @BindView(R.id.ll_adj_table) LinearLayout ll_adj_table;
    @BindView(R.id.lblAdjSummary) TextView lblAdjSummary;
    @BindView(R.id.lblAdjList) TextView lblAdjList;
    @BindView(R.id.lblAdjText) TextView lblAdjText;
    @BindView(R.id.lblAdjForm) TextView lblAdjForm;
    @BindView(R.id.lblConclusion) TextView lblConclusion;
    @BindView(R.id.lblExisting) TextView lblExisting;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.ll_toolbarContent) LinearLayout ll_toolbarContent;
    @BindView(R.id.ll_exist_table) LinearLayout ll_exist_table;
    @BindView(R.id.ll_AdjSummary) LinearLayout ll_AdjSummary;
    @BindView(R.id.recordTable) RecyclerView recordTable;
    @BindView(R.id.adjTable) RecyclerView adjTable;
    /**
     * Kept as a field so processGetAdjudicatorStatus can tell the status table to redraw after a
     * visit's statuses arrive.
     */
    private StatusTableAdapter statusTableAdapter;
    /**
     * adj_form_list and adj_choices come from the form response; adj_rec_list holds the visits of
     * the current form; adj_status_list holds the adjudicator statuses of the tapped visit and is
     * reset to empty each time visits load.
     */
    private JSONArray adj_rec_list, adj_form_list, adj_choices, adj_status_list;
    /**
     * currForm is the form id the server reports as mod_filter_form. recIndex and statusIndex are
     * the highlighted row positions in the two tables, with -1 meaning no row is selected.
     */
    private int  currForm,recIndex = -1,statusIndex=-1;
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * The visit record last tapped in the record table; save and moveToFormRender read trans_id
     * and the other ids from it, and it stays null until a visit is tapped.
     */
    private JSONObject currVstObject;
    private String adj_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_moderator_report, container, false);
        // Binding must happen before loadForm, because setColors and displaySystem write to the
        // bound views.
        ButterKnife.bind(this, v);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        loadForm();
        return v;
    }

    /**
     * Runs at the start of every loadForm. It hides the summary label again, which
     * processGetAdjudicatorStatus makes visible only once a visit is selected.
     */
    private void setColors() {
        navTitile.setText(getString(R.string.moderator_report));
        btnBack.setVisibility(View.VISIBLE);
        lblAdjSummary.setVisibility(View.GONE);
        lblAdjForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblConclusion.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblExisting.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblAdjSummary.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblAdjList.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblAdjText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblSave, info.segColor);
    }
    /**
     * First step of the load chain, also rerun after a filter change and after a save so the whole
     * screen refreshes. The progress dialog shown here stays up until processGetVisits or a failed
     * request dismisses it.
     */
    private void loadForm(){
        setColors();
        String url = info.wsURL + "/adjudicate/4";
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            if (success) {
                try {
                    processGetForm(result);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }
    /**
     * Finds the entry in adj_form_list whose form_id equals mod_filter_form and takes its choices
     * and explanatory text. If no entry matches, adj_choices and adj_text keep their previous
     * values.
     */
    private void processGetForm(JSONObject result ) throws JSONException{
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty())
        {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),getString(R.string.error_getting_adjudication_form) ,error);
            return;
        }
        adj_form_list = result.getJSONArray("adj_form_list");
        currForm = General.getIntFromObject(result, "mod_filter_form");
        for (int i = 0; i < adj_form_list.length(); i++)
        {
            JSONObject form = adj_form_list.getJSONObject(i);
            if (General.getIntFromObject(form, "form_id") == currForm)
            {
                adj_choices = form.getJSONArray("adj_choices");
                adj_text = General.getStringFromObject(form, "adj_text");
                break;
            }
        }
        // The visit request is chained inside this step because its URL needs currForm, which only
        // this response provides. The progress dialog stays shown across both requests.
        String url = String.format("%s/adjudicate/3/%s",info.wsURL,   currForm);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result1, success) -> {
            if (success) {
                try {
                    processGetVisits(result1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });

    }
    private void processGetVisits(JSONObject result) throws JSONException {
        // Dismissed before the error check, so both the error path and the success path close the
        // dialog opened in loadForm.
        activityIndicator.dismiss();
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty())
        {
            Utilities.showWsError(requireContext(),getString(R.string.error_getting_adjudication_form) ,error);
            return;
        }
        adj_rec_list = result.getJSONArray("visit_list");
        // Emptied so the status table shows no rows until a visit is tapped and its statuses are
        // fetched.
        adj_status_list = new JSONArray();
        displaySystem();
    }
    private void displaySystem()
    {
        // The forms dropdown is preselected with currForm. The final-outcome dropdown starts at
        // -1, which completeTapped treats as nothing chosen.
        JSONArray formList = General.makeFieldChoices(adj_form_list, "form_name", "form_id");
        ddAdjForm.setFieldValue(formList, currForm);
        // Choosing another form does not reload locally; ddFormChanged posts the choice to the
        // server first.
        ddAdjForm.setEventListener((view, id, text) -> ddFormChanged());
        JSONArray finalList = General.makeFieldChoices(adj_choices, "text", "value");
        ddFinal.setFieldValue(finalList, -1);
        lblAdjText.setText(adj_text);

        // New adapters are created on every reload, so selection highlights do not carry over,
        // although recIndex and statusIndex keep their values.
        RecordTableAdapter recordTableAdapter= new RecordTableAdapter();
        CommonFunctions.decorateTable(getContext(),
                1,recordTable, recordTableAdapter);

        statusTableAdapter = new StatusTableAdapter();
        CommonFunctions.decorateTable(getContext(),
                1,adjTable, statusTableAdapter);
    }
    /**
     * Posts the chosen form id as mod_filter_form and, on a non-null successful reply, reruns
     * loadForm. The form shown next is whatever the GET response reports back as mod_filter_form,
     * so the server holds the filter.
     */
    private void ddFormChanged()
    {
        try
        {
            JSONObject data = new JSONObject();
            data.put("mod_filter_form", ddAdjForm.getCurrentValue());
            activityIndicator.show();
            String url = info.wsURL + "/adjudicate/3";
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, data, (result, success) -> {
                activityIndicator.dismiss();
                if (success && result != null) {
                    loadForm();
                }

            });
        }
        catch(Exception e )
        {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Refuses to save while the final dropdown is still at -1. The save label is disabled for the
     * duration of the request and re-enabled in the callback whatever the result. The trans_id
     * sent comes from currVstObject, the visit last tapped.
     */
    @OnClick(R.id.lblSave)
    void completeTapped() {
        try {
            if (ddFinal.getCurrentValue() == -1) {
                Utilities.showAlert(getContext(), getString(R.string.select_final),
                        getString(R.string.select_final_outcome_from_drop_down));
                return;
            }
            lblSave.setEnabled(false);
            activityIndicator.show();
            int transID = General.getIntFromObject(currVstObject, "trans_id");
            JSONObject data = new JSONObject();
            data.put("final_value", ddFinal.getCurrentValue());
            data.put("trans_id", transID);
            String url = info.wsURL + "/adjudicate/4";
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, data, (result, success) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);
                if (success) {
                    processSaveFinal(result);
                }

            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * After a successful save the whole chain reloads, so the visit list shows the new moderated
     * state and icon.
     */
    private void processSaveFinal(JSONObject result) {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_saving_outcome), error);
            return;
        }
        loadForm();
    }
    /**
     * Handles the statuses of the tapped visit. It re-resolves adj_choices for currForm,
     * preselects ddFinal with the visit's trans_adj_final, and rebuilds the summary box with one
     * label per choice followed by a pie chart.
     */
    private void processGetAdjudicatorStatus(JSONObject result) throws JSONException {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_adjudication_form), error);
            return;
        }
        adj_status_list = result.getJSONArray("adj_status_list");
        for (int i = 0; i < adj_form_list.length(); i++) {
            JSONObject form = adj_form_list.getJSONObject(i);
            if (General.getIntFromObject(form, "form_id") == currForm) {
                adj_choices = form.getJSONArray("adj_choices");
                adj_text = General.getStringFromObject(form, "adj_text");
                break;
            }
        }
        int final_value = General.getIntFromObject(currVstObject, "trans_adj_final");
        ddFinal.setSelection(final_value);
        lblAdjText.setText(adj_text);
        lblAdjSummary.setVisibility(View.VISIBLE);
        ll_AdjSummary.setVisibility(View.VISIBLE);
        ll_AdjSummary.removeAllViews();
        // Summary height is 30 dp per choice plus 150 dp. For example, 3 choices give 30*3+150 =
        // 240 dp before dpToPx converts it; the 150 matches the 150 dp chart container added in
        // addPieChartView.
        int tvHight = 30;
        int topSpace = 150;
        int summaryHeight = (tvHight * adj_choices.length()) + topSpace;
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utilities.dpToPx(summaryHeight)
        );
        // setMargins and setPadding take raw pixels, unlike the height, which is converted from
        // dp.
        llParams.setMargins(10, 5, 10, 5);
        ll_AdjSummary.setLayoutParams(llParams);
        ll_AdjSummary.setPadding(5, 5, 5, 5);
        // The counts are stored on the shared choice objects inside adj_form_list, so they must be
        // reset to zero. Otherwise they would keep adding up across taps on different visits.
        for (int i = 0; i < adj_choices.length(); i++)
        {
            JSONObject choice = adj_choices.getJSONObject(i);
            choice.put("votes", "0");
        }
        // Tally the adjudicators' votes per choice
        for (int k = 0; k < adj_status_list.length(); k++)
        {
            // Each status counts once, toward the first choice whose value equals its adj_value;
            // statuses with no matching value are not counted. For example, statuses with values
            // 1, 1 and 2 give choice 1 two votes and choice 2 one vote.
            JSONObject status = adj_status_list.getJSONObject(k);
            int adjValue = General.getIntFromObject(status, "adj_value");
            for (int i = 0; i < adj_choices.length(); i++)
            {
                JSONObject choice = adj_choices.getJSONObject(i);
                if (General.getIntFromObject(choice, "value") == adjValue)
                {
                    int votes = General.getIntFromObject(choice, "votes");
                    choice.put("votes", votes + 1);
                    break;
                }
            }
        }
        // Chart data with one entry per choice, numbered from 1. For example,
        // {"sequence":1,"name":"Yes","pts":[2]} is a choice named Yes with 2 votes, and each pts
        // array holds a single count.
        JSONArray arrChoice = new JSONArray();
        int x = 1;
        for (int i = 0; i < adj_choices.length(); i++)
        {
            JSONObject choice = adj_choices.getJSONObject(i);
            int votes = General.getIntFromObject(choice, "votes");
            String text = General.getStringFromObject(choice, "text");
            TextView tvTotal = new TextView(getContext());
            tvTotal.setTextSize(14);
            tvTotal.setPadding(5, 5, 5, 5);
            // Each label reads as the choice text with its count, for example "Yes (2)".
            tvTotal.setText(String.format("%s (%s)",text , votes));
            tvTotal.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            );
            tvTotal.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            ll_AdjSummary.addView(tvTotal);
            JSONObject chItem = new JSONObject();
            chItem.put("sequence", x);
            chItem.put("name", text);

            JSONArray ja1 = new JSONArray();
            ja1.put(votes);
            chItem.put("pts", ja1);
            arrChoice.put(chItem);
            x++;
        }
        // The chart is appended after the text labels inside the same summary container that was
        // cleared above.
        addPieChartView(arrChoice);
        statusTableAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the chart data and display options to ChartLayout through a Bundle and wraps it in a
     * bordered 150 dp box. Legend and caption are turned off, since the text rows above already
     * list each choice with its count. With no choices, the summary container is hidden instead.
     */
    private void addPieChartView(JSONArray arrChoice) {
        if (arrChoice != null && arrChoice.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("arrChart", arrChoice.toString());
            bundle.putBoolean("showLegend", false);
            bundle.putBoolean("showCaption", false);
            bundle.putBoolean("isDisabled", true);
            bundle.putBoolean("bPie", true);
            ChartLayout pieChartView = new ChartLayout(getContext());
            pieChartView.setFieldValue(bundle);
            LinearLayout mainLL = new LinearLayout(getContext());
            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Utilities.dpToPx(150));
            mainLL.setLayoutParams(mainParams);
            ll_AdjSummary.addView(mainLL, mainParams);
            mainLL.setPadding(5, 10, 5, 5);
            mainLL.addView(pieChartView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT)
            );
            mainLL.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
        }else {
            ll_AdjSummary.setVisibility(View.GONE);
        }

    }
    /**
     * Lists the visits in adj_rec_list. Tapping a row selects it, stores the visit as
     * currVstObject and requests its adjudicator statuses.
     */
    private class RecordTableAdapter extends RecyclerView.Adapter<DetailViewHolder>
    {
        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {

            try
            {
                JSONObject record = adj_rec_list.getJSONObject(position);
                String date = General.getStringFromObject(record, "trans_date");
                String site = General.getStringFromObject(record, "site_name");
                String form = General.getStringFromObject(record, "form_name");
                String subProfileID = General.getStringFromObject(record, "sub_profile_id");
                int transAdjFinal = General.getIntFromObject(record, "trans_adj_final");
                // A trans_adj_final above zero marks the visit as moderated; zero or a missing
                // value counts as not moderated.
                String adjudicated = transAdjFinal > 0 ? getString(R.string.moderated) : getString(R.string.not_moderated);
                String title = String.format("%s - %s - %s",site , subProfileID , adjudicated);
                holder.lblTitle.setText(title);
                holder.row.setBackgroundColor(Color.parseColor(transAdjFinal>0 ? "#f2fbf1" : "#f7e6e8"));

                // Turns the stored numeric outcome into its choice text by looking it up in
                // adj_choices.
                String finalStr= General.decodeFieldJsonArray(String.valueOf(transAdjFinal), adj_choices);
                String detail = transAdjFinal > 0 ? String.format("%s - %s - %s",form , date , finalStr) : String.format("%s - %s",form , date );
                holder.lblDetail.setText(detail);
                Drawable icon = ContextCompat.getDrawable(requireContext(),
                        transAdjFinal > 0 ? R.drawable.gk_small : R.drawable.redx);
                holder.ll_image.setVisibility(View.VISIBLE);
                holder.imgBtn.setBackground(icon);
                // The row's view id is set to the position so the click listener can recover the
                // list index; rebinding updates it when holders are reused.
                holder.row.setId(position);
                holder.row.setOnClickListener( (View v) -> {
                            int index = v.getId();
                            recIndex = index;
                            // Resets the status selection, because the new visit's statuses
                            // replace the old list.
                            statusIndex=-1;
                            notifyDataSetChanged();
                            try {
                                JSONObject rec = adj_rec_list.getJSONObject(index);
                                // Stored before the request so that processGetAdjudicatorStatus,
                                // saving and moveToFormRender all act on this visit.
                                currVstObject = rec;
                                int transID = General.getIntFromObject(rec, "trans_id");
                                activityIndicator.show();
                                String url = String.format("%s/adjudicate/5/%s", info.wsURL, transID);
                                new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
                                    activityIndicator.dismiss();
                                    if (success) {
                                        try {
                                            processGetAdjudicatorStatus(result);
                                        } catch (JSONException e) {
                                            Log.e(TAG, e.toString());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                );
                // The tapped row uses header_color and every other row uses card_color; this is
                // set last, so it decides the row background.
                holder.row.setBackgroundColor(
                         ContextCompat.getColor(requireContext(), recIndex==position ? R.color.header_color : R.color.card_color));

            }
            catch(Exception e)
            {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {

            // Returns zero before the first visit response arrives, when adj_rec_list is still
            // null.
            if (adj_rec_list != null) {
               return adj_rec_list.length();
            } else {
                return 0;
            }

        }
    }
    /**
     * Lists one row per adjudicator of the selected visit, from adj_status_list; tapping a row
     * highlights it and opens that adjudicator's form.
     */
    private class StatusTableAdapter extends RecyclerView.Adapter<DetailViewHolder>
    {
        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {

            try
            {
                JSONObject record = adj_status_list.getJSONObject(position);
                String userName=General.getStringFromObject(record, "user_name");
                String date = General.getStringFromObject(record, "adj_date");
                int adjID=General.getIntFromObject(record, "adj_id");

                // An adj_id above zero means this adjudicator has submitted a decision; otherwise
                // the row is shown as not adjudicated.
                String adjudicated = adjID > 0 ? getString(R.string.adjudicated) : getString(R.string.not_adjudicated);
                int adjValue = General.getIntFromObject(record, "adj_value");
                String adjChName="";
                // Choice values are read as strings and converted to numbers before comparison, so
                // a value stored as "2" matches adj_value 2. If nothing matches, the name stays
                // empty.
                if(adjValue > 0)
                {
                    for (int c = 0; c < adj_choices.length(); c++)
                    {
                        if (Utilities.convertStringNumber(General.getStringFromObject(adj_choices.getJSONObject(c), "value")) == adjValue)
                        {
                            adjChName=General.getStringFromObject(adj_choices.getJSONObject(c), "text");
                            break;
                        }
                    }
                }
                String title = String.format("%s: %s - %s: %s",getString(R.string.adjudicator) ,userName , getString(R.string.status),adjudicated);
                holder.lblTitle.setText(title);
                holder.row.setBackgroundColor(Color.parseColor(adjID > 0 ? "#f2fbf1" : "#f7e6e8"));
                String detail = adjID > 0 ? String.format("%s: %s %s", getString(R.string.date_adjudicated), date, adjChName) : getString(R.string.record_not_adjudicated);
                holder.lblDetail.setText(detail);
                Drawable icon = ContextCompat.getDrawable(requireContext(),
                        adjID > 0 ? R.drawable.gk_small : R.drawable.redx);
                holder.imgBtn.setBackground(icon);
                // The disclosure marker appears only on adjudicated rows, which are the only ones
                // moveToFormRender acts on.
                holder.btnDisclosure.setVisibility(adjID > 0 ? View.VISIBLE : View.GONE);
                holder.ll_image.setVisibility(View.VISIBLE);
                holder.row.setId(position);
                holder.row.setOnClickListener( (View v) -> {
                            int index = v.getId();
                            statusIndex = index;
                            // Redraws the table so the tapped row gets the highlight before
                            // navigation starts.
                            notifyDataSetChanged();

                            try {
                                moveToFormRender(adj_status_list.getJSONObject(index));
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                );
                holder.row.setBackgroundColor(
                        ContextCompat.getColor(requireContext(), statusIndex==position ? R.color.header_color : R.color.card_color));

            }
            catch(Exception e)
            {
                Log.e(TAG, e.toString());
            }
        }
        /**
         * Returns without navigating when the status has no adj_id. Otherwise it passes the
         * visit's ids from currVstObject, the current form id and this adjudicator's user id to
         * FormRenderFragment; prot_id is passed under the key verID, and formType and level are
         * fixed constants.
         */
        private void moveToFormRender(JSONObject status)  {
            int adjID=General.getIntFromObject(status, "adj_id");
            if(adjID <= 0) { return; }
            int userID=General.getIntFromObject(status, "user_id");
            JSONObject record = currVstObject;
            int transID = General.getIntFromObject(record, "trans_id");
            int intID = General.getIntFromObject(record, "int_id");
            int siteID = General.getIntFromObject(record, "site_id");
            int protID = General.getIntFromObject(record, "prot_id");
            int subID = General.getIntFromObject(record, "sub_id");
            int veeID = General.getIntFromObject(record, "vee_id");
            int fkID = General.getIntFromObject(record, "fk_id");
            Bundle args = new Bundle();
            args.putInt("intID", intID);
            args.putInt("siteID", siteID);
            args.putInt("formID", currForm);
            args.putInt("fkID", fkID);
            args.putInt("transID", transID);
            args.putInt("verID", protID);
            args.putInt("subID", subID);
            args.putInt("formType", 3);
            args.putInt("veeID", veeID);
            args.putInt("level", 3);
            args.putString("adj_user_id", String.valueOf(userID));
            args.putParcelable("Info", info);
            FormRenderFragment frag = new FormRenderFragment();
            frag.setArguments(args);
            // The cast requires the hosting activity to be a HomeActivity, which performs the
            // fragment switch.
            if (requireActivity() != null)
                ((HomeActivity) requireActivity()).goToFragment(frag);
        }
        @Override
        public int getItemCount() {

            if (adj_status_list != null) {
                return adj_status_list.length();
            } else {
                return 0;
            }

        }
    }
}
