/*
 * Lets a user pick a study from a server-loaded list and turn its meddra_enabled and
 * whodrug_enabled flags on or off with two switches, then post them back. onCreateView reads the
 * Info argument and calls loadForm, which fetches the studies. processStudies stores them,
 * attaches the search-box filter and creates the row adapter. Typing rebuilds filt_study_list from
 * study_list, and updateSelIndex finds the highlighted row again. Tapping a row sets
 * currStudyObject and copies its flags into the switches. saveTapped posts the switch values for
 * currStudyObject, and processSave writes the same values into that JSON object so the row text
 * updates without a reload.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onBackPressed always returns false.
 */
public class MedicalCodingPermissionFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    @BindView(R.id.lblStudy) TextView lblStudy;
    @BindView(R.id.lblGrantPermission) TextView lblGrantPermission;
    @BindView(R.id.swMedra) CustomSwitch swMedra;
    @BindView(R.id.swWhoDrug) CustomSwitch swWhoDrug;
    @BindView(R.id.txtStudy) EditText txtStudy;
    @BindView(R.id.tableList) RecyclerView tableList;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    /**
     * Full study list as returned by the server; null until the first successful load.
     */
    private JSONArray study_list;
    /**
     * Rows currently shown: either the same array as study_list or a new array holding the very
     * same JSONObject instances, which updateSelIndex relies on.
     */
    private JSONArray filt_study_list;
    /**
     * Study that a save targets; null until a row is tapped, and it stays set even when a filter
     * hides its row.
     */
    private JSONObject currStudyObject;
    /**
     * Position of currStudyObject within filt_study_list, used only to highlight a row; -1 means
     * no row is highlighted.
     */
    private int selIndex = -1;

    private Info info;
    private TableAdapter tableAdapter;
    private AlertDialog activityIndicator;
    private final String TAG = "MedicalCoPerFrag";

    public MedicalCodingPermissionFragment() { }

    /**
     * Loading starts only when arguments are present; otherwise info and activityIndicator stay
     * null, the content stays hidden and the switches are left as inflated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_medical_coding_permission, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return view;
    }

    /**
     * The content area is hidden here and shown only after a successful study load; both switches
     * start checked, so a study is not yet reflected in them.
     */
    private void setColors() {
        navTitle.setText(getString(R.string.coding_permissions));
        btnBack.setVisibility(View.VISIBLE);
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        rl_content.setVisibility(View.GONE);
        lblStudy.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swWhoDrug.setChecked(true);
        swMedra.setChecked(true);
        General.makeBuilderButton(lblGrantPermission, info.segColor);
    }

    private void loadForm() {
        setColors();

        activityIndicator.show();
        // GET to the study endpoint; when success is false the spinner is dismissed and nothing
        // else happens, so the content stays hidden.
        String url = info.wsURL.concat("/study/8");
        APIHelper helper = new APIHelper(requireContext(), info);
        helper.jsonObjectGetRequest(url, (object, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    // JSON or other errors while processing are only logged, leaving the screen in
                    // whatever state processing reached.
                    processStudies(object);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * A non-empty error from the response shows an error and keeps the content hidden. Otherwise
     * filt_study_list starts as the same array as study_list, and the filter listener and adapter
     * are attached only here, so searching does nothing before a load.
     */
    private void processStudies(JSONObject object) throws JSONException {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            String msg = getString(R.string.error_getting_studies);
            Utilities.showWsError(requireContext(), msg, error);
        } else {
            rl_content.setVisibility(View.VISIBLE);
            study_list = object.getJSONArray("study_list");
            filt_study_list = study_list;
            addTextChangeListener(txtStudy);
            tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableList, tableAdapter);
        }
    }

    private void addTextChangeListener(EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // The filter is lower-cased and matched as a substring of the lower-cased st_name; for
            // example, "onc" keeps a study named "Oncology-01" and drops "Cardio-02".
            public void afterTextChanged(Editable editable) {
                String filter = editable.toString().toLowerCase();
                if (filter.equals("")) {
                    filt_study_list = new JSONArray();
                    // An empty filter shows the full list again by pointing back at study_list.
                    filt_study_list = study_list;
                    updateSelIndex();
                    tableAdapter.notifyDataSetChanged();
                } else {
                    filt_study_list = new JSONArray();
                    try {
                        for (int i = 0; i < study_list.length(); i++) {
                            JSONObject stud_obj = study_list.getJSONObject(i);
                            String name = General.getStringFromObject(stud_obj, "st_name");
                            if (name.toLowerCase().contains(filter)) {
                                filt_study_list.put(stud_obj);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    updateSelIndex();
                    tableAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Compares by reference, not by content, and stops at the first match. Example: the selected
     * study is at index 3 of the full list and a filter leaves it first, so selIndex becomes 0; if
     * the filter removes it, selIndex is -1 and no row is highlighted.
     */
    private void updateSelIndex() {
        selIndex = -1;
        for (int i = 0; i < filt_study_list.length(); i++) {
            if (filt_study_list.opt(i) == currStudyObject) {
                selIndex = i;
                return;
            }
        }
    }

    @OnClick(R.id.layoutBack) public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Without a selected study an alert is shown and nothing is sent.
     */
    @OnClick(R.id.lblGrantPermission) public void saveTapped() {
        if (currStudyObject == null) {
            Utilities.showAlert(getContext(), getString(R.string.select_study),
                    getString(R.string.set_coding_rights));
            return;
        }

        activityIndicator.show();
        String url = info.wsURL.concat("/study/11");
        JSONObject object = new JSONObject();
        try {
            // The body carries the study id and the switch states as they are at the moment of the
            // tap, not the stored flags of the study.
            object.put("st_id", General.getIntFromObject(currStudyObject, "st_id"));
            object.put("meddra_enabled", swMedra.isChecked());
            object.put("whodrug_enabled", swWhoDrug.isChecked());
            APIHelper helper = new APIHelper(requireContext(), info);
            helper.jsonObjectPostRequest(url, object, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    try {
                        processSave(response);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the body is only logged, and the spinner shown above is
            // not dismissed on this path.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * On success the flags are written into currStudyObject in place; because both lists share
     * that object, the row text shows Yes or No from the new values after the rebind.
     */
    private void processSave(JSONObject response) throws JSONException {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            String msg = getString(R.string.save_coding_rights_failed);
            Utilities.showWsError(requireContext(), msg, error);
        } else {
            currStudyObject.put("meddra_enabled", swMedra.isChecked());
            currStudyObject.put("whodrug_enabled", swWhoDrug.isChecked());
            tableAdapter.notifyDataSetChanged();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Binds rows from filt_study_list at bind time, so each notifyDataSetChanged after filtering,
     * selecting or saving redraws from the current list.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailLabelViewHolder>  {

        @NonNull
        @Override
        public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contactView = inflater.inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, int position) {
            try {
                JSONObject stud_obj = filt_study_list.getJSONObject(position);
                String st_name = General.getStringFromObject(stud_obj, "st_name");
                String host_name = General.getStringFromObject(stud_obj, "host_name");
                String medra_str = General.getBooleanFromObject(stud_obj, "meddra_enabled") ?
                        getString(R.string.yes) : getString(R.string.no);
                String who_str = General.getBooleanFromObject(stud_obj, "whodrug_enabled") ?
                        getString(R.string.yes) : getString(R.string.no);

                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // Skipped when the holder has no accessory button.
                if (holder.btnAccessory != null) {
                    holder.btnAccessory.setVisibility(View.GONE);
                }

                holder.lblTitle.setText(st_name);
                // Detail text reads as host, then the MedDRA flag, then the WHO Drug flag, each
                // label followed by its value, with Yes or No shown for the two flags.
                holder.lblDetail.setText(String.format("%s: %s - %s: %s -- %s: %s ",
                        getString(R.string.host), host_name, getString(R.string.medDRA),
                        medra_str, getString(R.string.WHO_drug), who_str));

                // The row's view id carries its position for the click handler
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        // The position comes from the view id set when the row was bound, not from
                        // the adapter position at click time.
                        selIndex = view.getId();
                        JSONObject sel_obj = filt_study_list.getJSONObject(view.getId());
                        currStudyObject = sel_obj;
                        swMedra.setChecked(
                                General.getBooleanFromObject(currStudyObject, "meddra_enabled"));
                        swWhoDrug.setChecked(
                                General.getBooleanFromObject(currStudyObject, "whodrug_enabled"));
                        // Rebinds every row so the old highlight clears and the new one is drawn.
                        this.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

                @ColorRes int bgColor = R.color.card_color;
                // Only the row whose position equals selIndex gets the highlight colour; all other
                // rows get the card colour.
                if (selIndex == position) {
                    bgColor = R.color.hl_color;
                }
                holder.layoutRow.setBackgroundColor(
                        ContextCompat.getColor(requireContext(), bgColor));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first successful load sets the list.
            return filt_study_list != null ? filt_study_list.length() : 0;
        }
    }
}
