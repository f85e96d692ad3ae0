/*
 * Lists the access roles defined at one of three levels, loads them from the web service, and lets
 * the user add, edit or delete a role or open the rights screens. onCreateView reads Info and the
 * level, then adjustControls picks the rights list and title and calls setUpMenu. setUpMenu
 * fetches the roles into the shared roles array, and displaySystem attaches the adapter and a
 * swipe-to-delete helper that both read it. A row tap or the add button opens AddRoleFragment, and
 * a confirmed delete posts to the service and reloads the list through setUpMenu.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.menu.RightsGridFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddRoleFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleSecurityFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "RoleSecurity";

    private Info info;
    /**
     * Handled as 1, 2 or 3 below; it picks the rights list, the role type in the request URL, the
     * title and the row detail format.
     */
    private int level;
    /**
     * Stays -1 until a row is tapped; it then holds that row's position so the adapter can
     * highlight it.
     */
    private int row_index = -1;
    private JSONArray rights_list;
    /**
     * Stays null until the first successful load, so getItemCount reports 0 and the list is empty
     * until then.
     */
    private JSONArray roles;

    private AlertDialog activityIndicator;
    private RoleSecurityAdapter roleSecurityAdapter = null;

    @BindView(R.id.btnAddRole) FloatingActionButton btnAddRole;
    @BindView(R.id.lblGrantAll) TextView lblGrantAll;
    @BindView(R.id.lblGrid) TextView lblGrid;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    @BindView(R.id.rl_table) RelativeLayout rl_table;
    @BindView(R.id.tableRoles) RecyclerView tableRoles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_security, container, false);
        ButterKnife.bind(this, view);

        // With no arguments, info is never set and no load starts, so the inflated view is
        // returned with its content untouched.
        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            level = args.getInt("Level");

            // The dialog must exist before adjustControls runs, because adjustControls ends in
            // setUpMenu, which shows it at once.
            activityIndicator = Utilities.progressDialog(getContext());
            adjustControls();
        }

        return view;
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // The content stays hidden until displaySystem runs after a successful load.
        rl_content.setVisibility(View.GONE);

        General.makeBuilderButton(lblGrantAll, info.segColor);
        General.makeBuilderButton(lblGrid, info.segColor);
    }

    private void adjustControls() {
        setColors();

        // Level 1 takes the admin rights, 2 the host rights and 3 the study rights; this list also
        // gates deletion and is handed on to AddRoleFragment.
        if (level == 1)
            rights_list = info.admin_rights_list;
        else if (level == 2)
            rights_list = info.host_rights_list;
        else if (level == 3)
            rights_list = info.study_rights_list;

        // rightGranted is asked with 4 and 2 against the chosen list, and the add button shows
        // only when it returns true.
        if (!info.rightGranted(4, 2, rights_list))
            btnAddRole.hide();
        else
            btnAddRole.show();

        // For example, at level 2 the title is the role-security label, a dash and the current
        // host name, and at level 1 it stays the root label.
        String title = getString(R.string.root_role_security);
        if (level == 2)
            title = String.format("%s - %s", getString(R.string.role_security), info.userCurrentHostName);
        else if (level == 3)
            title = String.format("%s - %s", getString(R.string.role_security), info.userCurrentStudyName);
        navTitle.setText(title);

        // The roles are fetched each time the view is made, so a role added or edited meanwhile
        // shows on return.
        setUpMenu();
    }

    @OnClick(R.id.layoutBack) public void back() {
        getParentFragmentManager().popBackStack();
    }

    private void setUpMenu() {
        // The level maps to a role type in the URL: 2 gives 4, 3 gives 6, and any other level
        // keeps 2, so level 3 requests wsURL/role/6.
        int roleType = 2;
        if (level == 2)
            roleType = 4;
        else if (level == 3)
            roleType = 6;

        String url = String.format("%s/role/%s", info.wsURL, roleType);
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            // The dialog is dismissed before the isAdded check so that it closes even if the
            // fragment has left its activity meanwhile.
            activityIndicator.dismiss();
            // Past this point requireContext and getString would throw on a detached fragment, so
            // a late reply is dropped.
            if (!isAdded()) return;
            if (success) {
                try {
                    processRoles(result);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processRoles(JSONObject result) throws JSONException {
        // On a server error, roles are left unchanged.
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty())
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_visits), error);
        else {
            // getJSONArray throws when role_list is absent; setUpMenu catches and logs that, so
            // the old roles and list stay as they were.
            roles = result.getJSONArray("role_list");
            displaySystem();
        }
    }

    private void displaySystem() {
        rl_content.setVisibility(View.VISIBLE);

        // A fresh adapter is built on each load and reads the roles field directly, so no data is
        // passed to it.
        roleSecurityAdapter = new RoleSecurityAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableRoles, roleSecurityAdapter);
        new SwipeHelper(getContext(), tableRoles) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.delete),
                        ContextCompat.getColor(requireContext(), R.color.deleteColor),
                        pos -> {
                            // The check with 4 and 4 gates deletion; on denial the alert explains
                            // the missing delete right and nothing is sent.
                            if (!info.rightGranted(4, 4, rights_list)) {
                                Utilities.showAlert(getContext(),
                                        getString(R.string.no_delete_rights),
                                        getString(R.string.do_not_have_delete_rights));
                                // Rebinding every row redraws the list after the swipe when the
                                // delete is refused.
                                roleSecurityAdapter.notifyDataSetChanged();
                            } else {
                                try {
                                    // The role is looked up by the swiped holder's adapter
                                    // position, so that position must still index into roles.
                                    JSONObject item = roles.getJSONObject(viewHolder.getAdapterPosition());
                                    deleteRole(item);
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.toString());
                                }
                            }
                        }));
            }
        };
    }

    private void deleteRole(JSONObject item) {
        Utilities.customAlert(getContext(),
            getString(R.string.confirm_delete_role),
            getString(R.string.delete_role_alert),
            getString(R.string.yes),
            getString(R.string.no),
            () -> {
                // delete role
                if (item == null) {
                    // With no role, the list is just rebound and nothing is sent.
                    roleSecurityAdapter.notifyDataSetChanged();
                    return;
                }

                String roleId = General.getStringFromObject(item, "role_id");

                activityIndicator.show();
                // The delete posts to wsURL/role/1 with the role id and the level, so the service
                // knows which level's role it is.
                String url = info.wsURL.concat("/role/1");
                JSONObject params = new JSONObject();
                try {
                    params.put("role_id", roleId);
                    params.put("level", level);
                    new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params, (result, success) -> {
                       activityIndicator.dismiss();
                       if (!isAdded()) return;
                       if (success) {
                           String error = General.getErrorFromObject(result);
                           // Only an error-free reply reloads the list through setUpMenu; an error
                           // shows an alert and the list is left unchanged.
                           if (!error.isEmpty())
                               Utilities.showWsError(requireContext(), getString(R.string.delete_role_failed), error);
                           else
                               setUpMenu();
                       }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            },
            null);
    }

    @OnClick(R.id.btnAddRole) void addRoleTapped() {

        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        args.putInt("level", level);
        // The rights list goes as its JSON text, which AddRoleFragment receives under the same key
        // as on a row tap.
        args.putString("rights_list", rights_list.toString());
        // An empty JSON object as roleInfo sets a new role apart from a row tap, which passes the
        // tapped role's JSON.
        args.putString("roleInfo", new JSONObject().toString());

        Fragment frag = new AddRoleFragment();
        frag.setArguments(args);
        ((HomeActivity) requireActivity()).goToFragment(frag);
    }

    @OnClick(R.id.lblGrantAll) void grantAllTapped() {
        JSONObject params = new JSONObject();
        try {
            params.put("level", level);
            // Grant-all posts only the level to wsURL/formrights/2.
            String url = info.wsURL.concat("/formrights/2");
            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params, (result, success) -> {
               activityIndicator.dismiss();
               if (!isAdded()) return;
               if (success) {
                    String error = General.getErrorFromObject(result);
                    // A success shows no message and does not reload the list; only an error reply
                    // produces an alert.
                    if (!error.isEmpty())
                        Utilities.showWsError(requireContext(), getString(R.string.grant_all_form_rights_failed), error);
               }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.lblGrid) void gridTapped() {
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        // The rights grid receives the same Info and the level, with no rights list.
        args.putInt("level", level);

        Fragment frag = new RightsGridFragment();
        frag.setArguments(args);
        ((HomeActivity) requireActivity()).goToFragment(frag);
    }

    @Override public boolean onBackPressed() { return false; }

    private class RoleSecurityAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int position) {
            try {
                // Positions match indexes in roles; a bad index or entry throws here and is
                // logged, leaving that row as it was last bound.
                JSONObject item = roles.getJSONObject(position);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                String role = General.getStringFromObject(item, "role_desc");
                String hierarchy = General.getStringFromObject(item, "role_hierarchy");
                String id = General.getStringFromObject(item, "role_id");
                String roleType = "";
                if (level == 3)
                    roleType = General.getStringFromObject(item, "role_type_txt");

                // A role with id 7 and description Monitor shows as "7: Monitor".
                holder.lblTitle.setText(String.format("%s: %s", id, role));
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setTextSize(15f);
                holder.lblDetail.setTextSize(11f);
                // Only level 3 rows put the role type text before the hierarchy, as in "type -
                // Hierarchy: 2"; other levels show just the hierarchy part.
                if (level == 3)
                    holder.lblDetail.setText(String.format("%s - %s: %s", roleType, getString(R.string.hierarchy), hierarchy));
                else
                    holder.lblDetail.setText(String.format("%s: %s", getString(R.string.hierarchy), hierarchy));

                // The row's view id is set to its position, which navigateMenu reads back as the
                // index into roles.
                holder.row.setId(position);
                holder.row.setOnClickListener(navigateMenu);
                // Only the row whose position equals row_index gets the highlight colour, and all
                // others get the card colour.
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), row_index == position ? R.color.hl_color : R.color.card_color));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return roles != null ? roles.length() : 0;
        }

        private final View.OnClickListener navigateMenu = new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the third row gives id 2, so row_index becomes 2 and the rebind below
                // highlights that row before the editor opens.
                int id = v.getId();
                row_index = id;
                roleSecurityAdapter.notifyDataSetChanged();

                try {
                    JSONObject item = roles.getJSONObject(id);

                    Bundle args = new Bundle();
                    args.putParcelable("Info", info);
                    args.putInt("level", level);
                    args.putString("rights_list", rights_list.toString());
                    // The tapped role's JSON is passed as roleInfo, so AddRoleFragment opens it
                    // for editing rather than as a new role.
                    args.putString("roleInfo", item.toString());

                    Fragment frag = new AddRoleFragment();
                    frag.setArguments(args);
                    ((HomeActivity) requireActivity()).goToFragment(frag);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        };
    }
}
