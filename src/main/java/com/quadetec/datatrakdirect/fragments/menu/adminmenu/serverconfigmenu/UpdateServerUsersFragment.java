/*
 * Drives an admin screen that works on the users of one chosen server. On creation it fetches the
 * server list from the central web service at tocWSURL + "/toc/4" and fills a dropdown with it.
 * The retrieve button posts the chosen server id to "/toc/6" on that same central service. The
 * clean-up button posts it to the chosen server's own web service URL plus "/user/26". Each reply
 * replaces l_users, and the inner TableAdapter reads that field on every bind, so swapping it and
 * then either attaching a new adapter or notifying the existing one refreshes the table of e-mail
 * addresses.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServerUsersFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.lblSelServer)
    TextView lblSelServer;
    @BindView(R.id.lblRetrieve)
    TextView lblRetrieve;
    @BindView(R.id.lblExceptions)
    TextView lblExceptions;
    @BindView(R.id.ddServer)
    CustomDD ddServer;
    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.tableView)
    RecyclerView tableView;
    @BindView(R.id.lblCleanUp)
    TextView lblCleanUp;

    /**
     * Log tag shared by every error log in this class, including the adapter's.
     */
    private final String TAG = "UpdateServerFrag";
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * serverList keeps the raw server_list so cleanUpTapped can find a server's web service URL;
     * l_users holds whichever list arrived last, either retrieved users or removed orphans.
     */
    private JSONArray serverList, l_users;
    /**
     * Created when the first list arrives; processClean reuses it, while processSave always builds
     * a new one.
     */
    private TableAdapter adapter;
    /**
     * Five dp converted to pixels once, when the fragment is constructed, then applied to every
     * row title.
     */
    private final int padding = Utilities.dpToPx(5);



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_server_users, container, false);
        // Binding must come before loadForm, because setColors and processServer write to the
        // bound views.
        ButterKnife.bind(this, view);


        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            // One progress dialog shared by all three requests; it is created only when arguments
            // are present, as is info.
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }

        return view;
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.update_central_users));

        rl_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSelServer.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        lblSelServer.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblExceptions.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        // Both action labels are styled as buttons using the segment colour carried in info.
        General.makeBuilderButton(lblRetrieve, info.segColor);
        General.makeBuilderButton(lblCleanUp, info.segColor);
    }

    private void loadForm() {
        setColors();
        // The dialog is shown before the request and dismissed first thing in the callback,
        // whether or not the request succeeded.
        activityIndicator.show();

        String urlServers = info.tocWSURL + "/toc/4";

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlServers, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processServer(response);
                } catch (Exception exception) {
                    // A parsing failure is only logged, which leaves the dropdown unfilled.
                    Log.e(TAG, exception.toString());
                }
            }
        });

    }

    private void processServer(JSONObject response) throws JSONException {
        String errorMessage = General.getErrorFromObject(response);
        // A non-empty error string from the reply is treated as failure; an empty one means the
        // reply is parsed.
        if (!errorMessage.isEmpty())
            Utilities.showWsError(requireContext(), getString(R.string.got_server_list_error), errorMessage);
        else {
            serverList = response.getJSONArray("server_list");

            JSONArray options = new JSONArray();
            // The first choice is a placeholder with value -1, and the dropdown is set to -1, so
            // both buttons' "<= 0" checks reject it until a real server is picked.
            options.put(General.makeChoice(getString(R.string.select_server), -1, true));

            for (int x = 0; x < serverList.length(); x ++) {
                JSONObject server = serverList.getJSONObject(x);
                String serverId = General.getStringFromObject(server, "server_id");

                // Example: server_id "12" with server_name "Main" becomes a choice labelled "Main"
                // with value 12.
                options.put(General.makeChoice(General.getStringFromObject(server, "server_name"),
                        Utilities.convertStringNumber(serverId), true));
            }

            ddServer.setNoErase(true);
            ddServer.setFieldValue(options, -1);
        }
    }

    @OnClick(R.id.lblRetrieve)
    void retrieveTapped() {
        // Rejects the -1 placeholder, as well as any server id of zero or less.
        if (ddServer.getCurrentValue() <= 0) {
            Utilities.showAlert(getContext(), getString(R.string.choose_server),
                    getString(R.string.synchronize_service_with_TOC));
            return;
        }

        activityIndicator.show();

        JSONObject params = new JSONObject();
        try {
            params.put("server_id", ddServer.getCurrentValue());
            params.put("authid", "AUTH_ID_PLACEHOLDER");

            // Syncing goes through the central service, not through the chosen server's own URL.
            String synchServersUrl = info.tocWSURL + "/toc/6";
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(synchServersUrl, params, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    try {
                        processSave(response);
                    } catch (JSONException error) {
                        Log.e(TAG, error.toString());
                    }
                }
            });

        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }

    }

    private void processSave(JSONObject response) throws JSONException {
        String errorMessage = General.getErrorFromObject(response);
        if (!errorMessage.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.sync_server_failed), errorMessage);
        } else {
            // Clears the orphan message that a previous clean-up may have left.
            lblExceptions.setText("");
            l_users = response.getJSONArray("user_list");

            // A fresh adapter is attached through decorateTable each time, rather than notifying
            // the old one.
            adapter = new TableAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableView, adapter);
        }
    }


    @OnClick(R.id.lblCleanUp)
    void cleanUpTapped() {
        if (ddServer.getCurrentValue() <= 0) {
            Utilities.showAlert(getContext(), getString(R.string.choose_server),
                    getString(R.string.select_server_to_clean_orphaned_users));
            return;
        }


        JSONObject params = new JSONObject();

        try {
            // Look up the web service URL of the selected server
            String urlServer = "";
            // Linear scan that matches the integer server_id against the dropdown value. If
            // nothing matches, urlServer stays "" and the request goes to just "/user/26". If
            // serverList was never loaded, this loop throws and the catch below logs it.
            for (int x = 0; x < serverList.length(); x++) {
                JSONObject server = serverList.getJSONObject(x);
                if (General.getIntFromObject(server, "server_id") == ddServer.getCurrentValue()) {
                    urlServer = General.getStringFromObject(server, "server_webservice_url");
                    break;
                }
            }

            // The dialog is shown only after the lookup, so an exception in the loop does not
            // leave it open.
            activityIndicator.show();

            String cleanUpUrl = urlServer + "/user/26";
            params.put("server_id", ddServer.getCurrentValue());
            params.put("authid", "AUTH_ID_PLACEHOLDER");

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(cleanUpUrl, params, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    // No try is needed here, because processClean reads the reply through General
                    // helpers and declares no JSONException.
                    processClean(response);
                }
            });

        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    private void processClean(JSONObject response) {
        String errorMessage = General.getErrorFromObject(response);
        if (!errorMessage.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.failed_or_timed_out), errorMessage);
        } else {
            lblExceptions.setText(getString(R.string.orphaned_users_found_and_removed));
            // Replaces l_users with the removed orphans, so the table switches from retrieved
            // users to orphaned users.
            l_users = General.getJsonArrayFormObject(response, "orphaned_list");
            // The adapter may still be null if no retrieve has run yet.
            if (adapter == null) {
                adapter = new TableAdapter();
                CommonFunctions.decorateTable(getContext(), 0, tableView, adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick(R.id.layoutBack)
    public void backTapped() {
        // Returns to the previous fragment on the parent back stack.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Renders one row per entry of the outer l_users, showing only its user_email.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

        @NonNull
        @Override
        public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the row_unsch_visits layout and hides the parts of it that are not needed.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, int position) {
            try {
                JSONObject user = l_users.getJSONObject(position);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setPadding(padding, padding, padding, padding);

                String userEmail = General.getStringFromObject(user, "user_email");
                holder.lblTitle.setText(userEmail);

                holder.lblDetail.setVisibility(View.GONE);
                // If btnAccessory is null, requireNonNull throws, and the catch below only logs
                // the error for that row.
                Objects.requireNonNull(holder.btnAccessory).setVisibility(View.GONE);
            } catch (Exception error) {
                Log.e(TAG, error.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows are shown until a list has been assigned to l_users.
            return l_users != null ? l_users.length() : 0;
        }
    }

}
