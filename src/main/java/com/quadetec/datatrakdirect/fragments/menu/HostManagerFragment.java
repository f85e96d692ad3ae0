/*
 * Shows the list of hosts from the web service in a swipeable RecyclerView, in admin mode or
 * selection mode as set by the "bAdminMode" argument. onCreateView reads the Info parcel and the
 * mode, then setUpSystem styles the header and posts a request; its callback passes the JSON reply
 * to processHostList. processHostList replaces the shared hosts array, builds HostAdapter and adds
 * a swipe Delete button. The adapter rows, the row click handlers and the swipe callback all index
 * into hosts by position, so that array must match the rows on screen. A delete passes a rights
 * check and two confirmation dialogs before deleteHost2 posts it, and a successful delete pops
 * this fragment off the back stack.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.FilterHostFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostManagerFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.btnInfo) ImageButton btnSearch;
    @BindView(R.id.lblAddNew) TextView lblAddNewHost;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    @BindView(R.id.lblCount) TextView lblHostCount;
    @BindView(R.id.btnAddNew) FloatingActionButton btnAddNewHost;
    @BindView(R.id.tableView) RecyclerView tableHosts;
    private Info info;
    private AlertDialog activityIndicator;
    private boolean bAdminMode;
    /**
     * Starts as an empty array, so the list has no rows until a reply arrives. processHostList
     * replaces it wholesale, and everything else reads it by row position.
     */
    private JSONArray hosts = new JSONArray();
    private HostAdapter hostAdapter;
    private static final String TAG = "HostManager";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_com_managers, container, false);
        ButterKnife.bind(this, v);
        Bundle bundle = getArguments();
        // info and the progress dialog are set only inside this branch, and setUpSystem uses both,
        // so callers must supply the "Info" parcel in the arguments.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            bAdminMode = bundle.getBoolean("bAdminMode");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        setUpSystem();
        return v;
    }

    // ====================================================== Set Views  ================================================
    private void setColors() {
        // Admin mode shows the manager title; otherwise the screen acts as a host picker and shows
        // the select title.
        String navtitle = bAdminMode ? getString(R.string.host_manager) : getString(R.string.select_host);
        navTitle.setText(navtitle);
        btnBack.setVisibility(View.VISIBLE);
        // The content area stays hidden until processHostList gets a reply with no error, so a
        // failed or errored request leaves the list hidden.
        rl_content.setVisibility(View.GONE);
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblHostCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblAddNewHost.setTextColor(info.segColor);
        // Outside admin mode the add button is hidden; only in admin mode is the info button shown
        // and given the filter icon.
        if (!bAdminMode) btnAddNewHost.hide();
        if (bAdminMode) {
            btnSearch.setVisibility(View.VISIBLE);
            btnSearch.setBackgroundResource(R.drawable.ic_filter);
        }
    }

    private void setUpSystem() {
        setColors();
        JSONObject jsonObjGetHosts = new JSONObject();
        try {
            jsonObjGetHosts.put("auth_key", "AUTH_KEY_PLACEHOLDER");
            // The body carries an auth key and the mode flag, passed through
            // General.numberWithBool.
            jsonObjGetHosts.put("admin_mode", General.numberWithBool(bAdminMode));
            // The host list comes from info.tocWSURL, while deleteHost2 posts to info.wsURL, so
            // the two calls can go to different bases.
            String wsURL = info.tocWSURL.concat("/toc/29");
            activityIndicator.show();
            // *********************************** API Request  **********************************
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(wsURL, jsonObjGetHosts, (response, success) -> {
                // The dialog is dismissed before the isAdded check, so it is closed even when the
                // fragment has been detached.
                activityIndicator.dismiss();
                // The reply can arrive after the fragment has left its activity, and the getString
                // and requireContext calls further on would then throw.
                if (!isAdded()) return;
                // On a failed request nothing is shown here and the list stays hidden.
                if (success) {
                    try {
                        processHostList(response);
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processHostList(JSONObject obj) throws JSONException {
        String wsErr = General.getErrorFromObject(obj);
        // A non-empty error string from the reply takes the alert path; only an empty one fills
        // the list.
        if (!wsErr.isEmpty()) {
            // show alert
            String msg = getString(R.string.error_getting_hosts);
            Utilities.showWsError(requireContext(), msg, wsErr);
        } else {
            rl_content.setVisibility(View.VISIBLE);
            // getJSONArray throws JSONException when "host_list" is missing, and setUpSystem's
            // callback catches and logs it.
            hosts = obj.getJSONArray("host_list");
            // For example, three hosts give "<hosts label>: 3".
            String count = String.format("%s: %s", getString(R.string.hosts), hosts.length());
            lblHostCount.setText(count);
            // Each successful reply gets a new adapter bound to the new hosts array.
            hostAdapter = new HostAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableHosts, hostAdapter);
            // The helper is given the activity and tableHosts, and instantiateUnderlayButton gives
            // every swiped row a single Delete button in the delete colour.
            SwipeHelper swipeHelper = new SwipeHelper(requireActivity(), tableHosts) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> buffer) {
                    buffer.add(new UnderlayButton(getString(R.string.delete),
                            ContextCompat.getColor(getContext(), R.color.deleteColor),
                            getPosition -> {
                        try {
                            // The position from the button indexes hosts, which is in the same
                            // order as the adapter rows.
                            JSONObject hostToDelete = hosts.getJSONObject(getPosition);
                            deleteHost(hostToDelete);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }));
                }
            };
        }
    }

    private void deleteHost(JSONObject host) {
        boolean hasRights = info.rightGranted(10, 4, info.admin_rights_list);
        // Without the right, an alert is shown and notifyDataSetChanged rebinds every row; no
        // request is sent.
        if (!hasRights) {
            Utilities.showAlert(getContext(), getString(R.string.no_delete_rights), "");
            hostAdapter.notifyDataSetChanged();
            return;
        }
        // deleteHost2 runs only after OK in both dialogs. Cancel passes null, so cancelling either
        // dialog does nothing further.
        Utilities.customAlert(getContext(),
            getString(R.string.confirm_delete_host),
            getString(R.string.delete_this_host_confirmation),
            getString(R.string.ok),
            getString(R.string.cancel), () -> {
        // confirm 2
        String delete_title2 = getString(R.string.absolutely_confirm_delete_host);
        String delete_msg2 = getString(R.string.chance_to_abandon_delete_host);
        Utilities.customAlert(getContext(), delete_title2, delete_msg2, getString(R.string.ok), getString(R.string.cancel), () -> deleteHost2(host), null);
            }, null);
    }

    private void deleteHost2(JSONObject host) {
        JSONObject jsonHostToDelete = new JSONObject();
        try {
            // Only the host's "host_id" is sent.
            jsonHostToDelete.put("host_id", General.getIntFromObject(host, "host_id"));
            activityIndicator.show();
            String wsURL = info.wsURL.concat("/host/4");
            // *********************************** API Request  **********************************
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(wsURL, jsonHostToDelete, (response, success) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (success) {
                    processDeleteHost(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processDeleteHost(JSONObject obj) {
        String wsErr = General.getErrorFromObject(obj);
        if (!wsErr.isEmpty()) {
            String error = getString(R.string.delete_host_failed);
            Utilities.showWsError(requireContext(), error, wsErr);
        } else {
            // A successful delete leaves this screen instead of reloading the list.
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Binds each entry of hosts to a card_subjects row. It fills the text by mode, highlights the
     * current host, and sets up the row and info-button click handlers.
     */
    private class HostAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                JSONObject einfo = hosts.getJSONObject(position);
                String hostName = General.getStringFromObject(einfo,"host_name");
                String serverName =  General.getStringFromObject(einfo,"server_name");

                // In admin mode, a host with id 7, name "North" and host_active true gets the
                // title "7: North - <active label>" and the detail "<location label>:
                // <server_name>". Otherwise only the bare host and server names are shown.
                if (bAdminMode) {
                    boolean hostActive = General.getBooleanFromObject(einfo, "host_active");
                    String active = hostActive ? getString(R.string.active) : getString(R.string.suspended);
                    int hostID = General.getIntFromObject(einfo, "host_id");
                    String title = String.format("%s: %s - %s", hostID, hostName, active);
                    holder.lblTitle.setText(title);
                    String details =  String.format("%s: %s", getString(R.string.location), serverName);
                    holder.lblDetail.setText(details);
                } else {
                    holder.lblTitle.setText(hostName);
                    holder.lblDetail.setText(serverName);
                }

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.btnMap.setVisibility(View.VISIBLE);
                holder.btnMap.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_info));
                holder.btnMap.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.title_color));
                int hostID = General.getIntFromObject(einfo, "host_id");
                // The row whose host_id equals info.userCurrentHostID gets the highlight colour;
                // every other row gets the card colour.
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), hostID == info.userCurrentHostID ? R.color.hl_color : R.color.card_color));

                // The row's view id carries its position so the click handler can find the host.
                // It is reset on every bind because holders are reused for other positions.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        int index = v.getId();
                        JSONObject hostInfo = hosts.getJSONObject(index);
                        // Outside admin mode a row tap does nothing here.
                        if (bAdminMode) {
                            AddHostFragment fragment = new AddHostFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Info", info);
                            // The host goes across as a JSON string because a Bundle cannot hold a
                            // JSONObject.
                            bundle.putString("hostInfo", hostInfo.toString());
                            fragment.setArguments(bundle);
                            if (requireActivity() != null) {
                                ((HomeActivity) requireActivity()).goToFragment(fragment);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });

                // The tag holds the position as an Integer, and the click handler turns it back
                // into an index through String.valueOf and convertStringNumber.
                holder.btnMap.setTag(position);
                holder.btnMap.setOnClickListener(v -> {
                    try {
                        int index = Utilities.convertStringNumber(String.valueOf(v.getTag()));
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "Host Forms");
                        bundle.putParcelable("Info", info);
                        bundle.putInt("Level", 1);
                        bundle.putInt("formType", 4);
                        // The host JSON goes under the key "userInfo", which is the key
                        // UserFormsFragment is given here.
                        bundle.putString("userInfo", hosts.getJSONObject(index).toString());
                        UserFormsFragment fragment = new UserFormsFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when hosts is null; otherwise the length of hosts, which is zero before
            // any reply.
            return hosts != null ? hosts.length() : 0;
        }
    }

    /**
     * Opens AddHostFragment with only Info and no "hostInfo", unlike a row tap in admin mode,
     * which passes the host to edit.
     */
    @OnClick(R.id.btnAddNew) void addHostTapped() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        AddHostFragment fragment = new AddHostFragment();
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack) public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Opens FilterHostFragment with Info; this is the click target behind the filter icon set in
     * setColors.
     */
    @OnClick(R.id.layoutInfo) void filterHost() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        FilterHostFragment filterHostFragment = new FilterHostFragment();
        filterHostFragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(filterHostFragment);
    }

    /**
     * @return : False if Fragment decides that further handling by activity is okay
     */
    public boolean onBackPressed() {
        // Returning false lets the activity carry on with its normal back handling.
        return false;
    }

}
