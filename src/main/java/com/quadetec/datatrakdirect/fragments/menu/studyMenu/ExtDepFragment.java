/*
 * Shows a read-only table of the dependencies for one external item, fetched from the web service
 * when the view is created. onCreateView binds the views and calls getValues, which reads the Info
 * and the current item JSON from the fragment arguments and then calls setupMenu. setupMenu posts
 * the item's ext_id; on a successful reply, processGetDep stores dep_list and hands
 * ExternalsAdapter to the table. The adapter and row holder read the shared _dep_list and _info
 * fields, so both must be set before rows are bound.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtDepFragment extends Fragment implements IOnBackPressed {
    /*
     *   Variables
     */
    private static final String TAG = "ExtDepFrag";

    /**
     * Settings from the arguments; they supply the service base URL and the table text color used
     * by every row holder.
     */
    private Info _info;
    /**
     * Current external item: its ext_id keys the request and its ext_name becomes the title. It is
     * an empty object when the arguments lack CurrObject.
     */
    private JSONObject _objectExt;
    /**
     * Rows from the last successful reply; null until then, which getItemCount reports as zero
     * rows.
     */
    private JSONArray _dep_list;
    private AlertDialog _activityIndicator;

    /*
     *   UI
     */
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblNoData) TextView lblNoData;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.tableDep) RecyclerView tableDep;

    /*
     *   OnCreate
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ext_dep, container, false);
        ButterKnife.bind(this, view);
        btnBack.setVisibility(View.VISIBLE);

        // Must run after ButterKnife.bind, because getValues writes to navTitle.
        getValues();

        return view;
    }

    /*
     *   Get values from arguments
     */
    private void getValues() {
        try {
            // Get values from bundle
            Bundle bundle = getArguments();
            if (bundle != null) {
                _info = bundle.getParcelable("Info");
                // CurrObject arrives as a JSON string and is parsed here; malformed text throws
                // JSONException, which the catch below logs, and the request is then never sent.
                _objectExt = bundle.containsKey("CurrObject") ? new JSONObject(bundle.getString("CurrObject")) : new JSONObject();
                navTitle.setText(General.getStringFromObject(_objectExt, "ext_name"));
                _activityIndicator = Utilities.progressDialog(getContext());
            }

            setupMenu();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /*
     *   Request external dependencies
     */
    private void setupMenu() throws JSONException {
        // Shown before the request and dismissed first thing in the callback, whether the call
        // succeeded or not.
        _activityIndicator.show();

        String url = _info.wsURL.concat("/external/3");
        int ext_id = General.getIntFromObject(_objectExt, "ext_id");
        JSONObject values = new JSONObject();
        values.put("ext_id", ext_id);

        APIHelper api = new APIHelper(requireContext(), _info);
        // On failure the callback only dismisses the indicator, so the table is left without an
        // adapter.
        api.jsonObjectPostRequest(url, values, (response, success) -> {
            _activityIndicator.dismiss();
            if (success) {
                try {
                    processGetDep(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processGetDep(JSONObject JSONReturn) throws JSONException {
        // A non-empty error text in the reply is shown in a dialog and stops processing, so the
        // table again gets no adapter.
        String errorCheck = General.getErrorFromObject(JSONReturn);
        if (!errorCheck.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), errorCheck);
            return;
        }

        // Success!
        _dep_list = JSONReturn.getJSONArray("dep_list");
        // The placeholder is hidden only when there is at least one row; an empty array leaves it
        // visible above an empty table.
        lblNoData.setVisibility(_dep_list != null && _dep_list.length() > 0 ? View.GONE : View.VISIBLE);

        ExternalsAdapter externalsAdapter = new ExternalsAdapter();
        // Passes the new adapter and tableDep to decorateTable. The adapter reads _dep_list when
        // rows are bound, so the array must be stored before this call.
        CommonFunctions.decorateTable(getContext(), 1, tableDep, externalsAdapter);
    }

    /*
     *   Back
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        // Pops the top entry of the parent manager's back stack, which removes this screen when it
        // was added there.
        getParentFragmentManager().popBackStack();
    }

    /*
     *   BackPressed
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /* ****************************************************************************************************************************************** */

    /*
     *   External Dependencies Adapter
     */
    private class ExternalsAdapter extends RecyclerView.Adapter<ExtViewHolder> {
        @Override
        public ExtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ext_dep, parent, false);
            return new ExtViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ExtViewHolder holder, int position) {
            try {
                JSONObject currObject = _dep_list.getJSONObject(position);
                // Only row 0 shows the column header, so the list reads as one table with a single
                // heading.
                holder.headerLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // Only the lab* value fields get text here; the label* fields are given no text
                // and only take the color set in the holder.
                holder.labFieldLabel.setText(General.getStringFromObject(currObject, "field_label"));
                holder.labFieldName.setText(General.getStringFromObject(currObject, "field_name"));
                holder.labFormName.setText(General.getStringFromObject(currObject, "form_name"));
                holder.labVersion.setText(General.getStringFromObject(currObject, "prot_version"));
                holder.labCAType.setText(General.getStringFromObject(currObject, "ca_type"));
                holder.labCAName.setText(General.getStringFromObject(currObject, "ca_name"));
                holder.labTable.setText(General.getStringFromObject(currObject, "table_name"));
            }
            catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return (_dep_list != null ? _dep_list.length() : 0);
        }
    }

    /*
     *   Dependency Row Holder
     */
    class ExtViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.labelLabel) TextView labelFieldLabel;
        @BindView(R.id.labelField) TextView labelFieldName;
        @BindView(R.id.labelForm) TextView labelFormName;
        @BindView(R.id.labelVersion) TextView labelVersion;
        @BindView(R.id.labelCAType) TextView labelCAType;
        @BindView(R.id.labelCAName) TextView labelCAName;
        @BindView(R.id.labelTable) TextView labelTable;
        @BindView(R.id.lblLabel) TextView labFieldLabel;
        @BindView(R.id.lblField) TextView labFieldName;
        @BindView(R.id.lblForm) TextView labFormName;
        @BindView(R.id.lblVersion) TextView labVersion;
        @BindView(R.id.lblCAType) TextView labCAType;
        @BindView(R.id.lblCAName) TextView labCAName;
        @BindView(R.id.lblTable) TextView labTable;
        @BindView(R.id.headerLayout) LinearLayout headerLayout;

        ExtViewHolder(View itemView) {
            super(itemView);
            // Binding must come before the color calls below, which use the bound views and need
            // _info to be set already.
            ButterKnife.bind(this, itemView);

            // Colors
            labelFieldLabel.setTextColor(_info.tableTextColor);
            labelFieldName.setTextColor(_info.tableTextColor);
            labelFormName.setTextColor(_info.tableTextColor);
            labelVersion.setTextColor(_info.tableTextColor);
            labelCAType.setTextColor(_info.tableTextColor);
            labelCAName.setTextColor(_info.tableTextColor);
            labelTable.setTextColor(_info.tableTextColor);
        }
    }

}
