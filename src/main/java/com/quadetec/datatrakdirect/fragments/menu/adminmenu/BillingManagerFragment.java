/*
 * Shows a billing list of hosts fetched from the web service, and lets an admin pick a host filter
 * or open one host's billing detail. onCreateView reads the Info parcel, builds the progress
 * dialog and calls loadForm, which GETs /billing/1 and hands the reply to processHostList.
 * processHostList fills the host spinner, keeps the hosts that match the server's saved
 * pmt_host_id, and attaches a BillingAdapter over that filtered array. Changing the spinner POSTs
 * the chosen host_id to the same endpoint and, on success, reruns loadForm so the list follows the
 * server's stored choice. Tapping a row pushes a HostBillingManagerFragment for that host.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManagerFragment extends Fragment implements IOnBackPressed {
    /**
     * Connection details from the arguments; its wsURL is the base of both requests here, and it
     * is passed to APIHelper and to the detail fragment.
     */
    private Info info;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblHost) TextView lblHost;
    @BindView(R.id.ddHost) CSpinner ddHost;
    @BindView(R.id.table) RecyclerView tableView;
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    /**
     * Hosts shown in the table, rebuilt on every processHostList call; it stays null until the
     * first good reply, which getItemCount reads as zero rows.
     */
    private JSONArray filteredHostList;
    /**
     * Adapter position of the last tapped row, or -1 for none; onBindViewHolder highlights the row
     * whose position equals it.
     */
    private int row_index = -1;
    private final String TAG = "BillingManagerFrag";
    /**
     * Progress dialog shown around each request; it is only created when arguments exist.
     */
    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_billing_manager, container, false);
        ButterKnife.bind(this, v);

        // Arguments must carry the "Info" parcel, because loadForm reads info.wsURL and shows
        // activityIndicator straight away.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        // The first request starts before the view is returned; the bound views are already usable
        // because ButterKnife.bind ran above.
        loadForm();

        return v;
    }

    private void setColors() {
        // Content stays hidden until processHostList gets a reply with no error, so a failed or
        // error reply leaves only the nav bar on screen.
        rl_content.setVisibility(View.GONE);
        navTitle.setText(String.format("%s %s",getString(R.string.app_name),getString(R.string.billing)));
        btnBack.setVisibility(View.VISIBLE);
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
    }

    /**
     * Runs on creation and again after each successful host change; every run hides the content
     * and rebuilds the spinner and table from a fresh GET.
     */
    private void loadForm() {
        setColors();
        activityIndicator.show();
        String url = info.wsURL.concat("/billing/1");
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (responseObj, success) -> {
            activityIndicator.dismiss();
            // On a failed request only the dialog is dismissed and the content stays hidden; JSON
            // errors while parsing the reply are logged.
            if (success) {
                try {
                    processHostList(responseObj);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processHostList(JSONObject responseObj) throws JSONException {
        // A non-empty error text shows a service error dialog and returns before the content is
        // made visible.
        String message = General.getErrorFromObject(responseObj);
        if (!message.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_hosts), message);
            return;
        }
        rl_content.setVisibility(View.VISIBLE);
        // hosts returned by the service
        JSONArray rec_list = responseObj.getJSONArray("host_list");
        // Example: pmt_host_id 0 becomes -1, which matches the all-hosts choice and keeps every
        // host; pmt_host_id 7 selects choice 7 and keeps only the host whose sp_id is 7.
        int pmtHostId = General.getIntFromObject(responseObj, "pmt_host_id");
        pmtHostId = pmtHostId == 0 ? -1 : pmtHostId; //all choice is -1
        JSONArray ddChoices = new JSONArray();
        // The first choice carries -1, and each host after it carries its sp_id as the value, so
        // the spinner's values share the same space as pmtHostId.
        ddChoices.put(General.makeChoice(getString(R.string.all_hosts), -1, true));
        for(int u=0; u<rec_list.length();u++) {
            JSONObject jo = rec_list.getJSONObject(u);
            int id = General.getIntFromObject(jo,"sp_id");
            String name = General.getStringFromObject(jo,"sp_name");
            ddChoices.put(General.makeChoice(name, id, true));
        }
        ddHost.setFieldValue(ddChoices, -1);
        // Any spinner change goes to ddChangedHost, which saves the choice on the server and then
        // reloads the whole form.
        ddHost.setEventListener((layout, position, value) -> ddChangedHost());
        ddHost.setSelection(pmtHostId);
        filteredHostList = new JSONArray();
        // This second pass keeps the full host objects that pass the filter, in the server's
        // order, for the adapter to read.
        for(int u=0; u<rec_list.length();u++) {
            JSONObject jo = rec_list.getJSONObject(u);
            int spId = General.getIntFromObject(jo, "sp_id");
            if (pmtHostId == -1 || pmtHostId == spId) {
                filteredHostList.put(rec_list.getJSONObject(u));
            }
        }

        // A new adapter is built on each load; it reads filteredHostList at bind time, and
        // decorateTable attaches it to tableView.
        BillingAdapter billingAdapter = new BillingAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableView, billingAdapter);
    }

    private void ddChangedHost() {
        JSONObject requestObj = new JSONObject();
        try {
            // The spinner's current value is sent as host_id, which is -1 when all hosts is
            // chosen.
            requestObj.put("host_id", ddHost.getCurrentValue());
            activityIndicator.show();
            String url = info.wsURL.concat("/billing/1");
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(url, requestObj, (responseObj, success) -> {
                activityIndicator.dismiss();
                // The POST reply is not parsed; success only triggers loadForm, which fetches the
                // list again with the saved filter applied. On failure nothing reloads.
                if (success) {
                    loadForm();
                }
            });
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Binds one card per filtered host, with a status badge, due text and a tap that opens that
     * host's billing detail.
     */
    private class BillingAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        public BillingAdapter() { }
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // inflates the card view that holds a list item
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int position) {
            try {
                JSONObject obj = filteredHostList.getJSONObject(position);
                boolean active = General.getBooleanFromObject(obj, "sp_activated");
                String deactiveStatus = General.getStringFromObject(obj, "sp_deactive_status_txt");
                String invoiceDate = General.getStringFromObject(obj, "sp_invoice_date_txt");
                String hostName = General.getStringFromObject(obj, "sp_name");
                String nextDue = General.getStringFromObject(obj, "next_due");
                boolean overdue = General.getBooleanFromObject(obj, "overdue");
                // Holders are recycled, so every bind resets visibility, size, colour, text and
                // badge; otherwise the inactive and overdue overrides below would carry over onto
                // other rows.
                holder.lblSubDetail.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                // The title uses 15 and the detail uses 11.
                float adjTextSize = 15;
                holder.lblTitle.setTextSize(adjTextSize);
                holder.lblDetail.setTextSize(adjTextSize - 4);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setText(String.format("%s - %s: %s", hostName,getString(R.string.due), nextDue));
                holder.lblDetail.setText(String.format("%s: %s",getString(R.string.since),invoiceDate));
                //show active badge
                holder.btnStatus.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.gk_small));
                // An inactive host gets the red badge, and the detail line gains the deactivation
                // status after the invoice date.
                if (!active) { //show inactive badge
                    holder.btnStatus.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.redx));
                    holder.lblDetail.setText(String.format("%s: %s - %s: %s", getString(R.string.since), invoiceDate, getString(R.string.account_deactivated), deactiveStatus));
                }
                // An overdue host has its title rebuilt with the overdue label in place of the due
                // label and drawn in red; this is checked after the inactive case, so both can
                // apply.
                if (overdue) { //show overdue details
                    holder.lblTitle.setText(String.format("%s - %s: %s", hostName, getString(R.string.overdue_caps), nextDue));
                    holder.lblTitle.setTextColor(Color.RED);
                }
                //click event
                holder.row.setId(position);
                holder.row.setOnClickListener(rowView -> {
                    try {
                        row_index = rowView.getId();
                        // notifyDataSetChanged rebinds every row so the highlight moves to the
                        // tapped row before the detail fragment opens.
                        notifyDataSetChanged();
                        JSONObject obj2 = filteredHostList.getJSONObject(row_index);
                        Bundle args2 = new Bundle();
                        args2.putParcelable("Info", info);
                        // The detail fragment receives the host's sp_id and activation flag
                        // together with the same Info.
                        args2.putInt("sp_id", General.getIntFromObject(obj2, "sp_id"));
                        args2.putBoolean("sp_activated", General.getBooleanFromObject(obj2, "sp_activated"));
                        HostBillingManagerFragment fragment = new HostBillingManagerFragment();
                        fragment.setArguments(args2);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch(Exception ex2) {
                        Log.e(TAG, ex2.toString());
                    }
                });
                // Only the row at row_index gets the highlight colour; every other row is reset to
                // the card colour.
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), position == row_index ? R.color.hl_color : R.color.card_color));
            } catch(Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first successful load has built filteredHostList.
            return filteredHostList != null ? filteredHostList.length() : 0;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false on every call.
        return false;
    }
}
