/*
 * Shows the details of a record or a whole subject and deletes it through the web service.
 * onCreateView binds the views and reads the arguments. getValues then colours the views and calls
 * loadSystem, which fetches the reason settings. processReasons and adjustControls use those
 * settings to choose between no reason, a coded reason from a dropdown, or free text. deleteTapped
 * builds the request from the settings and the stored ids, and processDelete reports the result;
 * on success it returns to the previous screen and notifies the target fragment. A null form
 * argument switches every step to subject mode.
 */
package com.quadetec.datatrakdirect.fragments;

import android.app.Activity;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteEventFragment extends Fragment implements IOnBackPressed {

    /**
     * Per setColors, the lbl views are captions coloured with titleColor, and the label views hold
     * the values coloured with textColor.
     */
    @BindView(R.id.labelSite)
    TextView labelSite;
    @BindView(R.id.labelSubject)
    TextView labelSubject;
    @BindView(R.id.labelForm)
    TextView labelForm;
    @BindView(R.id.labelVisit)
    TextView labelVisit;
    @BindView(R.id.labelVisitDate)
    TextView labelVisitDate;
    @BindView(R.id.labelDescription)
    TextView labelDescription;

    @BindView(R.id.lblReason)
    TextView lblReason;
    @BindView(R.id.lblConfirm)
    TextView lblConfirm;
    @BindView(R.id.ddReason)
    CustomDD ddReason;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;

    @BindView(R.id.txtReason)
    EditText txtReason;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.lblSite)
    TextView lblSite;
    @BindView(R.id.lblForm)
    TextView lblForm;
    @BindView(R.id.lblSubject)
    TextView lblSubject;
    @BindView(R.id.lblVisit)
    TextView lblVisit;
    @BindView(R.id.lblVisitDate)
    TextView lblVisitDate;
    @BindView(R.id.lblDescription)
    TextView lblDescription;

    /**
     * Copied from the fragment arguments. form also picks the mode: null means the whole subject
     * is deleted.
     */
    private String site, sub, visit, visit_date, form, desc;
    /**
     * getInt returns 0 for an absent key, so a missing id is sent as 0.
     */
    private int trans_id, sub_id;
    /**
     * reason and use_codes come from the settings reply. loaded becomes true only after that reply
     * parses, and deleteTapped refuses to send anything until it does.
     */
    private boolean use_codes, reason, loaded;
    /**
     * Read by setColors, loadSystem and deleteTapped for colours and the service base URL, so it
     * must be present in the arguments.
     */
    private Info info;
    /**
     * Progress dialog shown while each request runs and cancelled in its callback. It is created
     * only when arguments exist.
     */
    private AlertDialog activityIndicator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_event, container, false);
        // The bound fields are null until this call, so nothing may touch them earlier.
        ButterKnife.bind(this, v);
        navTitle.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        // Must run after the bind, since everything it calls writes to the bound views.
        getValues();

        return v;
    }

    private void getValues(){
        Bundle bundle = getArguments();
        // With no arguments nothing is loaded: info and the dialog stay null and loaded stays
        // false. A delete tap then only shows the not-loaded alert, and back still works.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            site = bundle.getString("site");
            sub = bundle.getString("sub");
            sub_id = bundle.getInt("sub_id");
            String title = bundle.getString("title");
            visit = bundle.getString("visit");
            visit_date = bundle.getString("visit_date");
            form = bundle.getString("form");
            trans_id = bundle.getInt("trans_id");
            desc = bundle.getString("desc");
            navTitle.setText(title);
            // Created before loadSystem, which shows it straight away.
            activityIndicator = Utilities.progressDialog(getContext());
            setColors();
            loadSystem();
        }
    }

    private void setColors(){
        int textColor = info.textColor;
        int titleColor = info.titleColor;
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblSite.setTextColor(titleColor);
        lblSubject.setTextColor(titleColor);
        lblForm.setTextColor(titleColor);
        lblVisit.setTextColor(titleColor);
        lblVisitDate.setTextColor(titleColor);
        lblDescription.setTextColor(titleColor);
        lblReason.setTextColor(titleColor);
        lblConfirm.setTextColor(titleColor);
        labelSite.setTextColor(textColor);
        labelSubject.setTextColor(textColor);
        labelForm.setTextColor(textColor);
        labelVisit.setTextColor(textColor);
        labelVisitDate.setTextColor(textColor);
        labelDescription.setTextColor(textColor);
    }

    private void loadSystem() {
        // The settings GET uses the same path that the subject-mode delete later POSTs to.
        String method = info.wsURL.concat("/subject/3");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(method, (reply, status) -> {
            activityIndicator.cancel();
            // On a failed status the reason settings stay false and loaded stays false, so a
            // later delete is refused.
            if (status){
                try {
                    processReasons(reply);
                    loaded = true;
                }catch (JSONException e){
                    Log.e("DeleteEventFrag", e.toString());
                }
            }
        });
    }

    /**
     * Expects "provide_reason", "use_codes" and, when codes are used, "rea_codes" in the reply.
     * A missing "rea_codes" then throws, and the caller only logs it.
     */
    private void processReasons(JSONObject reply) throws JSONException {
        reason = General.getBooleanFromObject(reply, "provide_reason");
        use_codes = General.getBooleanFromObject(reply, "use_codes");
        // Some of these subject-mode placeholders are replaced later: labelForm is set from form
        // at the end of this method, and adjustControls hides these rows anyway.
        if (form == null){
            lblReason.setText(String.format("%s", "Confirm Delete Subject"));
            lblVisit.setText("N/A");
            lblVisitDate.setText("N/A");
            labelForm.setText("N/A");
            lblDescription.setText(String.format("%s", "Delete Entire Subject"));
        }
        // lblReason can be set up to four times and the last call wins. With form null and reason
        // false it goes from "Confirm Delete Subject" to "Confirm Delete Record", back to "Confirm
        // Delete Subject", and finally to "Reason for Deleting this Subject". adjustControls then
        // hides it because reason is false.
        if (!reason){
            // adjustControls overrides these visibility changes at the end of the method, except
            // for lblConfirm, which it leaves alone.
            ddReason.setVisibility(View.GONE);
            txtReason.setVisibility(View.GONE);
            lblConfirm.setVisibility(View.VISIBLE);
            lblReason.setText(String.format("%s", "Confirm Delete Record"));
            if (form == null){
                lblReason.setText(String.format("%s", "Confirm Delete Subject"));
                lblConfirm.setText(String.format("%s", "Please confirm that you want to delete this subject by tapping the delete button located below this text."));
            }
        }else{
            if (use_codes) {
                JSONArray ja = reply.getJSONArray("rea_codes");
                // Dropdown choices are built from each code's "qc_desc" and "qc_id" entries.
                JSONArray jArray = General.makeFieldChoices(ja, "qc_desc", "qc_id");
                ddReason.setFieldValue(jArray, -1);
            }else{
                ddReason.setVisibility(View.GONE);
                // Clears any earlier text so a free-text reason starts empty.
                txtReason.setText(null);
            }
        }
        if (form == null){
            lblReason.setText(String.format("%s", "Reason for Deleting this Subject"));
        }
        // Must come after both flags are set, because it shows or hides the reason controls based
        // on them.
        adjustControls();
        labelSite.setText(site);
        labelSubject.setText(sub);
        labelVisitDate.setText(visit_date);
        labelVisit.setText(visit);
        labelDescription.setText(desc);
        // In subject mode form is null, so this replaces labelForm's "N/A" with nothing. The view
        // is hidden anyway.
        labelForm.setText(form);
    }

    private void adjustControls(){
        // Hides all three reason controls first, so only those matching the flags come back.
        // reason false shows none, reason with codes shows lblReason and the dropdown, and reason
        // without codes shows lblReason and the text box.
        txtReason.setVisibility(View.GONE);
        ddReason.setVisibility(View.GONE);
        lblReason.setVisibility(View.GONE);
        if (reason){
            lblReason.setVisibility(View.VISIBLE);
            ddReason.setVisibility(use_codes ? View.VISIBLE:View.GONE);
            txtReason.setVisibility(use_codes ? View.GONE: View.VISIBLE);
        }
        // Subject mode hides the form, visit, visit date and description rows, leaving only site
        // and subject.
        if (form == null){
            lblForm.setVisibility(View.GONE);
            labelForm.setVisibility(View.GONE);
            lblVisit.setVisibility(View.GONE);
            labelVisit.setVisibility(View.GONE);
            lblVisitDate.setVisibility(View.GONE);
            labelVisitDate.setVisibility(View.GONE);
            lblDescription.setVisibility(View.GONE);
            labelDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early with an alert when the reason settings have not loaded or a required reason
     * is empty. Any other exception while building or sending the request is only logged.
     */
    @OnClick(R.id.btnDelete)
    void deleteTapped(){
        try{
            // Checked first, so a settings reply that failed or did not parse never leads to a
            // request sent under unknown reason rules.
            if (!loaded){
                Utilities.showAlert(getContext(), "Reason Settings Not Loaded", "The reason settings could not be loaded. Please go back and try again.");
                return;
            }
            JSONObject jo = new JSONObject();
            if (!reason){
                // Fixed text sent when the server does not require a reason.
                jo.put("reason", "No Reason Required");
            }else{
                if (use_codes){
                    String item = ddReason.getCurrentText();
                    if (item.isEmpty()){
                        Utilities.showAlert(getContext(), "Reason Not Selected", "You must select a reason for deleting this record.");
                        return;
                    }
                    jo.put("reason", item);
                }else{
                    if (txtReason.getText().toString().isEmpty()){
                        Utilities.showAlert(getContext(), "Reason Not Entered", "You must enter a reason for deleting this record.");
                        return;
                    }
                    jo.put("reason", txtReason.getText().toString());
                }
            }
            // Example: with form set, a free-text reason "Entered in error" and trans_id 42, this
            // POSTs {"reason":"Entered in error","trans_id":42} to wsURL + "/subject/2". With form
            // null it goes to "/subject/3" and carries sub_id instead.
            String method = form == null ? info.wsURL.concat("/subject/3") : info.wsURL.concat("/subject/2");
            jo.put(form == null ? "sub_id":"trans_id", form == null ? sub_id : trans_id);
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            // The status flag is not checked here. The reply alone decides success or error in
            // processDelete.
            apiHelper.jsonObjectPostRequest(method, jo, (reply, status) -> {
                activityIndicator.cancel();
                try {
                    processDelete(reply);
                }catch (JSONException e){
                    Log.e("DeleteEventFrag", e.toString());
                }
            });
        }catch (Exception ex){
            Log.e("DeleteEventFrag", ex.toString());
        }
    }

    private void processDelete(JSONObject reply) throws JSONException {
        // A reply that has an "error" key counts as a failure, whatever else it holds.
        if (reply.has("error")){
            String error = reply.getString("error");
            Utilities.showWsError(requireContext(), "Error Deleting", error);
        }else{
            // Only the OK action has a callback, so choosing cancel leaves the user on this screen
            // even though the record is already deleted.
            Utilities.customAlert(getContext(), "Record Successfully Deleted", "Your record has been successfully deleted," +
                    " click Ok to return to previous screen.", getString(R.string.ok), getString(R.string.cancel), () -> {
                // Pops this screen first, then tells the target fragment, if one was set, that the
                // delete succeeded with RESULT_OK and no data.
                getParentFragmentManager().popBackStack();
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            }, null);
        }
    }

    @OnClick(R.id.layoutBack)
    public void back(){
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
