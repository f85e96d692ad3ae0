package com.quadetec.datatrakdirect.fragments.menu;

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
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.BillingManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.EPROEmailManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.HostCleanupFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.JoinFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.MedicalCodingPermissionFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.PlotUsersFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.RegPrepackageFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.RemoveFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.SSByHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.SynchEPROFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.TherapeuticAreasFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.TimeZoneFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.WipeSubjectLogFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.TOCAdminFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.UserManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DeviceManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;

/**
 * Administrative menu that lists only the entries the user's admin rights allow. Each entry's id
 * picks the screen opened in selectRow.
 */
public class AdminMenuFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.tableMenu)
    RecyclerView tableMenu;
    @BindView(R.id.ll_table)
    LinearLayout ll_table;
    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;

    /**
     * -1 means no row has been tapped yet. It becomes the tapped position after each selection.
     */
    private int row_index = -1;
    private Info info;

    public AdminMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);
        ButterKnife.bind(this, view);

        navTitle.setText(Common.valueOf("Administrative Menu"));
        btnBack.setVisibility(View.VISIBLE);
        // info stays null when there are no arguments or no "Info" entry. setUpMenu reads info at
        // its first rights check, so callers must pass "Info".
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
        }

        setUpMenu();

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void setUpMenu() {
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        // Entries appear in the order they are put. The third argument is the menu id given to
        // selectRow, not the position, so ids are not sequential (Wipe Subject Log uses 13 after
        // the timezone entry's 15).
        JSONArray items = new JSONArray();
        if (bNeed(4))
            items.put(General.menu("Administrative Role Based Security", "Create and grant rights for Administrative User Roles.", 1, R.drawable.rbs_new));

        if (bNeed(5))
            items.put(General.menu("User Manager", "Add or Edit users. View user information. Add content to user forms.", 2, R.drawable.usermanager_new));

        if (bNeed(10))
            items.put(General.menu("Host Manager", "Create and Edit Hosts. Change Host plan options. Delete Hosts from System.", 3, R.drawable.hostmanagement_new));

        if (bNeed(6))
            items.put(General.menu("Administrative Form Manager", "Create and edit User and Host forms for the Administrative level.", 4, R.drawable.formbuilder_new));

        if (bNeed(85))
            items.put(General.menu("Define/Edit Therapeutic Areas", "Create and edit Therapeutic Areas for study categorization.", 5, R.drawable.studymanager_new));

        // Right 31 unlocks two entries, join and remove.
        if (bNeed(31)) {
            items.put(General.menu("Join Host or Study", "Join a host or study as any role.", 6, R.drawable.appadmin_new));
            items.put(General.menu("Remove Yourself from Host or Study", "Remove yourself from a Host or Study", 7, R.drawable.signout_new));
        }

        String app_name = getString(R.string.app_name);
        if (bNeed(89))
            items.put(General.menu(String.format("%s Billing Manager", app_name), String.format("%s Billing Manager", app_name), 8, R.drawable.workflow_new));

        // Right 90 unlocks five entries, including Device Manager with id 17.
        if (bNeed(90)) {
            items.put(General.menu("ePRO Email Manager", "ePRO Email Manager", 9, R.drawable.regaudit_new));
            items.put(General.menu("Medical Coding Permissions", "Medical Coding Permissions", 10, R.drawable.medicalcoding));
            items.put(General.menu("Clean Up Hosts", "Optionally delete hosts with no activity for last 90 days.", 11, R.drawable.hostmanagement_new));
            items.put(General.menu("Register Prepackaged Report", "Developer register a prepackaged reporting object.", 12, R.drawable.versiondiff));
            items.put(General.menu("Device Manager", "Manage all registered devices.", 17, R.drawable.ic_device));
        }

        // Unlike bNeed, which always passes 1, this check passes 10 as the second argument.
        if (info.rightGranted(101, 10, info.admin_rights_list)) {
            items.put(General.menu("Server Configuration Menu", "Configure the Server Table of Contents.", 14, R.drawable.server));
        }

        if (bNeed(2)) {
            items.put(General.menu("Add/Edit Timezone", "Add or Edit a Timezone and Offset from GMT", 15, R.drawable.timezone));
            items.put(General.menu("Wipe Subject Log", "Display the Wipe Subject Log.", 13, R.drawable.wipe));
            items.put(General.menu("Display Damaged EPRO Users", "Display a list of EPRO Users that have damaged sign in credentials.", 18, R.drawable.studyforms));
            items.put(General.menu("Study Status by Host", "View the study status of any or all hosts.", 19, R.drawable.hostmanagement_new));
        }

        if (bNeed(104))
            items.put(General.menu("Plot Users", "Plot Users on Map by Location and IP", 16, R.drawable.usermap));
        // Added for every user, with no rights check.
        items.put(General.menu("Send Message", "Send Message to Me", 31, R.drawable.usermap));

        // On a tap, open the screen for menuId first, then record pos as the selected row.
        MenuAdapter menuAdapter = new MenuAdapter(getContext(), null, items, info, row_index, (pos, menuId) -> {
            selectRow(menuId);
            row_index = pos;
        });

        CommonFunctions.decorateTable(getContext(), 0, tableMenu, menuAdapter);

    }

    /**
     * True when right i is granted in admin_rights_list, with 1 as the second argument.
     */
    private boolean bNeed(int i) {
        return info.rightGranted(i, 1, info.admin_rights_list);
    }

    /**
     * Opens the screen for a menu id, and an id with no case does nothing. Ids 1 and 2 add "Level"
     * 1, and ids 3, 16 and 17 add "bAdminMode" true. All other ids go through moveToViews with
     * only "Info".
     */
    private void selectRow(int menuId) {
        Bundle bundle = new Bundle();
        switch (menuId) {
            case 1:
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 1);
                RoleSecurityFragment roleSecurityFragment = new RoleSecurityFragment();
                roleSecurityFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(roleSecurityFragment);

                break;
            case 2:
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 1);
                UserManagerFragment userManagerFragment = new UserManagerFragment();
                userManagerFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(userManagerFragment);

                break;
            case 3:
                bundle.putParcelable("Info", info);
                bundle.putBoolean("bAdminMode", true);
                HostManagerFragment hostManagerFragment = new HostManagerFragment();
                hostManagerFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(hostManagerFragment);

                break;
            case 4:
                moveToViews(new FB_Fragment());

                break;
            case 5:
                moveToViews(new TherapeuticAreasFragment());

                break;
            case 6:
                moveToViews(new JoinFragment());

                break;
            case 7:
                moveToViews(new RemoveFragment());

                break;
            case 8:
                moveToViews(new BillingManagerFragment());

                break;
            case 9:
                moveToViews(new EPROEmailManagerFragment());

                break;
            case 10:
                moveToViews(new MedicalCodingPermissionFragment());

                break;
            case 11:
                moveToViews(new HostCleanupFragment());

                break;
            case 12:
                moveToViews(new RegPrepackageFragment());

                break;
            case 13:
                moveToViews(new WipeSubjectLogFragment());

                break;
            case 14:
                moveToViews(new TOCAdminFragment());

                break;
            case 15:
                moveToViews(new TimeZoneFragment());

                break;
            case 16:
                bundle.putParcelable("Info", info);
                bundle.putBoolean("bAdminMode", true);
                PlotUsersFragment plotUsersFragment = new PlotUsersFragment();
                plotUsersFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(plotUsersFragment);

                break;
            case 17:
                bundle.putParcelable("Info", info);
                bundle.putBoolean("bAdminMode", true);
                DeviceManagerFragment deviceManagerFragment = new DeviceManagerFragment();
                deviceManagerFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(deviceManagerFragment);

                break;
            case 18:
                moveToViews(new SynchEPROFragment());

                break;
            case 19:
                moveToViews(new SSByHostFragment());

                break;

        }
    }

    /**
     * Gives the fragment only "Info" as arguments. The cast requires the host activity to be a
     * HomeActivity, otherwise it throws ClassCastException.
     */
    private void moveToViews(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        fragment.setArguments(bundle);

        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Pops the top entry of the parent fragment manager's back stack, which returns to the
        // screen shown before this one.
        getParentFragmentManager().popBackStack();
    }
}
