/*
 * Shows the administrative menu as a list and opens the screen a row stands for. onCreateView
 * binds the views, reads the "Info" object from the arguments and calls setUpMenu, which builds a
 * MenuAdapter over the entries from StudyMenu. A tap reaches selectRow with the row's menu id.
 * selectRow packs "Info" and, for some ids, extra keys into a bundle and hands the new fragment to
 * HomeActivity.goToFragment. row_index carries the last tapped position into the next adapter
 * built for a new view, and back pops the parent fragment manager's back stack.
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
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.AddAdminSiteFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.AppNotificationFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.BillingManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.DeleteLogFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.EPROEmailManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.HelpReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.HostCleanupFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.JoinFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.MedicalCodingPermissionFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.PlotUsersFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.PolicyDocsFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.RegPrepackageFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.RemoveFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.SSByHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.StudyNoteStatusFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.SynchEPROFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.TherapeuticAreasFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.TimeZoneFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.WipeSubjectLogFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu.ApiMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu.LangMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.TOCAdminFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.SIReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.UserManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DeviceManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.StudyMenu;

import org.json.JSONArray;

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
     * Position of the last tapped row, or -1 before any tap. It lives on the fragment rather than
     * the view, so when onCreateView runs again the new adapter is given the last tapped position.
     */
    private int row_index = -1;
    /**
     * Taken from the "Info" argument and handed unchanged to StudyMenu, the adapter and every
     * screen opened from the menu; it stays null when no arguments are set.
     */
    private Info info;

    /**
     * Android recreates fragments through this no-argument constructor, so data must arrive
     * through setArguments and not through constructor parameters.
     */
    public AdminMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);
        // Binding must come first: the @BindView fields are null until this call fills them, and
        // setUpMenu uses tableMenu, ll_table and ll_parent.
        ButterKnife.bind(this, view);

        navTitle.setText(Common.valueOf("Administrative Menu"));
        btnBack.setVisibility(View.VISIBLE);
        // info is read before setUpMenu because the menu items and the adapter are both built from
        // it.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
        }

        setUpMenu();

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false and takes no other action on a back press.
        return false;
    }

    private void setUpMenu() {
        // requireContext throws when the fragment is not attached; onCreateView runs only while it
        // is attached.
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        // The entries and their ids come from StudyMenu.getAdminMenu, which holds each admin
        // entry with the right that unlocks it.
        JSONArray items = new StudyMenu(requireContext(), info, null).getAdminMenu();

        // The adapter reports both the tapped position and the entry's menu id, since ids are not
        // positions. The screen is opened before row_index is updated; for example, a tap on
        // position 2 whose id is 5 opens TherapeuticAreasFragment and then sets row_index to 2.
        MenuAdapter menuAdapter = new MenuAdapter(getContext(), null, items, info, row_index, (pos, menuId) -> {
            selectRow(menuId);
            row_index = pos;
        });

        CommonFunctions.decorateTable(getContext(), 0, tableMenu, menuAdapter);

    }

    /**
     * Opens the screen for a menu id, and an id with no case does nothing. Ids 1, 2, 4 and 30 add
     * "Level" 1, ids 3, 16 and 17 add "bAdminMode" true, and id 22 adds the current study. All
     * other ids go through moveToViews with only "Info".
     */
    private void selectRow(int menuId) {
        // A new bundle is made for each tap so arguments from one screen never carry into another;
        // the moveToViews cases ignore it and build their own.
        Bundle bundle = new Bundle();
        // A row whose id has no case still reaches the adapter callback, so tapping it only
        // updates row_index.
        switch (menuId) {
            // Each explicit case casts requireActivity to HomeActivity, so this fragment must be
            // hosted by a HomeActivity or the cast throws ClassCastException.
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
            // HostManagerFragment lives in this package, so it is used without an import.
            case 3:
                bundle.putParcelable("Info", info);
                bundle.putBoolean("bAdminMode", true);
                HostManagerFragment hostManagerFragment = new HostManagerFragment();
                hostManagerFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(hostManagerFragment);

                break;
            case 4:
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 1);
                FB_Fragment fbFragment = new FB_Fragment();
                fbFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(fbFragment);

                break;
            // Cases 5 through 15 need only "Info", so they go through moveToViews.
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
            case 21:
                moveToViews(new HelpReportFragment());

                break;
            // The study id and name are read from info at tap time and passed as their own keys
            // next to the whole Info; for example, userCurrentStudyID 7 becomes currStudyID 7.
            case 22:
                bundle.putParcelable("Info", info);
                bundle.putInt("currStudyID", info.userCurrentStudyID);
                bundle.putString("currStudyName", info.userCurrentStudyName);
                StudyNoteStatusFragment studyNoteStatusFragment = new StudyNoteStatusFragment();
                studyNoteStatusFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(studyNoteStatusFragment);

                break;
            case 23:
                moveToViews(new ApiMenuFragment());

                break;
            case 24:
                moveToViews(new LangMenuFragment());

                break;
            case 26:
                moveToViews(new AppNotificationFragment());

                break;
            case 27:
                moveToViews(new AddAdminSiteFragment());

                break;
            case 28:
                moveToViews(new PolicyDocsFragment());

                break;
            case 29:
                moveToViews(new DeleteLogFragment());

                break;
            case 30:
                bundle.putParcelable("Info", info);
                bundle.putInt("Level", 1);
                SIReportFragment siReportFragment = new SIReportFragment();
                siReportFragment.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(siReportFragment);

                break;

        }
    }

    /**
     * Builds a bundle holding only "Info", the same key the explicit cases use, so every screen
     * opened from this menu reads the object under one name.
     */
    private void moveToViews(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        fragment.setArguments(bundle);

        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    /**
     * Bound to layoutBack by the view binding; popBackStack is queued rather than run at once, so
     * the menu leaves the screen after this returns.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }
}
