/*
 * Shows the host menu as a list and opens the screen for the chosen entry. onCreateView reads Info
 * from the arguments and gets the entries from StudyMenu.getHostMenuArray. loadSystem then builds
 * a MenuAdapter whose callback passes the tapped menu id to selectRow. selectRow switches on that
 * id, builds the target fragment with its arguments and hands it to HomeActivity.goToFragment.
 * Some targets also get "Level" 2 or "bAdminMode" true, while the rest go through moveToViews with
 * Info only.
 */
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
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.ConfigureROFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.DeviceDictionaryFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.SIReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.SiteManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.StudyMangerFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.UserManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.StudyMenu;

import org.json.JSONArray;

public class HostMenuFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.ll_parent) LinearLayout ll_parent;
    @BindView(R.id.tableMenu) RecyclerView tableMenu;
    private Info info;
    private JSONArray arrHostMenu = new JSONArray();
    /**
     * Given to MenuAdapter when it is built and updated from its callback after each tap; it is -1
     * before any tap.
     */
    private int row_index = -1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_items, container, false);
        ButterKnife.bind(this, v);
        btnBack.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        // Without arguments, Info and the menu are never loaded, so the list stays empty and the
        // title is not set.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            StudyMenu studyMenu = new StudyMenu(getContext(), info, null);
            arrHostMenu = studyMenu.getHostMenuArray();
            loadSystem();
        }
        return v;
    }

    private void loadSystem() {
        navTitle.setText(getString(R.string.host_menu));
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // The callback gets the tapped row index and menu id. Navigation through selectRow happens
        // before the index is stored.
        MenuAdapter adapter = new MenuAdapter(getContext(), null, arrHostMenu, info, row_index, ((row_index, menuId) -> {
            selectRow(menuId);
            this.row_index = row_index;
        }));
        CommonFunctions.decorateTable(getContext(),0,tableMenu,adapter);
    }

    @OnClick(R.id.layoutBack) void backMainMenu() {
        getParentFragmentManager().popBackStack();
    }

    private void selectRow(int menuId) {
        // One Bundle is shared by the cases, and only the matched case fills it. moveToViews
        // builds its own Bundle instead.
        Bundle bundle = new Bundle();
        // The values are the menu ids of getHostMenuArray, 201 to 208. Any unmatched value falls
        // to default and does nothing.
        switch (menuId) {
            case 201:
                // Roles n Security
                RoleSecurityFragment roleViewMenuFragment = new RoleSecurityFragment();
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 2);
                roleViewMenuFragment.setArguments(bundle);
                if (requireActivity() != null) {
                    ((HomeActivity) requireActivity()).goToFragment(roleViewMenuFragment);
                }
                break;
            case 202:
                // User Manager
                UserManagerFragment userManagerFragment = new UserManagerFragment();
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 2);
                userManagerFragment.setArguments(bundle);
                if (requireActivity() != null) {
                    ((HomeActivity) requireActivity()).goToFragment(userManagerFragment);
                }
                break;
            case 203:
                // Site Manager
                moveToViews(new SiteManagerFragment());
                break;
            case 204:
                // Study Manger
                StudyMangerFragment studyMangerFragment = new StudyMangerFragment();
                bundle.putParcelable("Info", info);
                // The study manager is always opened in admin mode from here.
                bundle.putBoolean("bAdminMode", true);
                studyMangerFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(studyMangerFragment);
                break;
            case 205:
                // Host Form Manager
                FB_Fragment fbFragment = new FB_Fragment();
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 2);
                fbFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(fbFragment);
                break;
            case 206:
                moveToViews(new ConfigureROFragment());
                break;
            case 207:
//                Devices dictionary
                moveToViews(new DeviceDictionaryFragment());
                break;
            case 208:
                // User Sign In Audit
                SIReportFragment siReportFragment = new SIReportFragment();
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 2);
                siReportFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(siReportFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the given fragment with only the Info parcel, for targets that need no extra
     * arguments.
     */
    private void moveToViews(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    /**
     * @return : False if Fragment decides that further handling by activity is okay
     */
    public boolean onBackPressed() {
        // Returning false lets the activity carry on with its normal back handling.
        return false;
    }
}
