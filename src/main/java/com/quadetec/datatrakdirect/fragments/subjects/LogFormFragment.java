/*
 * Shows a subject's log forms: it loads the current log selection and the log form list from the
 * web service, fills a spinner of forms and a list of records for the chosen form, and opens form
 * rendering to add or view a record. setInfo must run before the view is created, since setColors
 * reads info and subInfo and then starts the chain. The chain runs loadSystem, then
 * processCurrLog, then processLogInfo, then setCurrentLogForm, and the adapter reads the shared
 * formRecs and currForm fields. Picking another form in the spinner posts the new id, and an
 * error-free reply reruns loadSystem so the whole chain reloads. A swipe-to-delete action is
 * attached only when the right check in processLogInfo passes, and it hands the record to
 * DeleteEventFragment.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.fragments.DeleteEventFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFormFragment extends Fragment {

    private static final String TAG = "LogFormFragment";

    @BindView(R.id.rl_content)
    RelativeLayout rl_content;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblAddNewLogForm)
    TextView lblAddNewLogForm;
    @BindView(R.id.tableLogs)
    RecyclerView tableLogs;

    @BindView(R.id.lblSite1)
    DLabel lblSite;
    @BindView(R.id.lblSubject1)
    DLabel lblSubject;
    @BindView(R.id.lblVersion1)
    DLabel lblVersion;

    @BindView(R.id.spiLogForm)
    CSpinner spiLogForm;

    /**
     * Shown for the two chained GET requests and kept open between them; each failure path and
     * processLogInfo dismiss it.
     */
    private AlertDialog activityIndicator;

    // MARK: - Global properties
    private Info info;
    /**
     * Subject JSON passed to setInfo; supplies sub_id, site, version and the access rights object.
     */
    private JSONObject subInfo;
    /**
     * Log form object currently selected; read by the add button, the delete action and row taps
     * for its form_id and form_name.
     */
    private JSONObject currForm;
    private JSONObject subAccessRights;
    private JSONArray logForms;
    /**
     * Records of currForm; adapter position i shows and acts on element i.
     */
    private JSONArray formRecs;
    private int subID;
    /**
     * Form id from the server's current selection; 0 means none was chosen and processLogInfo
     * falls back to the first form.
     */
    private int currLogID;
    /**
     * With value 1 and at least one record, the add button is hidden.
     */
    private int relation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_form, container, false);
        // Binding must come before setColors, which writes to the bound views.
        ButterKnife.bind(this, view);

        setColors();
        return view;
    }

    public void setInfo(Info info, JSONObject subInfo) {
        this.info = info;
        this.subInfo = subInfo;

        // Cached once here; its key "22" is checked on every row tap.
        this.subAccessRights = General.getJsonObjectFormObject(this.subInfo, "subject_access_rights");
    }

    // MARK: - Private Function

    private void setColors() {
        // Content stays hidden until processLogInfo gets an error-free reply.
        rl_content.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.log_forms));
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        // Stored because processCurrLog builds the second request URL from it.
        subID = General.getIntFromObject(subInfo, "sub_id");
        lblSite.setText(General.getStringFromObject(subInfo, "site_name"));
        lblSubject.setText(General.getStringFromObject(subInfo, "sub_profile_id"));
        String verText = getString(R.string.version) + " - " + General.getStringFromObject(subInfo, "sub_ver_txt");
        lblVersion.setText(verText);

        activityIndicator = Utilities.progressDialog(getContext());
        General.makeBuilderButton(lblAddNewLogForm, info.segColor);

        // Starts the first request only after the labels and dialog exist.
        loadSystem();
    }

    private void loadSystem() {
        // First request: reads which log form is current for the subject.
        String urlStr = info.wsURL.concat("/subject/2");
        activityIndicator.show();

        APIHelper helper = new APIHelper(requireContext(), info);
        helper.jsonObjectGetRequest(urlStr, (JSONObject result, boolean isSuccess) -> {

        // On success the dialog is left showing, because processCurrLog chains a second request.
        if (isSuccess) {
               processCurrLog(result);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processCurrLog(JSONObject result) {
        // A service error ends the chain here, so the second request is never sent.
        String errStr = General.getErrorFromObject(result);
        if (!errStr.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_accessing_cycles), errStr);
            return;
        }

        // May be 0; processLogInfo then falls back to the first form in the list.
        this.currLogID = General.getIntFromObject (result, "curr_log_id");

        // With wsURL "base" and subID 42 this gives "base/subject/5/42".
        String urlStr = String.format("%s/subject/5/%s", info.wsURL, subID);

        APIHelper helper = new APIHelper(requireContext(), info);
        helper.jsonObjectGetRequest(urlStr, (JSONObject loginfoObj, boolean isSuccess) -> {
            if (isSuccess) {
                try {
                    // A JSONException from a missing array is only logged; processLogInfo has
                    // already dismissed the dialog by then.
                    processLogInfo(loginfoObj);
                } catch (JSONException js) {
                    Log.e(TAG, js.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processLogInfo(JSONObject result) throws JSONException {
        // Dismissed first so both the error return and the success path close the dialog.
        activityIndicator.dismiss();
        String errStr = General.getErrorFromObject (result);
        if (!errStr.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_accessing_log), errStr);
            return;
        }

        rl_content.setVisibility(View.VISIBLE);

        // getJSONArray throws JSONException if the key is absent, which the caller catches.
        this.logForms = result.getJSONArray("log_form_list");
        // Reset so no records from an earlier load remain if setCurrentLogForm finds no matching
        // form.
        this.formRecs = new JSONArray();
        // Example: curr_log_id 0 and forms [id 7, id 9] select form 7; with an empty list
        // currLogID stays 0.
        if (this.currLogID == 0 && this.logForms.length() > 0) {
            JSONObject obj = this.logForms.getJSONObject (0);
            this.currLogID = General.getIntFromObject (obj, "form_id");
            this.currForm = obj;
        }

        // Spinner choices are built from form_name and form_id, and the spinner preselects
        // currLogID.
        JSONArray spiArr = General.makeFieldChoices(this.logForms, "form_name", "form_id");
        spiLogForm.setFieldValue(spiArr, this.currLogID);
        // A user selection passes the chosen form id to logChanged.
        spiLogForm.setEventListener((view, value, text) -> logChanged(value));

        // Must run before the adapter is attached, since getItemCount and binding read formRecs.
        setCurrentLogForm();

        // A new adapter is created on each load, so the list reflects the freshly read formRecs.
        LogAdapter logAdapter = new LogAdapter();
        CommonFunctions.decorateTable (getContext(), 0, tableLogs, logAdapter);

        // The delete swipe action is added only when info.rightGranted passes for these arguments.
        if (info.rightGranted(7, 30, info.study_rights_list)) {
            SwipeHelper swipeHelper = new SwipeHelper (getContext(), tableLogs) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.delete), ContextCompat.getColor(getContext(), R.color.deleteColor),pos -> {
                            try {
                                // pos matches the formRecs index, because the adapter binds row i
                                // to element i.
                                JSONObject obj = formRecs.getJSONObject(pos);
                                String formName = General.getStringFromObject(
                                    LogFormFragment.this.currForm, "form_name");
                                int transID = General.getIntFromObject(obj, "trans_id");
                                String dateStr = General.getStringFromObject(obj, "trans_date_txt");
                                String valStr = General.getStringFromObject(obj, "log_val");

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Info", info);
                                // The site, subject, form, date and value are passed so the delete
                                // screen can show which record it removes.
                                bundle.putString("site", lblSite.getText());
                                bundle.putString("sub", lblSubject.getText());
                                bundle.putString("form", formName);
                                bundle.putString("visit", getString(R.string.log_form));
                                bundle.putString("visit_date", dateStr);
                                bundle.putString("desc", valStr);
                                bundle.putInt("trans_id", transID);
                                bundle.putString("title", getString(R.string.delete_log_record));

                                DeleteEventFragment deleteEventFragment = new DeleteEventFragment();
                                // Registers this fragment as target with request code -1.
                                deleteEventFragment.setTargetFragment(
                                    LogFormFragment.this, -1);
                                deleteEventFragment.setArguments(bundle);
                                ((HomeActivity) requireActivity()).goToFragment(deleteEventFragment);

                            } catch (Exception err) {
                                Log.e(TAG, err.toString());
                            }
                        }));
                }
            };
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts {"curr_log_id": log_id} to "/subject/1" to store the new selection on the server.
     */
    private void logChanged(int log_id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("curr_log_id", log_id);

            String urlStr = info.wsURL.concat("/subject/1");
            activityIndicator.show();

            APIHelper helper = new APIHelper(requireContext(), info);
            helper.jsonObjectPostRequest(urlStr, obj, (JSONObject result, boolean isSuccess) -> {
                // Cancelled before processing; processSaveVisit's loadSystem shows it again for
                // the reload.
                activityIndicator.cancel();
                processSaveVisit(result);
            });

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        }
    }

    /**
     * On success the full load chain reruns so the spinner, records and add button reflect the new
     * form.
     */
    private void processSaveVisit(JSONObject result) {
        String errStr = General.getErrorFromObject (result);
        if (!errStr.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_loading_log), errStr);
            return;
        }

        loadSystem();
    }

    /**
     * Finds the form whose form_id equals currLogID and loads its records and relation. If none
     * matches, formRecs stays the empty array set in processLogInfo and relation keeps its earlier
     * value (0 at first).
     */
    private void setCurrentLogForm() throws JSONException {
        for (int i = 0; i < this.logForms.length(); ++i) {
            JSONObject logFormObj = this.logForms.getJSONObject(i);
            int logID = General.getIntFromObject(logFormObj, "form_id");
            if (currLogID != logID) continue;

            currLogID = logID;
            formRecs = logFormObj.getJSONArray("form_recs");
            currForm = logFormObj;
            this.relation = General.getIntFromObject(logFormObj, "relation");
            break;
        }

        // Examples: relation 1 with 1 record hides the add button; relation 1 with 0 records or
        // relation 2 shows it.
        int vis = (this.relation == 1 && this.formRecs.length() >= 1) ? View.GONE : View.VISIBLE;
        lblAddNewLogForm.setVisibility(vis);
    }

    // MARK: - Button Actions

    @OnClick(R.id.lblAddNewLogForm)
    void addNewLogForm() {
        try {
            // Builds a model with -1 for intID, fkID, transID and veeID, and form type and level
            // 3, the same values gotoFormRender sends for an existing record.
            int versionID = General.getIntFromObject(this.subInfo, "sub_ver_id");
            int siteID = General.getIntFromObject(this.subInfo, "site_id");
            int subID = General.getIntFromObject(this.subInfo, "sub_id");
            // Depends on currForm set by processLogInfo; any exception here is only logged.
            int formID = General.getIntFromObject(this.currForm, "form_id");

            FRModel model = new FRModel ();
            model.setIntID(-1);
            model.setSiteID(siteID);
            model.setFormID(formID);
            model.setFkID(-1);
            model.setTransID(-1);
            model.setVeeID(-1);
            model.setVerID(versionID);
            model.setFormType(3);
            model.setSubID(subID);
            model.setLevel(3);
            model.setInfo(this.info);

            Common.moveToFormRender(requireActivity(), model);

        } catch (Exception err) {
            Log.e(TAG, err.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void backToSubjectsTab() {
        // Pops this screen off the parent manager's back stack.
        FragmentManager fm = this.getParentFragmentManager();
        fm.popBackStack();
    }

    @OnClick(R.id.layoutInfo)
    void showKeyTapped() {
        Common.showKeyView(this.getParentFragmentManager(), this.info);
    }

    // MARK: - Adapter of Log Records

    private class LogAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                // position indexes formRecs directly.
                JSONObject logRec = formRecs.getJSONObject(position);
                int transID = General.getIntFromObject (logRec, "trans_id");
                String eDiaryName = General.getStringFromObject(logRec, "ediary_name");
                    // A blank or whitespace-only name is replaced by the not-applicable text
                    // before the label prefix is added.
                    if (eDiaryName.trim().isEmpty()) {
                        eDiaryName = getString(R.string.not_applicable);
                    }
                eDiaryName = String.format("%s: %s", getString(R.string.edsing), eDiaryName);
                // Title reads as "<trans_id>: <log_val>", e.g. "15: 120".
                holder.lblTitle.setText(String.format("%s: %s", transID, General.getStringFromObject (logRec, "log_val")));
                holder.lblDisclosure.setText(General.getStringFromObject(logRec, "trans_date_txt"));
                holder.lblTitle.setTextColor(info.titleColor);
                holder.lblDetail.setTextColor(info.textColor);
                holder.lblTitle.setTextSize(15f);
                holder.lblDetail.setTextSize(11f);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setText(eDiaryName);
                holder.lblDisclosure.setVisibility(View.VISIBLE);
                holder.lblDisclosure.setTextColor(info.titleColor);
                // getContext is null once the fragment is detached; the status icon is then
                // skipped.
                if (getContext() != null) {
                    Drawable back = CommonFunctions.getSatusIcon(getContext(), logRec, "form_status");
                    holder.btnStatus.setBackground(back);
                }
                // The row id stores the position so the click handler can fetch the record; row 2
                // gets id 2 and opens formRecs[2].
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    try {
                        // Key "22" of the subject access rights must be true to open a record;
                        // otherwise an alert is shown.
                        Boolean canViewTabFlags = General.getBooleanFromObject(subAccessRights, "22");
                        if (!canViewTabFlags) {
                            Utilities.showAlert(
                                getContext(), getString(R.string.no_view_subject_event_rights),
                                    getString(R.string.no_view_subject_event_access));
                            return;
                        }
                        JSONObject logRec1 = formRecs.getJSONObject(view.getId());
                        gotoFormRender(logRec1);
                    } catch (Exception err) {
                        Log.e(TAG, err.toString());
                    }
                });
            } catch (Exception err) {
                Log.e(TAG, err.toString());
            }
        }

        /**
         * Sends the record's trans_id and the current form's form_id with -1 for intID, fkID,
         * veeID and cyID, then opens FormRenderFragment.
         */
        private void gotoFormRender (JSONObject logRec) {
            int versionID = General.getIntFromObject(subInfo, "sub_ver_id");
            int siteID = General.getIntFromObject(subInfo, "site_id");
            int subID = General.getIntFromObject(subInfo, "sub_id");
            int intID = -1;
            int fkID = -1;
            int veeID = -1;
            int cyID = -1;
            int transID = General.getIntFromObject(logRec, "trans_id");
            int formID = General.getIntFromObject (currForm, "form_id");
            Bundle bundle = new Bundle();
            bundle.putInt("intID", intID);
            bundle.putInt("formID", formID);
            bundle.putInt("transID", transID);
            bundle.putInt("verID", versionID);
            bundle.putInt("subID", subID);
            bundle.putInt("siteID", siteID);
            bundle.putInt("fkID", fkID);
            bundle.putInt("veeID", veeID);
            bundle.putInt("cyID", cyID);
            bundle.putInt("formType", 3);
            bundle.putInt("level", 3);
            bundle.putParcelable("Info", info);

            FormRenderFragment formRenderFragment = new FormRenderFragment();
            formRenderFragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(formRenderFragment);
        }

        @Override
        public int getItemCount() {
            // formRecs is null before the first load, so the list shows 0 rows.
            return formRecs != null ? formRecs.length(): 0;
        }
    }
}
