/*
 * Shows a bottom sheet for editing the saved query filter. It first loads lookup lists from the
 * web service in a chain of requests: close codes, visit intervals, forms and roles, and then the
 * saved filter. It fills the date, text, dropdown and role switch controls with the saved values,
 * and on Apply posts the edited values back. Each step stores its list in a field for the later
 * steps to use. Each role entry gets its switch attached so applyTapped can read the choices back.
 * A caller may set an OnSuccess callback, which runs after a save succeeds.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnSuccess;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lookup lists and the saved filter are filled one by one as the request chain moves on, so
 * code that reads them must run only once processFilter has shown the content.
 */
public class QueryFilterFragment extends BottomSheetDialogFragment {
    private static final String TAG = "QueryFilter";
    @BindView(R.id.dtLowDate1) CustomDate dtLowDate1;
    @BindView(R.id.dtHighDate1) CustomDate dtHighDate1;
    @BindView(R.id.txtQueryId1) CEdittext txtQueryId1;
    @BindView(R.id.txtSubProfileId1) CEdittext txtSubProfileId1;
    @BindView(R.id.ddSite1) CSpinner ddSite1;
    @BindView(R.id.ddForm1) CSpinner ddForm1;
    @BindView(R.id.ddField1) CSpinner ddField1;
    @BindView(R.id.ddVisitInterval1) CSpinner ddVisitInterval1;
    @BindView(R.id.ddStatus1) CSpinner ddStatus1;
    @BindView(R.id.ddCloseReason1) CSpinner ddCloseReason1;
    @BindView(R.id.ddMessageType1) CSpinner ddMessageType1;
    @BindView(R.id.ddQueryType1) CSpinner ddQueryType1;
    @BindView(R.id.ddGeneratedBy1) CSpinner ddGeneratedBy1;
    @BindView(R.id.scrollContent) NestedScrollView scrollContent;
    @BindView(R.id.btnClose) ProgressCloseButton btnClose;
    @BindView(R.id.llRoles) LinearLayout llRoles;


    // Private Variables
    private int curr_form_id;
    private int curr_fld_id;
    private Info info;
    /**
     * site_list comes from the fragment arguments, not from the network, and is an empty array
     * when the arguments lack the key.
     */
    private JSONArray site_list;
    private JSONArray int_list;
    private JSONArray form_list;
    private JSONArray closecodes;
    /**
     * Each role_list entry is given a "switch" key holding the CustomSwitch built for it, which
     * applyTapped later reads back.
     */
    private JSONArray role_list;
    private JSONObject filter_dict;
    private OnSuccess listener;
    /**
     * Saved roles as a comma-separated id list, for example "2,4", which defaultRole uses to
     * pre-check the switches.
     */
    private String qs_roles;



    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * The layout is inflated and bound before configure because configure and the whole request
     * chain use the bound views. The content stays invisible until processFilter succeeds, so
     * unfilled controls are never shown.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View contentView = View.inflate(getContext(), R.layout.fragment_query_filter, null);
        dialog.setContentView(contentView);

        // Bind
        ButterKnife.bind(this, contentView);

        // Hide content
        scrollContent.setVisibility(View.INVISIBLE);

        // Configure
        configure();
    }

    private void setColors() {
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));
    }

    /**
     * Needs an Info parcelable under "Info" in the arguments, because loadSystem builds every URL
     * from its wsURL. If site_list fails to parse, the exception is logged and loadSystem is never
     * called, so the sheet stays hidden.
     */
    private void configure() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                if (bundle.containsKey("site_list")) {
                    site_list =  new JSONArray(bundle.getString("site_list"));
                } else site_list = new JSONArray();
            }
            setColors();
            loadSystem();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * First of five chained requests: query codes, visit intervals, forms, roles, then the saved
     * filter. Each handler stores its list before it starts the next request, because
     * processFilter uses all of them. The progress indicator stays on for the whole chain, and
     * every failure path, or a reply that comes after the sheet was closed, turns it off. A failed
     * request shows no message, while an error inside the response is shown through showWsError.
     */
    private void loadSystem() {
        String theURL = info.wsURL.concat("/query/8");
        btnClose.showProgress(true);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(theURL, (jsnobject, bSuccess) -> {
            // The reply can arrive after the sheet has been dismissed, and the next step calls
            // requireContext, which fails once the fragment is detached.
            if (bSuccess && isAdded()) {
                processQueryCodes(jsnobject);
            } else {
                btnClose.showProgress(false);
            }
        });
    }

    /**
     * Stores closecodes before it starts the visit interval request. If the reply reports an
     * error, the chain stops here and no later list is loaded.
     */
    private void processQueryCodes(JSONObject jsnobject) {
        String errors = General.getErrorFromObject(jsnobject);
        if (!errors.isEmpty()) {
            btnClose.showProgress(false);
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_query_codes), errors);
        } else {
            // Get our array
            closecodes = General.getJsonArrayFormObject(jsnobject, "closequery_code_list");
            String theURL = info.wsURL.concat("/visit/4");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectGetRequest(theURL, (jsnobject2, bSuccess2) -> {
                if (bSuccess2 && isAdded()) {
                    processVisitInts(jsnobject2);
                } else {
                    btnClose.showProgress(false);
                }
            });
        }
    }

    private void processVisitInts(JSONObject jsnobject) {
        // Get Visit Ints
        String errors = General.getErrorFromObject(jsnobject);
        if (!errors.isEmpty()) {
            btnClose.showProgress(false);
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_visits), errors);
        } else {
            // Get our array
            int_list = General.getJsonArrayFormObject(jsnobject, "int_list");
            String theURL = info.wsURL.concat("/form/1");
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectGetRequest(theURL, (jsnobject2, bSuccess2) -> {
                if (bSuccess2 && isAdded()) {
                    processFormRequest(jsnobject2);
                } else {
                    btnClose.showProgress(false);
                }
            });
        }
    }

    private void processFormRequest(JSONObject jsnobject) {
        // Get forms
        String errors = General.getErrorFromObject(jsnobject);
        if (!errors.isEmpty()) {
            btnClose.showProgress(false);
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_forms), errors);
        } else {
            // Get our array
            form_list = General.getJsonArrayFormObject(jsnobject, "form_list");
            String theURL = info.wsURL.concat("/role/1");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectGetRequest(theURL, (jsnobject2, bSuccess2) -> {
                if (bSuccess2 && isAdded()) {
                    processRoles(jsnobject2);
                } else {
                    btnClose.showProgress(false);
                }
            });
        }
    }

    /**
     * Last list step. role_list must be set before processFilter runs, because buildRoleView and
     * applyTapped both loop over it.
     */
    private void processRoles(JSONObject jsnobject)  {
        // Get roles
        String errors = General.getErrorFromObject(jsnobject);
        if (!errors.isEmpty()) {
            btnClose.showProgress(false);
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_forms), errors);
        } else {
            // Get our array
            role_list = General.getJsonArrayFormObject(jsnobject, "role_list");
            String theURL = info.wsURL.concat("/query/7");
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectGetRequest(theURL, (jsnobject2, bSuccess2) -> {
                if (bSuccess2 && isAdded()) {
                    processFilter(jsnobject2);
                } else {
                    btnClose.showProgress(false);
                }
            });
        }
    }

    /**
     * Ends the chain, so it turns the progress off before looking at the reply. form_id, fld_id,
     * spi, qu_id and the dates are read from the top level of the reply, while the dropdown
     * selections and roles come from its nested query_filter_dict.
     */
    private void processFilter(JSONObject fdict) {
        btnClose.showProgress(false);
        String errors = General.getErrorFromObject(fdict);
        if (!errors.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_filters), errors);
        } else {
            scrollContent.setVisibility(View.VISIBLE);
            filter_dict = fdict;

            // Get the filter dictionary
            JSONObject fdict2 = General.getJsonObjectFormObject(fdict, "query_filter_dict");

            // Get Current Values
            this.curr_form_id = General.getIntFromObject(filter_dict, "form_id");
            this.curr_fld_id = General.getIntFromObject(filter_dict, "fld_id");
            int qs_status = General.getIntFromObject(fdict2, "qs_status");
            int qs_msg_type = General.getIntFromObject(fdict2, "qs_msg_type");
            int qs_type = General.getIntFromObject(fdict2, "qs_type");
            int qs_qu_type = General.getIntFromObject(fdict2, "qs_qu_type");
            int qs_closereason = General.getIntFromObject(fdict2, "qs_closereason");
            int qs_interval = General.getIntFromObject(fdict2, "qs_interval");
            int qs_site = General.getIntFromObject(fdict2, "qs_site");
            this.qs_roles = General.getStringFromObject(fdict2, "qs_roles");

            // Stick in some fields
            this.txtSubProfileId1.setText(General.getStringFromObject(filter_dict, "spi"));

            // Query ID
            this.txtQueryId1.setText(General.getStringFromObject(filter_dict, "qu_id"));
            // A stored qu_id of -1 is shown as an empty box rather than as the number.
            if (this.txtQueryId1.getText().equals("-1")) {
                this.txtQueryId1.setText(String.format("%s", ""));
            }

            // Dates
            dtLowDate1.init(getContext(), info.dateFmtX, info.timeFmtX, 2);
            dtLowDate1.setText(General.getStringFromObject(filter_dict, "lo_date"));
            dtHighDate1.init(getContext(), info.dateFmtX, info.timeFmtX, 2);
            dtHighDate1.setText(General.getStringFromObject(filter_dict, "hi_date"));

            // forms
            JSONArray fields = General.makeFieldChoices(form_list, "form_name", "form_id");
            ddForm1.setFieldValue(fields, this.curr_form_id);
            ddForm1.setEventListener((view, value, text) -> {
                hideKeyboard();
                buildFieldDD();
            });

            // Fields
            buildFieldDD();

            // Sites
            fields = General.makeFieldChoices(site_list, "site_name", "site_id");
            ddSite1.setFieldValue(fields, qs_site);
            ddSite1.setEventListener((view, value, text) -> hideKeyboard());

            // Intervals
            fields = General.makeFieldChoices(int_list, "int_name", "int_id");
            ddVisitInterval1.setFieldValue(fields, qs_interval);

            // Close Codes
            fields = General.makeFieldChoices(closecodes, "qc_desc", "qc_id");
            ddCloseReason1.setFieldValue(fields, qs_closereason);
            ddCloseReason1.setEventListener((view, value, text) -> hideKeyboard());

            // Status
            JSONArray choices = new JSONArray();
            choices.put(General.makeChoice("",  0, false));
            choices.put(General.makeChoice(getString(R.string.all), -1, true));
            choices.put(General.makeChoice(getString(R.string.open), 1, true));
            choices.put(General.makeChoice(getString(R.string.closed), 2, true));
            ddStatus1.setFieldValue(choices, qs_status);
            ddStatus1.setEventListener((view, value, text) -> hideKeyboard());

            // Generated By
            choices = new JSONArray();
            choices.put(General.makeChoice("",  0, false));
            choices.put(General.makeChoice(getString(R.string.all), -1, true));
            choices.put(General.makeChoice(getString(R.string.system), 1, true));
            choices.put(General.makeChoice(getString(R.string.manual), 2, true));
            ddGeneratedBy1.setFieldValue(choices, qs_type);
            ddGeneratedBy1.setEventListener((view, value, text) -> hideKeyboard());

            // Query Type
            choices = new JSONArray();
            choices.put(General.makeChoice("",  0, false));
            choices.put(General.makeChoice(getString(R.string.all), -1, true));
            choices.put(General.makeChoice(getString(R.string.interval), 1, true));
            choices.put(General.makeChoice(getString(R.string.visit_or_event), 2, true));
            choices.put(General.makeChoice(getString(R.string.field), 3, true));
            ddQueryType1.setFieldValue(choices, qs_qu_type);
            ddQueryType1.setEventListener((view, value, text) -> hideKeyboard());

            // Message Types
            choices = new JSONArray();
            choices.put(General.makeChoice("",  0, false));
            choices.put(General.makeChoice(getString(R.string.all), -1, true));
            choices.put(General.makeChoice(getString(R.string.open_query_site), 1, true));
            choices.put(General.makeChoice(getString(R.string.open_query_monitor), 2, true));
            choices.put(General.makeChoice(getString(R.string.closed_query), 3, true));
            ddMessageType1.setFieldValue(choices, qs_msg_type);
            ddMessageType1.setEventListener((view, value, text) -> hideKeyboard());

            // Roles
            buildRoleView();
        }
    }

    /**
     * Finds the form whose form_id matches the spinner value and lists its form_fields, labelled
     * by fname with _uid_ as the value. If no form matches, fVariables stays empty. The field
     * selection is always set to the saved fld_id again, not to the user's last field choice.
     */
    private void buildFieldDD() {
        try {
            // Get current form
            this.curr_form_id = ddForm1.getCurrentValue();
            this.curr_fld_id = General.getIntFromObject(filter_dict, "fld_id");

            // Find current form
            int formId;
            JSONArray fVariables = new JSONArray();
            // Stops at the first match, so if form ids repeat, the first form wins.
            for (int i = 0; i < form_list.length(); i++){
                JSONObject jForm = form_list.getJSONObject(i);
                formId = General.getIntFromObject(jForm, "form_id");
                if (formId == this.curr_form_id) {
                    fVariables = jForm.getJSONArray("form_fields");
                    break;
                }
            }

            // Add to spinner
            JSONArray listVariables = General.makeFieldChoices(fVariables, "fname", "_uid_");
            ddField1.setFieldValue(listVariables, this.curr_fld_id);
            ddField1.setEventListener((view, value, text) -> hideKeyboard());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void hideKeyboard() {
        Common.hideKeyboard(requireActivity());
    }

    /**
     * Collects every control into a new JSON body using the same keys the filter was read with,
     * then posts it. Progress is turned off when any reply arrives, and processSave runs only for
     * a successful request.
     */
    @OnClick(R.id.lblApply)
    void applyTapped(){
        btnClose.showProgress(true);
        JSONObject fdict2 = new JSONObject();
        try {
            // Set up json
            fdict2.put("lo_date", dtLowDate1.getText());
            fdict2.put("hi_date", dtHighDate1.getText());
            fdict2.put("qu_id", txtQueryId1.getText());
            fdict2.put("spi", txtSubProfileId1.getText());
            fdict2.put("form_id", ddForm1.getCurrentValue());
            fdict2.put("fld_id", ddField1.getCurrentValue());
            fdict2.put("qs_interval", ddVisitInterval1.getCurrentValue());
            fdict2.put("qs_status", ddStatus1.getCurrentValue());
            fdict2.put("qs_type", ddGeneratedBy1.getCurrentValue());
            fdict2.put("qs_qu_type", ddQueryType1.getCurrentValue());
            fdict2.put("qs_msg_type", ddMessageType1.getCurrentValue());
            fdict2.put("qs_closereason", ddCloseReason1.getCurrentValue());
            fdict2.put("qs_site", ddSite1.getCurrentValue());

            // build the roles
            String roles = "";
            // Only entries that have a "switch" count, so roles skipped by buildRoleView for their
            // hierarchy are never sent. For example, checked switches for roles 3 and 5 give
            // "3,5".
            for (int i = 0; i < this.role_list.length(); i++) {
                JSONObject hobj = this.role_list.getJSONObject(i);
                int role_id = General.getIntFromObject(hobj, "role_id");
                if (hobj.has("switch")) {
                    CustomSwitch aswitch = (CustomSwitch) hobj.get("switch");
                    if (aswitch.isChecked()) {
                        // A comma is added only between ids, so the list never starts with one.
                        if (roles.length() > 0) {
                            roles = roles.concat(",");
                        }
                        roles = roles.concat(String.format("%s", role_id));
                    }
                }
            }
            fdict2.put("qs_roles", roles);

            // Save
            String theURL = this.info.wsURL.concat("/query/3");
            APIHelper apiHelper = new APIHelper(requireContext(), this.info);
            apiHelper.jsonObjectPostRequest(theURL, fdict2, (jsnobject, bSuccess) -> {
                btnClose.showProgress(false);
                if (bSuccess) {
                    processSave(jsnobject);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * On a server error the sheet stays open and shows the message. Otherwise it is dismissed
     * first, unless it is gone already, and then the optional listener is told.
     */
    private void processSave(JSONObject jsnobject) {
        String errors = General.getErrorFromObject(jsnobject);
        if (!errors.isEmpty()) {
            if (!isAdded()) return;
            Utilities.showWsError(requireContext(), getString(R.string.save_filter_failed), errors);
        } else {
            // Success, so dismiss
            if (isAdded()) this.dismiss();
            // Notify the listener
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }
    }

    @OnClick(R.id.btnClose)
    void cancelTapped(){
        dismiss();
    }

    /**
     * The listener is called after a successful save dismisses the sheet, so it must be set before
     * Apply is tapped.
     */
    public void setCallBack(final OnSuccess callBack) {
        this.listener = callBack;
    }

    /**
     * Clears llRoles first so a rerun does not duplicate switches. Roles whose role_hierarchy is
     * above the user's current study role hierarchy get no switch. For example, with a user
     * hierarchy of 3, a role of hierarchy 4 is skipped and a role of hierarchy 2 is shown. Each
     * switch is tagged with its role id and pre-checked from qs_roles.
     */
    private void buildRoleView() {
        try {
            this.llRoles.removeAllViews();
            for (int i = 0; i < role_list.length(); i++) {
                JSONObject hobj = role_list.getJSONObject(i);

                // get role
                int role_id = General.getIntFromObject(hobj, "role_id");
                String role_desc = General.getStringFromObject(hobj, "role_desc");
                int role_hierarchy = General.getIntFromObject(hobj, "role_hierarchy");
                if (role_hierarchy > info.userCurrentStudyRoleHierarchy) {
                    continue;
                }

                // Create the view
                CustomSwitch cs = new CustomSwitch(getContext());

                // Set up the switch
                cs.setTag(role_id);
                cs.setText(role_desc);
                boolean isSet = defaultRole(role_id);
                cs.setChecked(isSet);

                // Create layout params
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                llRoles.addView(cs, layoutParams);

                // record it
                hobj.put("switch", cs);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Splits qs_roles on commas and returns true when any non-blank entry equals role_id. For
     * example, "2,4" gives true for 4 and false for 3, and an empty list checks no switch.
     */
    private boolean defaultRole(int role_id) {
        String roles[] = this.qs_roles.split(",");
        for (String role : roles) {
            if (!role.trim().isEmpty()) {
                int myrole = Integer.parseInt(role);
                if (myrole == role_id) {
                    return true;
                }
            }
        }
        return false;
    }
}
