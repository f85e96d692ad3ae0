/*
 * Lists a study's inventory products and lets the user add, open, delete or reset them through the
 * web service at info.wsURL. loadForm fetches the product list and the config form ID.
 * processConfig then builds the table and a swipe-to-delete button from that list. Tapping a row
 * or the add label opens a FormRenderFragment with the config form. A row tap also records invID,
 * which onCreateView reads when the view is rebuilt on return, and then it posts a rebuild for
 * that product. Each request shows the shared activityIndicator and dismisses it in its callback.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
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

@SuppressLint("NonConstantResourceId")
public class AddInventoryFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "AddInventoryFrag";
    /**
     * Progress dialog created once in onCreateView and shown before each request. Callbacks
     * dismiss it, so it must exist before loadForm runs.
     */
    private AlertDialog activityIndicator;
    /**
     * Arguments parcel holding wsURL, segColor and the current study ID. It is also passed on to
     * every form this fragment opens.
     */
    private Info info;
    /**
     * Product rows from the last successful load, indexed by adapter position. It is null until
     * processConfig runs, and getItemCount treats that as zero rows.
     */
    private JSONArray invList;

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.rl_content)
    RelativeLayout rl_content;

    @BindView(R.id.lblAddNew)
    TextView lblAddNew;

    @BindView(R.id.lblExisting)
    TextView lblExisting;

    @BindView(R.id.lblReset)
    TextView lblReset;

    @BindView(R.id.ll_table)
    LinearLayout ll_table;

    @BindView(R.id.tableInventory)
    RecyclerView tableInventory;

    /**
     * ID of the form used to create and edit products. It comes from config_form in the list
     * response and is sent as formID both from newTapped and from row taps.
     */
    private int configFormID;
    /**
     * Set when a row is tapped. It is 0 if no row has been tapped since the last rebuild.
     */
    private int invID;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_inventory, container, false);
        ButterKnife.bind(this, root);

        // Nothing is loaded or shown without arguments, since every request needs the Info they
        // carry.
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());

            // Runs on every view creation, including a return from the back stack, so the list is
            // fetched again each time.
            loadForm();
            // Back from a product's definition form (a row tap set invID): rebuild its inventory.
            if (invID != 0) { changeOccured(); invID = 0; }
        }
        return root;
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.add_or_update_inventory));

        lblExisting.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(lblAddNew, info.segColor);
        General.makeBuilderButton(lblReset, info.segColor);
    }

    private void loadForm() {
        setColors();

        String url = info.wsURL.concat("/inventory/1");

        activityIndicator.show();
        APIHelper api = new APIHelper(requireContext(), info);
        // The callback dismisses the indicator first and parses only on success. A JSONException
        // from the response is logged.
        api.jsonObjectGetRequest(url, (obj, isSuccess) -> {
            activityIndicator.dismiss();
            if (isSuccess) {
                try {
                    processConfig(obj);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processConfig(JSONObject obj) throws JSONException {
        // A non-empty error string wins over any data: the dialog reports it and invList is left
        // unchanged.
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_inventory_products), error);
        } else {
            // getJSONArray throws if inv_list is missing. loadForm catches and logs that before
            // the table is touched.
            invList = obj.getJSONArray("inv_list");

            configFormID = General.getIntFromObject(obj, "config_form");
            // A new adapter is built on each load so that the table reads the fresh invList. It is
            // handed to decorateTable together with tableInventory.
            TableAdapter tc = new TableAdapter();
            CommonFunctions.decorateTable(requireContext(), 0, tableInventory, tc);

            // Adds a Delete button under each swiped row. Confirming the alert deletes the product
            // at the holder's adapter position at that moment, so the row's index in invList picks
            // the inv_id that is sent.
            SwipeHelper swipe = new SwipeHelper(requireContext(), tableInventory) {
                @SuppressLint("SetTextI18n")
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                            getString(R.string.delete),
                            ContextCompat.getColor(requireContext(), R.color.deleteColor),
                            pos -> Utilities.customAlert(requireContext(), getString(R.string.confirm_product_delete), getString(R.string.remove_product_alert), getString(R.string.ok), getString(R.string.cancel), () -> {
                                try {
                                    // Delete Product
                                    deleteProduct(invList.getJSONObject(viewHolder.getAdapterPosition()));
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }, null)
                    ));
                }
            };

        }
    }

    private void deleteProduct(JSONObject obj) throws Exception {
        // Only inv_id is sent. It is read from the row object and posted as {"inv_id": n} to
        // /inventory/5.
        int inv_id = General.getIntFromObject(obj, "inv_id");

        String url = info.wsURL.concat("/inventory/5");

        JSONObject o = new JSONObject();
        o.put("inv_id", inv_id);

        activityIndicator.show();

        APIHelper api = new APIHelper(requireContext(), info);
        // On success processDelete checks the response. A failed request only dismisses the
        // indicator.
        api.jsonObjectPostRequest(url, o, (obj1, isSuccess) -> {
            activityIndicator.dismiss();
            if (isSuccess) {
                processDelete(obj1);
            }
        });

    }

    private void processDelete(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_product_failed), error);
        } else {
            // Fetching the whole list again replaces invList and rebuilds the table, so the
            // deleted row disappears.
            loadForm();
        }

    }


    @OnClick(R.id.lblAddNew)
    public void newTapped() {
        // Same arguments as a row tap, except that seq is "-1" instead of the product's inv_id.
        // invID is not set here, so returning from this form posts no rebuild.
        Bundle args = new Bundle();
        args.putInt("formID", configFormID);
        args.putInt("formType", 5);
        args.putInt("level", 3);
        args.putString("seq", "-1");
        args.putInt("stID", info.userCurrentStudyID);
        args.putInt("intID", -1);
        args.putInt("siteID", -1);
        args.putInt("fkID", -1);
        args.putInt("transID", -1);
        args.putInt("veeID", -1);
        args.putInt("verID", -1);
        args.putInt("subID", -1);
        args.putParcelable("Info", info);

        FormRenderFragment fragment = new FormRenderFragment();
        fragment.setArguments(args);

        // goToFragment belongs to HomeActivity, so the cast throws ClassCastException if another
        // activity hosts this fragment.
        HomeActivity callingActivity = (HomeActivity) requireActivity();
        callingActivity.goToFragment(fragment);
    }

    /**
     * Posts {"inv_id": invID} to /inventory/12. onCreateView calls it before clearing invID, so
     * the value sent is the row tapped last, e.g. 42 after opening the product with inv_id 42.
     */
    private void changeOccured() {
        JSONObject o = new JSONObject();
        try {
            o.put("inv_id", invID);
            String url = info.wsURL.concat("/inventory/12");
            activityIndicator.show();

            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(url, o, (obj, isSuccess) -> {
                if (isSuccess) {
                    processRebuild(obj);
                }
                // Dismissed after processRebuild and also when the request fails, so the indicator
                // closes either way.
                activityIndicator.dismiss();
            });

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Only an error is reported. On success nothing changes on screen, since loadForm already
     * fetched the list again in onCreateView.
     */
    private void processRebuild(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.rebuild_inventory_table_failed), error);
        }

    }

    @OnClick(R.id.lblReset)
    void resetTapped() {
        // Nothing is sent until the user confirms. Cancel passes null as its action.
        Utilities.customAlert(requireContext(), getString(R.string.confirm_all_inventory_reset), getString(R.string.reset_inventories_alert), getString(R.string.ok), getString(R.string.cancel), () -> {
            doReset();
        }, null);
    }


    private void doReset() {
        String url = info.wsURL.concat("/inventory/11");

        activityIndicator.show();
        // The reset request carries an empty JSON body, and no product ID is sent.
        JSONObject o = new JSONObject();

        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectPostRequest(url, o, (obj, isSuccess) -> {
            activityIndicator.dismiss();
            if (isSuccess) {
                processReset(obj);
            }
        });
    }

    private void processReset(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.reset_product_failed), error);
        } else {
            // Unlike delete, a successful reset does not fetch the list again. It only shows a
            // completion alert.
            Utilities.showAlert(requireContext(), getString(R.string.reset_complete), getString(R.string.inventories_resetted));
        }

    }

    /**
     * One row per invList entry, showing inv_name with a disclosure arrow. Tapping a row opens
     * that product's form.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailViewHolder> {
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false)
            );
        }

        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            try {
                JSONObject obj = invList.getJSONObject(position);
                String val = General.getStringFromObject(obj, "inv_name");

                holder.lblTitle.setText(val);
                int px = Utilities.dpToPx(5);
                holder.lblTitle.setPadding(0, px, 0, px);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.btnDisclosure.setVisibility(View.VISIBLE);

                // The row's view ID stores its position so the click listener can look the product
                // up later. A recycled holder gets a new ID on each bind.
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    try {
                        JSONObject obj2 = invList.getJSONObject(view.getId());
                        // Kept so that onCreateView can rebuild this product's inventory when the
                        // user comes back from the form.
                        invID = General.getIntFromObject(obj2, "inv_id");

                        Bundle args = new Bundle();
                        args.putInt("formID", configFormID);
                        args.putInt("formType", 5);
                        args.putInt("level", 3);
                        // seq carries the product ID as text, e.g. "42" for inv_id 42.
                        args.putString("seq", String.valueOf(invID));
                        args.putInt("stID", info.userCurrentStudyID);
                        args.putInt("intID", -1);
                        args.putInt("siteID", -1);
                        args.putInt("fkID", -1);
                        args.putInt("transID", -1);
                        args.putInt("veeID", -1);
                        args.putInt("verID", -1);
                        args.putInt("subID", -1);
                        args.putParcelable("Info", info);

                        FormRenderFragment fragment = new FormRenderFragment();
                        fragment.setArguments(args);

                        HomeActivity callingActivity = (HomeActivity) requireActivity();
                        callingActivity.goToFragment(fragment);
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
            // Zero before the first successful load, so the table shows nothing until invList is
            // set.
            int ct = 0;
            if (invList != null) {
                ct = invList.length();
            }
            return ct;
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Leaves through the parent manager's back stack and returns to the screen that pushed
        // this one.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press. No state is saved or checked here.
        return false;
    }
}
