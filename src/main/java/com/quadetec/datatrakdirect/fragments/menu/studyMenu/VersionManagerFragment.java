/*
 * onCreateView binds and styles the views, sets up the date field and calls loadVersions.
 * loadVersions stores ver_list in verList and calls displayVersions, which gates the form and
 * attaches a VersionAdapter. Adding, publishing and deleting all go through post(); on success it
 * clears the form and reloads, so the list and the save button's state are recomputed from the
 * server after every change. Row buttons capture their row's JSON object and pass it to
 * publishVersion or deleteVersion, each of which asks for confirmation first.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.VersionViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Protocol versions of the study. The list comes from /version/1 (ver_list); a version still in
 * development (ver_status 1) can be published or deleted from its row. The form below adds a new
 * version (/version/2); only one version may be in development at a time. Migrate opens
 * MigrateFragment, which moves sites and subjects onto released versions.
 */
public class VersionManagerFragment extends Fragment {

    private static final String TAG = "VersionManager";

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblExit)
    TextView lblMigrate;
    @BindView(R.id.lblAddNew)
    TextView lblAddNew;
    @BindView(R.id.lblAddNewVersion)
    TextView lblAddNewVersion;
    @BindView(R.id.lblAddVersion)
    TextView lblSave;
    @BindView(R.id.txtVersion)
    EditText txtVersion;
    @BindView(R.id.dtEffectiveDate)
    CustomDate dtEffectiveDate;
    @BindView(R.id.tableVersions)
    RecyclerView tableVersions;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    @BindView(R.id.cbDonotCond)
    CustomSwitch cbDonotCond;
    @BindView(R.id.lblOnlyOne)
    TextView lblOnlyOne;
    @BindView(R.id.txtDesc)
    EditText txtDesc;

    private Info info;
    /**
     * Empty until the first load, so getItemCount is 0 before then.
     */
    private JSONArray verList = new JSONArray();
    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_version_manager, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
        }
        activityIndicator = Utilities.progressDialog(getContext());
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.version_control));
        // The label bound from the lblExit id shows "Migrate"; migrateTapped is wired to the
        // layoutInfo view.
        lblMigrate.setText(String.format("%s", "Migrate"));
        // Save and Add New are drawn as builder buttons in the study's segColor.
        General.makeBuilderButton(lblSave, info.segColor);
        General.makeBuilderButton(lblAddNew, info.segColor);
        // The date field is set up with the study's date and time formats from info, and
        // saveTapped sends its text exactly as shown.
        dtEffectiveDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
        loadVersions();
        return view;
    }

    private void loadVersions() {
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(info.wsURL.concat("/version/1"), (response, success) -> {
            activityIndicator.dismiss();
            if (!success) return;
            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.error_getting_versions), error);
                return;
            }
            verList = General.getJsonArrayFormObject(response, "ver_list");
            displayVersions();
        });
    }

    /**
     * A new version can only be added while no version is in development.
     */
    private void displayVersions() {
        // The loop does not stop early, and any status of 1 is enough. For example, statuses [2,
        // 1, 2] set bDevelopment at the second entry; an empty list leaves it false and the form
        // enabled.
        boolean bDevelopment = false;
        for (int index = 0; index < verList.length(); index++) {
            if (General.getIntFromObject(verList.optJSONObject(index), "ver_status") == 1) bDevelopment = true;
        }
        lblOnlyOne.setVisibility(bDevelopment ? View.VISIBLE : View.GONE);
        // Disabled and dimmed to 0.5 alpha while a development version exists; back to enabled at
        // full alpha when none does.
        lblSave.setEnabled(!bDevelopment);
        lblSave.setAlpha(bDevelopment ? 0.5f : 1f);
        // A fresh adapter on every load so the table reflects the new verList.
        CommonFunctions.decorateTable(getContext(), 0, tableVersions, new VersionAdapter());
    }

    @OnClick(R.id.lblAddNew)
    void addNewTapped() {
        // Resets every input and scrolls to the top; post also calls this after each successful
        // add, publish or delete.
        txtVersion.setText("");
        txtDesc.setText("");
        dtEffectiveDate.setText("");
        cbDonotCond.setChecked(false);
        scrollContent.scrollTo(0, 0);
    }

    @OnClick(R.id.lblAddVersion)
    void saveTapped() {
        String version = txtVersion.getText().toString().trim();
        String errList = "";
        // Each missing item appends a line starting with "\n", and trim drops the leading one. If
        // both are missing, the alert shows "A version label is required" with "An effective date
        // is required" on the next line.
        if (version.isEmpty()) errList = errList.concat("\nA version label is required");
        if (dtEffectiveDate.getText().trim().isEmpty()) errList = errList.concat("\nAn effective date is required");
        // Nothing is posted while any error is listed.
        if (!errList.isEmpty()) {
            Utilities.showAlert(getContext(), "Version Not Saved", errList.trim());
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("ver_id", -1);
            params.put("ver_version", version);
            params.put("ver_date", dtEffectiveDate.getText());
            // The description is sent untrimmed and may be empty.
            params.put("ver_desc", txtDesc.getText().toString());
            params.put("ver_donot_cond", General.numberWithBool(cbDonotCond.isChecked()));
            post("/version/2", params, "Version Not Saved");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Shared by add (/version/2), publish (/version/3) and delete (/version/4). A failed request
     * only closes the dialog. A server error is shown under errTitle and the form is kept. Success
     * clears the form and reloads the list.
     */
    private void post(String path, JSONObject params, String errTitle) {
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(info.wsURL.concat(path), params, (response, success) -> {
            activityIndicator.dismiss();
            if (!success) return;
            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), errTitle, error);
            } else {
                addNewTapped();
                loadVersions();
            }
        });
    }

    /**
     * After the user confirms, posts this row's ver_id to /version/3; no cancel callback is given.
     */
    private void publishVersion(JSONObject dict) {
        Utilities.customAlert(getContext(), "Publish Version", String.format("Publish version %s?", General.getStringFromObject(dict, "ver_version")),
                getString(R.string.yes), getString(R.string.cancel), () -> {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("ver_id", General.getIntFromObject(dict, "ver_id"));
                        post("/version/3", params, "Publish Failed");
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }, null);
    }

    /**
     * Same flow as publishVersion, but posts ver_id to /version/4 with its own error title.
     */
    private void deleteVersion(JSONObject dict) {
        Utilities.customAlert(getContext(), "Delete Version", String.format("Delete version %s?", General.getStringFromObject(dict, "ver_version")),
                getString(R.string.yes), getString(R.string.cancel), () -> {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("ver_id", General.getIntFromObject(dict, "ver_id"));
                        post("/version/4", params, "Delete Failed");
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }, null);
    }

    @OnClick(R.id.layoutInfo)
    void migrateTapped() {
        // MigrateFragment receives only Info.
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        MigrateFragment migrateFragment = new MigrateFragment();
        migrateFragment.setArguments(args);
        ((HomeActivity) requireActivity()).goToFragment(migrateFragment);
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    private class VersionAdapter extends RecyclerView.Adapter<VersionViewHolder> {
        @NonNull
        @Override
        public VersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VersionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_version, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VersionViewHolder holder, int position) {
            JSONObject dict = verList.optJSONObject(position);
            // Only status 1 shows Publish and Delete; rows with any other status show just their
            // text.
            boolean bDevelopment = General.getIntFromObject(dict, "ver_status") == 1;
            holder.lblTitle.setText(General.getStringFromObject(dict, "ver_version"));
            // The detail line is the status text, two spaces, then the date.
            holder.lblDetail.setText(String.format("%s  %s", General.getStringFromObject(dict, "ver_status_txt"),
                    General.getStringFromObject(dict, "ver_date")));
            holder.lblPublish.setVisibility(bDevelopment ? View.VISIBLE : View.GONE);
            holder.btnDelete.setVisibility(bDevelopment ? View.VISIBLE : View.GONE);
            // Listeners are reset on every bind so a recycled holder acts on the row now bound,
            // not on an earlier one.
            holder.lblPublish.setOnClickListener(v -> publishVersion(dict));
            holder.btnDelete.setOnClickListener(v -> deleteVersion(dict));
        }

        @Override
        public int getItemCount() {
            return verList.length();
        }
    }
}
