/*
 * Builds a user form from three chained GET requests and sends the user's data back with a POST.
 * configure reads the arguments and hooks text watchers, setColors sets labels, visibility and
 * editability from the level, the id and the granted right, and loadForm then fetches languages,
 * roles and finally the user. One progress dialog covers the whole chain and is dismissed on any
 * failure or once the user arrives. processUser fills the dropdowns, fields and study table, and
 * studyList is then edited in place until Save posts it. Status changes and password resets post
 * at once, bChanged decides whether leaving needs a confirmation, and bRefresh is handed to the
 * callback.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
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
import com.quadetec.datatrakdirect.viewholders.AddSiteViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for creating a user account or editing an existing one, at the administrative level
 * ("Level" 1) or the host level ("Level" 2). The "userInfo" argument holds the user's row from the
 * user manager, "{}" for a new user. Names, e-mail, phone, company, language, role and (at the host
 * level) the user's studies go on Save; the status and a password reset go to the server at once.
 * The callback tells the user manager whether its list must be reloaded.
 */
public class AddUserFragment extends Fragment implements IOnBackPressed {

    /**
     * Bound by ButterKnife.bind in onCreateView, so none of these can be used before it; each id
     * must exist in fragment_add_user.
     */
    @BindView(R.id.navTitle)            TextView navTitle;
    @BindView(R.id.btnBack)             ImageButton btnBack;
    @BindView(R.id.lblMemberSince)      TextView lblMemberSince;
    @BindView(R.id.lblDBID)             TextView lblDBID;
    @BindView(R.id.lblLastName)         TextView lblLastName;
    @BindView(R.id.lblFirstName)        TextView lblFirstName;
    @BindView(R.id.lblEmail)            TextView lblEmail;
    @BindView(R.id.lblPhone)            TextView lblTelephone;
    @BindView(R.id.lblCompany)          TextView lblCompany;
    @BindView(R.id.lblLanguage)         TextView lblLanguage;
    @BindView(R.id.lblResetPwd)         TextView lblResetPwd;
    @BindView(R.id.lblAdminRole)        TextView lblAdminRole;
    @BindView(R.id.rl_userStatus)       RelativeLayout rlUserStatus;
    @BindView(R.id.lblUserStatus)       TextView lblUserStatus;
    @BindView(R.id.labUserStatus)       TextView labUserStatus;
    @BindView(R.id.lblDeactivate)       TextView lblDeactivate;
    @BindView(R.id.lblReadOnly)         TextView lblReadOnly;
    @BindView(R.id.lblEpro)             TextView lblEpro;
    @BindView(R.id.lblPwd)              TextView lblPwd;
    @BindView(R.id.lblPin)              TextView lblPin;
    @BindView(R.id.lblEPassword)        TextView lblEPassword;
    @BindView(R.id.txtEPIN)             EditText txtEPIN;
    @BindView(R.id.lblSendToPatient)    TextView lblSendToPatient;
    @BindView(R.id.lblUserStudies)      TextView lblUserStudies;
    @BindView(R.id.lblSelectAllStudies) TextView lblSelectAllStudies;
    @BindView(R.id.txtLastName)         EditText txtLastName;
    @BindView(R.id.txtEmail)            EditText txtEmail;
    @BindView(R.id.txtFirstName)        EditText txtFirstName;
    @BindView(R.id.txtPhone)            EditText txtPhone;
    @BindView(R.id.txtCompany)          EditText txtCompany;
    @BindView(R.id.ddLanguage)          CustomDD ddLanguage;
    @BindView(R.id.ddAdminRole)         CustomDD ddAdminRole;
    @BindView(R.id.tableStudies)        RecyclerView tableStudies;
    @BindView(R.id.lyEpro)              LinearLayout lyEpro;
    @BindView(R.id.lyButtons)           LinearLayout lyButtons;
    @BindView(R.id.lblSaveUser)         TextView lblSaveUser;
    @BindView(R.id.rlUserStudies)       RelativeLayout lyUserStudies;
    @BindView(R.id.scrollContent)       ScrollView scrollContent;
    @BindView(R.id.cardStudies)         CardView cardStudies;

    private final String TAG = "AddUserFragment";

    /**
     * Supplies the web service base URL, the accent colour for the buttons and the rights check
     * used in setColors.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * userInfo is only read for user_id; userDetail is the server's "user" object from loadUser.
     */
    private JSONObject userInfo, userDetail;
    /**
     * langList and roleList come from the first two requests; studyList comes from loadUser, and
     * its "member" flags are changed in place by the switches and Select All and read back by
     * saveTapped.
     */
    private JSONArray rights_list, langList, roleList, studyList;
    /**
     * Only userID starts at -1, which marks a new user; level and user_app_id stay 0 when no
     * arguments are given.
     */
    private int level, user_app_id, userID = -1;
    /**
     * bChanged marks unsaved edits; bRefresh becomes true after any server-side change; bActive is
     * the status shown and inverted by deactivateTapped; bEpro records whether the user has an
     * "epro_pin".
     */
    private boolean bChanged, bRefresh, bActive, bEpro;
    /**
     * Built up during saveTapped and reset at its start; a blank or whitespace-only value means
     * the form passed.
     */
    private String errorList = "";
    private RecyclerAdapter recyclerAdapter;
    private Callback callback;

    /**
     * Called when the form is left; bRefresh is true once anything was saved on the server.
     */
    public interface Callback {
        /**
         * Called from goBack, and from onBackPressed when nothing is unsaved.
         */
        void onBack(boolean bRefresh);
    }

    /**
     * With no callback set, leaving the form still works but the list is never told to reload.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public AddUserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_user, container, false);
        // Binding must precede configure, which reads and changes the bound views.
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void configure() {
        // Any failure here, such as a malformed "userInfo" string, is logged and the rest of the
        // setup is skipped, leaving the form empty.
        try {
            Bundle args = getArguments();
            if (args != null) {
                info = args.getParcelable("Info");
                level = args.getInt("Level");
                user_app_id = args.getInt("user_app_id");
                // The "{}" default makes a missing argument a new user.
                userInfo = new JSONObject(args.getString("userInfo", "{}"));
                rights_list = new JSONArray(args.getString("rights_list", "[]"));
                // An empty user object is a new user, whose id stays -1.
                userID = userInfo.length() > 0 ? General.getIntFromObject(userInfo, "user_id") : -1;
            }
            // A single dialog is shared by every request on this form.
            activityIndicator = Utilities.progressDialog(getContext());
            // The watchers are attached before loadForm fills the fields, so filling them sets
            // bChanged; processUser resets it as its last step.
            addListenerTxt(txtLastName);
            addListenerTxt(txtFirstName);
            addListenerTxt(txtEmail);
            addListenerTxt(txtPhone);
            addListenerTxt(txtCompany);
            addListenerTxt(txtEPIN);
            // Runs before any data arrives, so visibility and editability depend only on the
            // arguments.
            setColors();
            loadForm();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setColors() {
        // Also rerun by processSave once a new user has an id, which switches the title, the
        // existing-user rows and the right checked.
        navTitle.setText(userID != -1 ? "Edit Existing User" : "Add New User");
        btnBack.setVisibility(VISIBLE);
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // Hidden until the user's details have been read.
        scrollContent.setVisibility(GONE);

        lblMemberSince.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDBID.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLastName.setText(String.format("%s *", "Last Name"));
        lblFirstName.setText(String.format("%s *", "First Name"));
        lblEmail.setText(String.format("%s *", "E-mail"));
        lblTelephone.setText(getString(R.string.phone));
        lblCompany.setText("Company");
        lblLanguage.setText(String.format("%s *", "Language"));
        // Any level other than 1 is labelled as a host role.
        lblAdminRole.setText(String.format("%s *", level == 1 ? "Administrative Role" : "Host Role"));
        lblUserStatus.setText("Status");
        lblResetPwd.setText("Reset Password");
        lblReadOnly.setText("You can view this user but not change it.");
        lblUserStudies.setText(getString(R.string.studies));
        lblSelectAllStudies.setText(getString(R.string.select_all));
        lblEpro.setText("ePRO Sign In");
        lblPwd.setText(getString(R.string.password));
        lblPin.setText(getString(R.string.pin));
        lblSendToPatient.setText("The participant signs in with this PIN and password.");
        lblSaveUser.setText("Save User");
        General.makeBuilderButton(lblSaveUser, info.segColor);
        General.makeBuilderButton(lblSelectAllStudies, info.segColor);
        General.makeBuilderButton(lblResetPwd, info.segColor);
        General.makeBuilderButton(lblDeactivate, info.segColor);

        // The member-since, database id, status and reset rows belong to an existing user only.
        lblMemberSince.setVisibility(userID != -1 ? VISIBLE : GONE);
        lblDBID.setVisibility(userID != -1 ? VISIBLE : GONE);
        rlUserStatus.setVisibility(userID != -1 ? VISIBLE : GONE);
        lblResetPwd.setVisibility(userID != -1 ? VISIBLE : GONE);
        // Stays hidden unless processUser finds an "epro_pin".
        lyEpro.setVisibility(GONE);
        // Study membership is kept for host users only.
        lyUserStudies.setVisibility(level == 2 ? VISIBLE : GONE);
        cardStudies.setVisibility(level == 2 ? VISIBLE : GONE);

        // Adding needs right 2 and changing right 3 of the user manager's application.
        boolean bCanSave = info.rightGranted(user_app_id, userID == -1 ? 2 : 3, rights_list);
        lblReadOnly.setVisibility(bCanSave ? GONE : VISIBLE);
        lyButtons.setVisibility(bCanSave ? VISIBLE : GONE);
        lblDeactivate.setVisibility(bCanSave ? VISIBLE : GONE);
        // Reset stays visible for an existing user but cannot be tapped without the right.
        lblResetPwd.setEnabled(bCanSave);
        lblSelectAllStudies.setVisibility(bCanSave ? VISIBLE : GONE);
        txtLastName.setEnabled(bCanSave);
        txtFirstName.setEnabled(bCanSave);
        txtEmail.setEnabled(bCanSave);
        txtPhone.setEnabled(bCanSave);
        txtCompany.setEnabled(bCanSave);
        txtEPIN.setEnabled(bCanSave);
        ddLanguage.setEnabled(bCanSave);
        ddAdminRole.setEnabled(bCanSave);
    }

    /**
     * Reads the languages, then the roles of the level, then the user's details with the host's
     * studies.
     */
    private void loadForm() {
        activityIndicator.show();
        // The reply holds "lang_list".
        String url = info.wsURL.concat("/misc/2");
        // Each request starts the next one from inside its callback, so the order is always
        // languages, roles, user.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            if (success) {
                String errMsg = General.getErrorFromObject(result);
                // An error in the reply ends the chain here, so the dialog is dismissed here as
                // well.
                if (!errMsg.isEmpty()) {
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_getting_languages), errMsg);
                    return;
                }
                langList = General.getJsonArrayFormObject(result, "lang_list");
                loadRoles();
            } else {
                // On a failed request the chain stops and the form content stays hidden.
                activityIndicator.dismiss();
            }
        });
    }

    private void loadRoles() {
        // The role lists of the administrative and host levels, as the role screens read them.
        String url = info.wsURL.concat(level == 1 ? "/role/2" : "/role/4");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            if (success) {
                String errMsg = General.getErrorFromObject(result);
                if (!errMsg.isEmpty()) {
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.get_roles_failed), errMsg);
                    return;
                }
                // Read by processUser, which runs only after this assignment.
                roleList = General.getJsonArrayFormObject(result, "role_list");
                loadUser();
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void loadUser() {
        // e.g. "<wsURL>/user/3/2/15" for user 15 at the host level; a new user reads id -1, which
        // gives the host's studies with no membership.
        String url = String.format("%s/user/3/%s/%s", info.wsURL, level, userID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            // Ends the dialog shown in loadForm, whether or not this last request succeeded.
            activityIndicator.dismiss();
            if (success) {
                try {
                    // A JSON error is only logged, which can leave the form partly filled.
                    processUser(result);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processUser(JSONObject result) throws JSONException {
        String errMsg = General.getErrorFromObject(result);
        // On an error the form content stays hidden.
        if (!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_account_info), errMsg);
            return;
        }
        scrollContent.setVisibility(VISIBLE);
        userDetail = General.getJsonObjectFormObject(result, "user");
        studyList = General.getJsonArrayFormObject(result, "study_list");

        JSONArray langs = new JSONArray();
        // The blank first entry carries -1, the value saveTapped rejects as no language; two
        // languages from the server give three choices.
        langs.put(General.makeChoice("", -1, false));
        for (int i = 0; i < langList.length(); i++) {
            JSONObject jsonObject = langList.getJSONObject(i);
            // lang_id arrives as a string, as on the account screens.
            int langID = Utilities.convertStringNumber(General.getStringFromObject(jsonObject, "lang_id"));
            langs.put(General.makeChoice(General.getStringFromObject(jsonObject, "lang_desc"), langID, true));
        }
        // -1 selects the blank entry, which a new user keeps until one is chosen.
        ddLanguage.setFieldValue(langs, -1);
        ddLanguage.setEventListener((tag1, tag2, tag3) -> setChanged(true));

        ddAdminRole.setFieldValue(General.makeFieldChoices(roleList, "role_desc", "role_id"), -1);
        ddAdminRole.setEventListener((tag1, tag2, tag3) -> setChanged(true));

        // For a new user the fields keep their blank values and the dropdowns their -1 choices.
        if (userID != -1) {
            lblMemberSince.setText(String.format("%s: %s", getString(R.string.member_since),
                    General.getStringFromObject(userDetail, "date_created")));
            lblDBID.setText(String.format("%s: %s", getString(R.string.database_ID), userID));
            txtLastName.setText(General.getStringFromObject(userDetail, "user_last"));
            txtFirstName.setText(General.getStringFromObject(userDetail, "user_first"));
            txtEmail.setText(General.getStringFromObject(userDetail, "user_email"));
            txtPhone.setText(General.getStringFromObject(userDetail, "user_phone"));
            txtCompany.setText(General.getStringFromObject(userDetail, "user_company"));
            ddLanguage.setSelection(General.getIntFromObject(userDetail, "user_lang_id"));
            ddAdminRole.setSelection(General.getIntFromObject(userDetail, "role_id"));
            // Drives the status label and the flag that deactivateTapped sends.
            bActive = General.getBooleanFromObject(userDetail, "user_active");
            showStatus();

            // A participant's ePRO sign-in is shown with its PIN, which can be changed.
            bEpro = userDetail.has("epro_pin");
            lyEpro.setVisibility(bEpro ? VISIBLE : GONE);
            if (bEpro) {
                lblEPassword.setText(General.getStringFromObject(userDetail, "epro_password"));
                txtEPIN.setText(General.getStringFromObject(userDetail, "epro_pin"));
            }
        }

        // Created only once studyList is read; before that, Select All skips the refresh.
        recyclerAdapter = new RecyclerAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableStudies, recyclerAdapter);

        // Last, because filling the fields fires the text watchers.
        setChanged(false);
    }

    private void showStatus() {
        labUserStatus.setText(getString(bActive ? R.string.active : R.string.suspended));
        lblDeactivate.setText(bActive ? "Deactivate" : "Activate");
    }

    private void addListenerTxt(EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the red box that saveTapped may have set on this field.
                clearError(txt);
                setChanged(true);
            }
        });
    }

    /**
     * bChanged is read only by back and onBackPressed.
     */
    private void setChanged(boolean change) {
        bChanged = change;
    }

    private void addToErrorList(View target, String errMsg) {
        // e.g. starting from "" one message gives "<line separator>Last name required"; the
        // leading separator is why the final check trims.
        errorList = String.format("%s%n%s", errorList, errMsg);
        target.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View target) {
        target.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * Validates the form and saves the user. A new user gets the id the server assigned.
     */
    @OnClick(R.id.lblSaveUser)
    public void saveTapped() {
        // Disabled to stop a second tap while checking or posting; every exit path (failed check,
        // reply, exception) turns it back on.
        lblSaveUser.setEnabled(false);
        errorList = "";
        if (requireActivity().getCurrentFocus() != null)
            requireActivity().getCurrentFocus().clearFocus();

        // Whitespace-only names count as empty, but the untrimmed text is what is sent.
        if (txtLastName.getText().toString().trim().isEmpty())
            addToErrorList(txtLastName, getString(R.string.last_name_required));
        else clearError(txtLastName);

        if (txtFirstName.getText().toString().trim().isEmpty())
            addToErrorList(txtFirstName, getString(R.string.first_name_required));
        else clearError(txtFirstName);

        String email = txtEmail.getText().toString().trim();
        // The trimmed address is both checked and sent.
        if (email.isEmpty())
            addToErrorList(txtEmail, getString(R.string.email_required));
        else if (!Utilities.isValidEmail(email))
            addToErrorList(txtEmail, getString(R.string.invalid_email));
        else clearError(txtEmail);

        // Dropdowns mark themselves through setError, so their message is appended directly
        // instead of through addToErrorList.
        ddLanguage.setError(ddLanguage.getCurrentValue() == -1);
        if (ddLanguage.getCurrentValue() == -1)
            errorList = String.format("%s%n%s", errorList, getString(R.string.language_required));

        ddAdminRole.setError(ddAdminRole.getCurrentValue() == -1);
        if (ddAdminRole.getCurrentValue() == -1)
            errorList = String.format("%s%n%s", errorList, "Role is required");

        // The PIN is required only for a user that came back with one.
        if (bEpro && txtEPIN.getText().toString().trim().isEmpty())
            addToErrorList(txtEPIN, getString(R.string.pin_required));

        // All checks run before this point, so every problem is listed in one alert.
        if (!errorList.trim().isEmpty()) {
            lblSaveUser.setEnabled(true);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful),
                    String.format("%s %n%s", getString(R.string.fix_errors_to_save), errorList));
            return;
        }

        JSONObject param = new JSONObject();
        try {
            // -1 for a new user; processSave then takes the assigned id from the reply.
            param.put("user_id", userID);
            param.put("level", level);
            param.put("user_last", txtLastName.getText().toString());
            param.put("user_first", txtFirstName.getText().toString());
            param.put("user_email", email);
            param.put("user_phone", txtPhone.getText().toString());
            param.put("user_company", txtCompany.getText().toString());
            // Never -1 at this point, since validation rejected that.
            param.put("user_lang", ddLanguage.getCurrentValue());
            param.put("role_id", ddAdminRole.getCurrentValue());
            if (bEpro) {
                param.put("epro_pin", txtEPIN.getText().toString());
            }

            // Always sent, and left empty at level 1 or if no study list was read.
            JSONArray studyIDArray = new JSONArray();
            if (level == 2 && studyList != null) {
                for (int i = 0; i < studyList.length(); i++) {
                    JSONObject stObj = studyList.getJSONObject(i);
                    // Only switched-on studies are sent: studies 4 and 7 marked as members give
                    // [4,7].
                    if (General.getBooleanFromObject(stObj, "member")) {
                        studyIDArray.put(General.getIntFromObject(stObj, "st_id"));
                    }
                }
            }
            param.put("member_studies", studyIDArray);

            activityIndicator.show();
            String url = info.wsURL.concat("/user/3");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, param, (result, success) -> {
                activityIndicator.dismiss();
                lblSaveUser.setEnabled(true);
                // On a failed request the button is enabled again and nothing else changes.
                if (success) processSave(result);
            });
        } catch (Exception e) {
            // A JSON error while building the request also re-enables the button.
            lblSaveUser.setEnabled(true);
            Log.e(TAG, e.toString());
        }
    }

    private void processSave(JSONObject result) {
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_unsuccessful), errMsg);
            return;
        }
        // bRefresh makes the user manager reload on leaving, and clearing bChanged stops the
        // unsaved-changes prompt.
        bRefresh = true;
        setChanged(false);
        if (userID == -1) {
            // The new user is now an existing one: the form reloads as such.
            userID = General.getIntFromObject(result, "user_id");
            // setColors hides the form content, so it stays hidden until the reload finishes, and
            // the right now checked is 3 instead of 2.
            setColors();
            loadForm();
        }
        // Shown at once, while a new user's reload may still be running.
        Utilities.showAlert(getContext(), getString(R.string.save_successful), "User saved.");
    }

    @OnClick(R.id.lblResetPwd)
    void resetTapped() {
        // resetPassword runs only if the confirmation is accepted.
        Utilities.customAlert(getContext(), "Reset Password",
                String.format("Send a new temporary password to %s?", txtEmail.getText().toString()),
                getString(R.string.yes), getString(R.string.no), this::resetPassword, null);
    }

    private void resetPassword() {
        JSONObject param = new JSONObject();
        try {
            // Only the id is sent; the row is shown for existing users only, so userID is a real
            // id here.
            param.put("user_id", userID);
            activityIndicator.show();
            String url = info.wsURL.concat("/user/4");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, param, (result, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    String errMsg = General.getErrorFromObject(result);
                    if (!errMsg.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.reset_password_failed), errMsg);
                    } else {
                        Utilities.showAlert(getContext(), getString(R.string.reset_complete), getString(R.string.reset_password_successful));
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Suspends an active user or activates a suspended one, at once.
     */
    @OnClick(R.id.lblDeactivate)
    void deactivateTapped() {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userID);
            param.put("level", level);
            // The flag asks for the opposite of the shown status: an active user is suspended, a
            // suspended one activated.
            param.put("activate", General.numberWithBool(!bActive));
            activityIndicator.show();
            String url = info.wsURL.concat("/user/13");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, param, (result, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    String errMsg = General.getErrorFromObject(result);
                    if (!errMsg.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.save_unsuccessful), errMsg);
                        return;
                    }
                    // The status flips only after the server accepts it; bChanged is left alone
                    // because nothing is pending.
                    bRefresh = true;
                    bActive = !bActive;
                    showStatus();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.lblSelectAllStudies)
    void selectAllTapped() {
        // Local only; the memberships reach the server with the next Save.
        if (studyList == null) return;
        for (int i = 0; i < studyList.length(); i++) {
            try {
                studyList.getJSONObject(i).put("member", true);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        // Marks the form as changed, so leaving without Save asks first.
        setChanged(true);
        if (recyclerAdapter != null)
            recyclerAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Unsaved edits ask for confirmation; otherwise the form closes straight away.
        if (bChanged) showAlert();
        else goBack();
    }

    private void goBack() {
        // The callback runs before the pop, so the user manager learns about bRefresh while this
        // form is still on the stack.
        if (callback != null) callback.onBack(bRefresh);
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press; if the user confirms, goBack does the callback
        // and the pop.
        if (bChanged) {
            showAlert();
            return true;
        }
        // Returning false lets the host handle the back press itself, so the callback is made here
        // instead of through goBack.
        if (callback != null) callback.onBack(bRefresh);
        return false;
    }

    /**
     * Only "yes" leaves, through goBack; "no" keeps the form and its edits.
     */
    private void showAlert() {
        Utilities.customAlert(getContext(),
                getString(R.string.changes_not_saved),
                "Leave the user form without saving?",
                getString(R.string.yes),
                getString(R.string.no),
                this::goBack, null);
    }

    /**
     * One row per entry of studyList; its switch writes the "member" flag straight into that
     * entry.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<AddSiteViewHolder> {
        @NonNull
        @Override
        public AddSiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adduser_study, parent, false);
            return new AddSiteViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AddSiteViewHolder holder, final int position) {
            try {
                final JSONObject jsonObject = studyList.getJSONObject(position);
                holder.lblTitle.setText(General.getStringFromObject(jsonObject, "st_name"));
                // Study rows show only the name.
                holder.lblDetail.setVisibility(GONE);
                // The switch shows the stored membership before this binding's listener is
                // attached.
                holder.swInclude.setChecked(General.getBooleanFromObject(jsonObject, "member"));
                holder.swInclude.setCallBack(isChecked -> {
                    try {
                        // The position is read at tap time, because a recycled holder may no
                        // longer be at the position it was bound with.
                        studyList.getJSONObject(holder.getAdapterPosition()).put("member", isChecked);
                        setChanged(true);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the user's data has been read.
            return studyList != null ? studyList.length() : 0;
        }
    }
}
