/*
 * Lets the user pick an inventory product from a dropdown, lists that product's item types, and
 * adds, edits or deletes types through web-service calls. Startup runs in a fixed order:
 * loadForm() fetches the products, then, if info.invID already names a product,
 * loadTypesForProduct fetches its types, and continueON fills the dropdown, shows the content and
 * resets the edit form. The adapter reads typeList directly, so every replacement or removal of
 * that list is followed by notifyDataSetChanged. Text edits set bChanged so that back() can warn
 * before leaving unsaved input, and one shared progress dialog is shown before requests and
 * dismissed as their results are handled.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TextWatcher so that both edit fields can share this fragment as their change
 * listener.
 */
public class InventoryTypeFragment extends Fragment implements TextWatcher {
    private static final String TAG = "InventoryTypeFragment";
    @BindView(R.id.btnBack)ImageButton btnBack;
    @BindView(R.id.navTitle)TextView navTitle;
    @BindView(R.id.ddProduct)CustomDD ddProduct;
    @BindView(R.id.tableView)RecyclerView tableView;
    @BindView(R.id.lblDefineNew)TextView lblDefineNew;
    @BindView(R.id.lblAddNew)TextView lblNew;
    @BindView(R.id.txtDesc)EditText txtDesc;
    @BindView(R.id.txtItemType)EditText txtItemType;
    @BindView(R.id.lblSave)TextView lblSave;
    @BindView(R.id.scrollContent)ScrollView scrollContent;

    /**
     * Read from the "Info" argument; it supplies wsURL for every request and invID, which the
     * dropdown overwrites whenever a product is chosen.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * prodList holds the "inv_list" products that feed the dropdown; typeList holds the
     * "type_list" rows that back the table.
     */
    private JSONArray prodList, typeList;
    /**
     * Created only once types have been loaded, so it stays null until then, and every caller
     * checks for null before notifying it.
     */
    private TableAdapter adapter;
    /**
     * Rebuilt on each save; each failed check appends one message to it.
     */
    private String errList;
    private boolean bChanged = false;
    /**
     * Holds the row most recently chosen for deletion.
     */
    private JSONObject currObject;

    /* Standard functions **************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_type, container, false);
        // Binding has to happen before configure(), because configure() touches the bound views at
        // once.
        ButterKnife.bind(this, view);
        configure();
        return view;
    }
    private void configure() {
        // Callers must pass an "Info" parcelable; loadForm() reads info.wsURL straight after this.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
        }

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.define_item_type));
        General.makeBuilderButton(lblNew, ContextCompat.getColor(requireContext(), R.color.seg_color));
        General.makeBuilderButton(lblSave, ContextCompat.getColor(requireContext(), R.color.seg_color));

        activityIndicator = Utilities.progressDialog(requireContext());
        // Content stays hidden until continueON() has loaded the data and shows it.
        scrollContent.setVisibility(View.GONE);
        loadForm();

    }
    private void loadForm() {
        String path = info.wsURL.concat("/inventory/2");
        activityIndicator.show();

        APIHelper helper = new APIHelper(requireContext(), info);
        // If the request fails, the dialog is only dismissed and the content stays hidden;
        // exceptions from processing are logged.
        helper.jsonObjectGetRequest(path, (jsonObject, bResult) -> {
            if (bResult) {
                try {
                    processWSCallProds(jsonObject);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }
    private void processWSCallProds(JSONObject jsonObject) throws Exception {
        String error = General.getErrorFromObject(jsonObject);
        if(!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_inventory_products), error);
            return;
        }

        prodList = General.getJsonArrayFormObject(jsonObject, "inv_list");
        // An invID of zero or less means no product is selected, so the types request is skipped;
        // otherwise types load first, without showing the dialog again because it is still up.
        if(info.invID <= 0) {
            continueON();
        } else {
            loadTypesForProduct(false);
        }
    }
    /**
     * showActivity is false during startup, because the products request already opened the
     * dialog.
     */
    private void loadTypesForProduct(boolean showActivity) {
        if(showActivity) {
            activityIndicator.show();
        }
        // For example, invID 7 gives the path wsURL + "/inventory/9/7".
        String path = String.format("%s/inventory/9/%s", info.wsURL, info.invID);
        APIHelper helper = new APIHelper(requireContext(), info);
        helper.jsonObjectGetRequest(path, (jsonObject, bResult) -> {
            if (bResult) {
                processLoadType(jsonObject);
            } else {
                activityIndicator.dismiss();
            }
        });
    }
    private void processLoadType(JSONObject jsonObject) {
        try {
            String error = General.getErrorFromObject(jsonObject);
            if(!error.isEmpty()) {
                activityIndicator.dismiss();
                Utilities.showWsError(requireContext(), getString(R.string.error_getting_types), error);
                return;
            }
            typeList = General.getJsonArrayFormObject(jsonObject, "type_list");

            // A fresh adapter is made on each load and attached to tableView through
            // decorateTable.
            adapter = new TableAdapter();
            CommonFunctions.decorateTable(requireContext(), 0, tableView, adapter);

            // The swipe Delete button asks for confirmation, and deleteRow is called with the
            // swiped position only when the user picks OK.
            SwipeHelper swipeHelper = new SwipeHelper(getContext(), tableView) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder,
                                                      List<UnderlayButton> underlayButtons) {
                    underlayButtons.add(new SwipeHelper.UnderlayButton(getString(R.string.delete),
                            ContextCompat.getColor(requireContext(), R.color.deleteColor), pos -> {
                        Utilities.customAlert(getContext(),
                                getString(R.string.confirm_delete_item_type),
                                getString(R.string.confirm_delete_item_type_desc),
                                getString(R.string.ok),
                                getString(R.string.cancel),
                                () -> deleteRow(pos),
                                null
                        );
                    }));
                }
            };
            // Rebuilds the dropdown and resets the form once the types are in place.
            continueON();
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Sends type_id and inv_id to delete the row; the local list changes only after the server
     * replies without an error.
     */
    private void deleteRow(int pos) {
        try {
            currObject = typeList.getJSONObject(pos);
            int type = General.getIntFromObject(currObject, "type_id");

            activityIndicator.show();

            JSONObject sObject = new JSONObject();
            sObject.put("type_id", type);
            sObject.put("inv_id", info.invID);

            String path = info.wsURL.concat("/Inventory/29");
            APIHelper helper = new APIHelper(requireContext(), info);
            helper.jsonObjectPostRequest(path, sObject, (jsonObject, bResult) -> {
                // The dialog is dismissed before the result is checked, so a failed call does not
                // leave it showing.
                activityIndicator.dismiss();
                if(bResult) {
                    processWSDelete(jsonObject, pos);
                }
            });
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    private void processWSDelete(JSONObject jsonObject, int pos) {
        try {
            String error = General.getErrorFromObject(jsonObject);
            if(!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.delete_item_failed), error);
                return;
            }

            // Rows after pos move down by one; notifyDataSetChanged rebinds every row, so each row
            // id matches its position again.
            typeList.remove(pos);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    private void continueON() throws Exception {
        activityIndicator.dismiss();
        scrollContent.setVisibility(View.VISIBLE);

        JSONArray value = new JSONArray();
        // A blank first choice with id -1 lets the user clear the product; two products in
        // inv_list give three choices in all.
        value.put(General.makeChoice("", -1, false));

        for(int i = 0; i < prodList.length(); i++) {
            JSONObject jObject = prodList.getJSONObject(i);
            String name = General.getStringFromObject(jObject, "inv_name");
            int id = General.getIntFromObject(jObject, "inv_id");
            value.put(General.makeChoice(name, id, true));
        }

        ddProduct.setNoErase(true);
        // Preselects the product currently held in info.invID.
        ddProduct.setFieldValue(value, info.invID);
        ddProduct.setEventListener((view, invID, data) -> {
            // invID carries the chosen choice id; for example, choosing a product with inv_id 7
            // sets info.invID to 7 and reloads its types.
            info.invID = invID;
            // Clearing the product empties the table locally and resets the form, with no request.
            if(info.invID <= 0) {
                typeList = new JSONArray();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadForm(true, null);
            } else {
                loadTypesForProduct(true);
            }
        });

        txtDesc.addTextChangedListener(this);
        txtItemType.addTextChangedListener((this));

        // Leaves the form in add-new mode after every load.
        loadForm(true, null);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, including a programmatic setText, sets the flag, so loadForm(boolean,
        // JSONObject) clears it afterwards.
        bChanged = true;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }
    @OnClick(R.id.lblAddNew)
    void newTapped() {
        // Returns to add mode and discards any typed text without asking first.
        loadForm(true, null);
    }
    /**
     * When bNew is true the fields are cleared; otherwise type_desc and type_id are copied from
     * the row. The labels switch between add and edit wording, and the Add New link is hidden
     * while already in add mode.
     */
    private void loadForm(boolean bNew, JSONObject jsonObject) {
        String desc = bNew ? "" : General.getStringFromObject(jsonObject, "type_desc");
        String it = bNew ? "" : General.getStringFromObject(jsonObject, "type_id");

        txtDesc.setText(desc);
        txtItemType.setText(it);

        clearError(txtDesc);
        clearError(txtItemType);

        lblNew.setVisibility(bNew ? View.GONE : View.VISIBLE);
        lblDefineNew.setText(getString(bNew ? R.string.define_new_item : R.string.edit_existing_type));
        lblSave.setText(getString(bNew ? R.string.add_new_item : R.string.update_type));
        // This must come after the setText calls, because they fire onTextChanged and would set
        // the flag again.
        bChanged = false;
    }
    private void addToErrorList(View view, String error) {
        // Each entry starts with a newline, so the list reads one message per line.
        errList = errList.concat("\n").concat(error);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }
    private void clearError(View v) {
        v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }
    @OnClick(R.id.lblSave)
    public void saveTapped() {
        try {
            errList = "";
            // Save stays disabled until validation fails or the request returns, which blocks
            // repeat taps.
            lblSave.setEnabled(false);

            if(txtDesc.getText().toString().trim().isEmpty()) {
                addToErrorList(txtDesc, getString(R.string.type_description_required));
            } else {
                clearError(txtDesc);
            }

            if(txtItemType.getText().toString().trim().isEmpty()) {
                addToErrorList(txtItemType, getString(R.string.item_type_required));
            } else {
                clearError(txtItemType);
            }

            // trim() is needed because every entry starts with "\n"; with both fields empty the
            // list is "\n" + description message + "\n" + item-type message.
            if(!errList.trim().isEmpty()) {
                Utilities.showAlert(requireContext(), getString(R.string.save_unsuccessful), errList);
                lblSave.setEnabled(true);
                return;
            }

            activityIndicator.show();
            JSONObject sObject = new JSONObject();
            sObject.put("inv_id", info.invID);
            sObject.put("type_desc", txtDesc.getText().toString());
            // The raw field text is sent, untrimmed; the same request goes out in both add and
            // edit mode.
            sObject.put("type_id", txtItemType.getText().toString());

            String path = info.wsURL.concat("/inventory/28");
            APIHelper helper = new APIHelper(requireContext(), info);
            helper.jsonObjectPostRequest(path, sObject, (jsonObject, bResult) -> {
                activityIndicator.dismiss();
                // Save is enabled again whether or not the request succeeded.
                lblSave.setEnabled(true);
                if(bResult) {
                    processWSSave(jsonObject);
                }
            });

        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    private void processWSSave(JSONObject jsonObject) {
        String error = General.getErrorFromObject(jsonObject);
        if(!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_type_failed), error);
            return;
        }

        // The reply carries the whole refreshed type list, which replaces the local one.
        typeList = General.getJsonArrayFormObject(jsonObject, "type_list");
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The form returns to add mode after a successful save.
        loadForm(true, null);
        bChanged = false;
    }
    @OnClick(R.id.layoutBack)
    public void back() {
        // If nothing was edited since the last reset, the fragment leaves at once; otherwise the
        // user must confirm leaving.
        if(!bChanged) {
            getParentFragmentManager().popBackStack();
            return;
        }
        Utilities.customAlert(getContext(),
                getString(R.string.changes_not_saved),
                getString(R.string.leave_form_before_saving),
                getString(R.string.yes),
                getString(R.string.no),
                () -> getParentFragmentManager().popBackStack(),
                null
        );
    }
    /* Table data adapter **************************************************************************/
    private class TableAdapter extends RecyclerView.Adapter<DetailViewHolder> {
        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final DetailViewHolder holder, int position) {
            try {
                JSONObject jsonObject = typeList.getJSONObject(position);
                String desc = General.getStringFromObject(jsonObject, "type_desc");
                String typeID = General.getStringFromObject(jsonObject, "type_id");
                // For example, type_id "A1" with type_desc "Box" shows as "A1: Box".
                holder.lblTitle.setText(String.format("%s: %s", typeID, desc));
                holder.lblTitle.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),
                        R.color.text_color));
                holder.btnDisclosure.setVisibility(View.VISIBLE);
                // The row id stores the position so the click handler can find its row; tapping
                // row 3 loads typeList item 3 into the form in edit mode.
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    try {
                        int posID = view.getId();
                        JSONObject jObject = typeList.getJSONObject(posID);
                        loadForm(false, jObject);
                    }catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });

            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        @Override
        public int getItemCount() {
            // While typeList is null, before any types have loaded, the table shows no rows.
            return typeList != null ? typeList.length() : 0;
        }
    }
}
