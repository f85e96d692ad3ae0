/*
 * Builds the language tools menu. onCreateView binds the views and, only when arguments are
 * present, reads Info and runs setUpMenu. setUpMenu fills a JSONArray with the menu entries the
 * user's rights allow and hands it to a MenuAdapter placed in tableMenu. A row tap reports a
 * menuId to selectRow, which creates the matching fragment. moveToViews then passes Info to that
 * fragment and asks HomeActivity to show it.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu;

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

public class LangMenuFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.tableMenu)   RecyclerView    tableMenu;
    @BindView(R.id.ll_table)    LinearLayout    ll_table;
    @BindView(R.id.ll_parent)   LinearLayout    ll_parent;
    @BindView(R.id.navTitle)    TextView        navTitle;
    @BindView(R.id.btnBack)     ImageButton     btnBack;

    private Info info;
    /**
     * Starts at -1 and is handed to the adapter when setUpMenu builds it. An int is passed by
     * value, so later updates here are not seen by that adapter.
     */
    private int row_index = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_menu_items, container, false);

        ButterKnife.bind(this,root);

        // Without arguments, info stays null and setUpMenu is skipped. The table then gets no
        // adapter, and the title and back button keep their layout values.
        if (getArguments() != null)
        {
            info = getArguments().getParcelable("Info");
            setUpMenu();
        }

        return root;
    }

    private void setUpMenu()
    {
        navTitle.setText(getString(R.string.language_tools));
        btnBack.setVisibility(View.VISIBLE);

        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        JSONArray dataArray = new JSONArray();

        // Both entries depend on this single rightGranted check, so the menu has either two rows
        // or none. With none, the adapter gets an empty array.
        if (info.rightGranted(22,1,info.study_rights_list))
        {
            dataArray.put(General.menu(
                    getString(R.string.translator),
                    getString(R.string.translator_desc),
                    1,
                    R.drawable.translate)
            );

            dataArray.put(General.menu(
                    getString(R.string.translate_text_lib),
                    getString(R.string.translate_text_lib_desc),
                    2,
                    R.drawable.translate)
            );
        }

        // menuId is 1 or 2. Navigation starts before position is stored as row_index.
        MenuAdapter adapter = new MenuAdapter(requireContext(),null, dataArray, info, row_index, (position, menuId) -> {
            selectRow(menuId);
            row_index = position;
        });

        CommonFunctions.decorateTable(requireContext(), 0, tableMenu, adapter);
    }

    private void selectRow(int menuId)
    {
        // Only ids 1 and 2 navigate. Any other menuId matches no case and nothing happens.
        switch (menuId) {
            case 1: moveToViews(new TranslateToolFragment());
            break;
            case 2: moveToViews(new TransTextLibFragment());
        }
    }

    private void moveToViews(Fragment fragment)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        // Each new fragment gets the same Info object under the "Info" key, which its configure
        // reads. The host must be a HomeActivity for the cast below to succeed.
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack)
    public void back()
    {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns false for every press and changes no state.
        return false;
    }
}
