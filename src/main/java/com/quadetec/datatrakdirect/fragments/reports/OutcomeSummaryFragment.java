/*
 * Shows the report names for the current site, with a site picker that switches the site on the
 * server. onCreateView reads the Info argument, then buildMenu fetches the dbmerge/1 payload.
 * processData turns that payload's report_list into the shared menus array, fills the site
 * dropdown and attaches ReportsAdapter. Picking a site posts the new curr_site_id to actionitem/1,
 * and a success reply runs buildMenu again, so the list and the dropdown reload. Tapping a row
 * only highlights it, and row_index tracks which row that is.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.PDFViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutcomeSummaryFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.tableReports)
    RecyclerView tableReports;
    @BindView(R.id.lblSite)
    TextView lblSite;
    @BindView(R.id.ddSite)
    CustomDD ddSite;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    /**
     * Connection details read from the "Info" argument; its wsURL is the base of every request
     * made here.
     */
    private Info info;
    /**
     * Created only when arguments exist, yet buildMenu and ddChangeSite call show() on it without
     * a check, so the fragment needs its arguments.
     */
    private AlertDialog activityIndicator;
    private static final String TAG = "OutcomeSummary";
    /**
     * Position of the highlighted report row, where -1 means none. A row click sets it and
     * onBindViewHolder compares against it.
     */
    private int row_index = -1;
    /**
     * Rows built by processData and read by ReportsAdapter. It is null until the first response
     * arrives, which gives an item count of 0.
     */
    private JSONArray menus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate the resource in the view.
        View view = inflater.inflate(R.layout.fragment_outcome_summary, container, false);
        // Bind the view.
        ButterKnife.bind(this, view);

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.outcome_summary_reports));

        Bundle bundle2 = getArguments();
        if(bundle2 != null) {
            info = bundle2.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        // Runs on every view creation, so coming back to this fragment fetches the list again.
        buildMenu();

        return view;
    }

    private void setColors() {
        ll_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }

    private void buildMenu() {
        setColors();
        // Builds wsURL + "/dbmerge/1"; for a base of "X" the request goes to "X/dbmerge/1".
        String url = info.wsURL.concat("/dbmerge/" + 1);
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            // The dialog is dismissed before success is checked, so a failed request still closes
            // it and leaves the previous list as it was.
            activityIndicator.dismiss();
            if (success) {
                try {
                    // A parse error is only logged, and the table keeps its old contents.
                    processData(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processData(JSONObject jsonObject) throws JSONException {
        JSONArray reports = jsonObject.getJSONArray("report_list");
        int curr_site_id = General.getIntFromObject(jsonObject, "curr_site_id");
        JSONArray sites = jsonObject.getJSONArray("site_list");

        // Replaced rather than appended to, so a reload after a site change does not duplicate
        // rows.
        menus = new JSONArray();

        // One-based counter: the first report gets mopt 1 and the third gets mopt 3.
        int mopt = 1;
        for(int i = 0; i < reports.length(); i++) {
            JSONObject json = reports.getJSONObject(i);
            String rpt_id = General.getStringFromObject(json, "rpt_id");
            String rpt_name = General.getStringFromObject(json, "rpt_name");

            JSONObject sub = new JSONObject();
            sub.put("rpt_id", rpt_id);
            sub.put("rpt_name", rpt_name);
            sub.put("mopt", mopt);

            menus.put(sub);
            mopt = mopt + 1;
        }

        // Choices come from site_list and use its site_name and site_id fields.
        JSONArray responses = General.makeFieldChoices(sites, "site_name", "site_id");
        ddSite.setFieldValue(responses, -1);
        // The listener is set before the selection below, and each pick calls ddChangeSite.
        ddSite.setEventListener((view, choice, val) -> ddChangeSite());
        // Preselects the curr_site_id that came back in the same response as the report list.
        ddSite.setSelection(curr_site_id);

        // A new adapter is attached on each load, and it reads menus directly.
        ReportsAdapter adapter = new ReportsAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableReports, adapter);
    }

    /**
     * Posts the dropdown's current value as curr_site_id. Only a successful reply that also
     * contains a "success" key triggers a rebuild; any other reply leaves the old report list on
     * screen.
     */
    private void ddChangeSite() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("curr_site_id", ddSite.getCurrentValue());
            String url = info.wsURL.concat("/actionitem/1");
            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, jsonObject, (response, success) -> {
                activityIndicator.dismiss();
                if (success && response.has("success")) {
                    buildMenu();
                }
            });
        } catch (Exception ex) {
            // Also catches a JSONException thrown by put.
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Bound to the layoutBack view rather than to btnBack, and pops this fragment off the parent
     * manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Always answers false.
        return false;
    }

    /**
     * Shares menus and row_index with the fragment and shows each rpt_name next to a PDF icon.
     */
    private class ReportsAdapter extends RecyclerView.Adapter<PDFViewHolder> {
        @NonNull
        @Override
        public PDFViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pdfreports, parent, false);
            return new PDFViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PDFViewHolder holder, int position) {
            try {
                JSONObject obj = menus.getJSONObject(position);
                String rpt_name = General.getStringFromObject(obj, "rpt_name");
                holder.lblTitle.setText(rpt_name);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.btnImage.setBackgroundColor(Color.TRANSPARENT);
                holder.btnImage.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.pdf));

                // The position is stored as the row's view id so the click handler can read back
                // which row was tapped; tapping the third row sets row_index to 2.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    row_index = view.getId();
                    // Rebinding every row clears the old highlight and paints the new one in a
                    // single pass.
                    notifyDataSetChanged();
                });
                int color = row_index == position ? R.color.hl_color : R.color.card_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), color));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return menus != null ? menus.length() : 0;
        }
    }
}
