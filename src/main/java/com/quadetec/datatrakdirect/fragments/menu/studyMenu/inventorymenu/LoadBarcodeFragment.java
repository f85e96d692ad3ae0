/*
 * Screen that lists the inventory items of one product and lets the user add, edit or delete them
 * by barcode, backed by the inventory web service. Loading runs as a chain: loadForm fetches the
 * products, processProds picks a product and fetches its items, and processDisp fills the product
 * dropdown, builds the column inputs, picks the workflow status and binds the table. Each column
 * object in col_list carries its EditText under "text_field", and newForm, saveTapped and row taps
 * all read it, so adjustFields must run before them. A successful save or delete reruns the whole
 * chain through loadForm.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.quadetec.datatrakdirect.barcodereader.BarcodeScanView;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for scanning barcodes into a product's inventory; the Info from the arguments supplies
 * the service URL, the colours and the selected product id.
 */
@SuppressWarnings("FieldCanBeLocal")
public class LoadBarcodeFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "LoadBarCodeFrag";

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.tableProducts) RecyclerView tableProducts;
    @BindView(R.id.ddProduct) CustomDD ddProduct;
    @BindView(R.id.lblProduct) TextView lblProduct;
    @BindView(R.id.lblInventoryItems) TextView lblInventoryItems;
    @BindView(R.id.lblBarcode) TextView lblBarcode;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.txtBarCode) EditText txtBarCode;
    @BindView(R.id.ll_scanner) LinearLayout ll_scanner;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.ll_products) LinearLayout ll_products;
    @BindView(R.id.lblAddNew) TextView lblAddNew;
    @BindView(R.id.ll_colList) LinearLayout ll_colList;
    @BindView(R.id.lblSave) TextView lblSave;

    /**
     * Shared session data from the arguments. invID is changed here, by the dropdown and by the
     * first-product default, so it always names the product on screen.
     */
    private Info info;

    /**
     * currItemID is -1 while a new item is being defined and holds the tapped row's item_id while
     * editing. currWFID is the workflow status sent with each save.
     */
    private int currItemID, currWFID;
    /**
     * Only set by setChanged; back() checks it before leaving.
     */
    private boolean bChanged;

    /**
     * Progress dialog created anew on each loadForm and shown or dismissed by the request
     * callbacks.
     */
    private AlertDialog activityIndicator;
    /**
     * errList collects the validation messages of one saveTapped run. id_col_name is the header of
     * the table's id column and, lowercased, the key of its value in each row.
     */
    private String errList, id_col_name;
    /**
     * inv_list holds the products, disp_list the table rows, col_list the editable columns with
     * their bound fields, and wf_list the workflow of the selected product.
     */
    private JSONArray inv_list, disp_list, col_list, wf_list;

    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_load_barcode, container, false);
        // Binding must come before loadForm, because setColors and the request callbacks use the
        // bound views.
        ButterKnife.bind(this, v);

        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            // Without arguments, info stays null and nothing is loaded.
            loadForm();
        }

        return v;
    }

    /**
     * Styles the header and labels and hides the content until processDisp has the item list to
     * show.
     */
    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.scan_items_to_inventory));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // Hidden until processDisp succeeds, so a failed load leaves an empty screen instead of
        // stale fields.
        scrollContent.setVisibility(View.GONE);

        lblProduct.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblInventoryItems.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblBarcode.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(lblAddNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);
    }

    private void loadForm() {
        setColors();

        activityIndicator = Utilities.progressDialog(getContext());
        // First request of the chain: the product list.
        String url = info.wsURL.concat("/inventory/2");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            if (success) {
                try {
                    processProds(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processProds(JSONObject response) throws JSONException {
        String errorMsg = General.getErrorFromObject(response);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            String ttl = getString(R.string.error_getting_study_roles);
            Utilities.showWsError(requireContext(), ttl, errorMsg);
            return;
        }
        
        inv_list = response.getJSONArray("inv_list");
        // An invID of -1 means no product is chosen yet, so the first product becomes the default.
        // For example, with inv_list [{inv_id:7},{inv_id:9}] and invID -1, invID becomes 7. With
        // an empty list, invID stays -1 and is sent as such.
        if (inv_list != null && inv_list.length() > 0 && info.invID == -1) {
            JSONObject obj = inv_list.getJSONObject(0);
            info.invID = General.getIntFromObject(obj, "inv_id");
        }

        // Second request: the items, columns and id column name for the chosen product.
        String url = String.format("%s/inventory/1/%s", info.wsURL, info.invID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (data, success) -> {
            // Dismissed whether the request succeeded or not, since this is the last step that
            // holds the dialog.
            activityIndicator.dismiss();

            if (success) {
                try {
                    processDisp(data);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processDisp(JSONObject response) throws Exception {
        String errorMsg = General.getErrorFromObject(response);
        if (errorMsg.isEmpty()) {
            disp_list = response.getJSONArray("disp_list");
            id_col_name = General.getStringFromObject(response, "id_col_name");
            col_list = response.getJSONArray("col_list");
            scrollContent.setVisibility(View.VISIBLE);

            // Dropdown choices show inv_name and carry inv_id, with the current invID preselected.
            JSONArray values = General.makeFieldChoices(inv_list, "inv_name", "inv_id");
            ddProduct.setFieldValue(values, info.invID);
            // Changing the product reloads everything; invID is then no longer -1, so processProds
            // keeps the choice.
            ddProduct.setEventListener((v, pos, objectValue) -> ddProductChanged());

            // Reset so that, if no product matches in handleProductChange, its length check
            // returns early instead of reusing the previous product's workflow.
            wf_list = new JSONArray();
            // Order matters: adjustFields puts the "text_field" entries into col_list, and newForm
            // and the row taps read them.
            adjustFields();
            handleProductChange();

            newForm();

            RecyclerView.Adapter<DetailViewHolder> adapter = new TableAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableProducts, adapter);
            SwipeHelper swipeHelper = new SwipeHelper(getContext(), tableProducts) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    // Swiping a row shows a Delete button that deletes the item at the swiped
                    // position.
                    underlayButtons.add(new UnderlayButton(getString(R.string.delete), ContextCompat.getColor(requireContext(), R.color.deleteColor), pos -> {
                        try {
                            deleteItem(pos);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }));
                }
            };
        } else {
            activityIndicator.dismiss();
            String ttl = getString(R.string.error_getting_disposition_report);
            Utilities.showWsError(requireContext(), ttl, errorMsg);
        }
    }

    private void ddProductChanged() {
        info.invID = ddProduct.getCurrentValue();
        loadForm();
    }

    /**
     * Selects the workflow status for new saves. It starts with the first workflow step and
     * switches to the first step whose role matches the user's study role. For example, with
     * [{wf_id:3,wf_role_id:10},{wf_id:5,wf_role_id:12}], role 12 gives 5 and role 99 gives 3.
     */
    private void handleProductChange() throws Exception {
        info.invID = ddProduct.getCurrentValue();

        for (int i = 0; i < inv_list.length(); i++) {
            JSONObject obj = inv_list.getJSONObject(i);
            int prodID = General.getIntFromObject(obj, "inv_id");
            if (prodID == info.invID) {
                wf_list = obj.getJSONArray("workflow");
                break;
            }
        }
        // Without workflow steps, currWFID keeps whatever value it had before.
        if (wf_list.length() == 0) {
            return;
        }
        
        currWFID = General.getIntFromObject(wf_list.getJSONObject(0), "wf_id");
        for (int i = 0; i < wf_list.length(); i++) {
            JSONObject obj = wf_list.getJSONObject(i);
            int roleID = General.getIntFromObject(obj, "wf_role_id");
            if (info.userCurrentStudyRoleID == roleID) {
                currWFID = General.getIntFromObject(obj, "wf_id");
                break;
            }
        }
    }

    /**
     * Puts the form into "define new item" mode: currItemID -1 makes the next save a create, and
     * every column field and the barcode box are cleared.
     */
    private void newForm() {
        try {
            currItemID = -1;
            // INVISIBLE rather than GONE, so the layout does not shift when the button comes back.
            lblAddNew.setVisibility(View.INVISIBLE);
            lblDefineNew.setText(getString(R.string.define_new_item));
            lblSave.setText(getString(R.string.add_item));

            col_list = (col_list == null) ? new JSONArray() : col_list;
            for (int i = 0; i < col_list.length(); i++) {
                JSONObject obj = col_list.getJSONObject(i);
                // get throws if a column has no "text_field"; the catch below then logs it and
                // stops clearing the remaining fields.
                EditText txt = (EditText) obj.get("text_field");
                if (txt != null) {
                    txt.setText("");
                }
            }
            txtBarCode.setText("");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The Done label shows a trailing " **" while bChanged is true.
     */
    private void setChanged(boolean val) {
        bChanged = val;
        lblDone.setText(bChanged ? String.format("%s **", getString(R.string.done)) : getString(R.string.done));
    }

    private void addToErrorList(@NonNull View control, String errMsg) {
        // Every message starts on a new line, so errList begins with "\n" and is trimmed before
        // the emptiness check in saveTapped.
        errList = errList.concat("\n");
        errList = errList.concat(errMsg);
        control.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(@NonNull View control) {
        control.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * Opens a new camera scanner in place of any earlier one and resets the form, so a scan always
     * defines a new item even when a row was being edited.
     */
    @OnClick(R.id.lblAddNew)
    void newScanTapped() {
        ll_scanner.removeAllViews();

        BarcodeScanView barcodeScanView = new BarcodeScanView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_scanner.addView(barcodeScanView, lp);

        // The scanned value goes to doneSacn through displayValue.
        barcodeScanView.startScan();
        barcodeScanView.setCallBack(barcode -> doneSacn(barcode.displayValue));

        // Also hides Add New until the scan ends; doneSacn shows it again.
        newForm();
    }

    private void doneSacn(String barCode) {
        // The views are changed here, so the work is posted to the UI thread.
        requireActivity().runOnUiThread(() -> {
            ll_scanner.removeAllViews();
            lblAddNew.setVisibility(View.VISIBLE);
            txtBarCode.setText(barCode);
            // With a single column Save is hidden, so the scan itself saves the item.
            if (lblSave.getVisibility() == View.GONE) saveTapped();
        });
    }

    /**
     * Checks that the barcode and every column are filled, then posts the item. currItemID decides
     * between a new item (-1) and an update.
     */
    @OnClick(R.id.lblSave)
    public void saveTapped() {
        try {
            // Disabled to block repeated taps while validating and posting. It is re-enabled when
            // validation fails or the post answers.
            lblSave.setEnabled(false);
            errList = "";

            String barCode = txtBarCode.getText().toString().trim();
            if (barCode.isEmpty()) {
                addToErrorList(txtBarCode, getString(R.string.barcode_required));
            } else {
                clearError(txtBarCode);
            }

            // In single-column mode the column's field is txtBarCode, so an empty barcode is
            // reported twice: as "barcode required" and under the column's desc.
            for (int i = 0; i < col_list.length(); i++) {
                JSONObject col = col_list.getJSONObject(i);
                String desc = General.getStringFromObject(col, "desc");
                EditText txt = (EditText) col.get("text_field");
                if (txt.getText().toString().trim().isEmpty()) {
                    addToErrorList(txt, String.format("%s %s", desc, getString(R.string.is_required)));
                } else {
                    clearError(txt);
                }
            }

            if (!errList.trim().isEmpty()) {
                String ttl = getString(R.string.save_unsuccessful);
                String msg = String.format("%s:%n%s", getString(R.string.fix_errors_prior_saving_product_inventory), errList);
                Utilities.showAlert(getContext(), ttl, msg);
                lblSave.setEnabled(true);
                return;
            }

            // From here on, lblSave is re-enabled only in the post callback.
            activityIndicator.show();
            String url = info.wsURL.concat("/inventory/8");
            JSONObject params = new JSONObject();
            // Values are keyed by each column's desc.
            for (int i = 0; i < col_list.length(); i++) {
                JSONObject col = col_list.getJSONObject(i);
                String name = General.getStringFromObject(col, "desc");
                EditText txt = (EditText) col.get("text_field");
                String value = txt.getText().toString();
                params.put(name, value);
            }
            // -1 for a new item, or the item_id taken from the tapped row.
            params.put("item_id", currItemID);
            params.put("inv_id", ddProduct.getCurrentValue());
            params.put("item_status", currWFID);
            // item_disposition is always sent as 2.
            params.put("item_disposition", 2);
            params.put("barcode", txtBarCode.getText().toString());

            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params, (response, success) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);

                if (success) {
                    processSave(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * On success the form is reloaded from the service, which rebuilds the table, the fields and
     * new-item mode.
     */
    private void processSave(JSONObject response) {
        String errorMsg = General.getErrorFromObject(response);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            String ttl = getString(R.string.save_inventory_item_failed);
            Utilities.showWsError(requireContext(), ttl, errorMsg);
            return;
        }
        
        // loadForm only starts an async request, so setChanged(false) runs right after it; when
        // this method returns, bChanged is false and Done has no marker.
        setChanged(true);
        removeDynamicControls();
        loadForm();
        setChanged(false);
    }

    private void removeDynamicControls() {
    }

    /**
     * pos is the swiped adapter position, which matches the index in disp_list because the adapter
     * binds by that index. An out-of-range index makes getJSONObject throw, and the catch logs it.
     */
    private void deleteItem(int pos) {
        try {
            JSONObject disp = disp_list.getJSONObject(pos);
            if (disp == null) {
                return;
            }

            activityIndicator.show();
            int itemID = General.getIntFromObject(disp, "item_id");
            String url = info.wsURL.concat("/inventory/9");
            JSONObject params = new JSONObject();
            // The delete request sends only the item id and the selected product.
            params.put("item_id", itemID);
            params.put("inv_id", ddProduct.getCurrentValue());
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params, (response, success) -> {
                activityIndicator.dismiss();

                if (success) {
                    processDelete(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A successful delete reloads the whole form with the same invID.
     */
    private void processDelete(JSONObject response) {
        String errorMsg = General.getErrorFromObject(response);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            String ttl = getString(R.string.delete_item_failed);
            Utilities.showWsError(requireContext(), ttl, errorMsg);
            return;
        }
        
        loadForm();
    }

    /**
     * Leaves the screen. While bChanged is true it asks first, and only OK pops the back stack;
     * Cancel does nothing.
     */
    @OnClick(R.id.lblBack)
    public void back() {
        if (bChanged) {
            String ttl = getString(R.string.changes_not_saved);
            String msg = getString(R.string.leave_workflow_config_before_saving);
            Utilities.customAlert(getContext(), ttl, msg, getString(R.string.ok), getString(R.string.cancel),
                    () -> getParentFragmentManager().popBackStack(), null);
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Builds the input for each column from col_list and stores it in that column under
     * "text_field". The Save button shows only when there is more than one column.
     */
    private void adjustFields() {
        try {
            ll_colList.removeAllViews();

            if (col_list.length() > 1) {
                lblSave.setVisibility(View.VISIBLE);
                // Removes the auto-save listener that a single-column load may have left on the
                // barcode box.
                txtBarCode.setOnEditorActionListener(null);
                for (int i = 0; i < col_list.length(); i++) {
                    JSONObject col = col_list.getJSONObject(i);
                    String val = General.getStringFromObject(col, "desc");
                    String name = General.getStringFromObject(col, "name");
                    // Width is the label width of desc at 15 plus 30, in dp. For example, a label
                    // width of 120 gives a 150 dp field, 30 dp high.
                    float width = General.getLabelWidth(val, 15f) + 30f;

                    EditText txt = new EditText(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utilities.dpToPx((int) width), Utilities.dpToPx(30));
                    lp.setMargins(0, Utilities.dpToPx(5), 0, 0);
                    ll_colList.addView(txt, lp);
                    // newForm runs right after this in processDisp and clears the text, so the
                    // hint with the desc is what stays visible.
                    txt.setText(name);
                    txt.setHint(val);
                    txt.setTextSize(14f);
                    txt.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                    col.put("text_field", txt);
                    txt.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
                    int pixel = Utilities.dpToPx(3);
                    txt.setPadding(pixel, pixel, pixel, pixel);
                }
            } else {
                // With a single column, the barcode field doubles as that column's input and the
                // Save button is hidden. A scan saves the item, and so does the keyboard's action
                // key after a barcode is typed in.
                JSONObject col = col_list.getJSONObject(0);
                // Binding txtBarCode as the column's field makes saveTapped, newForm and row taps
                // use the barcode box for that column.
                col.put("text_field", txtBarCode);
                lblSave.setVisibility(View.GONE);
                txtBarCode.setOnEditorActionListener((v, actionId, event) -> {
                    saveTapped();
                    // Returning true consumes the keyboard action after it has saved.
                    return true;
                });
            }
        } catch (Exception e) {
            // An empty col_list also ends here, because getJSONObject(0) throws; no field is bound
            // in that case.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Shows one disp_list entry per row as "workflow: disposition" above the id, barcode and date.
     * Tapping a row loads that item into the form for editing.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {

            try {
                JSONObject disp = disp_list.getJSONObject(position);
                String disp_date = General.getStringFromObject(disp, "item_date_txt");
                String wf_desc = General.getStringFromObject(disp, "wf_desc");
                int disp_val = General.getIntFromObject(disp, "item_disposition");
                String barCode = General.getStringFromObject(disp,"barcode");
                // Row values use the lowercased id column name as their key, while the label keeps
                // id_col_name as sent.
                String obs_num = General.getStringFromObject(disp,id_col_name.toLowerCase());

                String txt1 = String.format("%s: %s", wf_desc, Common.getDispText(getContext(), disp_val));
                String txt2 = String.format("%s: %s - %s: %s - %s", id_col_name, obs_num,
                        getString(R.string.barcode), barCode, disp_date);

                holder.lblTitle.setText(txt1);
                holder.lblDetail.setText(txt2);

                holder.lblTitle.setTextSize(15f);
                holder.lblDetail.setTextSize(11f);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.btnDisclosure.setVisibility(View.VISIBLE);
                // The position is kept as the row view's id so the click handler can find the
                // entry again through v.getId().
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        ll_scanner.removeAllViews();
                        int pos = v.getId();
                        JSONObject curr = disp_list.getJSONObject(pos);

                        // Setting currItemID turns the next save into an update of this item.
                        currItemID = General.getIntFromObject(curr, "item_id");
                        String currBarCode = General.getStringFromObject(curr, "barcode");

                        txtBarCode.setText(currBarCode);
                        for (int i = 0; i < col_list.length(); i++) {
                            JSONObject col = col_list.getJSONObject(i);
                            String dbName = General.getStringFromObject(col, "name");
                            // Each field is filled from the row value keyed by the column's name.
                            String val = General.getStringFromObject(curr, dbName);
                            EditText txt = (EditText) col.get("text_field");
                            txt.setText(val);
                        }

                        lblAddNew.setVisibility(View.VISIBLE);
                        lblDefineNew.setText(getString(R.string.edit_existing_item));
                        lblSave.setText(getString(R.string.update_item));

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until processDisp has loaded disp_list.
            return (disp_list != null) ? disp_list.length() : 0;
        }
    }
}
