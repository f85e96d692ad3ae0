/*
 * Shows one role's application rights and lets each app's rights be edited in a dialog. configure
 * reads Info, level, roleDesc and roleID from the arguments, fills the header labels, then
 * requests that role's rights. The response array is chosen by level, and a fresh adapter is
 * attached to tableView. Each row shows the app name and its rights count. A tap opens
 * AssignRightsFragment with that app's JSON, whose callback writes the edited rights back into the
 * same list entry.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleRightsFragment extends Fragment {
    private static final String TAG = "RoleRightsFragment";
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.labRole)
    TextView labRole;
    @BindView(R.id.lblRole)
    TextView lblRole;
    @BindView(R.id.lblApp)
    TextView lblApp;
    @BindView(R.id.tableView)
    RecyclerView tableView;

    private Info info;
    /**
     * Null until the request succeeds, and the adapter reports zero rows meanwhile. It also stays
     * null when level is not 1, 2 or 3.
     */
    private JSONArray rights_list;
    /**
     * The entry for the row last tapped; the dialog callback writes into it.
     */
    private JSONObject currObject;
    private String roleDesc;
    private int roleID, level;

    public RoleRightsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_rights, container, false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void configure() {
        // Missing arguments leave info null and level and roleID at 0; getInt also yields 0 for an
        // absent key.
        if (this.getArguments() != null) {
            this.info = this.getArguments().getParcelable("Info");
            this.level = this.getArguments().getInt("level");
            this.roleDesc = this.getArguments().getString("roleDesc");
            this.roleID = this.getArguments().getInt("roleID");
        }

        this.labRole.setText(String.format("%s:", this.getString(R.string.role)));
        this.navTitle.setText(this.getString(R.string.manage_role_rights));
        this.lblApp.setText(this.getString(R.string.tap_to_set_rights));
        this.lblRole.setText(this.roleDesc);
        this.btnBack.setVisibility(View.VISIBLE);

        LoadForm();
    }

    private void LoadForm() {
        // The chosen role's own rights, e.g. "<wsURL>/role/3/12" for role 12 at the study level.
        String url = String.format("%s/role/%s/%s", info.wsURL, level, roleID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (json, success) -> {
            // The response can arrive after the fragment is detached, when requireContext would
            // throw, so late results are dropped.
            if (!isAdded()) return;
            // On failure the table is left unchanged.
            if (!success) return;
            // Levels 1, 2 and 3 read admin_rights_list, host_rights_list and study_rights_list
            // respectively.
            if (level == 1) {
                this.rights_list = General.getJsonArrayFormObject(json, "admin_rights_list");
            } else if (level == 2) {
                this.rights_list = General.getJsonArrayFormObject(json, "host_rights_list");
            } else if (level == 3) {
                this.rights_list = General.getJsonArrayFormObject(json, "study_rights_list");
            }

            // A new adapter is built on every successful load, and it reads rights_list through
            // the outer fragment.
            TableAdapter tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(this.requireContext(), 0, this.tableView, tableAdapter);
        });
    }

    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int position) {
            try {
                JSONObject obj = rights_list.getJSONObject(position);
                String app_name = General.getStringFromObject(obj, "app_name");
                String app_id = General.getStringFromObject(obj, "app_id");
                JSONArray app_rights = General.getJsonArrayFormObject(obj, "app_rights");
                // For app_name "Forms" with four entries in app_rights this gives "Forms (4)".
                // When the user's admin hierarchy exceeds 200 and app_id is 7, it becomes "Forms
                // (7 - 4)".
                String text_ = String.format("%s (%s)", app_name, app_rights.length());
                if (RoleRightsFragment.this.info.userAdminRoleHierarchy > 200) {
                    text_ = String.format("%s (%s - %s)", app_name, app_id, app_rights.length());
                }
                holder.lblTitle.setText(text_);
                holder.lblTitle.setTextColor(ContextCompat.getColor(RoleRightsFragment.this.requireContext(), R.color.text_color));
                holder.lblDetail.setVisibility(View.GONE);
                holder.btnStatus.setVisibility(View.GONE);

                // The row's id carries its position so the click handler can fetch the entry with
                // v.getId(). Rebinding a recycled holder overwrites it.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        JSONObject currObj = rights_list.getJSONObject(v.getId());
                        currObject = currObj;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", RoleRightsFragment.this.info);
                        bundle.putInt("roleID", RoleRightsFragment.this.roleID);
                        bundle.putInt("level", RoleRightsFragment.this.level);
                        bundle.putString("roleDesc", RoleRightsFragment.this.roleDesc);
                        // The dialog gets the entry as a JSON string, not the object, so its edits
                        // reach this list only through the callback.
                        bundle.putString("appRight", currObj.toString());

                        AssignRightsFragment assignRightsFragment = new AssignRightsFragment();
                        assignRightsFragment.setArguments(bundle);
                        assignRightsFragment.setCallback(response -> {
                            try {
                                // getJSONObject returns the object stored in rights_list, so
                                // replacing app_rights on currObject updates the list itself.
                                currObject.put("app_rights", response);
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        });
                        // Shown on the activity's fragment manager rather than this fragment's
                        // parent manager.
                        assignRightsFragment.show(RoleRightsFragment.this.requireActivity().getSupportFragmentManager(), null);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Counts rows from the current rights_list; the adapter holds no copy.
            return rights_list != null ? rights_list.length() : 0;
        }

        /**
         * Opens the consent form for a subject. It disables HomeActivity's bottom bar and builds
         * an FRModel from the subject's version, site, subject and consent transaction ids, with
         * the form id from info.cons_form_id, form type 3 and level 3. It then navigates to a
         * FormRenderFragment carrying that model. The host activity must be a HomeActivity, or the
         * casts throw ClassCastException.
         */
        private void addConsent(JSONObject csSub) {
            ((HomeActivity) RoleRightsFragment.this.requireActivity()).disableBottomBar(true);
            int verID = General.getIntFromObject(csSub, "sub_ver_id");
            int siteID = General.getIntFromObject(csSub, "site_id");
            int subID = General.getIntFromObject(csSub, "sub_id");
            int transID = General.getIntFromObject(csSub, "cons_trans_id");
            int formID = RoleRightsFragment.this.info.cons_form_id;
            FRModel frPage = new FRModel();
            frPage.setIntID(-1);
            frPage.setSiteID(siteID);
            frPage.setFormID(formID);
            frPage.setTransID(transID);
            frPage.setVerID(verID);
            frPage.setSubID(subID);
            frPage.setFkID(-1);
            frPage.setVeeID(-1);
            frPage.setCyID(-1);
            frPage.setFormType(3);
            frPage.setLevel(3);
            frPage.setInfo(RoleRightsFragment.this.info);
            Bundle bundle = new Bundle();
            bundle.putParcelable("FRModel", frPage);
            FormRenderFragment fragment = new FormRenderFragment();
            fragment.setArguments(bundle);
            ((HomeActivity) RoleRightsFragment.this.requireActivity()).goToFragment(fragment);
        }
    }

    /**
     * Bound to the layoutBack area; pops the parent fragment manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void back() {

        getParentFragmentManager().popBackStack();
    }
}
