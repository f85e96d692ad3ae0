/*
 * loadSystem fetches /medcode/1, and processConfigs turns each mc_config entry into a menu item
 * for a MenuAdapter. A tap is passed to selectRow, which reads the same mc_list by index and opens
 * MeddraFragment through HomeActivity. mc_list is shared between building the menu and handling
 * taps, so each item's index must stay equal to its position in the array. row_index records the
 * last tapped row and is passed to the adapter the next time the menu is built.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the study's medical coding set-ups. Picking one opens its coding list (MeddraFragment) with
 * the set-up's type (1 MedDRA, above 1 a WHO Drug dictionary) and the set-up itself as JSON text.
 */
public class MCSelectFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "MCSelect";

    @BindView(R.id.tableMenu) RecyclerView tableMenu;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.ll_parent) LinearLayout ll_parent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;

    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Config array from the last load; selectRow indexes into it, so it must be the same array the
     * menu items were built from.
     */
    private JSONArray mc_list;
    /**
     * -1 until a row is tapped; handed to MenuAdapter whenever the menu is rebuilt.
     */
    private int row_index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);
        ButterKnife.bind(this, view);

        // The title and back button are set before the arguments check, so they appear even when
        // nothing is loaded.
        navTitle.setText(getString(R.string.medical_coding));
        btnBack.setVisibility(View.VISIBLE);
        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        // Without arguments nothing is loaded and the list stays empty.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadSystem();
        }
        return view;
    }

    private void loadSystem() {
        activityIndicator.show();
        String url = info.wsURL.concat("/medcode/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            // If the fragment is no longer attached when the reply arrives, the reply is dropped,
            // because processConfigs needs requireContext.
            if (!isAdded()) return;
            if (success) {
                processConfigs(response);
            }
        });
    }

    private void processConfigs(JSONObject response) {
        String error = General.getErrorFromObject(response);
        // A service error is shown and no menu is built.
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_config), error);
            return;
        }
        mc_list = General.getJsonArrayFormObject(response, "mc_config");
        JSONArray items = new JSONArray();
        try {
            for (int i = 0; i < mc_list.length(); i++) {
                JSONObject config = mc_list.getJSONObject(i);
                int mc_type = General.getIntFromObject(config, "mc_type");
                // An mc_type of 1 or less, 0 included, gets the medDRA label; 2 and above get
                // WHO_drug.
                String detail = getString(mc_type > 1 ? R.string.WHO_drug : R.string.medDRA);
                // Position i is stored as the item's index so a tap can be mapped back to mc_list
                // at the same position.
                items.put(General.menu(General.getStringFromObject(config, "mc_name"), detail, i, R.drawable.medicalcoding));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // The callback supplies both a row and an index: the index picks the config, and the row
        // is remembered.
        MenuAdapter adapter = new MenuAdapter(getContext(), null, items, info, row_index, (row, index) -> {
            selectRow(index);
            // Stored after the navigation call, so it records the row that was just opened.
            this.row_index = row;
        });
        CommonFunctions.decorateTable(getContext(), 0, tableMenu, adapter);
    }

    private void selectRow(int index) {
        try {
            JSONObject config = mc_list.getJSONObject(index);
            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);
            bundle.putInt("mc_type", General.getIntFromObject(config, "mc_type"));
            // The whole config travels as JSON text for the next screen to parse.
            bundle.putString("config", config.toString());
            MeddraFragment fragment = new MeddraFragment();
            fragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(fragment);
        } catch (Exception e) {
            // Failures while reading the config or navigating are only logged.
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
