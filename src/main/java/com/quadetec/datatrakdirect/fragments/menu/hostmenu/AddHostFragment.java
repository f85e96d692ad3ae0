/*
 * Shows a form that adds a new host or edits an existing one, depending on whether the arguments
 * carry a "hostInfo" JSON string. onCreateView binds the views and calls configure, which reads
 * the arguments. setColors then styles the labels and hides the content, and loadForm starts a
 * chain of GET requests: the plan lookup (existing hosts only), then the plan list, then the
 * language list. After those, processGetLang fills the three dropdowns and reveals the form. The
 * save label validates the fields and then either renames an existing host or registers a new one
 * on the chosen server's web service; the activate label toggles the host's active state.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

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
import org.json.JSONTokener;

public class AddHostFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "AddHostFrag";
    private Info info;
    /**
     * bNewHost is true when no "hostInfo" argument was given. bActivated starts from the host's
     * "host_active" value and is inverted after each successful activate call. bReload is set
     * after a successful save, rename or activate.
     */
    private boolean bNewHost, bActivated, bReload;
    /**
     * The host being edited, parsed from the "hostInfo" argument, or an empty object for a new
     * host; several steps use a length above zero as the test for edit mode.
     */
    private JSONObject hostInfo;
    /**
     * Progress dialog around network calls; it is built in configure only when arguments exist.
     */
    private AlertDialog activityIndicator;
    /**
     * The "plan_list" array from /host/3, kept until processGetLang builds the plan dropdown after
     * the next request.
     */
    private JSONArray planList;
    /**
     * currHostID is -1 unless hostInfo has content. currPlanID is -1 for a new host, otherwise the
     * "plan_id" from the plan lookup, and it preselects the plan dropdown.
     */
    private int currHostID, currPlanID;
    /**
     * Validation messages built by saveTapped, each added after a line separator; empty means
     * every check passed.
     */
    private String errorList;

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblMemberSince) TextView lblMemberSince;
    @BindView(R.id.lblDBID) TextView lblDBID;
    @BindView(R.id.lblHostName) TextView lblHostName;
    @BindView(R.id.lblLanguage) TextView lblLanguage;
    @BindView(R.id.lblServer) TextView lblServer;
    @BindView(R.id.lblSaveHost) TextView lblSaveHost;
    @BindView(R.id.txtHostName) EditText txtHostName;
    @BindView(R.id.lblActivateHost) TextView lblActivateHost;
    @BindView(R.id.lblPlan) TextView lblPlan;
    @BindView(R.id.ddPlan) CustomDD ddPlan;
    @BindView(R.id.ddLanguage) CustomDD ddLanguage;
    @BindView(R.id.ddServer) CustomDD ddServer;
    @BindView(R.id.scrollContent) ScrollView scrollContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        View v = inflater.inflate(R.layout.fragment_add_host, container, false);
        // Binding must come before configure, since setColors and every later step read the bound
        // views.
        ButterKnife.bind(this, v);
        configure();
        return v;
    }

    @Override
    public boolean onBackPressed() {
        // Always false; nothing else happens on a back press here.
        return false;
    }

    // MARK:  Private Functions
    private void configure() {
        // Any exception from parsing hostInfo, setColors or loadForm is only logged, and the
        // remaining setup steps are skipped.
        try {
            Bundle args = getArguments();
            // Without arguments, info, hostInfo and activityIndicator stay null, and setColors
            // then stops at hostInfo, which the catch logs.
            if (args != null) {
                info = args.getParcelable("Info");

                // Edit mode depends only on whether the key is present, not on its content.
                bNewHost = !args.containsKey("hostInfo");
                // JSONObject(String) throws JSONException on malformed text, which lands in the
                // catch below.
                hostInfo = bNewHost ? new JSONObject() : new JSONObject(args.getString("hostInfo"));
                bActivated = General.getBooleanFromObject(hostInfo, "host_active");

                activityIndicator = Utilities.progressDialog(getContext());
            }
            setColors();
            loadForm();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setColors() {
        // Hidden until processGetLang decides whether activation is allowed.
        lblActivateHost.setVisibility(View.GONE);

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.add_host));

        // -1 means there is no host id; loadForm puts this value into the plan URL and
        // processGetLang keeps activation hidden while it holds.
        currHostID = -1;
        if (hostInfo.length() > 0) {
            // hostInfo can only have content when bNewHost is false, so this always picks
            // edit_host.
            navTitle.setText(getString(bNewHost ? R.string.add_host : R.string.edit_host));
            currHostID = General.getIntFromObject(hostInfo, "host_id");
        }

        // The content stays hidden until processGetLang succeeds, so the dropdowns are never shown
        // half filled.
        scrollContent.setVisibility(View.GONE);

        lblServer.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDBID.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblMemberSince.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblHostName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblPlan.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        General.makeBuilderButton(lblSaveHost, info.segColor);
        General.makeBuilderButton(lblActivateHost, info.segColor);

        // The asterisk marks the fields that saveTapped rejects when empty.
        lblHostName.setText(String.format("%s *", getString(R.string.host_name)));
        lblLanguage.setText(String.format("%s *", getString(R.string.language)));
        lblServer.setText(String.format("%s *", getString(R.string.server)));
        lblPlan.setText(String.format("%s *", getString(R.string.plan)));
    }

    private void loadForm() {
        // A new host has no plan to look up, so the chain starts at the plan list with currPlanID
        // -1, and the progress dialog is not shown first.
        if (bNewHost) {
            currPlanID = -1;
            continueGetAll();
        } else {
            // For host 42 this gives tocWSURL followed by "/toc/2/42".
            String url = String.format("%s/toc/2/%s", info.tocWSURL, currHostID);

            activityIndicator.show();
                // On a failed request only the dialog is dismissed; no message is shown here.
                new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
                if (success) {
                    processGetPlan(response);
                } else
                    activityIndicator.dismiss();
            });
        }
    }

    private void processGetPlan(JSONObject response) {
        // A non-empty error from the web service ends the chain here with the form still hidden.
        String error = General.getErrorFromObject(response);

        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_plan), error);
        } else {
            // Stored so processGetLang can preselect this plan.
            currPlanID = General.getIntFromObject(response, "plan_id");
            continueGetAll();
        }
    }

    private void continueGetAll() {
        // This request does not show the dialog itself; in edit mode the one shown by loadForm
        // stays up until the language reply.
        String url = info.wsURL.concat("/host/3");

        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            if (success) {
                processPlans(response);
            } else
                activityIndicator.dismiss();
        });
    }

    private void processPlans(JSONObject response) {
        String error = General.getErrorFromObject(response);

        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_versions), error);
        } else {
            // Kept in a field because it is only used after the nested language request returns.
            planList = General.getJsonArrayFormObject(response, "plan_list");
            String url = info.wsURL.concat("/host/2");

            // Nesting makes the language request run only after the plan list arrived; the dialog
            // is dismissed first in the callback, whatever the outcome.
            new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response1, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    try {
                        // A JSONException, for example when "lang_list" is missing, is only logged
                        // and the form stays hidden.
                        processGetLang(response1);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
    }

    private void processGetLang(JSONObject response) throws JSONException {
        String error = General.getErrorFromObject(response);

        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.get_languages_failed), error);
        } else {
            scrollContent.setVisibility(View.VISIBLE);

            // getJSONArray throws when the key is missing, unlike the General helpers used
            // elsewhere.
            JSONArray langList = response.getJSONArray("lang_list");
            JSONArray serverList;

            serverList = new JSONArray();
            // The first server choice is a prompt with value 0, which saveTapped rejects through
            // its "<= 0" check.
            serverList.put(General.makeChoice(getString(R.string.select_server), 0, true));
            // Servers come from info.serverList rather than from a request.
            for (int i = 0; i < info.serverList.length(); i++) {
                JSONObject oneItem = info.serverList.getJSONObject(i);

                serverList.put(General.makeChoice(General.getStringFromObject(oneItem, "server_name"), General.getIntFromObject(oneItem, "server_id"), true));
            }
            // -1 for a new host, which has no "server_id".
            int selServID = hostInfo.has("server_id") ? General.getIntFromObject(hostInfo, "server_id") : -1;
            ddServer.setFieldValue(serverList, selServID);

            JSONArray choices = new JSONArray();
            // The first language choice is blank with value -1, the value saveTapped treats as no
            // selection.
            choices.put(General.makeChoice("", -1, false));
            for (int i = 0; i < langList.length(); i++) {
                JSONObject oneLang = langList.getJSONObject(i);
                String id = General.getStringFromObject(oneLang, "lang_id");
                String marker = General.getStringFromObject(oneLang, "lang_cult_abbr");
                String desc = String.format("%s (%s)", General.getStringFromObject(oneLang, "lang_desc"), marker);

                // "lang_id" is read as a string and converted to the numeric choice value.
                choices.put(General.makeChoice(desc, Utilities.convertStringNumber(id), true));
            }
            // Starts unselected; for an existing host, setSelection below applies "host_lang_id".
            ddLanguage.setFieldValue(choices, -1);

            // Plan choices use "plan_desc" as text and "plan_id" as value, preselecting
            // currPlanID.
            choices = General.makeFieldChoices(planList, "plan_desc", "plan_id");
            ddPlan.setFieldValue(choices, currPlanID);

            // Member since and database ID are only shown for an existing host.
            lblMemberSince.setVisibility(hostInfo.length() > 0 ? View.VISIBLE : View.GONE);
            lblDBID.setVisibility(hostInfo.length() > 0 ? View.VISIBLE : View.GONE);
            if (hostInfo.length() > 0) {
                lblActivateHost.setVisibility(View.VISIBLE);
                if (hostInfo.length() > 0) {
                    txtHostName.setText(General.getStringFromObject(hostInfo, "host_name"));
                    ddServer.setSelection(General.getIntFromObject(hostInfo, "server_id"));
                    ddLanguage.setSelection(General.getIntFromObject(hostInfo, "host_lang_id"));
                    lblMemberSince.setText(String.format("%s: %s", getString(R.string.member_since), General.getStringFromObject(hostInfo, "date_created")));
                    lblDBID.setText(String.format("%s: %s", getString(R.string.database_ID), General.getStringFromObject(hostInfo, "host_id")));
                    lblActivateHost.setText(bActivated ? getString(R.string.deactivate_host) : getString(R.string.activate_host));
                }
            }

            // Both buttons depend on this single rights check against info.admin_rights_list.
            boolean bAllow = info.rightGranted(10, 3, info.admin_rights_list);
            // A new host (currHostID -1) never shows activation, even when the right is granted.
            if (!bAllow || currHostID == -1) {
                lblActivateHost.setVisibility(View.GONE);
            }

            // Without the right, saving is hidden in both modes.
            lblSaveHost.setVisibility(bAllow ? View.VISIBLE : View.GONE);
        }
    }

    // MARK:  Button Functions
    @OnClick(R.id.lblActivateHost)
    void activateTapped() {
        // The same endpoint serves both activate and deactivate; processActivate inverts the local
        // flag on success.
        String url = info.tocWSURL.concat("/toc/30");
        JSONObject jsb = new JSONObject();

        try {
            jsb.put("host_id", currHostID);
            jsb.put("auth_key", "TOC_AUTH_KEY_PLACEHOLDER");

            activityIndicator.show();
            // The dialog is dismissed before handling; a failed request does nothing more.
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, jsb, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processActivate(response);
                }
            });
        } catch (Exception e) {
            // Only a JSONException from put can reach here; it is logged and no request is sent.
            Log.e(TAG, e.toString());
        }
    }

    private void processActivate(JSONObject response) {
        String error = General.getErrorFromObject(response);

        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.change_host_status_failed), error);
        } else {
            // The local state is inverted rather than read from the response.
            bActivated = !bActivated;

            lblActivateHost.setText(bActivated ? getString(R.string.deactivate_host) : getString(R.string.activate_host));
            bReload = true;
        }
    }

    @OnClick(R.id.lblSaveHost)
    public void saveTapped() {
        // Reset on each tap so messages from earlier taps do not pile up.
        errorList = "";

        if (requireActivity() != null && requireActivity().getCurrentFocus() != null)
            requireActivity().getCurrentFocus().clearFocus();

        // Only an empty name fails; a name of spaces passes.
        if (txtHostName.getText().toString().equals("")) {
            addToErrorList(txtHostName);
        } else {
            clearError(txtHostName);
        }

        // -1 is the "no selection" value of the language and plan dropdowns, 0 that of the server.
        if (ddLanguage.getCurrentValue() == -1) {
            ddLanguage.setError(true);
            // Starting from "", this gives " ⏎ Language is a required field", where ⏎ is the line
            // separator written by %n.
            errorList = String.format("%s %n %s %s", errorList, getString(R.string.language), getString(R.string.is_a_required_field));
        } else
            ddLanguage.setError(false);

        // "<= 0" rejects the prompt value 0 and any negative value.
        if (ddServer.getCurrentValue() <= 0) {
            ddServer.setError(true);
            errorList = String.format("%s %n %s %s", errorList, getString(R.string.server), getString(R.string.is_a_required_field));
        } else
            ddServer.setError(false);

        if (ddPlan.getCurrentValue() == -1) {
            ddPlan.setError(true);
            errorList = String.format("%s %n %s %s", errorList, getString(R.string.plan), getString(R.string.is_a_required_field));
        } else
            ddPlan.setError(false);

        // Disabled to block a second save while a request is out. It is re-enabled when validation
        // fails, when the register call replies, and when the rename call replies.
        lblSaveHost.setEnabled(false);

        if (!errorList.equals("")) {
            lblSaveHost.setEnabled(true);
            // The header goes first, after all checks have run.
            errorList = String.format("%s %n %s", getString(R.string.fix_errors_to_save_host), errorList);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), errorList);
            return;
        }

        JSONObject jsb = new JSONObject();
        String url;

        try {
            jsb.put("host_name", txtHostName.getText().toString());

            // -1 for a new host, since its hostInfo has no "host_id".
            int hostID = (hostInfo.has("host_id") ? General.getIntFromObject(hostInfo, "host_id") : -1);

            // The full registration body is built before the branch; the rename branch replaces
            // it.
            jsb.put("host_id", hostID);
            jsb.put("host_plan_id", ddPlan.getCurrentValue());
            jsb.put("host_server_id", ddServer.getCurrentValue());
            jsb.put("lang", ddLanguage.getCurrentValue());
            jsb.put("last", info.userLast);
            jsb.put("first", info.userFirst);
            jsb.put("email", info.userEmail);
            jsb.put("source", 2);
            jsb.put("participant_type", 4);
            jsb.put("reset", General.numberWithBool(false));
            jsb.put("auth_key", "REGISTER_AUTH_KEY_PLACEHOLDER");
            jsb.put("user_id", info.userID);

            // A host_id of 0 or below takes the register branch.
            if (hostID > 0) {
                // Existing host: only rename it
                url = info.tocWSURL.concat("/toc/18");
                // A fresh object, so the rename body carries only these three keys.
                jsb = new JSONObject();

                // The host id is sent as a string here, but as an int in the registration body.
                jsb.put("host_id", General.getStringFromObject(hostInfo, "host_id"));
                jsb.put("host_name", txtHostName.getText().toString());
                jsb.put("auth_key", "TOC_AUTH_KEY_PLACEHOLDER");

                activityIndicator.show();
                // The reply is taken as a string because processRenameHost accepts either an
                // object or an array.
                new APIHelper(requireContext(), info).stringPostRequest(url, jsb, (response, sucess) -> {
                    activityIndicator.dismiss();
                    lblSaveHost.setEnabled(true);
                    if (sucess) {
                        try {
                            processRenameHost(response);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
            } else {
                // New host: register it on the selected server's web service
                url = "";
                for (int i = 0; i < info.serverList.length(); i++) {
                    JSONObject server = info.serverList.getJSONObject(i);
                    int id = General.getIntFromObject(server, "server_id");

                    // Servers are matched by "server_id" against the dropdown value, and the first
                    // match wins.
                    if (id == ddServer.getCurrentValue()) {
                        url = General.getStringFromObject(server, "server_webservice_url");
                        break;
                    }
                }
                url = url.concat("/register");

                activityIndicator.show();
                new APIHelper(requireContext(), info).stringPostRequest(url, jsb, (response, success) -> {
                    activityIndicator.dismiss();
                    lblSaveHost.setEnabled(true);
                    if (success) {
                        try {
                            processSave(response);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Returns to the previous back stack entry.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Accepts a JSON object, or an array whose first element is an object; an empty array or any
     * other value returns without feedback.
     */
    private void processRenameHost(String response) throws JSONException {
        JSONObject dictionary = null;
        // nextValue parses the first JSON value; malformed text throws, and the request callback
        // logs it.
        Object json = new JSONTokener(response).nextValue();

        if (json instanceof JSONObject)
            dictionary = (JSONObject) json;
        else if (json instanceof JSONArray) {
            JSONArray arr = (JSONArray) json;

            if (arr.length() > 0)
                dictionary = arr.getJSONObject(0);
        }

        if (dictionary == null)
            return;

        // Trimming makes an error made only of spaces count as success.
        String error = General.getStringFromObject(dictionary, "error").trim();

        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.rename_host_failed), error);
        } else {
            bReload = true;
            lblSaveHost.setEnabled(true);

            Utilities.showAlert(getContext(), getString(R.string.rename_successful), String.format("%s, %s", getString(R.string.host_saved_successfully), getString(R.string.congratulations)));
        }
    }

    /**
     * Parses the reply the same way as processRenameHost, but shows save messages instead of
     * rename ones.
     */
    private void processSave(String response) throws JSONException {
        JSONObject dictionary = null;
        Object json = new JSONTokener(response).nextValue();

        if (json instanceof JSONObject)
            dictionary = (JSONObject) json;
        else if (json instanceof JSONArray) {
            JSONArray arr = (JSONArray) json;

            if (arr.length() > 0)
                dictionary = arr.getJSONObject(0);
        }

        if (dictionary == null)
            return;

        String error = General.getStringFromObject(dictionary, "error").trim();

        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_host_failed), error);
        } else {
            bReload = true;
            lblSaveHost.setEnabled(true);
            Utilities.showAlert(getContext(), getString(R.string.save_successful), String.format("%s %s", getString(R.string.host_saved_successfully), getString(R.string.congratulations)));
        }
    }

    private void addToErrorList(View v) {
        // Only the host name uses this, so the message is fixed; the field gets the error box
        // background.
        errorList = String.format("%s %n %s", errorList, getString(R.string.host_is_required));
        v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View v) {
        // Restores the normal box that addToErrorList replaced.
        v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }
}
