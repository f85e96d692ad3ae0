/*
 * Shows an admin screen that fetches ePRO user records from the web service, lists them filtered
 * by an email search, and lists the study and subject rows of whichever user is tapped. loadForm's
 * GET response goes to processUsers, which fills eproList and filteredEPROList and rebuilds both
 * RecyclerView adapters with swipe-to-delete buttons. Tapping a user stores it in eproObject and
 * calls buildStudyList, whose response replaces studyList. Swipe deletes ask for confirmation,
 * POST to the service, and on success call loadForm again so both lists are reloaded from the
 * server. userIndex and studyIndex hold the highlighted positions and are shared by the adapters,
 * the click handlers and the search watcher.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPROEmailManagerFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblExist) TextView lblExist;
    @BindView(R.id.lblDeleteLost) TextView lblDeleteLost;
    @BindView(R.id.txtSearch) EditText txtSearch;
    @BindView(R.id.llContent) LinearLayout llContent;
    @BindView(R.id.lblStudies) TextView lblStudies;
    @BindView(R.id.tableEproUsers) RecyclerView tableEproUsers;
    @BindView(R.id.tableStudies) RecyclerView tableStudies;
    /**
     * Comes from the "Info" argument and supplies the service base URL wsURL and the segColor used
     * for styling.
     */
    private Info info;
    private EPROUserAdapter eproUserAdapter;
    private StudyAdapter studyAdapter;
    private AlertDialog activityIndicator;
    /**
     * eproList is the full user_list from the last response, filteredEPROList is its subset whose
     * email matches the search and is what the user table indexes, and studyList holds the rows
     * for the selected user.
     */
    private JSONArray eproList, filteredEPROList, studyList;
    /**
     * eproObject is the user row last tapped, and actionObject is the row awaiting delete
     * confirmation, which the confirm callbacks read.
     */
    private JSONObject eproObject, actionObject;
    /**
     * A value of -1 means no row is highlighted in that table.
     */
    private int userIndex = -1, studyIndex = -1;
    private final String TAG = "EmailManagerFrag";

    public EPROEmailManagerFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must happen before loadForm because setColors and processUsers use the bound
        // views. Without arguments, info and activityIndicator stay null and no request is made,
        // so only the bare layout shows.
        View view = inflater.inflate(R.layout.fragment_eproemail_manager, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return view;
    }

    private void setColors() {
        // Runs at the start of every loadForm, so each refresh hides llContent again until a
        // successful response reveals it.
        navTitle.setText(String.format("%s %s", getString(R.string.app_name), getString(R.string.epro_users)));
        btnBack.setVisibility(View.VISIBLE);
        lblStudies.setText(String.format("%s/%s", getString(R.string.studies), getString(R.string.subject)));
        llContent.setVisibility(View.GONE);
        lblExist.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblStudies.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        txtSearch.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // Styles the delete-lost label with the segment color taken from info.
        General.makeBuilderButton(lblDeleteLost, info.segColor);
    }

    /**
     * Called on first display and again after each successful delete, so every refresh returns to
     * the server rather than editing the local arrays.
     */
    private void loadForm() {
        setColors();
        activityIndicator.show();
        String targetURL = info.wsURL + "/epro/8";
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(targetURL, (response, success) -> {
            // The indicator is dismissed before success is checked. On failure nothing else
            // happens and the content stays hidden. Exceptions thrown by processUsers are only
            // logged.
            activityIndicator.dismiss();
            if (success) {
                try {
                    processUsers(response);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processUsers(JSONObject obj) throws JSONException {
        // A non-empty error string shows a dialog and leaves llContent hidden and the arrays
        // unchanged.
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_users), error);
        } else {
            llContent.setVisibility(View.VISIBLE);
            eproList = obj.getJSONArray("user_list");
            // Applies the current search text so a reload keeps the filter. Both sides are
            // lowercased, so a search of "ann" keeps "Ann@x" and drops "bob@y". An empty search
            // keeps every row because contains("") is true.
            String searchText = txtSearch.getText().toString().toLowerCase();
            filteredEPROList = new JSONArray();
            for (int i = 0; i < eproList.length(); i++) {
                JSONObject classObj = eproList.getJSONObject(i);
                String email = General.getStringFromObject(classObj, "epro_email");
                if (email.toLowerCase().contains(searchText)) {
                    filteredEPROList.put(classObj);
                }
            }

            // Reload the study list of the previously selected user
            if (eproObject != null) {
                int epro_id = General.getIntFromObject(eproObject, "epro_id");
                // Cleared first so that, if the selected user no longer appears in user_list, the
                // study table shows no rows instead of stale ones. Users are matched by epro_id.
                studyList = null;
                for (int i = 0; i < eproList.length(); i++) {
                    JSONObject eproObj = eproList.getJSONObject(i);
                    int id = General.getIntFromObject(eproObj, "epro_id");
                    if (id == epro_id) {
                        studyList = eproObj.getJSONArray("study_list");
                        break;
                    }
                }
            }

            // Later edits refilter eproList locally without another request.
            addTextChangeListener(txtSearch);
            // Adapters are created anew on each response. They read the fragment fields when
            // binding, so replacing an array and notifying is enough to redraw.
            eproUserAdapter = new EPROUserAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableEproUsers, eproUserAdapter);

            new SwipeHelper(getContext(), tableEproUsers) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    // The swiped position indexes filteredEPROList, the same array the user
                    // adapter displays, so it stays correct while a search is active.
                    underlayButtons.add(new UnderlayButton(EPROEmailManagerFragment.this.getString(R.string.delete), ContextCompat.getColor(EPROEmailManagerFragment.this.requireContext(), R.color.deleteColor), pos -> {
                        try {
                            JSONObject userObj = filteredEPROList.getJSONObject(pos);
                            wipeUserFromSystem(userObj);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }));
                }
            };

            studyAdapter = new StudyAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableStudies, studyAdapter);

            new SwipeHelper(getContext(), tableStudies) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    // The swiped position indexes studyList, matching the study adapter.
                    underlayButtons.add(new UnderlayButton(EPROEmailManagerFragment.this.getString(R.string.delete), ContextCompat.getColor(EPROEmailManagerFragment.this.requireContext(), R.color.deleteColor), pos -> {
                        try {
                            JSONObject studyObj = studyList.getJSONObject(pos);
                            deleteUserFromStudy(studyObj);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }));
                }
            };
        }
    }


    private void wipeUserFromSystem(JSONObject obj) {
        // The row is kept in actionObject because the confirm callback runs later. On Yes, its
        // epro_user_id is posted as user_id to user/17. On No, the user table is rebound.
        actionObject = obj;
        Utilities.customAlert(getContext(), getString(R.string.confirm_delete_user_system), getString(R.string.delete_user_entire_system), getString(R.string.yes), getString(R.string.no), () -> {
            try {
                int user_id = General.getIntFromObject(actionObject,"epro_user_id");
                String targetURL = info.wsURL + "/user/17";
                JSONObject params = new JSONObject();
                params.put("user_id", user_id);

                activityIndicator.show();
                APIHelper api = new APIHelper(requireContext(), info);
                api.jsonObjectPostRequest(targetURL, params, (response, success) -> {
                    activityIndicator.dismiss();
                    if (success) {
                        processDeleteUser(response);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }, () -> eproUserAdapter.notifyDataSetChanged());
    }

    private void processDeleteUser(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.wipe_user_failed), error);
        } else {
            // Selection state is cleared before reloading because the deleted user's studies and
            // row positions no longer apply.
            eproObject = null;
            studyList = null;
            userIndex = -1;
            studyIndex = -1;
            loadForm();
        }
    }

    private void deleteUserFromStudy(JSONObject obj) {
        // Study rows exist only after a user was selected, so eproObject is set when this runs
        // from a swipe. st_id comes from the study row, while epro_id and epro_user_id come from
        // the selected user, the latter sent as user_id.
        actionObject = obj;
        Utilities.customAlert(getContext(), getString(R.string.confirm_delete_user_study), getString(R.string.delete_user_from_study), getString(R.string.yes), getString(R.string.no), () -> {
            try {
                int st_id = General.getIntFromObject(actionObject,"st_id");
                int epro_id = General.getIntFromObject(eproObject, "epro_id");
                int epro_user_id = General.getIntFromObject(eproObject, "epro_user_id");
                String targetURL = info.wsURL + "/epro/6";
                JSONObject params = new JSONObject();
                params.put("st_id", st_id);
                params.put("epro_id", epro_id);
                params.put("user_id", epro_user_id);

                activityIndicator.show();
                APIHelper api = new APIHelper(requireContext(), info);
                api.jsonObjectPostRequest(targetURL, params, (response, success) -> {
                    activityIndicator.dismiss();
                    if (success) {
                        processDeleteSubjectFromStudy(response);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }, () -> studyAdapter.notifyDataSetChanged());
    }

    private void processDeleteSubjectFromStudy(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_subject_failed), error);
        } else {
            // Selection is kept, so processUsers finds the same epro_id in the fresh response and
            // rebuilds studyList without the removed row.
            loadForm();
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    private void buildStudyList(int epro_user_id) {
        // Builds the path from the user id, so a wsURL of W and an id of 12 request W/epro/4/12.
        String targetURL = String.format("%s/epro/4/%s", info.wsURL, epro_user_id);
        activityIndicator.show();
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(targetURL, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                buildUserStudyList(response);
            }
        });
    }

    private void buildUserStudyList(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_subject_failed), error);
        } else {
            // Both adapters are notified: the user table redraws to move the highlight to the
            // tapped row, and the study table shows the new rows.
            studyList = General.getJsonArrayFormObject(obj,"study_list");
            eproUserAdapter.notifyDataSetChanged();
            studyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void addTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds filteredEPROList on every edit using the same lowercase contains test
                // as processUsers. eproList is already set here because the watcher is only
                // attached after processUsers assigns it.
                String text = s.toString().toLowerCase();
                filteredEPROList = new JSONArray();
                // Reset so a selected user that the new filter hides loses its highlight.
                // Otherwise the user's new position is found below. For example, if the selected
                // user is the second match, userIndex becomes 1.
                userIndex = -1;
                for (int i = 0; i < eproList.length(); i++) {
                    try {
                        JSONObject classObj = eproList.getJSONObject(i);
                        String email = General.getStringFromObject(classObj, "epro_email");
                        if (email.toLowerCase().contains(text)) {
                            filteredEPROList.put(classObj);
                            // The selected user keeps its highlight at its new position.
                            if (eproObject != null && General.getIntFromObject(classObj, "epro_id") == General.getIntFromObject(eproObject, "epro_id"))
                                userIndex = filteredEPROList.length() - 1;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                // Only the user table is refreshed, so the selected user's studies stay listed
                // even when that user is filtered out.
                eproUserAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

    @OnClick(R.id.lblDeleteLost)
    void deleteLostTapped() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        // Opens the lost-users screen with the same Info. The cast requires the host activity to
        // be a HomeActivity.
        DeleteLostUsersFragment fragment = new DeleteLostUsersFragment();
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    /**
     * Shows each studyList row as study and host in the title, and subject profile id and role in
     * the detail. Tapping a row only moves the highlight.
     */
    private class StudyAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_subjects, viewGroup, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int i) {
            try {
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                holder.btnDisclosure.setVisibility(View.GONE);
                holder.btnStatus.setVisibility(View.GONE);

                JSONObject obj = studyList.getJSONObject(i);

                String stName = General.getStringFromObject(obj,"st_name");
                String hostName = General.getStringFromObject(obj,"host_name");
                String roleName = General.getStringFromObject(obj,"role_name");
                String subProfileId = General.getStringFromObject(obj,"sub_profile_id");

                // The row's view id stores the bound position so the click listener can recover
                // which row was tapped.
                holder.row.setId(i);
                holder.lblTitle.setText(String.format("%s: %s - %s: %s", getString(R.string.study), stName, getString(R.string.host), hostName));
                holder.lblDetail.setText(String.format("%s: %s - %s: %s", getString(R.string.subject), subProfileId, getString(R.string.role), roleName));
                holder.row.setOnClickListener(view -> {
                    studyIndex = view.getId();
                    notifyDataSetChanged();
                });

                // A row is highlighted when its position equals studyIndex, which a row tap sets
                // and a user selection resets to -1.
                int cardColor = studyIndex == i ? R.color.hl_color : R.color.card_color;
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), cardColor));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() { return studyList != null ? studyList.length() : 0; }
    }

    /**
     * Shows each filteredEPROList row as email and pin in the title, and user name and password in
     * the detail. Tapping a row selects that user and loads their studies.
     */
    private class EPROUserAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_subjects, viewGroup, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int i) {
            try {
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                JSONObject obj = filteredEPROList.getJSONObject(i);

                String email = General.getStringFromObject(obj,"epro_email");
                String username = General.getStringFromObject(obj,"user_name");
                String pin = General.getStringFromObject(obj,"epro_pin");
                String password = General.getStringFromObject(obj,"epro_password");

                holder.row.setId(i);
                holder.lblTitle.setText(String.format("%s - %s", email, pin));
                holder.lblDetail.setText(String.format("%s - %s", username, password));
                // The highlight does not change at tap time. It appears when buildUserStudyList
                // notifies this adapter after the study response arrives, and it never appears if
                // that request fails.
                holder.row.setOnClickListener(view -> {
                    try {
                        userIndex = view.getId();
                        studyIndex = -1;
                        // The view id equals the row's position in filteredEPROList at bind time,
                        // so the tapped user is read from the filtered list, not the full one.
                        JSONObject userObj = filteredEPROList.getJSONObject(view.getId());
                        eproObject = userObj;
                        int epro_user_id = General.getIntFromObject(userObj,"epro_user_id");
                        buildStudyList(epro_user_id);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

                // Marks the row whose position equals userIndex, which row taps and the search
                // watcher keep pointing into filteredEPROList.
                int cardColor = userIndex == i ? R.color.hl_color : R.color.card_color;
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), cardColor));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() { return filteredEPROList != null ? filteredEPROList.length() : 0; }
    }
}
