/*
 * Shows a form for creating or editing a role. configure reads the fragment arguments (an Info, a
 * level, and optional role and rights JSON), setColors sets up the header, styling and which
 * controls show, and loadForm fills the fields from the role. saveRole checks the fields, collects
 * messages in errorList and posts a JSON body to the web-service path "/role/2". processSave
 * reports the reply and, for a new role, records the id the reply returns. The other buttons open
 * rights screens through HomeActivity with bundles built from the same role JSON, and whether
 * roleInfo is empty decides add versus edit mode at each step.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.FormRightsFragment;
import com.quadetec.datatrakdirect.fragments.menu.RightsFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleRightsFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRoleFragment extends Fragment {

    private final String TAG = "AddRoleFragment";

    /**
     * Level taken from the arguments; only the value 3 shows the role type dropdown, its label and
     * the change-role switch, requires a type on save and sends role_switch.
     */
    private int level;
    private AlertDialog activityIndicator;
    /**
     * Role parsed from the "roleInfo" argument; an empty object means a new role, and processSave
     * fills in role_id and role_desc after a first save.
     */
    private JSONObject roleInfo;
    /**
     * Rights parsed from "rights_list", or empty when that key is absent, and checked by
     * info.rightGranted to decide whether saving is offered.
     */
    private JSONArray rightsList;
    /**
     * Validation messages for one save attempt; saveRole resets it to "" before checking each
     * field.
     */
    private String errorList;
    private Info info;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;

    @BindView(R.id.lblDBID) TextView lblDBID;
    @BindView(R.id.lblRoleDesc) TextView lblRoleDesc;
    @BindView(R.id.swChangeRole) CustomSwitch swChangeRole;
    @BindView(R.id.lblRoleType) TextView lblRoleType;
    @BindView(R.id.txtRoleDesc) EditText txtRoleDesc;
    @BindView(R.id.txtRoleHierarchy) EditText txtRoleHierarchy;
    @BindView(R.id.ddRoleType) CustomDD ddRoleType;
    @BindView(R.id.lblSaveRole) TextView lblSaveRole;
    @BindView(R.id.lblHierarchy) TextView lblHierarchy;
    @BindView(R.id.lblFormRights) TextView lblFormRights;
    @BindView(R.id.lblRolePermissions) TextView lblRolePermissions;
    @BindView(R.id.scrollContent) ScrollView scrollContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_role, container, false);
        // Binding must happen before configure, because setColors and loadForm read the bound
        // views and would find them null otherwise.
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    /**
     * If there are no arguments or a JSON string does not parse, the exception is only logged and
     * the form is left unconfigured. setColors runs before loadForm because it creates the
     * progress dialog and attaches the text watchers that loadForm's filled-in values then
     * trigger.
     */
    private void configure() {
        Bundle bundle = getArguments();
        try {
            info = bundle.getParcelable("Info");
            level = bundle.getInt("level");
            // A missing "roleInfo" key yields an empty object, which every later length() check
            // reads as add mode.
            roleInfo = (bundle.containsKey("roleInfo") ? new JSONObject(bundle.getString("roleInfo")) : new JSONObject());
            rightsList = (bundle.containsKey("rights_list") ? new JSONArray(bundle.getString("rights_list")) : new JSONArray());
            setColors();
            loadForm();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Any edit of a field counts as a change, clearing it too. The switch listener is set again on
     * each call, and the later one replaces the earlier.
     */
    private void addListener(EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                setChanged(true);
            }
        });
        swChangeRole.setCallBack(isChecked -> setChanged(true));
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        activityIndicator = Utilities.progressDialog(getContext());
        // The title and the Role permissions button depend on edit mode, since that screen is
        // opened with the role's id.
        navTitle.setText((roleInfo.length() > 0 ? getString(R.string.edit_existing_role) : getString(R.string.add_new_role)));
        lblRolePermissions.setVisibility((roleInfo.length() > 0 ? View.VISIBLE : View.GONE));
        addListener(txtRoleDesc);
        addListener(txtRoleHierarchy);
        //colors
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblDBID.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblHierarchy.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblRoleDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblRoleType.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        // The save, form rights and permissions buttons all take the segment colour from
        // info.segColor.
        General.makeBuilderButton(lblSaveRole, info.segColor);
        General.makeBuilderButton(lblFormRights, info.segColor);
        General.makeBuilderButton(lblRolePermissions, info.segColor);
        //dbid
        if (roleInfo.length() > 0) {
            String label = getString(R.string.database_ID) + ":  " + General.getStringFromObject(roleInfo, "role_id");
            lblDBID.setText(label);
        } else {
            lblDBID.setVisibility(View.GONE);
            lblFormRights.setVisibility(View.GONE);
        }
        //fields
        ddRoleType.setVisibility((level == 3 ? View.VISIBLE : View.GONE));
        lblRoleType.setVisibility((level == 3 ? View.VISIBLE : View.GONE));
        if (level != 3) {
            swChangeRole.setVisibility(View.GONE);
        }
        //permissions
        if (!info.rightGranted(4, 3, rightsList)) {
            lblSaveRole.setVisibility(View.GONE);
            lblFormRights.setVisibility(View.GONE);
        }
        //titles
        lblRoleDesc.setText(String.format("%s *", getString(R.string.role_description)));
        lblHierarchy.setText(String.format("%s *", getString(R.string.role_hierarchy)));
        lblRoleType.setText(String.format("%s *", getString(R.string.role_type)));
    }

    private void loadForm() {
        //type
        JSONArray choices = new JSONArray();
        // The first choice is blank with value -1, and setFieldValue starts the dropdown on it;
        // saveRole reads -1 at level 3 as "no type chosen". Site maps to 1 and Administrative to
        // 2.
        choices.put(General.makeChoice("", -1, false));
        choices.put(General.makeChoice(getString(R.string.site), 1, true));
        choices.put(General.makeChoice(getString(R.string.administrative), 2, true));
        ddRoleType.setFieldValue(choices, -1);
        ddRoleType.setEventListener((tab, eventType, data) -> setChanged(true));
        //info
        if (roleInfo != null) {
            //desc
            txtRoleDesc.setText(General.getStringFromObject(roleInfo, "role_desc"));
            //hierarchy
            txtRoleHierarchy.setText(General.getStringFromObject(roleInfo, "role_hierarchy"));
            // Type and switch are loaded only at level 3, the only level where those controls are
            // shown.
            if (level == 3) {
                //type
                ddRoleType.setSelection(General.getIntFromObject(roleInfo, "role_type"));
                //allow switch role
                swChangeRole.setChecked(General.getBooleanFromObject(roleInfo, "role_switch"));
            }
        }
        // Filling the fields has just fired the text watchers, so the form is marked unchanged
        // afterwards and the loaded values do not count as edits.
        setChanged(false);
    }

    private void addToErrorList(View view, String message) {
        // Each message is prefixed with a newline, so two failures give "\nA\nB"; saveRole's
        // trim() check then sees the list as non-empty.
        errorList = errorList.concat("\n").concat(message);
        //mark field as invalid
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        //remove invalid mark
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * The button is disabled at once so a second tap cannot start another save. It is enabled
     * again either in the failed-validation branch or in the request callback.
     */
    @OnClick(R.id.lblSaveRole) void saveRole() {
        lblSaveRole.setEnabled(false);
        //reset vars
        errorList = "";
        //check role desc
        if (txtRoleDesc.getText().toString().isEmpty()) {
            addToErrorList(txtRoleDesc, getString(R.string.role_description_required));
        } else {
            clearError(txtRoleDesc);
        }
        //check hierarchy
        if (txtRoleHierarchy.getText().toString().isEmpty()) {
            addToErrorList(txtRoleHierarchy, getString(R.string.role_hierarchy_required));
        } else {
            clearError(txtRoleHierarchy);
        }
        //check if type was selected
        if (level == 3 && ddRoleType.getCurrentValue() == -1) {
            ddRoleType.setError(true);
            errorList = errorList.concat("\n").concat(getString(R.string.role_type_required));
        } else {
            ddRoleType.setError(false);
        }
        // An empty list after trimming means every check passed.
        if (errorList.trim().isEmpty()) {
            //show loading dialog
            activityIndicator.show();
            JSONObject dict = new JSONObject();
            try {
                dict.put("role_hierarchy", txtRoleHierarchy.getText().toString());
                dict.put("role_desc", txtRoleDesc.getText().toString());
                dict.put("level", level);
                if (level == 3) {
                    // The switch state is turned into the value sent by General.numberWithBool,
                    // and only at level 3.
                    dict.put("role_switch", General.numberWithBool(swChangeRole.isChecked()));
                }
                // role_type is sent at every level; below level 3 the hidden dropdown still holds
                // the -1 set by loadForm.
                dict.put("role_type", ddRoleType.getCurrentValue());
                // A new role sends role_id -1. Once processSave has stored the returned id in
                // roleInfo, a later save sends that id and edits the same role.
                dict.put("role_id", (roleInfo.length() > 0 ? General.getIntFromObject(roleInfo, "role_id") : -1));
                String link = info.wsURL.concat("/role/2");
                APIHelper apiHelper = new APIHelper(requireContext(), info);
                // Both outcomes dismiss the dialog and re-enable the button; only a successful
                // request reaches processSave.
                apiHelper.jsonObjectPostRequest(link, dict, (response, success) -> {
                    activityIndicator.dismiss();
                    lblSaveRole.setEnabled(true);
                    if (success) {
                        processSave(response);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        } else {
            lblSaveRole.setEnabled(true);
            // %n puts a line separator after the heading, and the list itself starts with a
            // newline, so each message sits on its own line below.
            errorList = String.format("%s: %n%s", getString(R.string.fix_before_saving_role), errorList);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), errorList);
        }
    }

    /**
     * The reply counts as a failure whenever General.getErrorFromObject finds a non-empty message,
     * even though the request itself succeeded.
     */
    private void processSave(JSONObject response) {
        //process save
        String message = General.getErrorFromObject(response);
        if (!message.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_role_failed), message);
        } else {
            setChanged(false);
            // A new role keeps the id the reply gives, also in the arguments configure reads, so a
            // second save edits it and Role permissions opens it.
            if (roleInfo.length() == 0) {
                try {
                    roleInfo.put("role_id", General.getIntFromObject(response, "role_id"));
                    roleInfo.put("role_desc", txtRoleDesc.getText().toString());
                    requireArguments().putString("roleInfo", roleInfo.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                lblRolePermissions.setVisibility(View.VISIBLE);
            }
            String messageDisplay = String.format("%s, %s", getString(R.string.role_saved_successfully), getString(R.string.congratulations));
            Utilities.showAlert(getContext(), getString(R.string.save_successful), messageDisplay);
        }
    }

    /**
     * This button is visible only in edit mode or after a first save, so roleInfo holds a role_id
     * here. Unlike the other two screens, this one receives the id and description as separate
     * values.
     */
    @OnClick(R.id.lblRolePermissions) void moveToRights() {
        //go to role rights
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putInt("level", level);
        bundle.putInt("roleID", General.getIntFromObject(roleInfo, "role_id"));
        bundle.putString("roleDesc", General.getStringFromObject(roleInfo, "role_desc"));
        RoleRightsFragment roleRightsFragment = new RoleRightsFragment();
        roleRightsFragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(roleRightsFragment);
    }

    @OnClick(R.id.lblFormRights) void formRightsTapped() {
        //go to role form rights
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putInt("level", level);
        // Form rights receives the whole role as a JSON string rather than single fields.
        bundle.putString("roleInfo", roleInfo.toString());
        FormRightsFragment formRightsFragment = new FormRightsFragment();
        formRightsFragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(formRightsFragment);
    }

    @OnClick(R.id.btnInfo) void rightsTapped() {
        //show legend of permissions
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putInt("level", level);
        bundle.putString("roleInfo", roleInfo.toString());
        RightsFragment rightsFragment = new RightsFragment();
        rightsFragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(rightsFragment);
    }

    @OnClick(R.id.layoutBack) void onButtonClick() {
        getParentFragmentManager().popBackStack();
    }

    private void setChanged(boolean value) {
    }

    /**
     * Asks the user to confirm leaving without saving. Yes pops the back stack of the activity's
     * fragment manager, not the parent manager used by onButtonClick, and the second action passed
     * is null.
     */
    private void showAlert() {
        String title = getString(R.string.changes_not_saved);
        String message = getString(R.string.leave_account_manager_before_saving);
        Utilities.customAlert(getContext(), title, message, getString(R.string.yes),
                getString(R.string.no),
                () -> requireActivity().getSupportFragmentManager().popBackStack(),
                null);
    }
}
