/*
 * Lets the user browse policy documents from the web service and add a new one or edit a selected
 * one. configure reads the Info argument and styles the screen, then loadForm GETs wsURL plus
 * "/misc/4". processPolicyList keeps the "policy_list" array, reveals the content, resets the form
 * through newForm and attaches a fresh PolicyAdapter. Tapping a row calls loadExistingForm with
 * that row's index, which fills tsID, the description and the release date. saveTapped checks the
 * description and POSTs the form to the same endpoint, and a reply with no error reloads the list.
 * policyList, tsID and currObject are shared by the adapter, the form and the save path.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyDocsFragment extends Fragment {
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.lblDefineNew) TextView lblDefine;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.tableView) RecyclerView tableView;
    @BindView(R.id.dtReleaseDate) CustomDate dtReleaseDate;
    @BindView(R.id.llContent) LinearLayout llContent;
    @BindView(R.id.tvDesc) EditText tvDesc;

    /**
     * Settings taken from the "Info" argument; wsURL, segColor and the date and time formats used
     * below all come from it.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Rows of the last successful load; adapter positions and row ids index straight into it.
     */
    private JSONArray policyList;
    /**
     * Value saveTapped sends as ts_id; newForm and loadExistingForm are the only places that set
     * it.
     */
    private int tsID;
    private JSONObject currObject;
    private boolean bChanged;
    /**
     * Validation messages of one save attempt; saveTapped resets it to an empty string before
     * addToErrorList can concat onto it.
     */
    private String errList;

    public PolicyDocsFragment() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy_docs, container,false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void configure() {
        // Hidden until a list arrives without error, so the form can't be used before policyList
        // is set.
        llContent.setVisibility(View.GONE);

        if(getArguments() != null) {
            info = getArguments().getParcelable("Info");
        }

        activityIndicator = Utilities.progressDialog(requireContext());
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(String.format("%s", "Policy Documents"));
        General.makeBuilderButton(lblNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);

        loadForm();
    }

    private void loadForm() {
        activityIndicator.show();
        // Loading and saving use the same endpoint; this is the GET, and saveTapped sends the
        // POST.
        String urlString = info.wsURL.concat("/misc/").concat("4");
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(urlString, (object, success) -> {
            // Dismissed before any check so the dialog closes on failure too; isAdded then stops
            // view work if the fragment was detached while the request was in flight.
            activityIndicator.dismiss();
            if (!isAdded()) return;
            if(success) {
                processPolicyList(object);
            }
        });
    }

    private void processPolicyList(JSONObject object) {
        // An error text in the reply is shown and processing stops, leaving policyList and the
        // content visibility as they were.
        String errMsg = General.getErrorFromObject(object);
        if(!errMsg.isEmpty()) {
            Utilities.showAlert(getContext(),String.format("%s", "Error getting policy list"), errMsg);
            return;
        }

        llContent.setVisibility(View.VISIBLE);

        policyList = General.getJsonArrayFormObject(object, "policy_list");
        dtReleaseDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);

        newForm();
        // A fresh adapter per load binds rows from the policyList just stored.
        PolicyAdapter adapter = new PolicyAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableView, adapter);
    }

    /**
     * index is a row position taken from the row's view id; an index past the list end makes
     * getJSONObject throw, which is only logged, leaving the form unchanged.
     */
    private void loadExistingForm(int index) {
        try {
            currObject = policyList.getJSONObject(index);

            setChanged(false);
            tsID = General.getIntFromObject(currObject, "ts_id");
            tvDesc.setText(General.getStringFromObject(currObject, "ts_desc"));
            // The form shows the ts_date_txt text, and saveTapped later sends whatever the control
            // holds as ts_date.
            dtReleaseDate.setText(General.getStringFromObject(currObject, "ts_date_txt"));

            lblNew.setVisibility(View.VISIBLE);
            lblDefine.setText(String.format("%s", "Edit existing policy"));
            lblSave.setText(String.format("%s", "Update Policy"));
            clearError(tvDesc);
        } catch (Exception ex) {
            Log.e("LoadExistingForm",ex.toString());
        }
    }

    /**
     * Switches the form to new mode: no current row, both inputs emptied and lblNew hidden because
     * there is no edit to leave.
     */
    private void newForm() {
        setChanged(false);

        currObject = null;
        tsID = -1;
        tvDesc.setText("");
        dtReleaseDate.setText("");

        lblNew.setVisibility(View.GONE);
        lblDefine.setText(String.format("%s", "Define new Policy"));
        lblSave.setText(String.format("%s", "Add new Policy"));
        clearError(tvDesc);
    }

    /**
     * Appends after a newline and marks the view with the error background; for example "" becomes
     * "\nDescription is required", which saveTapped trims before showing.
     */
    private void addToErrorList(View view, String msg) {
        errList = errList.concat("\n").concat(msg);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    private void setChanged(boolean bChanged) {
        this.bChanged = bChanged;
    }

    @OnClick(R.id.lblNew)
    public void newTapped() {
        newForm();
    }

    @OnClick(R.id.lblSave)
    public void saveTapped() {
        errList = "";
        // trim makes a description of only spaces count as missing; it is the only required field.
        if(tvDesc.getText().toString().trim().isEmpty()) {
            addToErrorList(tvDesc, String.format("%s", "Description is required"));
        } else {
            clearError(tvDesc);
        }
        if(!errList.trim().isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), errList.trim());
            return;
        }

        activityIndicator.show();
        JSONObject params = new JSONObject();
        try {
            // tsID is -1 for a new policy, otherwise the id of the one being edited.
            params.put("ts_id", tsID);
            params.put("ts_desc", tvDesc.getText().toString());
            params.put("ts_date", dtReleaseDate.getText());
            String urlString = info.wsURL.concat("/misc/").concat("4");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(urlString, params, (object, success) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if(success) {
                    processSave(object);
                }
            });
        } catch (Exception ex) {
            Log.e("PolicySave", ex.toString());
        }
    }

    /**
     * An error text in the reply is shown and the form keeps its entries, so the user can retry.
     */
    private void processSave(JSONObject object) {
        String errMsg = General.getErrorFromObject(object);
        if(!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_unsuccessful), errMsg);
            return;
        }
        // The reloaded list returns the form to "new" mode.
        loadForm();
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    private class PolicyAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                // The shared subject card is trimmed for policies: the status button is hidden and
                // the detail line is shown.
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.lblTitle.setTextSize(15.0f);
                holder.lblDetail.setTextSize(11.0f);

                JSONObject obj = policyList.getJSONObject(position);
                // Falls back to "No Description Set" when ts_desc is absent or blank, so no row
                // shows an empty title.
                String tsDesc = obj.has("ts_desc") && !General.getStringFromObject(obj, "ts_desc").trim().isEmpty() ?
                                    General.getStringFromObject(obj, "ts_desc"):
                                    "No Description Set";
                String tsDate = General.getStringFromObject(obj, "ts_date_txt");

                holder.lblTitle.setText(tsDesc);
                holder.lblDetail.setText(tsDate);

                // Position kept in the row's id for the click listener; both are set again on
                // every bind since holders are recycled.
                holder.row.setId(position);
                holder.row.setOnClickListener(row -> loadExistingForm(row.getId()));
            } catch (Exception ex) {
                Log.e("PolicyAdapter", ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero before the first load, when policyList is still null.
            return policyList != null ? policyList.length():0;
        }
    }
}
