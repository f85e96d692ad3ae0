/*
 * Lists the study-level menu and opens the screen the user picks. onCreateView binds the views and
 * calls configure, which reads the "Info" parcel, resets two of its form fields, and then either
 * redraws a menu already fetched or fetches the study configuration. The configuration reply goes
 * through StudyMenu to build arrStudyMenu, which displaySystem hands to MenuAdapter. The adapter's
 * callback routes the chosen menu value through selectRow to HomeActivity.goToFragment.
 * arrStudyMenu, row_index and isLoaded live on the fragment object rather than in its views, so
 * they survive a view rebuild of the same instance.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.MenuAdapter;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.PlotUsersFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.AssignAdjudicatorFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.CodingConfigFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.ConsentConfigFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineRandFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineSchVisitsFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineUnSchVisitsFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DeviceManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DiaryConfigFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.EPROConfigFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.ExtVarFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.FileRepoFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.HKIntegrateFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.QMSFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.RebuildMVFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.StudyConfigFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.UsersToSitesFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.VersionManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.WipeSubjectFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.WorkFlowFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.StudyMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyMenuFragment extends Fragment implements IOnBackPressed {
    private Info info;
    /**
     * Holds the menu rows from StudyMenu.getStudyMenuArray and is replaced on each successful
     * fetch.
     */
    private JSONArray arrStudyMenu = new JSONArray();
    /**
     * Position of the last selected row, where -1 means none has been picked yet.
     */
    private int row_index = -1;
    /**
     * Set after the first successful fetch; configure then skips the network call and redraws from
     * arrStudyMenu.
     */
    private boolean isLoaded;
    private AlertDialog activityIndicator;

    @BindView(R.id.ll_parent)
    LinearLayout ll_parent;
    @BindView(R.id.ll_table)
    LinearLayout ll_table;
    @BindView(R.id.tableMenu)
    RecyclerView tableMenu;

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_items, container, false);
        ButterKnife.bind(this, rootView);
        navTitle.setText(getString(R.string.study_menu));
        btnBack.setVisibility(View.VISIBLE);
        configure();
        return rootView;
    }

    private void configure() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            info = bundle.getParcelable("Info");
            // Reset on each view creation, before any menu is built: formDeviceType becomes 1 and
            // currFormLib becomes -1, and selectRow passes this same Info object on.
            if (info != null) {
                info.formDeviceType = 1;
                info.currFormLib = -1;
            }

            // Each view creation makes a fresh dialog, replacing any dialog from an earlier view.
            activityIndicator = Utilities.progressDialog(getContext());
            // A later view creation on the same instance reuses arrStudyMenu, so only the first
            // one reaches the network.
            if(isLoaded)
                displaySystem();
            else
                setUpMenu();
        }
    }

    private void setUpMenu() {
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));
        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));

        String studyConfig = "5";
        // The request URL is info.wsURL followed by /study/5.
        String url = info.wsURL.concat("/study/").concat(studyConfig);

        activityIndicator.show();

        APIHelper apiHelper = new APIHelper(requireContext(),info);
        apiHelper.jsonObjectGetRequest(url, (studyConfigData, success) -> {
            // The dialog is cancelled before the isAdded check so it closes even after the
            // fragment has been detached; the check then keeps requireContext from throwing on a
            // detached fragment.
            activityIndicator.cancel();
            if (!isAdded()) return;
            // A failed request leaves arrStudyMenu empty and isLoaded false, so the next view
            // creation tries the fetch again.
            if (success) {
                try {
                    processConfigData(studyConfigData);
                } catch (JSONException e) {
                    Log.e("StudyMenuFrag", e.toString());
                }
            }
        });
    }

    private void processConfigData(JSONObject studyConfigData) throws JSONException {
        // A reply with an "error" key is shown to the user and leaves isLoaded unset; any other
        // reply is treated as the configuration.
        if (studyConfigData.has("error")) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_config), studyConfigData.getString("error"));
        } else {
            StudyMenu studyMenu = new StudyMenu(getContext(), info, studyConfigData);
            arrStudyMenu = studyMenu.getStudyMenuArray();
            isLoaded = true;
            displaySystem();
        }
    }

    private void displaySystem() {
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));
        // The callback stores the selected row in row_index so the selection survives view
        // recreation, and opens the row's screen by its menu value.
        MenuAdapter adapter = new MenuAdapter(getContext(),
                null,
                arrStudyMenu,
                info, row_index,
                (position, value) -> {
                    selectRow(value);
                    // row_index is updated after selectRow returns, including for values that open
                    // no screen.
                    row_index = position;
                });
        CommonFunctions.decorateTable(getContext(), 0, tableMenu, adapter);
    }

    /**
     * Opens the screen for a study menu value (models/StudyMenu). Role security and the form
     * builder get "Level" 3 (study level); the device manager gets "bAdminMode" false. A value with
     * no case does nothing.
     */
    private void selectRow(int menuId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        Fragment fragment;
        // Values 15, 16 and 17 have no case and fall to default, as does any value below 1 or
        // above 25.
        switch (menuId) {
            case 1: fragment = new StudyConfigFragment(); break;
            case 2:
                bundle.putInt("Level", 3);
                fragment = new RoleSecurityFragment();
                break;
            case 3: fragment = new UsersToSitesFragment(); break;
            case 4: fragment = new WorkFlowFragment(); break;
            case 5: fragment = new QMSFragment(); break;
            case 6: fragment = new ExtVarFragment(); break;
            case 7:
                bundle.putInt("Level", 3);
                fragment = new FB_Fragment();
                break;
            case 8: fragment = new VersionManagerFragment(); break;
            case 9: fragment = new DefineRandFragment(); break;
            case 10: fragment = new DefineSchVisitsFragment(); break;
            case 11: fragment = new DefineUnSchVisitsFragment(); break;
            case 12: fragment = new DiaryConfigFragment(); break;
            case 13:
                bundle.putBoolean("bAdminMode", false);
                fragment = new DeviceManagerFragment();
                break;
            case 14: fragment = new EPROConfigFragment(); break;
            case 18: fragment = new RebuildMVFragment(); break;
            case 19: fragment = new WipeSubjectFragment(); break;
            case 20:
                bundle.putBoolean("bAdminMode", false);
                fragment = new PlotUsersFragment();
                break;
            case 21: fragment = new AssignAdjudicatorFragment(); break;
            case 22: fragment = new ConsentConfigFragment(); break;
            case 23: fragment = new HKIntegrateFragment(); break;
            case 24: fragment = new CodingConfigFragment(); break;
            case 25: fragment = new FileRepoFragment(); break;
            default: return;
        }
        // The arguments are attached before the handoff so the new screen can read Info during its
        // own setup.
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack)
    void backMainMenu() {
        // Pops the parent manager's back stack to return to the previous screen.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press; the layout's back control goes through backMainMenu.
        return false;
    }
}
