/*
 * Builds the audit-report menu from the user's rights and opens the chosen report. setUpMenu adds
 * each group of entries only if Info.rightGranted allows it, checking the host rights list for the
 * first group and the study rights list for the rest. Each entry carries a menu id from 1 to 7; a
 * tap sends that id to selectRow, which picks a report fragment and an optional "Type" value, and
 * moveToAudit passes both with the same Info to HomeActivity for navigation.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.MenuAdapter;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;

public class AuditMenuFragment extends Fragment implements IOnBackPressed {
    private Info info;
    /**
     * Last tapped row, handed to the adapter when the menu is built; -1 means no row.
     */
    private int row_index = -1;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.tableMenu) RecyclerView tableMenu;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.ll_parent) LinearLayout ll_parent;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.btnBack) ImageButton btnBack;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);
        ButterKnife.bind(this, view);

        // Arguments are read after binding, and info stays null when none are given.
        Bundle bundle = this.getArguments();

        navTitle.setText(getString(R.string.audit_menu));
        btnBack.setVisibility(View.VISIBLE);

        if(bundle != null){
            info = bundle.getParcelable("Info");
        }

        setUpMenu();
        return view;
    }


    private void setUpMenu(){
        JSONArray items = new JSONArray();

        // -----------------------------------------------------------------------------------
        // Site User Audit
        if (info.rightGranted(11, 1, info.host_rights_list)) {
            items.put(General.menu(getString(R.string.site_user_audit), getString(R.string.report_on_site_user_TXNs), 1, R.drawable.siteuseraudit));
        }

        // -----------------------------------------------------------------------------------
        // Study Version Diff Audit
        if (info.rightGranted(14, 70, info.study_rights_list)){
            items.put(General.menu(getString(R.string.study_version_diff_audit), getString(R.string.see_changes_between_versions), 2, R.drawable.versiondiff));
        }

        // -----------------------------------------------------------------------------------
        // Subject record, rights and blinded field audits
        if (info.rightGranted(21, 1, info.study_rights_list)) {
            items.put(General.menu(getString(R.string.subject_record_TNX_audit), getString(R.string.report_on_TNX_to_subject), 3, R.drawable.subjecttrans));
            items.put(General.menu(getString(R.string.subject_record_change_audit), getString(R.string.reason_for_data_change_to_CRF), 4, R.drawable.subjectaudit));
            items.put(General.menu(getString(R.string.rights_audit), getString(R.string.rights_audit_desc), 5, R.drawable.rbs_new));
            items.put(General.menu(getString(R.string.blinded_field_audit), getString(R.string.blinded_field_audit_desc), 6, R.drawable.ic_blinded));
        }

        // -----------------------------------------------------------------------------------
        // Version Override Audit
        if (info.rightGranted(6, 8, info.study_rights_list)) {
            items.put(General.menu(getString(R.string.ver_override_audit), getString(R.string.ver_override_audit_desc), 7, R.drawable.override));
        }

        // The adapter receives the stored row index; the tap callback opens the report before
        // recording the tapped row.
        MenuAdapter adapter = new MenuAdapter(getContext(), null, items, info, row_index, (row, menu_id) -> {
            selectRow(menu_id); // Need to know the selected menu item type
            this.row_index = row;
        });

        // Shared helper that sets up tableMenu and attaches the adapter.
        CommonFunctions.decorateTable(getContext(), 0, tableMenu, adapter);
    }


    /**
     * Menu ids 1, 3 and 4 all open SiteUserAuditFragment and differ only in the Type passed, 1, 2
     * or 3; the other reports get -1, meaning no Type.
     */
    private void selectRow(int type) {
        switch (type) {
            case 1: // Site User Audit
                moveToAudit(new SiteUserAuditFragment(), 1);
                break;

            case 2: // Version Difference
                moveToAudit(new VersionDiffFragment(), -1);
                break;

            case 3: // Subject Record TXN Audit
                moveToAudit(new SiteUserAuditFragment(), 2);
                break;

            case 4: // Subject Record Change Audit
                moveToAudit(new SiteUserAuditFragment(), 3);
                break;

            case 5: // Rights Audit
                moveToAudit(new RoleRightsAuditFragment(), -1);
                break;

            case 6: // Blinded Field Audit
                moveToAudit(new FieldBlindAuditFragment(), -1);
                break;

            case 7: // Version Override Audit
                moveToAudit(new VOAuditFragment(), -1);
                break;

            default:
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.btnBack)
    public void back() {
        // Returns to the previous entry on the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    }

    private void moveToAudit(Fragment fragment, int type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);

        // -1 acts as "no type", so those fragments receive only Info.
        if (type != -1)
            bundle.putInt("Type", type);
        // The hosting activity must be a HomeActivity, or this cast throws ClassCastException.
        fragment.setArguments(bundle);

        ((HomeActivity)requireActivity()).goToFragment(fragment);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false in every case.
        return false;
    }
}
