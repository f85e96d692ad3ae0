/*
 * Builds a screen where the user picks either a host or a study, then a role, and posts a request
 * to join that level. Loading is chained: loadForm asks for hosts, processHosts on success asks
 * for studies, and processStudy reveals the content and attaches both tables. A tap on a row in
 * either table sets selectedEntry and level_id, clears the other table's selection and calls
 * loadRole, which fills ddRole from the reply. joinTapped posts the chosen role_id with level_id,
 * and the search box filters only the study table.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.graphics.Color;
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
import android.widget.ScrollView;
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
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinFragment extends Fragment implements IOnBackPressed {
    /**
     * Tag passed to every Log.e call in this fragment.
     */
    private final String TAG = "JoinFragment";
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblHosts) TextView lblHosts;
    @BindView(R.id.lblStudies) TextView lblStudies;
    @BindView(R.id.lblJoinFoll) TextView lblJoinFoll;
    @BindView(R.id.lblJoined) TextView lblJoined;
    @BindView(R.id.lblJoin) TextView lblJoin;
    @BindView(R.id.lblAs) TextView lblAs;
    @BindView(R.id.tableHosts) RecyclerView tableHosts;
    @BindView(R.id.tableStudies) RecyclerView tableStudies;
    @BindView(R.id.txtSearch) EditText txtSearch;
    @BindView(R.id.ddRole) CustomDD ddRole;
    @BindView(R.id.ll_table1) LinearLayout ll_table1;
    @BindView(R.id.ll_table2) LinearLayout ll_table2;

    /**
     * Both adapters are created only in processStudy, after both lists have arrived.
     */
    private HostAdapter hostAdapter;
    private StudyAdapter studyAdapter;
    /**
     * The host or study object tapped last; the search filter also compares study entries against
     * it by reference.
     */
    private JSONObject selectedEntry;
    /**
     * host_list is always shown in full, study_list keeps the whole study reply, and
     * filt_study_list is the subset StudyAdapter reads; all stay null until their replies arrive.
     */
    private JSONArray host_list, study_list, filt_study_list;

    private AlertDialog activityIndicator;
    private Info info;
    /**
     * level_id is the host_id or st_id of the current choice and feeds both the roles request and
     * the join payload; hostIndex and studyIndex are highlighted row positions, -1 meaning none,
     * and a tap sets one while clearing the other.
     */
    private int level_id, hostIndex = -1, studyIndex = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join, container, false);
        // Binding must run before any view field below is touched.
        ButterKnife.bind(this, view);

        // info and activityIndicator are set only when arguments exist, yet loadForm and setColors
        // read both.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        // Hidden until processRoles receives a role list for a tapped row.
        ddRole.setVisibility(View.GONE);

        loadForm();

        return view;
    }

    /**
     * Sets titles and colours and hides scrollContent until the study reply arrives.
     */
    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.join_host_or_study));
        // Placeholder built from two resources; a row tap replaces it with the chosen name, and
        // joinTapped checks this text.
        lblJoined.setText(String.format("%s/%s", getString(R.string.study), getString(R.string.host_name)));

        scrollContent.setVisibility(View.GONE);

        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        lblJoined.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblAs.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblJoinFoll.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblHosts.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblStudies.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        lblHosts.setText(String.format("%s (%s)", getString(R.string.hosts), getString(R.string.tap_row_to_join)));
        lblStudies.setText(String.format("%s (%s)", getString(R.string.studies), getString(R.string.tap_row_to_join)));

        // The join button takes the segment colour carried in info.
        General.makeBuilderButton(lblJoin, info.segColor);
    }

    private void loadForm() {
        setColors();

        // The indicator spans both requests. It is dismissed on a failed request, on a host error
        // or an unreadable host reply, or at the start of processStudy.
        activityIndicator.show();
        // First of the two chained requests; the study request starts only from processHosts.
        String url = info.wsURL.concat("/host/5");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            if (success) {
                try {
                    // A missing host_list key throws here, and the catch closes the indicator.
                    processHosts(response);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    activityIndicator.dismiss();
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processHosts(JSONObject response) throws JSONException {
        String ws_error = General.getErrorFromObject(response);
        // On a service error the study request is never sent, so the content stays hidden.
        if (!ws_error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_hosts), ws_error);
            return;
        }

        // Stored before the study request so HostAdapter can read it once it is created.
        host_list = response.getJSONArray("host_list");

        String url = info.wsURL.concat("/study/6");
        // Nested request; a parse error inside processStudy is only logged.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (studyResponse, success) -> {
            if (success) {
                try {
                    processStudy(studyResponse);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processStudy(JSONObject response) throws JSONException {
        // Dismissed first so the indicator closes on the error return as well.
        activityIndicator.dismiss();

        String ws_error = General.getErrorFromObject(response);
        if (!ws_error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_studies), ws_error);
            return;
        }

        // Content becomes visible only after both replies parse without a service error.
        scrollContent.setVisibility(View.VISIBLE);
        study_list = response.getJSONArray("study_list");

        // The watcher reads study_list and studyAdapter, both assigned in this method before any
        // typing can reach it.
        addTextChangeListener(txtSearch);

        // The filtered list starts with every study so the table shows all rows before any search.
        filt_study_list = new JSONArray();
        for (int i = 0; i < study_list.length(); i++) {
            filt_study_list.put(study_list.getJSONObject(i));
        }

        hostAdapter = new HostAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableHosts, hostAdapter);

        studyAdapter = new StudyAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableStudies, studyAdapter);
    }

    private void addTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-insensitive substring match; empty text matches every name and restores the
                // full list, and "ab" matches "Lab Study".
                String filter_text = s.toString().toLowerCase();
                filt_study_list = new JSONArray();
                // Reset, then found again below only if the selected study still passes the
                // filter.
                studyIndex = -1;
                for (int i = 0; i < study_list.length(); i++) {
                    try {
                        JSONObject entry = study_list.getJSONObject(i);
                        String st_name = General.getStringFromObject(entry, "st_name").toLowerCase();

                        if (st_name.contains(filter_text)) {
                            filt_study_list.put(entry);
                            // Reference comparison: if the selected study sits at index 4 and two
                            // earlier studies also match, it is put third, so studyIndex becomes
                            // 2. A selected host is never in study_list, so studyIndex stays -1.
                            if (entry == selectedEntry) {
                                studyIndex = filt_study_list.length() - 1;
                            }
                        }
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
                // Rebuilds the study rows from the new subset; the host table is untouched.
                studyAdapter.notifyDataSetChanged();
            }
        });
    }

    // ===== Table Helper Class
    private class HostAdapter extends RecyclerView.Adapter<CardViewHolder> {
        // ====== Host Adapter Define
        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            try {
                JSONObject entry = host_list.getJSONObject(position);
                String host_name = General.getStringFromObject(entry, "host_name");
                int host_id = General.getIntFromObject(entry, "host_id");

                holder.lblTitle.setTextSize(12);
                holder.lblTitle.setText(String.format("%s - %s: %s", host_name, getString(R.string.id), host_id));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // The row id holds the position so the click listener can read back which entry
                // was tapped.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        hostIndex = v.getId();
                        // Clears any study choice so only one table shows a highlight.
                        studyIndex = -1;
                        selectedEntry = host_list.getJSONObject(v.getId());

                        // The host's id becomes the level for both the role lookup and the join
                        // payload.
                        level_id = General.getIntFromObject(selectedEntry, "host_id");
                        loadRole();

                        // show the selected name and refresh the row highlight
                        String host_name1 = General.getStringFromObject(selectedEntry, "host_name");
                        lblJoined.setText(host_name1);
                        hostAdapter.notifyDataSetChanged();
                        // Study rows are redrawn so a previous study highlight disappears.
                        studyAdapter.notifyDataSetChanged();
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }

                });

                // The tapped host row uses hl_color; every other row uses card_color.
                int itemColor = hostIndex == position ? R.color.hl_color : R.color.card_color;
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), itemColor));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Reports no rows until the host reply has been stored.
            return host_list != null ? host_list.length() : 0;
        }
    }

    // ==== Button Events
    @OnClick(R.id.lblJoin)
    void joinTapped() {
        // Disabled to block repeat taps; re-enabled on a failed check or when the reply arrives.
        lblJoin.setEnabled(false);

        // Both a chosen name and a role text are required before anything is sent.
        if (lblJoined.getText().toString().trim().isEmpty() || ddRole.getCurrentText().equals("")) {
            Utilities.showAlert(getContext(), getString(R.string.no_host_or_study_selected), getString(R.string.tap_join_button));
            lblJoin.setEnabled(true);
            return;
        }

        try {
            activityIndicator.show();

            JSONObject payload = new JSONObject();
            // role_id comes from the dropdown and level_id from the last tapped row.
            payload.put("role_id", ddRole.getCurrentValue());
            payload.put("level_id", level_id);

            String url = info.wsURL.concat("/role/5");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, payload, (response, success) -> {
                // Button and indicator are restored whether the request succeeded or not.
                lblJoin.setEnabled(true);
                activityIndicator.dismiss();

                if (success) {
                    // On a failed request nothing is shown beyond the restored button.
                    processJoin(response);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Shows the service error if present, otherwise a success alert.
     */
    private void processJoin(JSONObject response) {
        String ws_error = General.getErrorFromObject(response);
        if (!ws_error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.join_failed), ws_error);
            return;
        }

        Utilities.showAlert(getContext(), getString(R.string.join_succeeded), getString(R.string.member_of_level_selected));
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Returns to the previous fragment on the back stack.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

    private class StudyAdapter extends RecyclerView.Adapter<CardViewHolder> {
        // ====== Study Adapter Define
        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            try {
                JSONObject entry = filt_study_list.getJSONObject(position);
                String host_name = General.getStringFromObject(entry, "host_name");
                int host_id = General.getIntFromObject(entry, "host_id");

                String st_name = General.getStringFromObject(entry, "st_name");
                int st_id = General.getIntFromObject(entry, "st_id");

                holder.lblTitle.setText(String.format("%s - %s:  %s", host_name, getString(R.string.id), host_id));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setText(String.format("%s - %s:  %s", st_name, getString(R.string.id), st_id));
                holder.lblTitle.setTextSize(13);
                holder.lblDetail.setTextSize(11);
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                // Position stored as id, as in the host table, for the click listener.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        studyIndex = v.getId();
                        // Clears the host choice and redraws host rows to drop their highlight.
                        hostIndex = -1;
                        hostAdapter.notifyDataSetChanged();
                        // selectedEntry now holds the selected study entry, and level_id becomes
                        // its st_id.
                        selectedEntry = filt_study_list.getJSONObject(v.getId());
                        // The study's st_id becomes the level for role lookup and join.
                        level_id = General.getIntFromObject(selectedEntry, "st_id");
                        loadRole();

                        // show the selected name and refresh the row highlight
                        String st_name1 = General.getStringFromObject(selectedEntry, "st_name");
                        lblJoined.setText(st_name1);
                        studyAdapter.notifyDataSetChanged();

                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                });

                // The tapped study uses info.hlColor and other rows white, unlike the host table's
                // resource colours.
                int itemColor = studyIndex == position ? info.hlColor : Color.WHITE;
                holder.row.setBackgroundColor(itemColor);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until processStudy builds the filtered list.
            return filt_study_list != null ? filt_study_list.length() : 0;
        }
    }

    // region Custom Functions
    private void loadRole() {
        // The level id is appended to the path; level_id 12 gives wsURL followed by "/role/4/12".
        String url = String.format("%s/role/4/%s", info.wsURL, level_id);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            // A failed request is ignored, leaving ddRole as it was.
            if (success) {
                try {
                    processRoles(response);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    private void processRoles(JSONObject response) throws JSONException {
        String ws_error = General.getErrorFromObject(response);
        if (!ws_error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.get_roles_failed), ws_error);
            return;
        }

        // The dropdown is shown only once a role reply without a service error arrives.
        ddRole.setVisibility(View.VISIBLE);
        JSONArray role_list = response.getJSONArray("role_list");
        // Builds dropdown choices from each role's role_desc and role_id fields; joinTapped later
        // reads the chosen value as role_id.
        role_list = General.makeFieldChoices(role_list, "role_desc", "role_id");
        ddRole.setFieldValue(role_list, -1);
    }
    // endregion
}
