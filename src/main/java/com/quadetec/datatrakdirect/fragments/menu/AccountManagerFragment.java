/*
 * Shows and edits the host account record. It loads in two chained GET calls, first the language
 * list and then the account data, which fill text fields and two dropdowns; it also shows a plan
 * description built from Info. The fields are validated and POSTed back as one JSON object. The
 * shared flag bChanged records unsaved edits: text watchers and dropdown listeners set it, and a
 * successful load or save clears it. The Done button and the system back press both check it
 * before leaving the screen. All loading assumes an "Info" argument is present.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerFragment extends Fragment implements IOnBackPressed {

    private final static String TAG = "AccountManager";
    @BindView(R.id.txtZipCode)
    EditText txtZipCode;
    @BindView(R.id.txtState)
    EditText txtState;
    @BindView(R.id.txtHostName)
    EditText txtHostName;
    @BindView(R.id.txtHostAdress)
    EditText txtHostAdress;
    @BindView(R.id.txtLastName)
    EditText txtLastName;
    @BindView(R.id.txtFirstName)
    EditText txtFirstName;
    @BindView(R.id.txtEmail)
    EditText txtEmail;
    @BindView(R.id.txtCity)
    EditText txtCity;
    @BindView(R.id.ddCountry)
    CustomDD ddCountry;
    @BindView(R.id.txtPartnerCode)
    EditText txtPartnerCode;
    @BindView(R.id.txtPhoneNumber)
    EditText txtPhoneNumber;
    @BindView(R.id.ddLanguage)
    CustomDD ddLanguage;
    @BindView(R.id.labContactInfo)
    TextView labContactInfo;
    @BindView(R.id.labHostAddress)
    TextView labHostAddress;
    @BindView(R.id.labHostName)
    TextView labHostName;
    @BindView(R.id.lblSaveHost)
    TextView lblSaveHost;
    @BindView(R.id.labMore)
    TextView labMore;
    @BindView(R.id.lblAddPayment)
    TextView lblAddPayment;
    @BindView(R.id.lblPaymentPlan)
    TextView lblPaymentPlan;
    @BindView(R.id.labPaymentPlan)
    TextView labPaymentPlan;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    /**
     * Holds the newline-prefixed messages gathered by one validation pass in saveHostInformation.
     */
    private String errList;
    private Info info;
    private AlertDialog activityIndicator;
    private JSONArray arrCountriesList = new JSONArray(), arrLangList = new JSONArray();
    /**
     * True while the form has edits that have not been saved; setChanged keeps the Done label in
     * step with it.
     */
    private boolean bChanged = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account_manager, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = this.getArguments();
        // Without arguments nothing is loaded and info and activityIndicator stay null, so the
        // click handlers that use them assume the arguments were given.
        if (bundle != null) {

            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());

            // The watchers are attached before loading, so the programmatic setText calls in
            // processData also mark the form changed. processData clears that flag afterwards.
            this.addTextBoxLiseteners();
            this.loadForm();

        }

        return view;

    }

    private void setColors() {

        // The content stays hidden until processData receives the account data without error.
        scrollContent.setVisibility(View.GONE);
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.account_manager));

        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        labHostAddress.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labContactInfo.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labPaymentPlan.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labHostName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labMore.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        lblPaymentPlan.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblSaveHost, info.segColor);

    }

    private void loadForm() {

        this.setColors();
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        arrCountriesList = info.countryList;
        // The progress dialog shown here stays up through both requests. It is dismissed on a
        // failed first call, on an error in the language response, or when the account request
        // returns.
        String url = info.wsURL.concat("/misc/2");

        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (object, status) -> {

            if (status) {

                try {

                    this.processLangData(object);

                } catch (JSONException e) {

                    Log.e(TAG, e.toString());

                }

            } else {

                activityIndicator.dismiss();

            }

        });

    }

    /**
     * Called only after a successful language request. It stores lang_list and then starts the
     * account request, so the language choices are ready before the dropdown is filled.
     */
    private void processLangData(JSONObject object) throws JSONException {

        String error = General.getErrorFromObject(object);

        if (!error.isEmpty()) {

            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_languages), error);

        } else {

            arrLangList = object.getJSONArray("lang_list");
            String url = info.wsURL.concat("/account/2");

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectGetRequest(url, (object1, status1) -> {

                activityIndicator.dismiss();

                if (status1) {

                    processData(object1);

                }

            });

        }

    }

    private void processData(JSONObject object) {

        String error = General.getErrorFromObject(object);

        if (!error.isEmpty()) {

            Utilities.showWsError(requireContext(), getString(R.string.error_getting_account_info), error);

        } else {

            scrollContent.setVisibility(View.VISIBLE);

            txtHostName.setText(General.getStringFromObject(object, "host_name"));
            txtFirstName.setText(General.getStringFromObject(object, "con_first"));
            txtLastName.setText(General.getStringFromObject(object, "con_last"));
            txtEmail.setText(General.getStringFromObject(object, "con_email"));
            txtHostAdress.setText(General.getStringFromObject(object, "con_street"));
            txtCity.setText(General.getStringFromObject(object, "con_city"));
            txtState.setText(General.getStringFromObject(object, "con_state"));
            txtZipCode.setText(General.getStringFromObject(object, "con_zip"));
            txtPhoneNumber.setText(General.getStringFromObject(object, "con_phone"));
            txtPartnerCode.setText(General.getStringFromObject(object, "con_part_code"));

            lblAddPayment.setVisibility(View.GONE);
            String hostPlanDesc;

            // The literal "30-Day Trial" is the only plan type treated as a trial, and only a
            // trial shows the add-payment link. For example, 12 remaining days gives
            // "<trial_version> - 12 <days_remaining>". Zero or fewer days gives the expired text
            // in red.
            if (info.userPlanType.equals("30-Day Trial")) {

                if (info.userRemDays <= 0) {

                    hostPlanDesc = String.format("%s: %s", getString(R.string.trial_version), getString(R.string.expired));
                    lblPaymentPlan.setTextColor(Color.RED);

                } else {

                    hostPlanDesc = String.format("%s - %s %s", getString(R.string.trial_version), info.userRemDays, getString(R.string.days_remaining));

                }

                lblAddPayment.setVisibility(View.VISIBLE);

            } else {

                if (info.bHostInvoice) {

                    hostPlanDesc = String.format("%s - %s: %s", getString(R.string.direct_invoice), getString(R.string.start_date), info.hostInvoiceDate);

                } else {

                    hostPlanDesc = String.format("%s - %s", getString(R.string.start_date), info.hostPlanDesc);

                }

            }

            lblPaymentPlan.setText(hostPlanDesc);

            int country_id = General.getIntFromObject(object, "con_country_id");
            int lang_id = General.getIntFromObject(object, "host_lang_id");

            // The country and language lists are turned into dropdown choices keyed by their id
            // fields. The account's saved ids are then preselected.
            JSONArray arrList = General.makeFieldChoices(arrCountriesList, "co_name", "co_id");
            ddCountry.setFieldValue(arrList, country_id);
            ddCountry.setEventListener((actionType, p1, p2) -> setChanged(true));

            arrList = General.makeFieldChoices(arrLangList, "lang_desc", "lang_id");
            ddLanguage.setFieldValue(arrList, lang_id);
            ddLanguage.setEventListener((actionType, p1, p2) -> setChanged(true));

            // This reset runs last so that the text watchers fired by the setText calls above do
            // not leave the form marked as changed.
            this.setChanged(false);

        }

    }

    @OnClick(R.id.lblAddPayment)
    void paymentTapped() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        PaymentFragment pFrag = new PaymentFragment();

        pFrag.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(pFrag);

    }

    @OnClick(R.id.lblSaveHost)
    void saveHostInformation() {

        // The button is disabled so the same save cannot be sent twice. It is enabled again on a
        // validation failure and when the request returns.
        lblSaveHost.setEnabled(false);
        errList = "";

        // Host name, first name, last name, email and phone are required. The street, city, state,
        // zip, partner code and country fields are sent without checks.
        if (txtHostName.getText().toString().isEmpty()) {

            addToErrorList(txtHostName, getString(R.string.host_name_required));

        } else {

            clearError(txtHostName);

        }

        if (txtFirstName.getText().toString().isEmpty()) {

            addToErrorList(txtFirstName, getString(R.string.first_name_required));

        } else {

            clearError(txtFirstName);

        }

        if (txtLastName.getText().toString().isEmpty()) {

            addToErrorList(txtLastName, getString(R.string.last_name_required));

        } else {

            clearError(txtLastName);

        }

        if (txtEmail.getText().toString().isEmpty()) {

            addToErrorList(txtEmail, getString(R.string.contact_email_required));

        } else {

            clearError(txtEmail);

        }

        if (txtPhoneNumber.getText().toString().isEmpty()) {

            addToErrorList(txtPhoneNumber, getString(R.string.telephone_required));

        } else {

            clearError(txtPhoneNumber);

        }

        // A current value of -1 is treated as no language selected.
        if (ddLanguage.getCurrentValue() == -1) {

            ddLanguage.setError(true);
            errList = errList.concat("\n").concat(getString(R.string.language_required));

        } else {

            ddLanguage.setError(false);

        }

        // errList is trimmed because every entry begins with a newline, so it is empty exactly
        // when no check failed.
        if (!errList.trim().isEmpty()) {

            lblSaveHost.setEnabled(true);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), String.format("%s:%n%s", getString(R.string.fix_errors_prior_saving_account_info), errList));

        } else {

            // The keys match the ones read in processData, so the saved object mirrors the loaded
            // one.
            JSONObject hostInfo = new JSONObject();

            try {

                hostInfo.put("host_name", txtHostName.getText().toString());
                hostInfo.put("con_last", txtLastName.getText().toString());
                hostInfo.put("con_first", txtFirstName.getText().toString());
                hostInfo.put("con_email", txtEmail.getText().toString());
                hostInfo.put("con_street", txtHostAdress.getText().toString());
                hostInfo.put("con_city", txtCity.getText().toString());
                hostInfo.put("con_state", txtState.getText().toString());
                hostInfo.put("con_zip", txtZipCode.getText().toString());
                hostInfo.put("con_phone", txtPhoneNumber.getText().toString());
                hostInfo.put("con_part_code", txtPartnerCode.getText().toString());
                hostInfo.put("host_lang_id", ddLanguage.getCurrentValue());
                hostInfo.put("con_country_id", ddCountry.getCurrentValue());

                String url = info.wsURL.concat("/account/1");

                activityIndicator.show();
                APIHelper apiHelper = new APIHelper(requireContext(), info);
                apiHelper.jsonObjectPostRequest(url, hostInfo, (object, status) -> {

                    activityIndicator.cancel();
                    lblSaveHost.setEnabled(true);

                    // If the request itself fails, nothing beyond re-enabling the button happens.
                    // Only a successful response with no error clears the changed flag and
                    // confirms the save.
                    if (status) {

                        String error = General.getErrorFromObject(object);

                        if (!error.isEmpty()) {

                            Utilities.showWsError(requireContext(), getString(R.string.save_account_failed), error);

                        } else {

                            this.setChanged(false);
                            Utilities.showAlert(getContext(), getString(R.string.account_saved_successfully), getString(R.string.account_info_saved));

                        }

                    }

                });

            } catch (Exception e) {

                Log.e(TAG, e.toString());

            }

        }

    }

    /**
     * Appends the message to errList and marks the field with an error background. clearError
     * restores the normal box when the next validation passes.
     */
    private void addToErrorList(View view, String error) {

        errList = errList.concat("\n").concat(error);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));

    }

    private void clearError(View view) {

        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));

    }

    private void setChanged(boolean value) {

        bChanged = value;
        // A trailing " **" on the Done label signals unsaved changes.
        lblDone.setText(bChanged ? String.format("%s **", getString(R.string.done)) : getString(R.string.done));

    }

    @OnClick(R.id.lblDone)
    public void back() {

        if (bChanged) {

            this.showAlert();

        } else {

            getParentFragmentManager().popBackStack();

        }

    }

    /**
     * Returns true to consume the back press when the unsaved-changes prompt is shown. Otherwise
     * it returns false so normal back handling proceeds.
     */
    @Override
    public boolean onBackPressed() {

        if (bChanged) {

            this.showAlert();
            return true;

        }

        return false;

    }

    private void showAlert() {

        // Only "yes" leaves the screen by popping the back stack; "no" has no action and keeps the
        // form open.
        Utilities.customAlert(getContext(), getString(R.string.changes_not_saved), getString(R.string.leave_account_manager_before_saving), getString(R.string.yes), getString(R.string.no), () -> getParentFragmentManager().popBackStack(), null);

    }

    private void addTextBoxLiseteners() {

        // The same ten text fields that processData fills and saveHostInformation sends each get a
        // change watcher and an editor-action handler.
        List<EditText> txtList = new ArrayList<EditText>(Arrays.asList(this.txtCity, this.txtEmail, this.txtFirstName, this.txtHostAdress, this.txtHostName, this.txtLastName, this.txtPartnerCode, this.txtPhoneNumber, this.txtState, this.txtZipCode));

        for (EditText et : txtList) {

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setChanged(true);
                }
            });

            this.setOnKeylistener(et);

        }

    }

    private void setOnKeylistener(EditText et) {

        et.setOnEditorActionListener((v, actionId, event) -> {

            // Because && binds tighter than ||, this fires on an Enter key event or on the IME
            // Done action, whether or not an event is present.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {

                try {

                    et.clearFocus();
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // The field's own window token is used, as no view may hold focus after
                    // clearFocus.
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                } catch (Exception e) {

                    Log.e(TAG, e.toString());

                }

            }

            // Returning false lets the default editor-action handling still run after the keyboard
            // is hidden.
            return false;

        });

    }

}
