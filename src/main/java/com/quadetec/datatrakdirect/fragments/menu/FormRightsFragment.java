/*
 * Shows every form of one level with View and Edit switches for one role, and saves each switch
 * change to the web service as soon as it is made. onCreateView reads the Info, level and roleInfo
 * arguments. loadForm then GETs form_list and hands a RightsAdapter to the table. Each
 * RightsHolder row wires its switches to saveRight, which POSTs both rights for that form and
 * rebinds the same row from the form object when the answer arrives. The JSON objects in formList
 * are the shared state: saveRight writes new rights into them only after the server accepts, so a
 * rebind shows the last accepted values.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form rights of one role ("roleInfo") at one level ("level"): every form of the level with a
 * switch to view it and a switch to edit it. Each switch is saved on the server at once.
 */
public class FormRightsFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "FormRightsFragment";
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblRole) TextView lblRole;
    @BindView(R.id.tableView) RecyclerView tableView;

    /**
     * Set from the "Info" argument; its wsURL is the base of both requests, and it is passed to
     * each APIHelper.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Parsed from the "roleInfo" string argument; role_id and role_desc are read from it.
     */
    private JSONObject roleInfo;
    /**
     * Filled by loadForm from form_list and null until then, so the adapter shows no rows. Each
     * element is the JSONObject that a row binds and that saveRight updates.
     */
    private JSONArray formList;
    /**
     * Both go into the GET path and into every save's body, so they must be set before loadForm
     * runs.
     */
    private int level, roleID;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_form_rights, container, false);
        ButterKnife.bind(this, v);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                level = bundle.getInt("level");
                // A roleInfo string that is not valid JSON throws here; the catch below logs it
                // and loadForm is skipped, so the view is returned without data.
                roleInfo = new JSONObject(bundle.getString("roleInfo", "{}"));
                roleID = General.getIntFromObject(roleInfo, "role_id");
                activityIndicator = Utilities.progressDialog(getContext());
            }
            loadForm();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return v;
    }

    /**
     * Fills the header: the title, the back button and the role label, which is the role string,
     * ": " and role_desc.
     */
    private void setColors() {
        navTitle.setText("Form Rights");
        btnBack.setVisibility(View.VISIBLE);
        lblRole.setText(String.format("%s: %s", getString(R.string.role), General.getStringFromObject(roleInfo, "role_desc")));
        lblRole.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }

    /**
     * The indicator is shown before the GET and dismissed first thing in the callback, whatever
     * the result.
     */
    private void loadForm() {
        setColors();
        activityIndicator.show();
        // e.g. "<wsURL>/formrights/1/3/12" for role 12 at the study level.
        String url = String.format("%s/formrights/1/%s/%s", info.wsURL, level, roleID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            // The answer can arrive after the fragment has left its activity, where requireContext
            // would throw, so the callback stops here.
            if (!isAdded()) return;
            // A failed request does nothing more here: formList stays null and the table gets no
            // adapter.
            if (success) {
                String error = General.getErrorFromObject(response);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), "Error getting form rights", error);
                    return;
                }
                formList = General.getJsonArrayFormObject(response, "form_list");
                // The new RightsAdapter reads formList when rows bind, so formList must be set
                // before this call.
                CommonFunctions.decorateTable(getContext(), 0, tableView, new RightsAdapter());
            }
        });
    }

    /**
     * Saves one form's view and edit rights; a refused save puts the switches back.
     */
    private void saveRight(JSONObject form, boolean bView, boolean bEdit, RightsHolder holder) {
        // Both rights are sent on every save, so one switch tap also resends the other right as
        // the caller computed it.
        try {
            JSONObject params = new JSONObject();
            params.put("role_id", roleID);
            params.put("level", level);
            params.put("form_id", General.getIntFromObject(form, "form_id"));
            // The server gets the values as General.numberWithBool converts them, while the local
            // form keeps plain booleans through the puts below.
            params.put("fr_view", General.numberWithBool(bView));
            params.put("fr_edit", General.numberWithBool(bEdit));
            activityIndicator.show();
            String url = info.wsURL.concat("/formrights/1");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params, (response, success) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                // error is read only from a successful response. A failed request leaves it empty,
                // so no dialog is shown below and form is left unchanged.
                String error = success ? General.getErrorFromObject(response) : "";
                if (success && error.isEmpty()) {
                    try {
                        // form is the same object held in formList, so the accepted values also
                        // show when the row is bound again after scrolling.
                        form.put("fr_view", bView);
                        form.put("fr_edit", bEdit);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                } else {
                    if (!error.isEmpty()) Utilities.showWsError(requireContext(), "Save form rights failed", error);
                }
                // Rebinding in both branches resets the switches from form. After success a tap on
                // Edit with View off also turns View on; after a refusal both switches go back to
                // the last accepted pair.
                holder.bind(form);
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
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

    /**
     * One table row. The adapter calls bind, and saveRight calls it again when a save ends.
     */
    private class RightsHolder extends RecyclerView.ViewHolder {
        final TextView lblTitle;
        final CustomSwitch swView, swEdit;

        RightsHolder(View itemView) {
            super(itemView);
            lblTitle = itemView.findViewById(R.id.lblTitle);
            swView = itemView.findViewById(R.id.swView);
            swEdit = itemView.findViewById(R.id.swEdit);
        }

        void bind(JSONObject form) {
            lblTitle.setText(General.getStringFromObject(form, "form_name"));
            lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            swView.setText("View");
            swEdit.setText("Edit");
            // Reads the server's values at first and the booleans saveRight stores after each
            // accepted save.
            swView.setChecked(General.getBooleanFromObject(form, "fr_view"));
            swEdit.setChecked(General.getBooleanFromObject(form, "fr_edit"));
            // Editing a form includes viewing it, and taking away the view takes away the edit.
            swView.setCallBack(isChecked -> saveRight(form, isChecked, isChecked && swEdit.isChecked(), this));
            // Worked cases: with View on and Edit off, turning Edit on sends view true and edit
            // true. With both on, turning View off sends false and false. With both on, turning
            // Edit off keeps view true.
            swEdit.setCallBack(isChecked -> saveRight(form, isChecked || swView.isChecked(), isChecked, this));
        }
    }

    /**
     * Rows follow formList order; each position indexes formList directly.
     */
    private class RightsAdapter extends RecyclerView.Adapter<RightsHolder> {
        @NonNull
        @Override
        public RightsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_rights, parent, false);
            return new RightsHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RightsHolder holder, int position) {
            try {
                holder.bind(formList.getJSONObject(position));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return formList != null ? formList.length() : 0;
        }
    }
}
