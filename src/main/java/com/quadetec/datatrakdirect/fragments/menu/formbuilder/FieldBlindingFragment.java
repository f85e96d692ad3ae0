/*
 * Lets the user choose which roles are blinded for one form field, shown as an expanded bottom
 * sheet with a switch per role. The role list and the current blinded list arrive as JSON strings
 * in the arguments. The field must be passed through setField before the view is created, because
 * onCreateView fills the table only when both info and the field are set. Toggling switches edits
 * blinded_role_list in memory and marks it changed. The close button then either dismisses at once
 * or posts the blinded role IDs and dismisses when the save returns without an error or the
 * request fails.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldBlindingFragment extends BottomSheetDialogFragment {

    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.rl_header)
    RelativeLayout rl_header;

    @BindView(R.id.ll_table)
    LinearLayout ll_table;
    @BindView(R.id.tableRoles)
    RecyclerView tableRoles;


    @BindView(R.id.labField)
    TextView labField;
    @BindView(R.id.lblField)
    TextView lblField;

    @BindView(R.id.labSelRoles)
    TextView labSelRoles;

    private Info info;
    private int formID;
    private int level;
    /**
     * Set only through setField; loadView needs it, and so does the save request's field_id.
     */
    private Field field;

    /**
     * role_list holds every selectable role; blinded_role_list holds the currently blinded ones
     * and is edited in place as switches change.
     */
    private JSONArray role_list, blinded_role_list;
    private AlertDialog activityIndicator;
    /**
     * Set by any switch toggle, even one that leaves the list unchanged; decides whether closing
     * triggers a save.
     */
    private boolean bChanged;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View cView = inflater.inflate(R.layout.fragment_field_blinding, container, false);
        ButterKnife.bind(this, cView);

        // configure runs after binding because loadView writes to the bound text views.
        configure();
        return cView;
    }


    private void configure() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                formID = bundle.getInt("formID");
                level = bundle.getInt("level");
                info = bundle.getParcelable("Info");

                String roleList = bundle.getString("role_list");

                // A malformed argument string makes parsing throw; the exception is logged, and
                // the progress dialog and table are then not set up.
                role_list = new JSONArray(roleList);
                String blindedRoleList = bundle.getString("blinded_role_list");
                blinded_role_list = new JSONArray(blindedRoleList);
            }

            activityIndicator = Utilities.progressDialog(getContext());
            loadView();

        } catch (Exception e) {
            Log.e("FLDBLi_configure", e.toString());
        }
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS lets the dialog window draw under the status bar.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            // The sheet container is looked up only once the dialog is shown, when
            // design_bottom_sheet exists.
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Opens fully expanded; with a peek height of 0 there is no partly visible collapsed
            // position.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);

            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NotNull View bottomSheetView, int newState) {
                    // Dragging the sheet down closes the fragment
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        close();
                    }
                }

                @Override
                public void onSlide(@NotNull View bottomSheet, float slideOffset) {

                }
            });
        });
        return dialog;
    }


    final void close() {
        dismiss();
    }


    private void loadView() {
        // If setField was not called before onCreateView, the field name and the role table are
        // never filled.
        if (null != info && null != field) {
            labField.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblField.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));


            labSelRoles.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

            lblField.setText(field.fldName);


            TableAdapter tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableRoles, tableAdapter);
        }
    }

    /**
     * One row per role_list entry, showing role_desc with a switch that is on when the role's ID
     * appears in blinded_role_list.
     */
    private class TableAdapter extends RecyclerView.Adapter<CardViewHolder> {
        @NotNull
        @Override
        public CardViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View cellView = inflater.inflate(
                    R.layout.row_text_detail, parent, false);
            return new CardViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(@NotNull CardViewHolder holder, int position) {
            try {
                JSONObject jsonObject = role_list.getJSONObject(position);
                holder.lblTitle.setText(General.getStringFromObject(jsonObject, "role_desc"));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                boolean bSelected = false;
                int role_id = General.getIntFromObject(jsonObject, "role_id");
                // Linear scan on every bind; duplicate IDs in the blinded list still show as a
                // single checked switch.
                for (int j = 0; j < blinded_role_list.length(); j++) {
                    jsonObject = blinded_role_list.getJSONObject(j);
                    int rID = General.getIntFromObject(jsonObject, "role_id");
                    if (rID == role_id) {
                        bSelected = true;
                        break;
                    }
                }
                holder.swInclude.setChecked(bSelected);
                holder.swInclude.setVisibility(View.VISIBLE);
                // The switch's view ID carries the adapter position, which the callback reads back
                // to find its role, so the ID is reset on every bind.
                holder.swInclude.setId(position);
                holder.swInclude.setCallBack2((checked, btnView) -> {
                    int id = btnView.getId();
                    try {
                        JSONObject jsonObject1 = role_list.getJSONObject(id);
                        int tappedRoleId = General.getIntFromObject(jsonObject1, "role_id");

                        int blindedRoleId;
                        boolean bFound = false;
                        int pos = 0;
                        // Locates the tapped role in the blinded list, if it is there, and
                        // remembers its index for removal.
                        for (int j = 0; j < blinded_role_list.length(); j++) {
                            JSONObject blindedRole = blinded_role_list.getJSONObject(j);
                            blindedRoleId = General.getIntFromObject(blindedRole, "role_id");
                            if (blindedRoleId == tappedRoleId) {
                                bFound = true;
                                pos = j;
                                break;
                            }
                        }

                        // Example: with a blinded list of [{role_id:4}], switching role 4 off
                        // removes index 0, and switching role 7 on appends role_id 7 and role_name
                        // copied from its role_list entry; a switch set to the state it already
                        // had changes nothing in the list.
                        if (bFound && !checked) {
                            blinded_role_list.remove(pos);
                        } else if (!bFound && checked) {
                            JSONObject roleObject = new JSONObject();
                            roleObject.put("role_id", General.getIntFromObject(jsonObject1, "role_id"));
                            roleObject.put("role_name", General.getStringFromObject(jsonObject1, "role_name"));
                            blinded_role_list.put(roleObject);
                        }
                        bChanged = true;
                    } catch (JSONException e) {
                        Log.e("FldBinding", e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e("FldBinding", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return null != role_list ? role_list.length() : 0;
        }
    }


    @OnClick(R.id.btnClose)
    public void back() {
        try {
            // Closing without any toggle dismisses at once; after a toggle the sheet stays open
            // until the save completes.
            if (!bChanged)
                dismiss();
            else {
                saveBlindedRoles();
            }
        } catch (JSONException e) {
            Log.e("FldBinding", e.toString());
        }
    }

    private void saveBlindedRoles() throws JSONException {
        // The service receives only the IDs as a flat array such as [4,7], not the stored role
        // objects.
        JSONArray roleList = new JSONArray();
        JSONObject jsonObject;
        int id;
        for (int j = 0; j < blinded_role_list.length(); j++) {
            jsonObject = blinded_role_list.getJSONObject(j);
            id = General.getIntFromObject(jsonObject, "role_id");
            roleList.put(id);
        }

        // Example body: {"form_id":12,"level":1,"field_id":30,"role_list":[4,7]}, posted to the
        // base URL plus /form/6.
        jsonObject = new JSONObject();
        jsonObject.put("form_id", formID);
        jsonObject.put("level", level);
        jsonObject.put("field_id", field.fldID);
        jsonObject.put("role_list", roleList);

        String url = info.wsURL.concat("/form/6");
        activityIndicator.show();

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(
                url, jsonObject,
                (response, success) -> {
                    // A failed request dismisses the sheet without a message, discarding the
                    // edits; a successful one goes on to processSaveRoles.
                    activityIndicator.dismiss();
                    if (success) {
                        try {
                            processSaveRoles(response);
                        } catch (JSONException e) {
                            Log.e("FldBinding", e.toString());
                        }
                    } else
                        dismiss();
                }
        );
    }

    private void processSaveRoles(JSONObject response) throws JSONException {
        // An error key keeps the sheet open with bChanged still set, so pressing close again
        // retries the save.
        if (response.has("error")) {
            Utilities.showWsError(requireContext(),
                    "Save Role List Failed",
                    response.getString("error"));
        } else
            dismiss();
    }

    /**
     * Must be called before the fragment's view is created, since loadView checks the field only
     * at that point.
     */
    public void setField(Field field) {
        this.field = field;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
