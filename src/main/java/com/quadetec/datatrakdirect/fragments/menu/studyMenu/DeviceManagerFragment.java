/*
 * Shows the devices fetched from /device/3 in a searchable list, and lets the user remove a
 * registration or open a device's messages. onCreateView reads Info and the admin flag. setColors
 * then styles the bound views and hides the content, and loadForm fetches the list that showList
 * draws. arrDevices holds the last fetched list and filteredDevices the rows on screen. Every row
 * position, swipe action and row click indexes into filteredDevices, so any change to it must be
 * followed by a redraw. A confirmed removal posts to /device/4 and then reloads the whole list.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists registered devices: every device in admin mode ("bAdminMode"), otherwise the devices of
 * the current study's users. A row opens MessageFragment for that device; a swipe removes the
 * device's registration.
 */
public class DeviceManagerFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "DeviceManagerFragment";
    @BindView(R.id.lblCount)    TextView lblDeviceCount;
    @BindView(R.id.navTitle)    TextView navTitle;
    @BindView(R.id.btnBack)     ImageButton btnBack;
    @BindView(R.id.tableView)   RecyclerView tableDevices;
    @BindView(R.id.btnAddNew)   FloatingActionButton btnAddNew;
    @BindView(R.id.rl_content)  RelativeLayout rl_content;
    @BindView(R.id.searchBar)   SearchView searchBar;

    /**
     * Read from the "Info" argument; it supplies tocWSURL for both requests and deviceNameFromCode
     * for each row, and is passed on to MessageFragment.
     */
    private Info info;
    /**
     * Progress dialog shown around each request; it is created only when arguments are present.
     */
    private AlertDialog activityIndicator;
    private boolean bAdminMode;
    /**
     * arrDevices is the full server list; filteredDevices is the subset the search text selects,
     * and it is set to the same array after each load.
     */
    private JSONArray arrDevices, filteredDevices;
    private DeviceAdapter deviceAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_com_managers, container, false);
        // Binding has to come before setColors and loadForm, which both touch the bound views.
        ButterKnife.bind(this, v);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            bAdminMode = getArguments().getBoolean("bAdminMode");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        setColors();
        loadForm();
        return v;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.device_manager));
        btnBack.setVisibility(View.VISIBLE);
        // Devices register themselves at sign-in; nothing is added here.
        btnAddNew.hide();
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblDeviceCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        searchBar.setVisibility(View.VISIBLE);
        General.makeBorder(searchBar);
        searchBar.setQueryHint("search device");
        searchBar.clearFocus();
        // Each keystroke rebuilds filteredDevices from arrDevices through General.filterJSONArray
        // and redraws, so the count label follows the matches; for example, 3 matches out of 10
        // devices shows 3. Submitting does nothing extra.
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) { return false; }
            @Override
            public boolean onQueryTextChange(String s) {
                filteredDevices = General.filterJSONArray(arrDevices, s);
                showList();
                return false;
            }
        });
        // Content stays hidden until showList first runs, after a load or a search.
        rl_content.setVisibility(View.GONE);
    }

    private void loadForm() {
        activityIndicator.show();
        // e.g. "<tocWSURL>/device/3/1" lists every device.
        String url = String.format("%s/device/3/%s", info.tocWSURL, General.numberWithBool(bAdminMode));
        // The dialog is dismissed before any check, so it also closes when the request fails; when
        // success is false nothing more happens here.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                String error = General.getErrorFromObject(response);
                // A response carrying an error text shows that text and keeps the previous list.
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), "Error getting devices", error);
                    return;
                }
                arrDevices = General.getJsonArrayFormObject(response, "device_list");
                // A fresh load drops any search filter: all rows are shown again even if the
                // search bar still holds text.
                filteredDevices = arrDevices;
                showList();
            }
        });
    }

    private void showList() {
        rl_content.setVisibility(View.VISIBLE);
        lblDeviceCount.setText(String.format("%s:  %s", getString(R.string.device_manager), filteredDevices.length()));
        // A new adapter is built on every call, so each search keystroke rebinds the whole table.
        deviceAdapter = new DeviceAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableDevices, deviceAdapter);
        // Each call also creates a new SwipeHelper on tableDevices. Its single Delete button
        // passes the device at the swiped position in filteredDevices to deleteDevice; a failure
        // to read that entry is only logged.
        new SwipeHelper(requireContext(), tableDevices) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewholder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.delete),
                        ContextCompat.getColor(requireContext(), R.color.deleteColor),
                        pos -> {
                            try {
                                deleteDevice(filteredDevices.getJSONObject(pos));
                            } catch (Exception e) { Log.e(TAG, e.toString()); }
                        }));
            }
        };
    }

    /**
     * Asks for confirmation, naming the device's user, then posts its dev_id to /device/4. On
     * success the list is fetched again through loadForm. On a server error, or when the user
     * answers no, notifyDataSetChanged rebinds every row so the swiped row is drawn again from
     * filteredDevices. A failed request leaves the table as it is.
     */
    private void deleteDevice(JSONObject device) {
        Utilities.customAlert(getContext(), "Remove Device",
                String.format("Remove the registration of this device of %s %s?", General.getStringFromObject(device, "user_first_name"),
                        General.getStringFromObject(device, "user_last_name")),
                getString(R.string.yes), getString(R.string.no), () -> {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("dev_id", General.getIntFromObject(device, "dev_id"));
                        // The dialog is shown only after params is built, so a JSON error is
                        // logged without leaving the dialog open.
                        activityIndicator.show();
                        new APIHelper(requireContext(), info).jsonObjectPostRequest(info.tocWSURL.concat("/device/4"), params, (response, success) -> {
                            activityIndicator.dismiss();
                            if (success) {
                                String error = General.getErrorFromObject(response);
                                if (!error.isEmpty()) {
                                    deviceAdapter.notifyDataSetChanged();
                                    Utilities.showWsError(requireContext(), "Remove device failed", error);
                                    return;
                                }
                                loadForm();
                            }
                        });
                    } catch (Exception e) { Log.e(TAG, e.toString()); }
                }, () -> deviceAdapter.notifyDataSetChanged());
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Reads filteredDevices live: the count and each bound row come from whatever array the field
     * holds at that moment.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                JSONObject device = filteredDevices.getJSONObject(position);
                // These are set on every bind, not once, so a recycled holder never keeps another
                // row's state.
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // e.g. "Clinician, Casey - Site Coordinator" above "Pixel 7 - 2026-01-05".
                holder.lblTitle.setText(String.format("%s, %s - %s", General.getStringFromObject(device, "user_last_name"),
                        General.getStringFromObject(device, "user_first_name"), General.getStringFromObject(device, "role_name")));
                holder.lblDetail.setText(String.format("%s - %s", info.deviceNameFromCode(General.getStringFromObject(device, "device_type")),
                        General.getStringFromObject(device, "date_created")));
                // The row's view id stores its position; the click listener reads it back with
                // v.getId() to open the device last bound to that row.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        // MessageFragment receives Info and the whole device object as a JSON
                        // string under "item".
                        bundle.putString("item", filteredDevices.getJSONObject(v.getId()).toString());
                        MessageFragment fragment = new MessageFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (Exception e) { Log.e(TAG, e.toString()); }
                });
            } catch (Exception ex) {
                // A row whose data cannot be read is only logged and keeps whatever the holder
                // showed before.
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first load, while filteredDevices is still null.
            return filteredDevices != null ? filteredDevices.length() : 0;
        }
    }
}
