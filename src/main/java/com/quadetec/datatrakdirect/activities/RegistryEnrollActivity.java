/*
 * Lets the user enroll in a registry chosen from a list the server provides. On start, configure
 * reads the Info parcel and calls loadSystem, which posts to the table-of-contents service; the
 * reg_list in the reply fills the RecyclerView. Tapping a row stores that registry as studyInfo
 * and shows the detail form, including a code field when the registry has a code. Submitting
 * validates the input, then posts ids, email and code to the chosen registry's own server. The
 * returned verification id opens RegistryMsgActivity with request code 2, and a positive result
 * from it closes this screen.
 */
package com.quadetec.datatrakdirect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistryEnrollActivity extends RootActivity {
    @BindView(R.id.tableView)               RecyclerView                  tableView;
    @BindView(R.id.lblSubmit)               TextView                      lblSubmit;
    @BindView(R.id.txtEmail)                EditText                      txtEmail;
    @BindView(R.id.txtCode)                 EditText                      txtCode;
    @BindView(R.id.lblCode)                 TextView                      lblCode;
    @BindView(R.id.llDetail)                LinearLayout                  llDetail;
    @BindView(R.id.lblEnrollTitle)          TextView                      lblEnrollTitle;

    /**
     * Carries the service URLs and theme color; submitTapped overwrites its wsURL with the
     * selected registry's server before passing it on.
     */
    private Info            info;
    /**
     * Null until a load succeeds, in which case the adapter reports zero rows.
     */
    private JSONArray       registry_list;
    /**
     * Collects newline-joined validation messages during one validate call.
     */
    private String          errList;
    /**
     * The selected row's JSON; null until a row is tapped.
     */
    private JSONObject      studyInfo;
    private AlertDialog activityIndicator;
    /**
     * True only while the selected registry has a non-empty reg_code, which makes the code field
     * required.
     */
    private boolean         bUseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry_enroll);
        ButterKnife.bind(this);
        configure();
    }
    //==============================================================
    //region Private Methods
    private void configure() {
        // Callers must supply an Info parcel under "Info"; the following lines dereference it.
        info                    = this.getIntent().getParcelableExtra("Info");
        activityIndicator       = Utilities.progressDialog(this);
        General.makeBuilderButton(lblSubmit,info.segColor);
        // The enrollment form stays hidden until a row is tapped.
        llDetail.setVisibility(View.GONE);
        loadSystem();
    }
    //endregion

    //==============================================================
    //region WS Methods
    public void loadSystem() {
        // The callback dismisses the indicator whether the request succeeded or not.
        activityIndicator.show();
        JSONObject json = new JSONObject();
        try {
            // A base URL B gives B/tocreg/11.
            String ws_url   = String.format("%s/tocreg/11",info.tocWSURL);
            json.put("auth_key", "YOUR_AUTH_KEY");
            APIHelper apiHelper = new APIHelper(this, info);
            // Only a successful status is processed; a failed one leaves the table as it was.
            apiHelper.jsonObjectPostRequest(ws_url, json, (obj, status) -> {
                activityIndicator.dismiss();
                if (status) {
                    process(obj);
                }
            });
        } catch (Exception e) {
            Log.e("", e.toString());
        }
    }

    private void process(JSONObject jObj) {
        // A non-empty server error is shown and registry_list is left unchanged.
        String error = General.getStringFromObject(jObj,"error").trim();
        if (!error.isEmpty()) {
            Utilities.showWsError(this,getString(R.string.load_registries_failed),error);
            return;
        }
        registry_list = General.getJsonArrayFormObject(jObj,"reg_list");
        // The new adapter reads registry_list directly, so it sees the array just stored.
        TableAdapter adapter = new TableAdapter();
        CommonFunctions.decorateTable(this,0,tableView,adapter);
    }

    //endregion

    //==============================================================
    //region Navigation
    @OnClick({R.id.layoutBack,R.id.btnBack})
    public void back() {finish();}
    @Override
    public void onBackPressed() {finish();}
    //endregion

    //==============================================================
    //region Table View
    private void rowTapped(int rowId) {
        try {
            bUseCode        = false;
            // rowId is the adapter position that onBindViewHolder stored as the row's view id, so
            // it indexes registry_list directly.
            studyInfo       = registry_list.getJSONObject(rowId);
            lblEnrollTitle.setText(General.getStringFromObject(studyInfo, "reg_name"));
            // Everything is hidden first so state from the previous selection doesn't carry over;
            // an empty object leaves the form hidden.
            llDetail.setVisibility(View.GONE);
            txtCode.setVisibility(View.GONE);
            lblCode.setVisibility(View.GONE);
            if (studyInfo != null && studyInfo.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                String code = General.getStringFromObject(studyInfo,"reg_code").trim();
                // A registry with a code shows the code input, and validate then requires it.
                if (!code.isEmpty()) {
                    bUseCode = true;
                    txtCode.setVisibility(View.VISIBLE);
                    lblCode.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("T", e.toString());
        }
    }
    /**
     * Displays registry_list with alternating row colors and routes each row tap to rowTapped with
     * its position.
     */
    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @Override public int getItemCount() {return registry_list != null ?registry_list.length() : 0;}
        @NonNull
        @Override public SubjectsViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
            View  itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder,  int position) {
            try {
                JSONObject obj=registry_list.getJSONObject(position);
                String title 	= General.getStringFromObject(obj,"reg_name");
                String subTitle = General.getStringFromObject(obj,"reg_desc");
                holder.lblTitle.setText(title);
                holder.lblDetail.setText(subTitle);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblSubDetail.setVisibility(View.GONE);
                holder.btnStatus.setVisibility(View.GONE);
                // Storing the position as the row's id lets the click handler recover it with
                // view.getId().
                holder.row.setId(position);
                // Even positions use hl_color and odd ones card_color, so rows 0 and 2 share one
                // shade and rows 1 and 3 the other.
                holder.row.setBackgroundColor(ContextCompat.getColor(RegistryEnrollActivity.this,(position % 2 == 0)?R.color.hl_color:R.color.card_color));
                // Each bind sets a new listener, replacing the one left on a recycled holder.
                holder.row.setOnClickListener(view -> rowTapped(view.getId()));
            } catch (Exception e) {
                Log.e("TAG",  e.toString());
            }
        }
    }
    //endregion

    //==============================================================
    //region Actions
    @OnClick(R.id.lblSubmit)
    void submitTapped() {

        // validate disables the submit label and re-enables it only on failure; on success it
        // stays disabled until the request callback below.
        if (!validate()) return;

        try {
            // The shared info now points at the chosen registry's server, so RegistryMsgActivity,
            // which receives info, polls that same server.
            info.wsURL = General.getStringFromObject(studyInfo,"server_webservice_url");
            int stID        = General.getIntFromObject(studyInfo,"reg_st_id");
            int hostID      = General.getIntFromObject(studyInfo,"reg_host_id");
            activityIndicator.show();
            JSONObject json = new JSONObject();
            json.put("auth_key", "YOUR_AUTH_KEY");
            json.put("st_id", stID);
            json.put("host_id", hostID);
            json.put("email", txtEmail.getText());
            // Sent trimmed; empty when the registry needs no code.
            json.put("reg_code", txtCode.getText().toString().trim());
            // A wsURL of W gives W/registry/1.
            String ws_url   = info.wsURL.concat("/registry/1");
            APIHelper apiHelper = new APIHelper(this,info);
            apiHelper.jsonObjectPostRequest(ws_url, json, (obj, status) -> {
                activityIndicator.dismiss();
                // Submit is re-enabled after any reply, success or failure.
                lblSubmit.setEnabled(true);
                if (status) {
                    processVerifyEnroll(obj);
                }
            });
        } catch (Exception e) {
            Log.e("", e.toString());
        }

    }

    /**
     * A server error ends here with an alert; otherwise the registry name and verification_id go
     * to RegistryMsgActivity, started with request code 2, which onActivityResult checks.
     */
    private void processVerifyEnroll(JSONObject jobj) {
        try {
            String error = General.getStringFromObject(jobj,"error").trim();
            if (!error.isEmpty()) {
                Utilities.showWsError(this,getString(R.string.registration_failed),error);
                return;
            }
            String stName   = General.getStringFromObject(studyInfo,"reg_name");
            int vID         = General.getIntFromObject(jobj,"verification_id");
            Intent i        = new Intent(this, RegistryMsgActivity.class);
            i.putExtra("Info",info);
            i.putExtra("stName",stName);
            i.putExtra("verificationID",vID);
            startActivityForResult(i,2);
        } catch (Exception ex) {Log.e("", ex.toString());}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // RegistryMsgActivity's navigate action returns the extra "result" true; leaving it by
            // back gives null data, so this screen stays open.
            if (data != null && data.getBooleanExtra("result",false)) {
                finish();
            }
        }
    }

    /**
     * Rebuilds errList and marks each field as error or clear. Example: an empty email while a
     * code is required yields a newline, the email-required text, another newline, then "Code is
     * required". The alert is shown and false is returned.
     */
    private boolean validate() {
        errList = "";
        lblSubmit.setEnabled(false);
        boolean isEmpty  = txtEmail.getText().toString().trim().isEmpty();
        if (isEmpty) {
            addToErrorList(txtEmail,getString(R.string.email_required));
        } else {
            clearError(txtEmail);
        }
        // The format check runs only on non-empty input, so an empty email gets a single message.
        if (!isEmpty) {
            if (!Utilities.isValidEmail(txtEmail.getText())) {
                addToErrorList(txtEmail,"The E-Mail Address entered is not a legal E-Mail Address");
            } else {
                clearError(txtEmail);
            }
        }
        if (bUseCode && txtCode.getText().toString().trim().isEmpty()) {
            addToErrorList(txtCode,"Code is required");
        } else {
            clearError(txtCode);
        }
        // A non-empty errList means at least one check failed.
        if (!errList.equals("")) {
            Utilities.showAlert(this, getString(R.string.sign_in_unsuccessful), errList);
            lblSubmit.setEnabled(true);
            return false;
        }
        return true;
    }
    //endregion

    //===============================================================
    //region Validations
    private void addToErrorList(View view, String errMsg) {
        // Each message is prefixed with a line separator, so the first message starts on a new
        // line after the empty initial string.
        errList = String.format("%s%n%s",errList,errMsg);
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.error_box_white));
    }
    private void clearError(View view) {view.setBackground(ContextCompat.getDrawable(this,R.drawable.empty_box));}
    //endregion
}
