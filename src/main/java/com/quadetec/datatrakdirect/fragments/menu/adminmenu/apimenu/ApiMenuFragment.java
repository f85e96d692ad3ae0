/*
 * Shows the admin API submenu. It reads the Info parcel from the fragment arguments and, when the
 * user holds one particular study right, builds five menu rows and hands them to MenuAdapter
 * inside the tableMenu RecyclerView. A tapped row reports its index and a line id, and the line id
 * picks a detail fragment. That fragment receives the same Info under the "Info" key and is shown
 * through HomeActivity. The back layout pops the parent fragment manager's back stack, and
 * onDestroyView releases the view bindings.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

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
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.MenuAdapter;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;

public class ApiMenuFragment extends Fragment implements IOnBackPressed {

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
     * Parcel read from the arguments; it drives the rights check and is forwarded unchanged to
     * whichever detail screen is opened.
     */
    private Info info;

    private Unbinder unbinder;

    /**
     * Index of the last tapped row, with -1 meaning none yet. It is passed to MenuAdapter when the
     * menu is built and updated by the tap callback; as a field it outlives the view, so a rebuilt
     * menu starts from the last selection.
     */
    private int row_index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);
        unbinder = ButterKnife.bind(this, view);

        // setUpMenu runs only when arguments exist because it reads info; without them the title,
        // back button and list keep whatever the layout declares.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            setUpMenu();
        }

        return view;
    }

    private void setUpMenu() {
        navTitle.setText(getString(R.string.admin_menu));
        btnBack.setVisibility(View.VISIBLE);

        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        JSONArray menuArray = new JSONArray();

        // One rights check guards all five rows, so the list is either empty or complete. The
        // values 22 and 1 are passed to Info.rightGranted as they stand.
        if (info.rightGranted(22, 1, info.study_rights_list)) {
            // The third argument to General.menu is the line id that selectRow switches on; for
            // example, the row built with 3 opens MethodParamsFragment when tapped.
            menuArray.put(General.menu(getString(R.string.api_controllers), getString(R.string.api_controllers_desc), 1, R.drawable.dictionary));
            menuArray.put(General.menu(getString(R.string.api_methods), getString(R.string.api_methods_desc), 2, R.drawable.method));
            menuArray.put(General.menu(getString(R.string.method_parameters), getString(R.string.method_parameters_desc), 3, R.drawable.parameter));
            menuArray.put(General.menu(getString(R.string.webservice_user_manager), getString(R.string.webservice_user_manager_desc), 4, R.drawable.webserviceuser));
            menuArray.put(General.menu(getString(R.string.webservice_export_documentation), getString(R.string.webservice_export_documentation), 5, R.drawable.pdfreports));
        }

        // The tap callback navigates first and only then stores the tapped index in row_index.
        MenuAdapter adapter = new MenuAdapter(requireContext(), null, menuArray, info, row_index, (index, lineId) -> {
            selectRow(lineId);
            row_index = index;
        });

        CommonFunctions.decorateTable(requireContext(), 0, tableMenu, adapter);
    }

    /**
     * Maps a line id from General.menu to its screen. Ids outside 1 to 5 fall to the default
     * branch and do nothing.
     */
    private void selectRow(int lineId) {
        switch (lineId) {
            case 1:
                moveToViews(new ApiLibFragment());
                break;
            case 2:
                moveToViews(new ApiMethodFragment());
                break;
            case 3:
                moveToViews(new MethodParamsFragment());
                break;
            case 4:
                moveToViews(new WSUserManagerFragment());
                break;
            case 5:
                moveToViews(new PDFDocumentationFragment());
                break;
            default:
                break;
        }
    }

    /**
     * Every destination gets the same Info under the "Info" key, which each detail fragment reads
     * back during setup. The cast requires the host activity to be a HomeActivity.
     */
    private void moveToViews(Fragment fragment) {
        Bundle data = new Bundle();
        data.putParcelable("Info", info);
        fragment.setArguments(data);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Returns false in every case, so this fragment takes no action of its own on a system back
     * press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset let onDestroyView run again without calling unbind twice,
        // which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
