/*
 * Registration screen built on RootActivity. On create it fetches a server list from info.tocWSURL
 * plus "/tocreg/1" into the server dropdown and formats the phone field as the user types. On
 * sign-up it validates the fields and requires the disclosure checkbox. It then posts the email
 * with func "1" to the chosen server's "/register" URL to ask whether the user exists; that URL
 * comes from matching the selected server_id in serverList, so the list must have loaded first. If
 * the email is already registered, the user may register anyway or open LoginActivity. Otherwise
 * goRegister posts the full details to the same URL and shows a result dialog whose OK finishes
 * the screen. A progress dialog covers each request.
 */
package com.quadetec.datatrakdirect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.REdittext;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends RootActivity {

    @BindView(R.id.lblTitle)    TextView lblTitle;
    @BindView(R.id.lblDisclosure)   TextView lblDisclosure;
    @BindView(R.id.lblSignUp)   TextView lblSignUp;
    @BindView(R.id.rtxtFirstName)   REdittext rtxtFirstName;
    @BindView(R.id.rtxtLastName)    REdittext rtxtLastName;
    @BindView(R.id.rtxtEmail)   REdittext rtxtEmail;
    @BindView(R.id.rtxtTelephone)   REdittext rtxtTelephone;
    @BindView(R.id.rtxtCompany) REdittext rtxtCompany;
    @BindView(R.id.rtxtServer)   REdittext rtxtDDServer;
    @BindView(R.id.layoutBack)  LinearLayout layoutBack;
    @BindView(R.id.ll_content)  LinearLayout ll_content;
    @BindView(R.id.lblAgree)    TextView lblAgree;
    @BindView(R.id.chekDisclosure)  CheckBox chekDisclosure;

    private AlertDialog activityIndicator;

    /**
     * Read from the "Info" extra into this class's own field, separate from RootActivity's private
     * one; this class never calls setInfo.
     */
    private Info info;
    /**
     * Set by checkUser and reused by goRegister, so registration must follow a check.
     */
    private String wsTargetURL;
    /**
     * The "server_list" array from the form response, kept so checkUser can look up the selected
     * server's web-service URL.
     */
    private JSONArray serverList;
    /**
     * Validation messages built by isValid, one per line; signUp resets it to an empty string
     * before each run.
     */
    private String errList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.bind(this);
        lblAgree.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            info = bundle.getParcelable("Info");
            // The progress dialog and info exist only when an extras bundle is present, and
            // loadForm uses both, so the screen must be started with the "Info" extra.
            activityIndicator = Utilities.progressDialog(this);
        }


        // Check Layout
        ll_content.getLayoutParams().width = Utilities.dpToPx(Utilities.isTablet(this) ? 350 : 280);
        ll_content.requestLayout();

        phoneTextWatcher(rtxtTelephone.getTxtValue());

        // Checking the box hides the "agree" warning; unchecking never shows it, because only
        // signUp does that.
        chekDisclosure.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) lblAgree.setVisibility(View.GONE);
        });

        addMargin();

        loadForm();

    }

    /**
     * On tablets, five fields get a 5 dp top margin; the first-name field is left unchanged.
     */
    private void addMargin(){
        if (Utilities.isTablet(this)){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rtxtLastName.getLayoutParams();
            params.setMargins(0, Utilities.dpToPx(5), 0, 0);
            rtxtLastName.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) rtxtCompany.getLayoutParams();
            params.setMargins(0, Utilities.dpToPx(5), 0, 0);
            rtxtCompany.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) rtxtTelephone.getLayoutParams();
            params.setMargins(0, Utilities.dpToPx(5), 0, 0);
            rtxtTelephone.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) rtxtEmail.getLayoutParams();
            params.setMargins(0, Utilities.dpToPx(5), 0, 0);
            rtxtEmail.setLayoutParams(params);
            params = (LinearLayout.LayoutParams) rtxtDDServer.getLayoutParams();
            params.setMargins(0, Utilities.dpToPx(5), 0, 0);
            rtxtDDServer.setLayoutParams(params);
        }
    }

    private void loadForm() {
        setColors();
        activityIndicator.show();
        String urlString = info.tocWSURL.concat("/tocreg/1");
        APIHelper apiHelper = new APIHelper(this, info);
        // The callback dismisses the progress dialog either way. A failed request shows nothing,
        // and a parse error is only logged, leaving the dropdown empty.
        apiHelper.jsonObjectGetRequest(urlString, (response, success) -> {
            activityIndicator.dismiss();
            if (success){
                try {
                    processProds(response);
                } catch (Exception e) {
                    Log.e("SignUp", e.toString());
                }
            }
        });
    }

    private void processProds(JSONObject Param) throws JSONException {
        // A non-empty "error" string takes precedence, and the server list is not read at all.
        String error = General.getStringFromObject(Param, "error").trim();
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(SignUpActivity.this, getString(R.string.got_server_list_error), error);
            return;
        }

        serverList = Param.getJSONArray("server_list");
        // The choices are built from server_name and server_id; getCurrentValue later returns the
        // selected id, and isValid treats -1 as no server chosen.
        JSONArray items = General.makeFieldChoices(serverList, "server_name", "server_id");
        rtxtDDServer.setAdapter(items);
   }

    @OnClick(R.id.lblSignUp)
    public void registerUser(){
        // Disabled to block repeat taps; signUp re-enables it when validation or consent fails,
        // and the check-user callback re-enables it when the response arrives.
        lblSignUp.setEnabled(false);
        signUp();
    }

    private void setColors(){
        lblTitle.setTextColor(ContextCompat.getColor(this, R.color.title_color));
        lblDisclosure.setTextColor(info.segColor);
        General.makeBuilderButton(lblSignUp, info.segColor);
    }

    private void signUp() {
        errList = "";
        if (!isValid()) {
            lblSignUp.setEnabled(true);
            // The message is the heading, a line break, then the collected errList lines.
            String msg = String.format("%s: %n%s", getString(R.string.sign_in_system_error), errList);
            Utilities.showAlert(this, getString(R.string.sign_in_unsuccessful), msg);
        } else {
            // Consent is checked only after every field passes, so the field errors and the agree
            // warning are never shown together.
            if (!chekDisclosure.isChecked()){
                lblAgree.setVisibility(View.VISIBLE);
                lblSignUp.setEnabled(true);
                return;
            }
            checkUser();
        }
    }

    @OnClick(R.id.lblDisclosure)
    public void disclosureTapped(){
        Intent privacy = new Intent(this, PrivacyPolicyActivity.class);
        privacy.putExtra("url", "https://www.vendor.example/privacy-policy/");
        privacy.putExtra("navTitle", getString(R.string.privacy_policy));
        startActivity(privacy);
    }

    /**
     * Both the back layout and btnBack close the screen.
     */
    @OnClick({R.id.layoutBack, R.id.btnBack})
    public void close(){
        finish();
    }

    private boolean isValid(){
        boolean isValid = true;

        if (rtxtFirstName.getText().isEmpty()){
            isValid = false;
            // errList is empty at this point, so a plain assignment is enough; later checks append
            // with %n only when something is already there. For example, both names empty gives
            // two lines.
            errList =  getString(R.string.first_name_required);
        }
        if (rtxtLastName.getText().isEmpty()){
            isValid = false;
            errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.last_name_required)));
        }
        // Company is required only while its field is visible.
        if (rtxtCompany.getVisibility() == View.VISIBLE && rtxtCompany.getText().isEmpty()){
            isValid = false;
            errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.company_name_required)));
        }
        if (rtxtTelephone.getText().isEmpty()){
            isValid = false;
            errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.phone_number_required)));
        } else {
            if (!rtxtTelephone.getText().isEmpty()) {
                String phoneNumber = rtxtTelephone.getText();
                // A number starting with '(' must be exactly 14 characters, as in "(555)
                // 123-4567". Any other number must have at least 12 characters: "1 (555) 123-4567"
                // passes, while "555-1234" fails.
                if (phoneNumber.charAt(0) == '(' && phoneNumber.length() != 14){
                    isValid = false;
                    errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.illegal_US_number)));
                } else if (phoneNumber.length() < 12){
                    isValid = false;
                    errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.illegal_international_phone_number)));
                }
            }
        }
        if (rtxtEmail.getText().isEmpty()){
            isValid = false;
            errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.email_required)));
        } else if (!Utilities.isValidEmail(rtxtEmail.getText())){
            isValid = false;
            errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.invalid_email)));
        }
        if (rtxtDDServer.getCurrentValue() == -1){
            isValid = false;
            errList = errList.concat(String.format(errList.trim().isEmpty()?"%s":"%n%s", getString(R.string.server_required)));
        }
        return isValid;
    }

    private void checkUser() {

        // The existence check sends only the email and func "1".
        JSONObject param = new JSONObject();
        try {
            param.put("email", rtxtEmail.getText());
            param.put("func", "1");

            wsTargetURL = "";
            // Linear search for the selected server_id. If nothing matches, wsTargetURL stays
            // empty and the request path is just "/register".
            for (int i = 0; i < serverList.length(); i++) {
                JSONObject host = serverList.getJSONObject(i);
                int hostID = General.getIntFromObject(host, "server_id");
                if (hostID == rtxtDDServer.getCurrentValue()) {
                    wsTargetURL = General.getStringFromObject(host, "server_webservice_url");
                    break;
                }
            }
            String urlString = wsTargetURL.concat("/register");

            activityIndicator.show();
            // Unlike loadForm, this request is built with a null Info.
            APIHelper apiHelper = new APIHelper(this, null);
            apiHelper.jsonArrayPostRequest(urlString, param, (response, success) -> {
                activityIndicator.dismiss();
                lblSignUp.setEnabled(true);
                if (success){
                    try {
                        // Only the first object of the response array is read. "error" is checked
                        // before "user_exists", and an object with neither shows nothing.
                        JSONObject object = response.getJSONObject(0);
                        if (object.has("error")) {
                            Utilities.showWsError(this, getString(R.string.registration_failed), object.getString("error"));
                        } else if (object.has("user_exists")) {
                            if (object.getString("user_exists").equals("true")) {
                                // OK registers anyway through goRegister; Cancel opens
                                // LoginActivity with the Info and leaves this screen open
                                // underneath.
                                Utilities.customAlert(this, getString(R.string.email_already_registered),
                                        getString(R.string.proceed_to_create_new_host), getString(R.string.ok), getString(R.string.cancel),
                                        this::goRegister,
                                        () -> {
                                            Intent intent = new Intent(this, LoginActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("Info", info);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        });
                            } else {
                                goRegister();
                            }
                        }

                    } catch (Exception e) {
                        Log.e("SignUp", e.toString());
                    }
                } else {
                    // A failed request ends here with no message to the user.
                    activityIndicator.cancel();
                }
            });
        } catch (Exception e) {
            Log.e("SignUp", e.toString());
        }
    }

    /**
     * Sends the full registration. host_server_id is the dropdown's selected id, which matches the
     * server whose URL checkUser stored.
     */
    private void goRegister() {
        JSONObject param = new JSONObject();
        try {

            param.put("participant_type", 1);
            param.put("last", rtxtLastName.getText());
            param.put("first", rtxtFirstName.getText());
            param.put("lang", 1);
            param.put("email", rtxtEmail.getText());
            param.put("company", rtxtCompany.getText());
            param.put("telephone", rtxtTelephone.getText());
            param.put("source", 2);
            param.put("auth_key", "YOUR_AUTH_KEY");
            param.put("host_server_id", rtxtDDServer.getCurrentValue());


            String urlString = wsTargetURL.concat("/register");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(this, null);
            apiHelper.jsonArrayPostRequest(urlString, param, (response, success) -> {
                // This callback does not check the success flag. A missing or malformed response
                // throws inside the try and is only logged.
                activityIndicator.cancel();
                try {
                    JSONObject object = response.getJSONObject(0);
                    if (object.has("error")) {
                        Utilities.showWsError(this, getString(R.string.registration_failed), object.getString("error"));
                    } else if (object.has("user_exists")) {
                        // "true" means an existing account was set up as a host; anything else
                        // means a new account whose temporary password was sent. In both dialogs,
                        // OK finishes the screen.
                        if (object.getString("user_exists").equals("true")) {
                            String msg = String.format("%s %s %s", getString(R.string.registered_for), getString(R.string.app_name), getString(R.string.registered_for_host_account));
                            Utilities.customAlert(this, getString(R.string.registration_successful), msg,
                                    getString(R.string.ok), getString(R.string.cancel),
                                    this::finish, null);
                        } else {
                            String msg = String.format("%s %s %s %s. %s", getString(R.string.registered_for), getString(R.string.app_name),
                                    getString(R.string.change_temporary_password), getString(R.string.app_name), getString(R.string.temporary_password_sent));
                            Utilities.customAlert(this, getString(R.string.registration_successful), msg,
                                    getString(R.string.ok), null,
                                    this::finish, null);
                        }

                    }

                } catch (Exception e) {
                    Log.e("SignUp", e.toString());
                }
            });
        } catch (Exception e) {
            Log.e("SignUp", e.toString());
        }
    }

    /**
     * All three callbacks are overridden without calling super, so the displayed format comes only
     * from formattedPhoneNumber.
     */
    private void phoneTextWatcher(EditText editText){
        editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            private boolean backspacingFlag = false;
            private boolean editedFlag = false;
            private int cursorComplement;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // This is the cursor's distance from the end before the edit. For example, a
                // cursor at the end gives 0, so after reformatting the cursor is placed at the end
                // again.
                cursorComplement = s.length()-editText.getSelectionStart();
                // we're deleting if the request is to replace a sequence of text of
                // length "count" starting at position "start" by a sequence of text
                // of length "after" which is nothing (empty) for deletion
                backspacingFlag = count > after;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");
                if(!editedFlag) {
                    // change came from the user: reformat the digits
                    String ans = formattedPhoneNumber(phone);
                    if(!backspacingFlag) {
                        // The flag is set before setText because setText fires afterTextChanged
                        // again; that second call only clears the flag.
                        editedFlag = true;
                        editText.setText(ans);
                        editText.setSelection(Math.max(0, ans.length() - cursorComplement));
                    }
                }else{
                    // change came from our own reformatting, so let the next one through
                    editedFlag = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Input is digits only. "1555" becomes "1 (555) " and "12" becomes "1 (2". "15551234567"
     * becomes "1 (555) 123-4567", "5551234" becomes "555-1234", and "5551234567" becomes "(555)
     * 123-4567".
     */
    private String formattedPhoneNumber(String str){
        str = str.replaceAll("[^0-9][^#*]","");
        String editTextValue = str;

        // Numbers starting with "0" or "11" are returned unformatted.
        if (!editTextValue.startsWith("0") && !editTextValue.startsWith("11")){
            // Local number
            if (editTextValue.startsWith("1")){
                if (editTextValue.length()>1) {
                    if (editTextValue.length() <= 4) {
                        if (editTextValue.substring(1).length() < 3) {
                            editTextValue = String.format("1 (%s", editTextValue.substring(1));
                        } else {
                            editTextValue = String.format("1 (%s) ", editTextValue.substring(1));
                        }
                    } else if (editTextValue.length() <= 7) {
                        editTextValue = String.format("1 (%s) %s", editTextValue.substring(1, 4), editTextValue.substring(4));
                    } else if (editTextValue.length() <= 11) {
                        editTextValue = String.format("1 (%s) %s-%s", editTextValue.substring(1, 4), editTextValue.substring(4, 7), editTextValue.substring(7));
                    }
                }

            } else if (editTextValue.length()>3) {

                if (editTextValue.length() <= 7) {
                    editTextValue = String.format("%s-%s", editTextValue.substring(0, 3), editTextValue.substring(3));
                } else if (editTextValue.length() <= 10) {
                    editTextValue = String.format("(%s) %s-%s", editTextValue.substring(0, 3), editTextValue.substring(3, 6), editTextValue.substring(6));
                }

            }
        }

        return editTextValue;

    }

    @Override
    protected void onResume() {
        // Adds nothing; RootActivity.onResume still reports the resume to MyApplication.
        super.onResume();
    }
}
