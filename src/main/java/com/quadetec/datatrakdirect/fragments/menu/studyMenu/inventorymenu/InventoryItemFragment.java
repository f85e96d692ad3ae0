/*
 * Shows the details of one inventory item, using the item JSON, product name, column list and
 * workflow list passed in the fragment arguments. The code reads these arguments first, hides the
 * content, and requests the item's barcode from the web service through APIHelper. When that call
 * returns with no error, it starts a download of the barcode image into imgBarCode and fills the
 * product, site, subject and status labels. It then adds one label/value pair per configured
 * column and lists the item's history rows in tableProducts through TableAdapter.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.quadetec.datatrakdirect.viewholders.IMViewHolder;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryItemFragment extends Fragment implements IOnBackPressed {
    private final static String TAG = "InventoryItemFrag";

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.labProduct)
    TextView labProduct;
    @BindView(R.id.lblProduct)
    TextView lblProduct;
    @BindView(R.id.ll_products)
    LinearLayout ll_products;
    @BindView(R.id.labStatus)
    TextView labStatus;
    @BindView(R.id.lblStatus)
    TextView lblStatus;
    @BindView(R.id.labSite)
    TextView labSite;
    @BindView(R.id.lblSite)
    TextView lblSite;
    @BindView(R.id.labSubject)
    TextView labSubject;
    @BindView(R.id.lblSubject)
    TextView lblSubject;
    @BindView(R.id.labBarCode)
    TextView labBarCode;
    @BindView(R.id.labHistory)
    TextView labHistory;
    @BindView(R.id.tableProducts)
    RecyclerView tableProducts;
    @BindView(R.id.imgBarCode)
    ImageView imgBarCode;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;

    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Column definitions; each entry gives a "desc" caption and a "name" that adjustFields uses as
     * a key into proItem.
     */
    private JSONArray col_list;
    /**
     * Workflow states; continueOn looks up item_status against each entry's "wf_id" to get its
     * "wf_desc".
     */
    private JSONArray wf_list;
    private String prodName;
    /**
     * The item being shown, parsed from the "proItem" argument; all displayed values and the
     * barcode key are read from it.
     */
    private JSONObject proItem;
    /**
     * The item's "item_history" array; one table row per entry, and TableAdapter reads it on every
     * bind.
     */
    private JSONArray hist_list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_item, container, false);
        ButterKnife.bind(this, view);
        getValues();
        return view;
    }

    /**
     * Parses every argument before any network work starts. A missing or malformed "proItem", or a
     * missing "item_history" array, throws here and is only logged, so loadForm never runs and the
     * screen stays unfilled. A null bundle skips everything silently.
     */
    private void getValues() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                prodName = bundle.getString("prodName");
                col_list = new JSONArray(bundle.getString("col_list"));
                wf_list = new JSONArray(bundle.getString("wf_list"));
                proItem = new JSONObject(Objects.requireNonNull(bundle.getString("proItem")));
                hist_list = proItem.getJSONArray("item_history");

                // Must be created before loadForm, which shows it right away.
                activityIndicator = Utilities.progressDialog(getContext());
                // The content stays hidden until continueOn has filled the labels.
                scrollContent.setVisibility(View.GONE);
                loadForm();
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setColors() {
        scrollContent.setBackgroundColor(info.bgColor);
        labSubject.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labSite.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labStatus.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labProduct.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labBarCode.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labHistory.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        lblSubject.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
        lblSite.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
        lblStatus.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
        lblProduct.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.item_summary));
    }

    /**
     * Applies colours, then asks the service for the barcode of the item's key column value.
     * Processing continues only in the callback.
     */
    private void loadForm() {
        setColors();

        String key_col = getKeyColValue();
        // With key value ABC123, the request path becomes wsURL + "/barcode/ABC123/200/100".
        String url = String.format("%s/barcode/%s/200/100", info.wsURL, key_col);
        activityIndicator.show();

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (json, error) -> {
            activityIndicator.dismiss();
            // The fragment may have been detached while the request ran; requireContext and
            // getString would then throw, so the response is dropped.
            if (!isAdded()) return;
            try {
                processProds(json);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * A non-empty error from the response shows a dialog and stops, which leaves the content
     * hidden. Otherwise the response body itself is not read further; the barcode image comes from
     * a separate download.
     */
    private void processProds(JSONObject json) throws JSONException {
        String error = General.getErrorFromObject(json);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error), error);
            return;
        }

        String barcode = General.getStringFromObject(proItem, "barcode");
        // The image is fetched from a "temp" folder at the server root: every "/api" is removed
        // from wsURL and "/temp/<barcode>.gif" is appended.
        String url = String.format("%s/temp/%s.gif", info.wsURL.replace("/api", ""), barcode);

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // The download runs on its own and does not block continueOn, so the labels may appear
        // before the image.
        apiHelper.downLoadImage(url, (bitmap, error1) -> imgBarCode.setImageBitmap(bitmap));
        continueOn();
    }

    /**
     * Fills the visible fields from proItem, builds the status line, adds the column fields and
     * attaches the history table.
     */
    private void continueOn() throws JSONException {
        scrollContent.setVisibility(View.VISIBLE);
        lblProduct.setText(prodName);

        String status_txt = "";
        String site = General.getStringFromObject(proItem, "item_site_txt");
        if (site.trim().isEmpty())
            site = "N/A";
        lblSite.setText(site);

        int disp = General.getIntFromObject(proItem, "item_disposition");
        int item_status = General.getIntFromObject(proItem, "item_status");

        // The disposition picks the location text: 1 means waiting for acceptance, and any other
        // value means local inventory. The check below then overrides 3 with the
        // assigned-to-subject text.
        if (disp == 1) {
            status_txt = getString(R.string.waiting_for_acceptance_to_local_inventory);
        } else {
            status_txt = getString(R.string.local_inventory);
        }

        if (disp == 3) {
            status_txt = getString(R.string.assigned_to_subject);
            String subject = General.getStringFromObject(proItem, "item_subject_txt");
            // The subject label is only set for disposition 3; for other values it keeps its
            // layout default.
            lblSubject.setText(subject);
        }

        String item_stat_txt = "";
        // Stops at the first workflow entry whose wf_id matches. If nothing matches, the status
        // name stays empty and the line starts with ": ".
        for (int c = 0; c < wf_list.length(); c++) {
            JSONObject jstat = wf_list.getJSONObject(c);
            int stat = General.getIntFromObject(jstat, "wf_id");
            if (stat == item_status) {
                item_stat_txt = General.getStringFromObject(jstat, "wf_desc");
                break;
            }
        }

        // For example, wf_desc "Received" with disposition 3 gives "Received: " followed by the
        // assigned-to-subject text.
        status_txt = String.format("%s: %s", item_stat_txt, status_txt);
        lblStatus.setText(status_txt);

        adjustFields();
        TableAdapter adapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableProducts, adapter);
    }

    /**
     * key_col_name names which proItem field identifies the item. Whitespace is removed and the
     * result is lower-cased to form the key, so "Kit Number" reads field "kitnumber". A missing
     * field gives whatever General.getStringFromObject returns for absent keys.
     */
    private String getKeyColValue() {
        String key_col_desc = General.getStringFromObject(proItem, "key_col_name");
        key_col_desc = key_col_desc.replaceAll("\\s", "").toLowerCase();
        return General.getStringFromObject(proItem, key_col_desc);
    }

    /**
     * Appends a caption view and a value view to ll_products for each column, in col_list order,
     * without clearing earlier views. Any JSON failure stops the loop and keeps the pairs already
     * added.
     */
    private void adjustFields() {
        try {
            for (int i = 0; i < col_list.length(); i++) {
                JSONObject jcol = col_list.getJSONObject(i);
                String coldesc = General.getStringFromObject(jcol, "desc");
                String colname = General.getStringFromObject(jcol, "name");

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tvDesc = new TextView(getContext());
                tvDesc.setText(coldesc);
                tvDesc.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
                tvDesc.setTextSize(13);
                ll_products.setOrientation(LinearLayout.VERTICAL);
                ll_products.addView(tvDesc, layoutParams);

                // The column's "name" is the key into proItem for the value shown under the
                // caption.
                String coldata = General.getStringFromObject(proItem, colname);
                TextView tvData = new TextView(getContext());
                tvData.setText(coldata);
                tvData.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
                tvData.setTextSize(15);
                ll_products.addView(tvData, layoutParams);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Bound to layoutBack, so a tap pops this fragment off the parent manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Returns false for every press; the fragment does no back handling of its own here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Shows one history entry per row. The shared row layout's checkbox and disclosure button are
     * hidden, and its three label/value pairs are reused for transaction, date and user.
     */
    private class TableAdapter extends RecyclerView.Adapter<IMViewHolder> {
        @NonNull
        @Override
        public IMViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_imtablecell, parent, false);
            return new IMViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull IMViewHolder holder, int position) {
            try {
                // A failure for one position is only logged, so that row keeps whatever the
                // recycled holder last showed.
                JSONObject jtrans = hist_list.getJSONObject(position);

                holder.cbCheck.setVisibility(View.GONE);
                holder.btnDisclosure.setVisibility(View.GONE);

                String wfDesc = General.getStringFromObject(jtrans, "wf_desc");
                String date_txt = General.getStringFromObject(jtrans, "it_date_txt");
                String login = General.getStringFromObject(jtrans, "user_name");

                int it_type = General.getIntFromObject(jtrans,"it_type");
                String tx_type = "";

                // Maps the transaction type code to its text. Codes outside 1–5 leave the
                // transaction text empty.
                switch (it_type) {
                    case 1:
                        tx_type = getString(R.string.accepted_in_to_inventory);
                        break;
                    case 2:
                        tx_type = getString(R.string.released_from_inventory);
                        break;
                    case 3:
                        tx_type = getString(R.string.assigned_to_subject);
                        break;
                    case 4:
                        tx_type = getString(R.string.returned_to_manufacturer);
                        break;
                    case 5:
                        tx_type = getString(R.string.changed_item_properties);
                        break;
                }

                holder.lblLevel.setText(wfDesc);
                holder.lblLevel.setTextSize(15);
                // The row layout's date, status and location slots are relabelled as transaction,
                // date and user, in that order.
                holder.labDate.setText(getString(R.string.transaction));
                holder.labStatus.setText(getString(R.string.date));
                holder.labLocation.setText(getString(R.string.user));
                holder.lblDate.setText(tx_type);
                holder.lblStatus.setText(date_txt);
                holder.lblLocation.setText(login);

                holder.lblLevel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.labDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.labStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.labLocation.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblLocation.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows when the history was never loaded.
            return hist_list != null ? hist_list.length() : 0;
        }
    }

}
