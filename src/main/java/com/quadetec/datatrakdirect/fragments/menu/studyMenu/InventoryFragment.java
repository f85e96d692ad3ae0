/*
 * Builds a study's inventory sub-menu from the user's rights and opens the chosen screen.
 * onCreateView binds the views and, only when an Info argument is present, calls setUpMenu.
 * setUpMenu adds one JSON entry per allowed action, each tagged with a numeric value. Tapping a
 * row sends that value to selectRow, which creates the matching fragment. moveToViews then hands
 * that fragment the same Info and asks HomeActivity to show it. The values used in setUpMenu and
 * the cases in selectRow must stay in step.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.MenuAdapter;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.ActivateSiteFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.AddInventoryFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InvToRandFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryLevelsFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryTypeFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryWorkflowFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.LoadBarcodeFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.ScanInventoryFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.ScanToPatientFragment;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;

public class InventoryFragment extends Fragment implements IOnBackPressed{
    @BindView(R.id.tableMenu) RecyclerView tableMenu;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.ll_parent) LinearLayout ll_parent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;

    private Info info;
    /**
     * Last tapped row, -1 before any tap. It is passed to MenuAdapter when the menu is built and
     * updated from the adapter's callback.
     */
    private int row_index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);

        ButterKnife.bind(this, view);

        navTitle.setText(getString(R.string.inventory_menu));
        btnBack.setVisibility(View.VISIBLE);

        // Without arguments, info stays null and setUpMenu is skipped, so the table gets no menu
        // at all.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            setUpMenu();
        }

        return view;
    }

    private void setUpMenu() {
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        JSONArray array = new JSONArray();

        // Four rights decide which entries appear; the numeric pairs are passed to
        // Info.rightGranted as they stand.
        boolean adminInv = info.rightGranted(82, 1, info.study_rights_list);
        boolean adminSiteInv = info.rightGranted(83, 10, info.study_rights_list);
        boolean useSiteInv = info.rightGranted(83, 20, info.study_rights_list);
        boolean viewInvReports = info.rightGranted(83, 1, info.study_rights_list);

        // Entries appear in the order they are added. A user with only adminInv gets seven rows
        // (values 1, 2, 12, 13, 5, 10, 9). A user with only viewInvReports gets just the report
        // row (4). Adding adminSiteInv or useSiteInv to viewInvReports puts rows 3, 6 and 8 before
        // the report row.
        if (adminInv) {
            array.put(General.menu(getString(R.string.add_or_edit_inventory),
                    getString(R.string.add_or_edit_existing_inventory), 1, R.drawable.addinventory));
        }
        if (adminInv) {
            array.put(General.menu(getString(R.string.define_or_edit_product_tracking_workflow),
                    getString(R.string.define_workflow_for_product), 2, R.drawable.workflow_new));
        }
        if (adminInv) {
            array.put(General.menu(getString(R.string.define_item_type),
                    getString(R.string.define_item_type_desc), 12, R.drawable.changehost_new));
        }
        if (adminInv) {
            array.put(General.menu(getString(R.string.inv_to_rand),
                    getString(R.string.inv_to_rand_desc), 13, R.drawable.randomization_new));
        }
        if (adminInv) {
            array.put(General.menu(getString(R.string.scan_items_to_inventory),
                    getString(R.string.scan_items_via_barcode), 5, R.drawable.barcodeicon));
        }
        if (adminInv) {
            array.put(General.menu(getString(R.string.activate_site),
                    getString(R.string.activite_study_site), 10, R.drawable.sitemanager_new));
        }
        // The site-level rights count only together with viewInvReports; either site right alone
        // adds nothing.
        if ((adminSiteInv || useSiteInv) && viewInvReports) {
            array.put(General.menu(getString(R.string.manage_inventory),
                    getString(R.string.based_on_role_accept_or_reject_products), 3, R.drawable.actionitems));
        }
        if ((adminSiteInv || useSiteInv) && viewInvReports) {
            array.put(General.menu(getString(R.string.scan_item_to_or_from_inventory),
                    getString(R.string.scan_an_item_to_or_from_local_inventory), 6, R.drawable.scanitem));
        }
        if ((adminSiteInv || useSiteInv) && viewInvReports) {
            array.put(General.menu(getString(R.string.scan_items_to_patient),
                    getString(R.string.scan_items_and_assign_to_patients), 8, R.drawable.scantopatient));
        }
        if (viewInvReports) {
            array.put(General.menu(getString(R.string.inventory_report),
                    getString(R.string.report_on_all_items), 4, R.drawable.monitorreport));
        }
        // Site inventory levels needs adminInv, not the report right, and is always added last
        // when present.
        if (adminInv) {
            array.put(General.menu(getString(R.string.site_inventory_levels),
                    getString(R.string.report_on_inventory_levels), 9, R.drawable.invlevels));
        }

        // Show the menu entries and open the chosen one when a row is tapped.
        MenuAdapter adapter = new MenuAdapter(getContext(), null, array, info, row_index, (row_index, value) -> {
            // The lambda's row_index shadows the field, so this.row_index is needed to store it.
            // It is stored after selectRow has already started navigation.
            selectRow(value);
            this.row_index = row_index;
        });
        CommonFunctions.decorateTable(getContext(), 0, tableMenu, adapter);
    }

    private void selectRow(int value) {
        // Each value added in setUpMenu has a case here, and case order does not matter. A value
        // with no case matches nothing, and no screen opens.
        switch(value) {
            case 1:
                moveToViews(new AddInventoryFragment());
                break;
            case 2:
                moveToViews(new InventoryWorkflowFragment());
                break;
            case 5:
                moveToViews(new LoadBarcodeFragment());
                break;
            case 6:
                moveToViews(new ScanInventoryFragment());
                break;
            case 8:
                moveToViews(new ScanToPatientFragment());
                break;
            case 3:
                moveToViews(new InventoryManagerFragment());
                break;
            case 12:
                moveToViews(new InventoryTypeFragment());
                break;
            case 13:
                moveToViews(new InvToRandFragment());
                break;
            case 4:
                moveToViews(new InventoryReportFragment());
                break;
            case 9:
                moveToViews(new InventoryLevelsFragment());
                break;
            case 10:
                moveToViews(new ActivateSiteFragment());
                break;
        }
    }

    private void moveToViews(Fragment fragment) {
        // Every opened screen gets the same Info under the "Info" key, which is the key this
        // fragment reads itself.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        fragment.setArguments(bundle);

        ((HomeActivity)requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Tapping the back area pops this menu from the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
