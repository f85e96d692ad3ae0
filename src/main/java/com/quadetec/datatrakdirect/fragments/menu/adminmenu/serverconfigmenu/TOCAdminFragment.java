/*
 * Builds the server configuration menu from a fixed list of six entries and shows it in a
 * RecyclerView through MenuAdapter. A tap on an entry routes its menu id to the matching fragment
 * and hands over the same Info this fragment received. HomeActivity then shows that fragment. The
 * menu is built only when arguments are present. The back row pops the parent fragment manager's
 * back stack.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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

/**
 * Server configuration menu. It lists the six Table of Contents screens and opens the chosen one
 * through HomeActivity.
 */
public class TOCAdminFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.tableMenu)   RecyclerView    tableMenu;
    @BindView(R.id.ll_table)    LinearLayout    ll_table;
    @BindView(R.id.ll_parent)   LinearLayout    ll_parent;
    @BindView(R.id.navTitle)    TextView        navTitle;
    @BindView(R.id.btnBack)     ImageButton     btnBack;

    private Info info;
    /**
     * Starts at -1, which the adapter receives as its highlighted row; each tap stores the tapped
     * position afterwards.
     */
    private int row_index = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_menu_items, container, false);

        ButterKnife.bind(this, root);

        // Without arguments info stays null and setUpMenu never runs, so the table is left empty.
        if (getArguments() != null)
        {
            info = getArguments().getParcelable("Info");
            setUpMenu();
        }

        return root;
    }

    private void setUpMenu()
    {
        navTitle.setText(getString(R.string.server_config_menu));
        btnBack.setVisibility(View.VISIBLE);

        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        // The admin menu shows this entry only with admin right 101/10, so every screen is listed.
        JSONArray dataArray = new JSONArray();
        // The fourth argument is the menu id that selectRow switches on; ids 1 to 6 must stay in
        // step with its cases.
        dataArray.put(General.menu("Define Servers", "Add, edit or delete the servers of the Table of Contents.", 1, R.drawable.server));
        dataArray.put(General.menu("Check TOC", "Scan the Table of Contents for hosts and studies that do not match their servers.", 2, R.drawable.server));
        dataArray.put(General.menu("Copy Host", "Copy a host with its studies to another server.", 3, R.drawable.hostmanagement_new));
        dataArray.put(General.menu("Cross Host Copy Study", "Copy a study from one host to another.", 4, R.drawable.studymanager_new));
        dataArray.put(General.menu("Add Study to Host", "Register an existing study of a host in the Table of Contents.", 5, R.drawable.studymanager_new));
        dataArray.put(General.menu("Update Central Users", "Retrieve the users of a server and clean up orphaned users.", 6, R.drawable.usermanager_new));

        // row_index is passed by value here, so the assignment in the listener affects only
        // adapters built later, not this one.
        MenuAdapter adapter = new MenuAdapter(requireContext(), null, dataArray, info, row_index, (position, menuId) -> {
            // Navigation happens before row_index is updated; both come from the same tap.
            selectRow(menuId);
            row_index = position;
        });

        CommonFunctions.decorateTable(requireContext(), 0, tableMenu, adapter);
    }

    private void selectRow(int menuId)
    {
        // Any id outside 1 to 6 matches no case and the tap does nothing.
        switch (menuId) {
            case 1: moveToViews(new DefineServerFragment());
            break;
            case 2: moveToViews(new CheckTOCFragment());
            break;
            case 3: moveToViews(new CopyHostFragment());
            break;
            case 4: moveToViews(new CrossHostCopyFragment());
            break;
            case 5: moveToViews(new AddStudyToHostFragment());
            break;
            case 6: moveToViews(new UpdateServerUsersFragment());
            break;
        }
    }

    private void moveToViews(Fragment fragment)
    {
        // The destination gets the Info parcelable under the same "Info" key this fragment reads
        // in onCreateView.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack)
    public void back()
    {
        // Pops the parent manager, the one that added this fragment, not a child manager.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns false on every call and takes no other action; handling the hardware back press
        // is left to the caller.
        return false;
    }
}
