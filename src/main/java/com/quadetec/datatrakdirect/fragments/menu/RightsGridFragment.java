/*
 * Shows an editable grid of role rights: one row per application right, one column per role, with
 * a switch where each row meets each role's column. loadReport fetches the roles for the level
 * passed in the arguments, processRights flattens them into role_list (the columns) and
 * app_rights_list (the rows), and setUpSystem sizes the columns and builds the header and the
 * RecyclerView adapter. The server's all_role_list is the shared state: makeSwitch links each
 * bound switch into the matching right object under "switch", saveCurrent copies switch states
 * back into "granted", and removeSwitchFromList strips the views before save or export posts the
 * array. While bChanged is set, going back asks for confirmation first.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightsGridFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "RightsGrid";
    /**
     * Five dp converted to pixels once, used for the padding of header cells and buttons.
     */
    private final int padding = Utilities.dpToPx(5);
    /**
     * Comes from the "Info" argument and supplies the service URL, header colour and host and
     * study ids.
     */
    private Info info;

    @BindView(R.id.ll_header)
    LinearLayout ll_header;

    @BindView(R.id.tableRights)
    RecyclerView tableRights;

    @BindView(R.id.lblDone)
    TextView lblDone;

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.rl_content)
    RelativeLayout rl_content;

    @BindView(R.id.lblExit)
    TextView lblSave;

    /**
     * Appended to the fetch URL, sent with save and export, and used in processExport to pick the
     * export file name prefix.
     */
    private int level;
    /**
     * One flat object per role with roleID, roleName and roleHierarchy; its order sets both the
     * header column order and the switch order in every row.
     */
    private JSONArray role_list;
    /**
     * After processRights this holds the app list of the last role in all_role_list; the rows are
     * built from it alone.
     */
    private JSONArray app_list;
    /**
     * One entry per grid row; app_name is blank when the row belongs to the same app as the row
     * before it.
     */
    private JSONArray app_rights_list;
    /**
     * The role array as received, kept for the whole session and changed in place: "granted"
     * values are rewritten and switch views are attached under "switch".
     */
    private JSONArray all_role_list;
    /**
     * Two label columns (application and right) plus one per role.
     */
    private int noCols;
    private int colWidth;
    /**
     * Set once processRights has run; onCreateView and onConfigurationChanged check it to rebuild
     * from memory instead of refetching.
     */
    private boolean isLoaded;
    /**
     * True while there are edits not yet saved; goBack reads it.
     */
    private boolean bChanged;
    private TableAdapter tableAdapter;
    private AlertDialog activityIndicator;

    /**
     * The fragment needs the "Info" and "level" arguments: without them info and activityIndicator
     * stay null, and loadReport uses both.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rights_grid, container, false);
        ButterKnife.bind(this, v);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            level = bundle.getInt("level");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        // When the view is recreated but this instance still holds loaded data, the grid is
        // rebuilt from memory with no new request.
        if (isLoaded) {
            setColors();
            setUpSystem();
        } else
            loadReport();
        return v;
    }

    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.role_security));
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        lblSave.setVisibility(View.VISIBLE);
        lblSave.setText(getString(R.string.save));
    }

    /**
     * Requests {wsURL}/role/5/{level}; for level 2 the path ends in /role/5/2. The indicator is
     * cancelled whatever the outcome; when the request fails nothing is drawn, and a malformed
     * reply is only logged.
     */
    private void loadReport() {
        setColors();
        String url = String.format("%s/role/5/%s", info.wsURL, level);
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (result, bSuccess) -> {
            activityIndicator.cancel();
            if (bSuccess) {
                try {
                    processRights(result);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Flattens the reply into columns and rows. Both branches build the same role objects, and in
     * both app_list ends up as the last role's app list. As a result, a right that only some other
     * role lists gets no row.
     */
    private void processRights(JSONObject jsonObject) throws JSONException {
        JSONObject oRole;
        all_role_list = jsonObject.getJSONArray("role_list");
        role_list = new JSONArray();
        app_list = new JSONArray();
        if (all_role_list.length() == 1) {
            oRole = all_role_list.getJSONObject(0);
            int roleId = General.getIntFromObject(oRole, "role_id");
            String roleName = General.getStringFromObject(oRole, "role_name");
            int hierarchy = General.getIntFromObject(oRole, "role_hierarchy");

            JSONObject role1 = new JSONObject();
            role1.put("roleID", roleId);
            role1.put("roleName", roleName);
            role1.put("roleHierarchy", hierarchy);
            role_list.put(role1);

            app_list = oRole.getJSONArray("app_list");
        } else {
            for (int i = 0; i < all_role_list.length(); i++) {
                oRole = all_role_list.getJSONObject(i);
                int roleId = General.getIntFromObject(oRole, "role_id");
                String roleName = General.getStringFromObject(oRole, "role_name");
                int hierarchy = General.getIntFromObject(oRole, "role_hierarchy");

                JSONObject role1 = new JSONObject();
                role1.put("roleID", roleId);
                role1.put("roleName", roleName);
                role1.put("roleHierarchy", hierarchy);
                role_list.put(role1);

                app_list = oRole.getJSONArray("app_list");
            }
        }

        app_rights_list = new JSONArray();
        //get all rights list from the last role's app list
        int lap = -1;
        for (int i = 0; i < app_list.length(); i++) {
            JSONArray rights_list = app_list.getJSONObject(i).getJSONArray("app_rights");
            for (int j = 0; j < rights_list.length(); j++) {
                JSONObject oRight = rights_list.getJSONObject(j);
                int rightId = General.getIntFromObject(oRight, "right_id");
                int rightSeq = General.getIntFromObject(oRight, "right_seq");
                String rightDesc = General.getStringFromObject(oRight, "right_desc");
                String appName = General.getStringFromObject(app_list.getJSONObject(i), "app_name");
                int appId = General.getIntFromObject(app_list.getJSONObject(i), "app_id");
                if (appId == lap)
                    appName = "";
                else
                    lap = appId;

                JSONObject right1 = new JSONObject();
                right1.put("right_id", rightId);
                right1.put("right_seq", rightSeq);
                right1.put("right_name", rightDesc);
                right1.put("app_name", appName);
                right1.put("app_id", appId);
                app_rights_list.put(right1);
            }
        }

        // For example, 3 roles give 5 columns.
        noCols = role_list.length() + 2;
        // Set before setUpSystem so that a later view recreation or rotation takes the rebuild
        // path.
        isLoaded = true;
        setUpSystem();
    }

    /**
     * Column width is the screen width, widened on phones (doubled above 5 columns, otherwise
     * times 1.5), minus 4, split evenly. Example: a 1080 px phone with 4 roles has noCols 6, so
     * 2160 - 4 = 2156 and 2156 / 6 = 359 px per column. A new adapter is made on each call, so
     * every row is rebuilt at the new width.
     */
    private void setUpSystem() {
        int tot = Utilities.getScreenWidth(requireActivity());
        // widen the grid on phones
        if (!Utilities.isTablet(getContext()))
            tot = (int) (noCols > 5 ? tot * 2 : tot * 1.5);
        tot -= 4;
        colWidth = tot / noCols;
        addHeader();

        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableRights, tableAdapter);
    }

    /**
     * Recomputes the column widths for the new screen. It runs only after loading, because
     * setUpSystem reads role_list.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (isLoaded)
            setUpSystem();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Header cells come in the order Application, Right, then one per role in role_list order,
     * which is the same order addRow uses for its switches. Clearing first lets this run again
     * after rotation without duplicating cells.
     */
    private void addHeader() {
        ll_header.removeAllViews();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_header.setBackgroundColor(info.segColor);
        ll_header.setGravity(Gravity.CENTER);
        ll_header.setLayoutParams(p);

        try {
            String appLabel = getString(R.string.application);
            String rightLabel = getString(R.string.right);
            makeLabel(appLabel, ll_header, false, -1);
            makeLabel(rightLabel, ll_header, false, -1);

            for (int i = 0; i < role_list.length(); i++) {
                String roleName = General.getStringFromObject(role_list.getJSONObject(i), "roleName");
                int roleId = General.getIntFromObject(role_list.getJSONObject(i), "roleID");
                makeLabel(roleName, ll_header, true, roleId);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Row views are recycled, so the row is cleared and rebuilt from scratch: two labels, then one
     * switch per role in role_list order.
     */
    private void addRow(LinearLayout ll, JSONObject right) {
        ll.removeAllViews();
        try {
            String appName = General.getStringFromObject(right, "app_name");
            int appId = General.getIntFromObject(right, "app_id");
            String rightName = General.getStringFromObject(right, "right_name");
            int rightId = General.getIntFromObject(right, "right_id");
            makeDetailLabel(appName, ll);
            makeDetailLabel(rightName, ll);

            for (int i = 0; i < role_list.length(); i++) {
                int roleId = General.getIntFromObject(role_list.getJSONObject(i), "roleID");
                makeSwitch(appId, roleId, rightId, ll);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Creates one switch cell; any toggle marks the grid as changed. It then searches
     * all_role_list by role, app and right id, sets the switch from "granted", and stores it in
     * that right object under "switch", replacing any switch linked there before. When nothing
     * matches, the switch keeps its default state and is linked to nothing, so saveCurrent never
     * reads it.
     */
    private void makeSwitch(int appId, int roleId, int rightId, LinearLayout ll) {
        try {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // This padding is in raw pixels, unlike the dp-based padding field.
            cell.setPadding(0, 5, 0, 5);

            CustomSwitch s = new CustomSwitch(requireContext());
            s.setCallBack(checked -> setChanged(true));

            cell.addView(s);
            cell.setLayoutParams(p);
            ll.addView(cell);
            ll.setGravity(Gravity.CENTER_VERTICAL);

            for (int i = 0; i < all_role_list.length(); i++) {
                JSONObject oRole = all_role_list.getJSONObject(i);
                if (General.getIntFromObject(oRole, "role_id") == roleId) {
                    JSONArray app_list = oRole.getJSONArray("app_list");
                    for (int j = 0; j < app_list.length(); j++) {
                        JSONObject oApp = app_list.getJSONObject(j);
                        if (General.getIntFromObject(oApp, "app_id") == appId) {
                            JSONArray rights = oApp.getJSONArray("app_rights");
                            for (int k = 0; k < rights.length(); k++) {
                                JSONObject oRight = rights.getJSONObject(k);
                                if (General.getIntFromObject(oRight, "right_id") == rightId) {
                                    s.setChecked(General.getBooleanFromObject(oRight, "granted"));
                                    // A live view is stored inside the JSON; removeSwitchFromList
                                    // has to strip it before the array is sent.
                                    oRight.put("switch", s);
                                    // Right ids are looked up only within the matching role and
                                    // app, so the first match ends the search.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A left-aligned text cell one column wide, in the title colour.
     */
    private void makeDetailLabel(String val, LinearLayout ll) {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                colWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tv.setLayoutParams(lp);
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        tv.setGravity(Gravity.START);
        tv.setText(val);
        tv.setPadding(5, 0, 0, 5);
        ll.addView(tv);
    }

    /**
     * Adds one header column. Role columns (bRoleColumn true) also get All/None buttons whose view
     * id is the role id.
     */
    private void makeLabel(String val, LinearLayout ll, boolean bRoleColumn, int roleId) {
        // Sets the header row's own vertical padding; repeating it on every call has no further
        // effect.
        ll.setPadding(0, padding, 0, padding);
        LinearLayout cellView;

        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        tv.setText(val);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        LinearLayout stackCell = new LinearLayout(getContext());
        stackCell.setOrientation(LinearLayout.VERTICAL);
        stackCell.setGravity(Gravity.CENTER);

        tv.setPadding(padding, padding, padding, padding);
        stackCell.addView(tv);
        stackCell.setPadding(0, padding, 0, padding);
        if (bRoleColumn) {
            TextView btnAll = new TextView(getContext());
            btnAll.setTag(roleId);
            // The view id is the role id, so the click handlers recover the role from v.getId();
            // the All and None buttons of a column share that id.
            btnAll.setId(roleId);
            btnAll.setGravity(Gravity.CENTER);
            btnAll.setPadding(padding, padding, padding, padding);
            btnAll.setTextColor(Color.YELLOW);
            btnAll.setText(getString(R.string.all));
            btnAll.setOnClickListener(v -> {
                noneAllTapped(v.getId(), true);
            });

            // Each button gets half a column, so All and None sit side by side within the role's
            // column.
            LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(colWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView btnNone = new TextView(getContext());
            btnNone.setTag(roleId);
            btnNone.setId(roleId);
            btnNone.setGravity(Gravity.CENTER);
            btnNone.setPadding(padding, padding, padding, padding);
            btnNone.setTextColor(Color.YELLOW);
            btnNone.setText(getString(R.string.none));
            btnNone.setOnClickListener(v -> {
                noneAllTapped(v.getId(), false);
            });

            cellView = new LinearLayout(getContext());
            cellView.setOrientation(LinearLayout.HORIZONTAL);
            cellView.addView(btnAll, bp);
            cellView.addView(btnNone, bp);
            stackCell.addView(cellView);
        }
        ll.addView(stackCell);
    }

    /**
     * While there are unsaved edits, the Done label gets a trailing " **".
     */
    private void setChanged(boolean changed) {
        bChanged = changed;
        lblDone.setText(changed ? String.format("%s **", getString(R.string.done)) : getString(R.string.done));
    }

    /**
     * Calls saveCurrent first so that edits already made in other columns reach "granted" before
     * the rebind redraws every switch. Then, for the chosen role, every right in every app gets
     * granted 1 or 0. notifyDataSetChanged then rebinds the rows, and makeSwitch reads the new
     * values and relinks the switches.
     */
    private void noneAllTapped(int roleId, boolean bChecked) {
        try {
            saveCurrent();
            JSONArray rights;
            for (int i = 0; i < all_role_list.length(); i++) {
                JSONObject oRole = all_role_list.getJSONObject(i);
                if (General.getIntFromObject(oRole, "role_id") == roleId) {
                    JSONArray app_list = oRole.getJSONArray("app_list");
                    for (int j = 0; j < app_list.length(); j++) {
                        JSONObject oApp = app_list.getJSONObject(j);
                        rights = oApp.getJSONArray("app_rights");
                        for (int k = 0; k < rights.length(); k++) {
                            JSONObject oRight = rights.getJSONObject(k);
                            // Unlinking keeps a switch that still shows the old state from being
                            // copied back over the new value by a later saveCurrent before its row
                            // is rebound.
                            if (oRight.has("switch"))
                                oRight.remove("switch");
                            oRight.put("granted", bChecked ? 1 : 0);
                        }
                    }
                }
            }
            tableAdapter.notifyDataSetChanged();
            setChanged(true);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Copies the checked state of each linked switch into "granted" for every role. Rights that
     * have never had a switch linked keep the value the server sent.
     */
    private void saveCurrent() {
        try {
            JSONArray rights;
            for (int i = 0; i < all_role_list.length(); i++) {
                JSONObject oRole = all_role_list.getJSONObject(i);
                JSONArray app_list = oRole.getJSONArray("app_list");
                for (int j = 0; j < app_list.length(); j++) {
                    JSONObject oApp = app_list.getJSONObject(j);
                    rights = oApp.getJSONArray("app_rights");
                    for (int k = 0; k < rights.length(); k++) {
                        JSONObject oRight = rights.getJSONObject(k);
                        if (oRight.has("switch")) {
                            CustomSwitch s = (CustomSwitch) oRight.get("switch");
                            oRight.put("granted", General.numberWithBool(s.isChecked()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Works in place and returns the same array. After it runs, no right is linked to a switch
     * until its row is bound again, which is why the request callbacks call notifyDataSetChanged.
     */
    private JSONArray removeSwitchFromList(JSONArray list) {
        try {
            JSONArray rights;
            for (int i = 0; i < list.length(); i++) {
                JSONObject oRole = list.getJSONObject(i);
                JSONArray app_list = oRole.getJSONArray("app_list");
                for (int j = 0; j < app_list.length(); j++) {
                    JSONObject oApp = app_list.getJSONObject(j);
                    rights = oApp.getJSONArray("app_rights");
                    for (int k = 0; k < rights.length(); k++) {
                        JSONObject oRight = rights.getJSONObject(k);
                        if (oRight.has("switch"))
                            oRight.remove("switch");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return list;
    }

    /**
     * The order matters: saveCurrent has to run before the switches are stripped, or the on-screen
     * states are lost. The request posts {role_list, level} to {wsURL}/role/6.
     */
    @OnClick(R.id.layoutInfo)
    public void saveTapped() {
        try {
            saveCurrent();
            JSONArray list = removeSwitchFromList(all_role_list);

            JSONObject payload = new JSONObject();
            payload.put("role_list", list);
            payload.put("level", level);

            String url = info.wsURL.concat("/role/6");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, payload, (result, bSuccess) -> {
                activityIndicator.dismiss();
                // Rebinding links the on-screen switches to the data again.
                if (tableAdapter != null)
                    tableAdapter.notifyDataSetChanged();
                if (bSuccess)
                    processSave(result);
            });

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A non-empty error string from the reply shows the failure; otherwise the unsaved marker is
     * cleared and success is reported.
     */
    private void processSave(JSONObject result) {
        String err = General.getErrorFromObject(result);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_role_failed), err);
        } else {
            setChanged(false);
            Utilities.showAlert(getContext(), getString(R.string.save_successful), String.format("%s, %s", getString(R.string.roles_rights_saved_successfully), getString(R.string.congratulations)));
        }
    }

    /**
     * Sends the same payload as saveTapped to {wsURL}/report/3, and does not clear the unsaved
     * marker.
     */
    @OnClick(R.id.btnExport)
    public void exportTapped() {
        try {
            saveCurrent();
            JSONObject payload = new JSONObject();
            // Switches are views and must not go into the JSON payload.
            payload.put("role_list", removeSwitchFromList(all_role_list));
            payload.put("level", level);

            String url = info.wsURL.concat("/report/3");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, payload, (result, bSuccess) -> {
                activityIndicator.dismiss();
                // Rebinding links the on-screen switches to the data again.
                if (tableAdapter != null)
                    tableAdapter.notifyDataSetChanged();
                if (bSuccess)
                    processExport(result);
            });

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The file name prefix depends on level. Level 1 gives "root_RoleGrid.xlsx". Level 2 with host
     * id 12 gives "sp_level_12_RoleGrid.xlsx". Level 3 uses the study id. Any other level gives
     * "_RoleGrid.xlsx".
     */
    private void processExport(JSONObject result) {
        String err = General.getErrorFromObject(result);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.run_report_failed), err);
        } else {
            String host = "";
            switch (level) {
                case 1:
                    host = "root";
                    break;
                case 2:
                    host = String.format("sp_level_%s", info.userCurrentHostID);
                    break;
                case 3:
                    host = String.format("sp_level_%s", info.userCurrentStudyID);
                    break;
            }
            String fName = String.format("%s_RoleGrid.xlsx", host);
            Bundle bundle = Common.exportBundle(info, -8, level, fName);
            Common.exportFile(requireActivity(), bundle, activityIndicator);
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        goBack();
    }

    /**
     * Routes the system back press through the same confirmation as the on-screen back button and
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    /**
     * With unsaved edits, the back stack is popped only if the user answers yes; answering no
     * keeps the screen open.
     */
    private void goBack() {
        if (bChanged) {
            Utilities.customAlert(getContext(), getString(R.string.changes_not_saved), getString(R.string.leave_role_rights_before_saving), getString(R.string.yes), getString(R.string.no), () -> {
                getParentFragmentManager().popBackStack();
            }, null);
        } else
            getParentFragmentManager().popBackStack();
    }

    /**
     * One row per entry of app_rights_list; it reports no rows until data has loaded.
     */
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        public void onBindViewHolder(EmptyViewHolder h, int position) {
            try {
                JSONObject oRight = app_rights_list.getJSONObject(position);
                // The row id is set to the adapter position each time the row is bound.
                h.layoutRow.setId(position);

                addRow(h.layoutRow, oRight);
                // Even positions use the highlight colour and odd positions the card colour,
                // giving striped rows.
                h.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 == 0 ? R.color.hl_color : R.color.card_color));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        public int getItemCount() {
            return app_rights_list != null ? app_rights_list.length() : 0;
        }
    }
}
