/*
 * Shows one role's rights, for the applications at a given level (1, 2 or 3, from the "level"
 * argument), as a list of switches, and saves edits to the web service. configure reads the
 * arguments and starts loadForm, whose GET response fills rights_list. buildAppDD turns that list
 * into the application dropdown, and each app change goes through ddAppChanged, which first saves
 * the outgoing app's edits and then redraws the switches. switches and rights are kept
 * index-aligned so saveAppRights can compare each switch with the entry it was drawn from. Leaving
 * the screen also saves first, and proceedOn refreshes the user's own rights in info before
 * popping the back stack.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightsFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.lblRole)         TextView lblRole;
    @BindView(R.id.labelRole)       TextView labelRole;
    @BindView(R.id.lblDone)         TextView lblDone;
    @BindView(R.id.lblApplication)  TextView lblApp;
    @BindView(R.id.ddApplication)   CustomDD ddApplication;
    @BindView(R.id.navTitle)        TextView navTitle;
    @BindView(R.id.layoutRights)    LinearLayout layoutRights;
    @BindView(R.id.scrollParent)    ScrollView scrollParent;

    private static final String TAG = "RightsFragment";
    private Info info;
    private JSONArray rights_list;
    private JSONArray rights;
    /**
     * One switch per entry of rights, in the same order; saveAppRights relies on index i of both
     * lists describing the same right.
     */
    private ArrayList<CustomSwitch> switches = new ArrayList<>();
    /**
     * Selected application ID; -1 means none, matching the blank dropdown entry built in
     * buildAppDD.
     */
    private int currAppID;
    private AlertDialog activityIndicator;
    /**
     * Set by saveAppRights and read in proceedOn after the asynchronous requests finish, so a save
     * made on app change refreshes without popping, while a save made on back pops the fragment.
     */
    private boolean bLeaveWhenDone;

    /**
     * Rights level from the arguments; 1, 2 and 3 choose the admin, host and study keys, fields
     * and URL segments throughout.
     */
    private int level;
    private int roleID;
    private int userRoleID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rights, container, false);
        ButterKnife.bind(this, v);
        configure();
        return v;
    }

    private void configure() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                level = bundle.getInt("level");

                // requireNonNull makes a missing roleInfo argument throw here; the catch below
                // only logs it, so the progress dialog is never created and the form is never
                // loaded.
                JSONObject roleInfo = new JSONObject(Objects.requireNonNull(bundle.getString("roleInfo")));
                roleID = General.getIntFromObject(roleInfo, "role_id");
                String role_desc = General.getStringFromObject(roleInfo, "role_desc");
                labelRole.setText(role_desc);

                // Levels other than 1 to 3 leave userRoleID at 0.
                if (level == 1)
                    userRoleID = info.userAdminRoleID;
                else if (level == 2)
                    userRoleID = info.userCurrentHostRoleID;
                else if (level == 3)
                    userRoleID = info.userCurrentStudyRoleID;
            }
            activityIndicator = Utilities.progressDialog(getContext());
            currAppID = -1;
            setColors();
            loadForm();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.manage_role_rights));

        lblRole.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblApp.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labelRole.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblRole.setText(String.format("%s *", getString(R.string.role)));
    }

    private void loadForm() {
        activityIndicator.show();
        // Maps level to the URL segment, and any level other than 2 or 3 uses 1; for level 2 and
        // roleID 7 the request goes to wsURL + "/role/2/7".
        int wsLevel = 1; // default
        if (level == 2)
            wsLevel = 2;
        else if (level == 3)
            wsLevel = 3;

        // The form stays hidden until processRights succeeds; after a failed request or a
        // JSONException it stays hidden, with the indicator dismissed.
        scrollParent.setVisibility(View.GONE);
        String url = String.format("%s/role/%s/%s", info.wsURL, wsLevel, roleID);
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (json, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processRights(json);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processRights(JSONObject json) throws JSONException {
        // A missing key for the level makes getJSONArray throw, which loadForm's callback only
        // logs.
        if (level == 1)
            rights_list = json.getJSONArray("admin_rights_list");
        else if (level == 2)
            rights_list = json.getJSONArray("host_rights_list");
        else if (level == 3)
            rights_list = json.getJSONArray("study_rights_list");
        scrollParent.setVisibility(View.VISIBLE);
        buildAppDD();
    }

    private void buildAppDD() throws JSONException {
        // Index 0 is a hidden blank entry with value -1, so the dropdown can hold the no-app
        // state.
        JSONArray apps = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("text", "");
        obj.put("visible", false);
        obj.put("rights", new JSONArray());
        obj.put("value", -1);
        apps.put(obj);

        // Each app becomes an entry whose value is its app_id and whose rights are its app_rights
        // array.
        for (int i = 0; i < rights_list.length(); i++) {
            JSONObject item = rights_list.getJSONObject(i);
            int app_id = General.getIntFromObject(item, "app_id");
            String app_name = General.getStringFromObject(item, "app_name");
            JSONArray app_rights = item.getJSONArray("app_rights");
            obj = new JSONObject();
            obj.put("text", app_name);
            obj.put("visible", true);
            obj.put("rights", app_rights);
            obj.put("value", app_id);
            apps.put(obj);
        }

        // Restores the app last chosen at this level from info. ddAppChanged runs here with
        // switches still empty, so its save finds no change and only goes on to proceedOn's
        // refresh, with bLeaveWhenDone false.
        if (level == 1)
            currAppID = info.adminRBSAppID;
        else if (level == 2)
            currAppID = info.hostRBSAppID;
        else if (level == 3)
            currAppID = info.studyRBSAppID;
        ddAppChanged(currAppID);

        ddApplication.setNoErase(true);
        ddApplication.setFieldValue(apps, currAppID);
        // Later selections route through ddAppChanged with the chosen entry's value.
        ddApplication.setEventListener((v, appId, data) -> ddAppChanged(appId));

        // Re-reads the ID that ddAppChanged has just stored into this same info field, and unless
        // it is -1 draws its switches again.
        if (level == 1)
            currAppID = info.adminRBSAppID;
        else if (level == 2)
            currAppID = info.hostRBSAppID;
        else if (level == 3)
            currAppID = info.studyRBSAppID;

        if (currAppID != -1)
            displayRightsForApp();
    }

    private void ddAppChanged(int appId) {
        // Saving must come before currAppID changes, since saveAppRights sends and updates the
        // entry for currAppID using the outgoing app's switches and rights.
        saveAppRights(false);
        currAppID = appId;
        // Remembers the choice in info per level so buildAppDD restores it next time.
        if (level == 1)
            info.adminRBSAppID = currAppID;
        else if (level == 2)
            info.hostRBSAppID = currAppID;
        else if (level == 3)
            info.studyRBSAppID = currAppID;
        displayRightsForApp();
    }

    private void displayRightsForApp() {
        try {
            // Clearing both the views and the list keeps switches empty whenever nothing is shown,
            // so a later save finds nothing to compare.
            layoutRights.removeAllViews();
            switches = new ArrayList<>();

            if (currAppID == -1)
                return;

            JSONArray items = rights_list;
            rights = new JSONArray();

            // There is no break: if an app_id repeats, the last matching entry wins, and if none
            // matches, rights stays empty and no rows are drawn.
            for (int i = 0; i < items.length(); i++) {
                int app_id = General.getIntFromObject(items.getJSONObject(i), "app_id");
                if (app_id == currAppID) {
                    JSONObject obj = items.getJSONObject(i);
                    rights = obj.getJSONArray("app_rights");
                }
            }

            if (rights.length() == 0)
                return;

            for (int i = 0; i < rights.length(); i++) {
                JSONObject item = rights.getJSONObject(i);
                String right_desc = General.getStringFromObject(item, "right_desc");
                int right_id = General.getIntFromObject(item, "right_id");
                boolean granted = General.getBooleanFromObject(item, "granted");

                // The switch is tagged with right_id, which saveAppRights sends back, and its
                // position in switches equals i, its index in rights.
                CustomSwitch rb = new CustomSwitch(getContext());
                rb.setChecked(granted);
                rb.setTag(right_id);

                TextView myTextView = new TextView(getContext());
                // The label's view ID is the right_id.
                myTextView.setId(right_id);
                myTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                myTextView.setText(right_desc);
                myTextView.setTextSize(15);

                LinearLayout.LayoutParams rowTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout lineLayout = new LinearLayout(getContext());
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setGravity(Gravity.CENTER_VERTICAL);

                myTextView.setPadding(7, 7, 7,7);
                rb.setLayoutParams(rowTextView);
                switches.add(rb);

                myTextView.setLayoutParams(rowTextView);
                lineLayout.addView(rb);
                lineLayout.addView(myTextView);

                layoutRights.addView(lineLayout);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Leaving always goes through a save; the pop happens later in proceedOn, after any save
        // and the refresh succeed.
        saveAppRights(true);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every case; the fragment is only popped by proceedOn once its refresh
        // succeeds.
        saveAppRights(true);
        return true;
    }

    private void saveAppRights(boolean bLeave) {
        // Kept in a field because proceedOn runs later from a request callback.
        bLeaveWhenDone = bLeave; // save for later if we need to save

        try {
            // Compares each switch with the granted value of its rights entry and stops at the
            // first difference; with no switches, nothing differs.
            boolean bChanged = false;
            for (int i = 0; i < switches.size(); i++) {
                CustomSwitch rb = switches.get(i);
                JSONObject item = rights.getJSONObject(i);
                int granted = General.getIntFromObject(item, "granted");
                if (rb.isChecked() != General.boolWithNumber(granted)) {
                    bChanged = true;
                    break;
                }
            }

            // Nothing to save, so go straight to the refresh and the optional pop.
            if (!bChanged) {
                proceedOn();
                return;
            }

            // The body holds role_id, app_id, level and a rights array with right_id, granted as a
            // number, right_seq and right_desc for each switch, in rights order.
            JSONObject roleRecord = new JSONObject();
            roleRecord.put("role_id", roleID);
            roleRecord.put("app_id", currAppID);
            roleRecord.put("level", level);

            JSONArray rightsArray = new JSONArray();
            int i = 0;

            for (CustomSwitch rb : switches) {
                JSONObject item = rights.getJSONObject(i);
                int right_seq = General.getIntFromObject(item, "right_seq");
                String right_desc = General.getStringFromObject(item, "right_desc");

                JSONObject rightObj = new JSONObject();
                rightObj.put("right_id", rb.getTag());
                rightObj.put("granted", General.numberWithBool(rb.isChecked()));
                rightObj.put("right_seq", right_seq);
                rightObj.put("right_desc", right_desc);
                rightsArray.put(rightObj);
                i++;
            }

            roleRecord.put("rights", rightsArray);

            // Update saved ruleset for current rights list
            JSONArray items = rights_list;
            // Writes the new array into rights_list so switching back to this app redraws the
            // edited states without reloading; its granted values are the numbers from
            // numberWithBool.
            for (i = 0; i < items.length(); i++) {
                JSONObject obj = items.getJSONObject(i);
                int app_id = General.getIntFromObject(obj, "app_id");
                if (app_id == currAppID) {
                    obj.put("app_rights", rightsArray);
                    break;
                }
            }

            // The URL segment is 3 for every level; the level travels in the body.
            String url = info.wsURL.concat("/role/3");
            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info);
            // On a failed request neither processSave nor proceedOn is reached, so after a back
            // press the fragment stays on screen.
            api.jsonObjectPostRequest(url, roleRecord, (json, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processSave(json);
                }
            });
        } catch (Exception e) {
            // An exception here is only logged, so no request, refresh or pop follows.
            Log.e(TAG, e.toString());
        }
    }

    private void processSave(JSONObject json) {
        // A non-empty error shows an alert with proceedOn passed as its callback, so the refresh
        // and any pop continue only from that alert.
        String error = General.getErrorFromObject(json);
        if (!error.isEmpty()) {
            String msg = String.format("%s: %s.  %s", getString(R.string.webservice_returns_error), error, getString(R.string.email_sent_to_CLSDS));
            Utilities.customAlert(getContext(), getString(R.string.save_rights_failed), msg, getString(R.string.ok), null,
                    this::proceedOn, null);
            return;
        }

        proceedOn();
    }

    /**
     * Fetches the user's own role at the current level and replaces the matching rights list in
     * info, so info holds the latest rights for that level.
     */
    private void proceedOn() {
        // refresh current rights
        String url = String.format("%s/role/3/%s", info.wsURL, info.userCurrentStudyRoleID);
        // The path segment follows the level (3 unless level is 1 or 2), with the user's own role
        // at that level.
        if (level == 2)
            url = String.format("%s/role/2/%s", info.wsURL, info.userCurrentHostRoleID);
        else if (level == 1)
            url = String.format("%s/role/1/%s", info.wsURL, info.userAdminRoleID);

        APIHelper api = new APIHelper(getContext(), info);
        // If the refresh fails, info is unchanged and the fragment is not popped, even when
        // leaving was requested.
        api.jsonObjectGetRequest(url, (json, success) -> {
            if (success) {
                // Stored as the list of the level.
                if (level == 1)
                    info.admin_rights_list = General.getJsonArrayFormObject(json, "admin_rights_list");
                else if (level == 2)
                    info.host_rights_list = General.getJsonArrayFormObject(json, "host_rights_list");
                else
                    info.study_rights_list = General.getJsonArrayFormObject(json, "study_rights_list");
                // Pops only when the save was started by a back action.
                if (bLeaveWhenDone)
                    getParentFragmentManager().popBackStack();
            }
        });
    }
}
