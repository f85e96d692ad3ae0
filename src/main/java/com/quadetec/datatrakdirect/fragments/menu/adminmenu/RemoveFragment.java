/*
 * Lists hosts and studies returned by the web service and lets a row tap send a removal request
 * for that host or study. On create, the layout is bound and the "Info" argument supplies the
 * service base URL. loadForm then chains two GET requests: the host list is stored, then the study
 * list is fetched, and both RecyclerViews get adapters that read straight from the shared
 * JSONArray fields. A row tap stores the entry's id in level_id and POSTs it; a successful removal
 * shows an alert and reruns loadForm to refresh both lists. One progress dialog covers each
 * request chain.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFragment extends Fragment implements IOnBackPressed {

    private final String TAG = "RemoveFragment";

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblHosts) TextView lblHosts;
    @BindView(R.id.lblStudies) TextView lblStudies;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.tableStudies) RecyclerView tableStudies;
    @BindView(R.id.tableHosts) RecyclerView tableHosts;
    @BindView(R.id.ll_table1) LinearLayout ll_table1;
    @BindView(R.id.ll_table2) LinearLayout ll_table2;

    /**
     * Connection settings from the "Info" argument; wsURL is the base that each request path is
     * appended to, and the object is passed to every APIHelper.
     */
    private Info info;
    /**
     * A single progress dialog shared by the load chain and the removal requests; each path
     * dismisses it in its last callback or on its error branch.
     */
    private AlertDialog activityIndicator;
    /**
     * Raw lists from the last successful load; the adapters index into them by row position and
     * take their length as the row count.
     */
    private JSONArray host_list, study_list;
    /**
     * Id of the host or study last tapped; it is set just before the removal request that sends
     * it.
     */
    private int level_id;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_remove, container, false);

        ButterKnife.bind(this, view);

        // Without arguments, info and activityIndicator stay null while loadForm uses both, so the
        // fragment needs to be created with an "Info" parcelable.
        if (getArguments() != null) {
            info = requireArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        // Loading starts from onCreateView, so both lists are fetched again each time the view is
        // recreated.
        loadForm();

        return view;

    }

    private void setColors() {

        // The content stays hidden until processStudy has both lists; this also hides it again
        // during the reload that follows a removal.
        scrollContent.setVisibility(View.GONE);

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.remove_yourself_from_host_or_study));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblHosts.setText(String.format("%s (%s)", getString(R.string.hosts), getString(R.string.tap_row_to_remove)));
        lblStudies.setText(String.format("%s (%s)", getString(R.string.studies), getString(R.string.tap_row_to_remove)));
        lblHosts.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblStudies.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

    }

    private void loadForm() {

        setColors();

        // The dialog is dismissed on a failed host request, on a host-list error, or in the study
        // callback, so it spans both requests.
        activityIndicator.show();

        // Call the API to get the hosts
        String url = info.wsURL.concat("/host/6");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // On success, processHosts chains the study request; any exception it throws, such as one
        // from a missing host_list key, is only logged.
        apiHelper.jsonObjectGetRequest(url, (response, isSuccessful) -> {

            if (isSuccessful) {
                try {
                    processHosts(response);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }

        });

    }

    private void processHosts(JSONObject response) throws JSONException {

        // An empty string from getErrorFromObject means the response carries no error.
        String error = General.getErrorFromObject(response);
        if (error.isEmpty()) {
            // Get the field value
            host_list = response.getJSONArray("host_list");

            // Call the API to get the studies
            String url = info.wsURL.concat("/study/7");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            // This is the last request of the load chain, so the dialog is dismissed first,
            // whether the request succeeds or fails.
            apiHelper.jsonObjectGetRequest(url, (response2, isSuccessful) -> {

                activityIndicator.dismiss();

                if (isSuccessful) {
                    try {
                        processStudy(response2);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }

            });
        } else {
            // On this error path the study request is skipped, so the dialog has to be dismissed
            // here.
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_hosts), error);
        }

    }

    private void processStudy(JSONObject response) throws JSONException {

        String error = General.getErrorFromObject(response);
        if (error.isEmpty()) {
            // Populate the tables
            scrollContent.setVisibility(View.VISIBLE);

            // Get the field value
            study_list = response.getJSONArray("study_list");

            // Both adapters are created anew on every load and handed to
            // CommonFunctions.decorateTable together with their RecyclerViews.
            HostAdapter hostAdapter = new HostAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableHosts, hostAdapter);

            StudyAdapter studyAdapter = new StudyAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableStudies, studyAdapter);
        } else {
            // On a study error, the host list already stored is not displayed and the content
            // stays hidden.
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_studies), error);
        }

    }

    /**
     * Adapter over host_list; each row shows the host name and id, and a tap requests removal from
     * that host.
     */
    private class HostAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);

        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {

            try {
                // Get the item
                JSONObject item = host_list.getJSONObject(position);

                // Get the field
                String hostName = General.getStringFromObject(item, "host_name");
                int id = General.getIntFromObject(item, "host_id");

                holder.lblTitle.setTextSize(12);
                // For example, {"host_name":"Alpha","host_id":4} is shown as "Alpha - " followed
                // by the id string resource, then ": 4".
                holder.lblTitle.setText(String.format("%s - %s: %s", hostName, getString(R.string.id), id));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // Background
                holder.row.setBackgroundColor(Color.WHITE);

                // The row's view id holds its position, so the click lambda can find the tapped
                // entry by re-reading host_list at that index when the tap happens.
                holder.row.setId(position);

                holder.row.setOnClickListener(view -> {

                    try {
                        // Get the tapped host
                        int index = view.getId();
                        JSONObject item1 = host_list.getJSONObject(index);

                        // level_id is shared with the study adapter, but each tap overwrites it
                        // just before the request that reads it.
                        level_id = General.getIntFromObject(item1, "host_id");

                        removeUserFromHost();
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }

                });
            } catch (Exception ex) {
                // Any failure while binding, such as a position beyond host_list, is only logged
                // and the row is left as it was.
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the host list has loaded.
            return host_list != null ? host_list.length() : 0;
        }

        /**
         * POSTs {"host_id": level_id} to /host/5 and passes a successful response to
         * processRemove, which reports the result and reloads.
         */
        private void removeUserFromHost() {

            // Call the WS to remove the user from the host
            String url = info.wsURL.concat("/host/5");
            activityIndicator.show();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("host_id", level_id);

                APIHelper apiHelper = new APIHelper(requireContext(), info);
                // The dialog is dismissed whatever the outcome; on failure nothing else happens
                // here.
                apiHelper.jsonObjectPostRequest(url, jsonObject, (response2, isSuccessful) -> {

                    activityIndicator.dismiss();

                    if (isSuccessful) {
                        processRemove(response2);
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

    }

    /**
     * Adapter over study_list; each row shows the owning host on the title line and the study on
     * the detail line.
     */
    private class StudyAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);

        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {

            try {
                // Get the item
                JSONObject item = study_list.getJSONObject(position);

                // Get the field
                String hostName = General.getStringFromObject(item, "host_name");
                int hostID = General.getIntFromObject(item, "host_id");
                String levelName = General.getStringFromObject(item, "st_name");
                int levelID = General.getIntFromObject(item, "st_id");

                // For example, {"host_name":"Alpha","host_id":4,"st_name":"Trial","st_id":9} is
                // shown as "Alpha - ID:  4" over "Trial - ID:  9".
                holder.lblTitle.setText(String.format("%s - ID:  %s", hostName, hostID));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setText(String.format("%s - ID:  %s", levelName, levelID));

                holder.lblTitle.setTextSize(15f);
                holder.lblDetail.setTextSize(11f);
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                // Background
                holder.row.setBackgroundColor(Color.WHITE);

                // The position is stored in the row's id, as for host rows; a tap re-reads
                // study_list at that index and takes its st_id.
                holder.row.setId(position);

                holder.row.setOnClickListener(view -> {

                    try {
                        // Get the tapped study
                        int index = view.getId();
                        JSONObject item1 = study_list.getJSONObject(index);
                        level_id = General.getIntFromObject(item1, "st_id");

                        removeUserFromStudy();
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }

                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

        @Override
        public int getItemCount() {
            return study_list != null ? study_list.length() : 0;
        }

        /**
         * POSTs {"st_id": level_id} to /study/10; the response is handled the same way as in
         * removeUserFromHost.
         */
        private void removeUserFromStudy() {

            // Call the WS to remove the user from the study
            String url = info.wsURL.concat("/study/10");
            activityIndicator.show();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("st_id", level_id);

                APIHelper apiHelper = new APIHelper(requireContext(), info);
                apiHelper.jsonObjectPostRequest(url, jsonObject, (response2, isSuccessful) -> {

                    activityIndicator.dismiss();

                    if (isSuccessful) {
                        processRemove(response2);
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }

    }

    /**
     * Shared by both adapters. On success the alert is shown, and loadForm hides the content,
     * fetches both lists again and rebuilds the adapters, so the list reflects what the service
     * now returns.
     */
    private void processRemove(JSONObject response) {

        String error = General.getErrorFromObject(response);
        if (error.isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.remove_succeeded), getString(R.string.no_longer_member_of_level_selected));
            loadForm();
        } else {
            Utilities.showWsError(requireContext(), getString(R.string.got_server_list_error), error);
        }

    }

    /**
     * Bound to layoutBack through the view binding; pops this fragment off the parent's back
     * stack.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
