/*
 * Shows a bottom-sheet form for editing a saved audit filter. It fills the form from four GET
 * requests, each started only after the previous response has parsed with no error code: sites,
 * then forms, then users, then the stored filter. The three lists are kept in fields so that
 * processFilters and buildFieldDD can build the site, form, user and field dropdowns, and the
 * subject and date controls, from them. Apply posts the current control values and, if the reply
 * has no error, dismisses the sheet and calls the registered callback. Any edit, and every rebuild
 * of the field dropdown, sets bChanged.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnSuccess;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditFilterFragment extends BottomSheetDialogFragment {
    private static final String TAG = "AuditFilter";
    /**
     * Taken from the "Info" argument; supplies the web-service base URL and the date and time
     * formats used by the date controls.
     */
    private Info info;
    /**
     * Filled in request order by processSites, processForms and processUsers, so buildFieldDD and
     * processFilters can only run after all three have arrived.
     */
    private JSONArray site_list, form_list, user_list;
    /**
     * Form entry last matched by buildFieldDD; its form_fields array feeds the field dropdown.
     */
    private JSONObject currFormObject;
    /**
     * Saved field id from the stored filter, passed as the preselected value each time
     * buildFieldDD rebuilds the field dropdown.
     */
    private int af_fld_id;
    /**
     * Set true by any dropdown change, by subject text edits and by every call to buildFieldDD,
     * including the first one made while loading.
     */
    private boolean bChanged;
    private AlertDialog activityIndicator;
    /**
     * Registered through setCallback and invoked only after a save succeeds.
     */
    private OnSuccess callback;

    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.lblSiteName) TextView lblSiteName;
    @BindView(R.id.lblSubProfileId) TextView lblSubProfileId;
    @BindView(R.id.lblForm) TextView lblForm;
    @BindView(R.id.lblField) TextView lblField;
    @BindView(R.id.lblUser) TextView lblUser;
    @BindView(R.id.lblChangeDate) TextView lblChangeDate;
    @BindView(R.id.lblFrom) TextView lblFrom;
    @BindView(R.id.lblTo) TextView lblTo;
    @BindView(R.id.txtSubProfileId) EditText txtSubProfileId;
    @BindView(R.id.ddSiteName) CustomDD ddSiteName;
    @BindView(R.id.ddForm) CustomDD ddForm;
    @BindView(R.id.ddUser) CustomDD ddUser;
    @BindView(R.id.ddField) CustomDD ddField;
    @BindView(R.id.dtFrom) CustomDate dtFrom;
    @BindView(R.id.dtTo) CustomDate dtTo;

    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.ll_content) LinearLayout ll_content;
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    @BindView(R.id.rl_header) RelativeLayout rl_header;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Inflated with no parent because the dialog becomes its parent through setContentView.
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.fragment_audit_filter, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);

        // The content view's parent is the bottom-sheet container inside a CoordinatorLayout, so
        // the cast holds only after setContentView; this swaps in the custom sheet behaviour.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        params.setBehavior(new CustomBottomSheetBehaviour());

        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        contentView.measure(0, 0);
        // A peek height equal to the screen height makes the sheet open at full height instead of
        // partly collapsed.
        mBehavior.setPeekHeight(Utilities.getScreenHeight(requireActivity()));

        Bundle bundle = this.getArguments();
        // With no arguments there is no Info and nothing is loaded.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadSystem();
        }
    }

    private void setColors() {
        // Content stays hidden behind the progress bar until processFilters makes it visible.
        ll_content.setVisibility(View.INVISIBLE);

        rl_header.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.seg_color)));
        rl_content.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.bg_color)));

        lblSiteName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSubProfileId.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblFrom.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblTo.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        lblChangeDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblField.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }

    private void loadSystem() {
        setColors();

        // First link of the request chain.
        String URL = info.wsURL.concat("/site/1");
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(URL, (result, success) -> {
            // Skips the response once the fragment is detached, because requireContext and
            // getString would throw.
            if (!isAdded()) return;
            if (success) {
                try {
                    processSites(result);
                } catch (JSONException e) {
                    // A parse failure is only logged; the chain stops here and the progress bar
                    // stays up.
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processSites(JSONObject result) throws JSONException {
        String errCode = General.getErrorFromObject(result);

        // A non-empty error code shows the error and ends the chain, so no form, user or filter
        // request is made.
        if (!errCode.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.get_sites_failed), errCode);
        } else {
            // getJSONArray throws JSONException if the key is missing; the caller's lambda catches
            // and logs it.
            site_list = result.getJSONArray("study_sites");
            String URL = info.wsURL.concat("/form/2");
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectGetRequest(URL, (response, success) -> {
                if (!isAdded()) return;
                if (success) {
                    try {
                        processForms(response);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
    }

    private void processForms(JSONObject result) throws JSONException {
        String errCode = General.getErrorFromObject(result);

        if (!errCode.isEmpty()) {
            // This step reports through showAlert, while the other steps use showWsError.
            Utilities.showAlert(getContext(), getString(R.string.get_forms_failed), errCode);
        } else {
            form_list = result.getJSONArray("form_list");

            String URL = info.wsURL.concat("/user/5");
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectGetRequest(URL, (response, success) -> {
                if (!isAdded()) return;
                if (success) {
                    try {
                        processUsers(response);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
    }

    private void processUsers(JSONObject result) throws JSONException {
        String errCode = General.getErrorFromObject(result);

        if (!errCode.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.get_users_failed), errCode);
        } else {
            user_list = result.getJSONArray("user_list");
            // Last request; its reply holds the stored filter values.
            String URL = info.wsURL.concat("/report/4");
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectGetRequest(URL, (response, success) -> {
                if (!isAdded()) return;
                if (success) {
                    try {
                        processFilters(response);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
    }

    private void processFilters(JSONObject result) throws JSONException {
        // The spinner is hidden and the content shown before the error check, so the form becomes
        // visible even when loading the filter fails.
        progressBar.setVisibility(View.GONE);
        ll_content.setVisibility(View.VISIBLE);

        String errCode = General.getErrorFromObject(result);

        if (!errCode.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.get_filters_failed), errCode);
        } else {
            // Get the returned audit filter
            String af_date_low = General.getStringFromObject(result, "af_date_low");
            String af_date_high = General.getStringFromObject(result, "af_date_high");
            int af_user_id = General.getIntFromObject(result, "af_user_id");
            int af_site_id = General.getIntFromObject(result, "af_site_id");
            // Stored in a field, not a local, because buildFieldDD reads it again whenever the
            // form selection changes.
            af_fld_id = General.getIntFromObject(result, "af_fld_id");
            int af_form_id = General.getIntFromObject(result, "af_form_id");
            String af_subject = General.getStringFromObject(result, "af_subject");

            // Create an array of choices from the sites
            JSONArray siteChoices = General.makeFieldChoices(site_list, "site_name", "site_id");

            // Build the site drop down
            ddSiteName.setFieldValue(siteChoices, af_site_id);
            ddSiteName.setEventListener((view, id, text) -> dropDownChanged());

            // Create an array of choices from the forms
            JSONArray formChoices = General.makeFieldChoices(form_list, "form_name", "form_id");

            // Build the form drop down
            ddForm.setFieldValue(formChoices, af_form_id);
            // Changing the form rebuilds the field dropdown from that form's fields.
            ddForm.setEventListener((view, id, text) -> {
                try {
                    buildFieldDD();
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            });

            // Find the form_fields for this form_id
            buildFieldDD();

            JSONArray userChoices = new JSONArray();
            // A leading blank choice with id -1 lets the user pick no user; it is made with false,
            // while real users are made with true.
            userChoices.put(General.makeChoice("", -1, false));

            for (int i = 0; i < user_list.length(); i++) {
                JSONObject user = user_list.getJSONObject(i);

                int user_id = General.getIntFromObject(user, "user_id");
                String user_last_name = General.getStringFromObject(user, "user_last_name");
                String user_first_name = General.getStringFromObject(user, "user_first_name");
                String user_email = General.getStringFromObject(user, "user_email");
                // Label built as last name, first name, then email in brackets; for example, "L",
                // "F" and "E" give "L, F (E)".
                String user_label = String.format("%s, %s (%s)", user_last_name, user_first_name, user_email);

                // Dropdown
                JSONObject ddu = General.makeChoice(user_label, user_id, true);
                userChoices.put(ddu);
            }

            // Build the user drop down
            ddUser.setFieldValue(userChoices, af_user_id);
            ddUser.setEventListener((view, id, text) -> dropDownChanged());

            // Build the from date control
            dtFrom.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
            // The controls are initialised with the account's date and time formats before they
            // receive the saved low and high dates.
            dtFrom.setText(af_date_low);

            // Configure the Subject Text field
            txtSubProfileId.setText(af_subject);
            // The watcher is attached after setText, so loading the saved subject does not itself
            // set bChanged.
            addTextChangeListener(txtSubProfileId);

            // Build the to date control
            dtTo.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
            dtTo.setText(af_date_high);
        }
    }

    private void buildFieldDD() throws JSONException {
        // Set even on the initial build from processFilters, so bChanged is already true once
        // loading ends.
        this.bChanged = true;

        // Use the form_id to find the form_fields in the form_list
        int form_id = ddForm.getCurrentValue();

        boolean bFound = false;
        // Linear search for the first form whose form_id matches the selected value.
        for (int f = 0; f < form_list.length(); f++) {
            JSONObject form = form_list.getJSONObject(f);
            int fid = General.getIntFromObject(form, "form_id");

            if (fid == form_id) {
                bFound = true;
                currFormObject = form_list.getJSONObject(f);
                break;
            }
        }

        // Hang on to the form_fields for the currently selected form
        JSONArray form_fields = new JSONArray();

        if (bFound)
            form_fields = currFormObject.getJSONArray("form_fields");

        // Create the field choices dropdown
        JSONArray fieldChoices = new JSONArray();

        // The first choice
        fieldChoices.put(General.makeChoice("", -1, false));

        for (int i = 0; i < form_fields.length(); i++) {
            JSONObject field = form_fields.getJSONObject(i);

            // Get the uid and name
            int _uid_ = General.getIntFromObject(field, "_uid_");
            String fname = General.getStringFromObject(field, "fname");

            // Skip fields without a name
            if (fname.trim().isEmpty()) continue;

            // Dropdown
            JSONObject fdd = General.makeChoice(fname, _uid_, true);
            fieldChoices.put(fdd);
        }
        ddField.setFieldValue(fieldChoices, af_fld_id);
        // The listener is re-attached on every rebuild.
        ddField.setEventListener((view, id, text) -> dropDownChanged());
    }

    private void dropDownChanged() {
        this.bChanged = true;
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private void addTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                bChanged = true;
            }
        });
    }

    @OnClick(R.id.ll_Close)
    void closeTapped() {
        // Closes the sheet without posting anything.
        this.dismiss();
    }

    @OnClick(R.id.lblApply)
    void saveFilter() {
        JSONObject postBody = new JSONObject();

        try {
            // The posted keys match the ones processFilters reads back, so a saved filter reloads
            // into the same controls.
            postBody.put("af_subject", txtSubProfileId.getText().toString());
            postBody.put("af_site_id", ddSiteName.getCurrentValue());
            postBody.put("af_form_id", ddForm.getCurrentValue());
            postBody.put("af_fld_id", ddField.getCurrentValue());
            postBody.put("af_user_id", ddUser.getCurrentValue());
            postBody.put("af_date_low", dtFrom.getText());
            postBody.put("af_date_high", dtTo.getText());

            String URL = info.wsURL.concat("/report/1");
            APIHelper api = new APIHelper(requireContext(), info);
            // Replies with success false are ignored, so a failed request gives no feedback and
            // leaves the sheet open.
            api.jsonObjectPostRequest(URL, postBody, (response, success) -> {
                if (success)
                    processSave(response);
            });
        } catch (Exception ex) {
            // Catches JSONException from put as well as any failure while building or sending the
            // request.
            Log.e(TAG, ex.toString());
        }
    }

    private void processSave(JSONObject result) {
        String errCode = General.getErrorFromObject(result);

        if (!errCode.isEmpty()) {
            if (!isAdded()) return;
            // The %n puts the error code on a line below the failure text.
            String msg = String.format("%s %n%s", getString(R.string.save_audit_filter_failed), errCode);
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        // Dismissed before the callback runs, so the caller sees the sheet already closed.
        this.dismiss();

        if (this.callback != null)
            this.callback.onSuccess();
    }

    public void setCallback(OnSuccess success) {
        this.callback = success;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
