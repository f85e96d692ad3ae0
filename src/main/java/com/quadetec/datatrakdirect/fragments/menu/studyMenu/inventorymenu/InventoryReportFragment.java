/*
 * Shows an inventory report as a seven-column table for the product chosen in a dropdown, and lets
 * the user open an item, open the filter screen, export or go back. Setup runs only when arguments
 * are present: setUpMenu styles the screen, sizes each column to one seventh of the screen width,
 * draws the header and calls loadForm. loadForm fetches the product list, processGetForm then
 * fetches the report for info.rptInvID, and processReport fills the dropdown and attaches a
 * TableAdapter that reads its rows from all_list. Choosing another product stores it in
 * info.rptInvID and repeats both requests, while onConfigurationChanged recomputes the column
 * width that the header and rows share.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class to support Inventory Report
 */
public class InventoryReportFragment extends Fragment implements IOnBackPressed {

  private static final String TAG = "InventoryReportFrag";

  @BindView(R.id.btnBack) ImageButton btnBack;
  @BindView(R.id.btnInfo) ImageButton btnInfo;
  @BindView(R.id.navTitle) TextView navTitle;
  @BindView(R.id.rl_content) RelativeLayout rl_content;
  @BindView(R.id.ll_header) LinearLayout ll_header;
  @BindView(R.id.ddProduct) CustomDD ddProduct;
  @BindView(R.id.lblProduct) TextView lblProduct;
  @BindView(R.id.tableInventory) RecyclerView tableInventory;

  /**
   * Request settings passed to each APIHelper and to the screens opened from here; its rptInvID
   * selects which product's report is loaded.
   */
  private Info info;
  /**
   * inv_list holds the products from the first request; all_list holds the report rows and
   * inv_col_list holds each product's columns, both from the second request. all_list stays null
   * until a report arrives.
   */
  private JSONArray inv_list, all_list, inv_col_list;
  /**
   * colWdith is the width of each of the seven header and row cells, one seventh of screenWidth.
   */
  private int screenWidth, colWdith;
  /**
   * Progress dialog made in onCreateView; loadForm shows it and the request callbacks dismiss it.
   */
  private AlertDialog activityIndicator;
  /**
   * Null until the first report is processed, which is why onConfigurationChanged checks it before
   * refreshing.
   */
  private TableAdapter tableAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_inventory_report, container, false);
    ButterKnife.bind(this, view);

    // Without arguments info is never set and nothing is styled or loaded; every later step
    // depends on info set here.
    Bundle extras = this.getArguments();
    if (extras != null) {
      info = extras.getParcelable("Info");

      // Initialize an activity indicator
      activityIndicator = Utilities.progressDialog(getContext());

      setUpMenu();
    }

    return view;
  }

  private void setColors() {
    btnBack.setVisibility(View.VISIBLE);
    btnInfo.setVisibility(View.VISIBLE);
    btnInfo.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter));
    navTitle.setText(getString(R.string.inventory_report));
    // Read here because setUpMenu derives colWdith from it right after this call returns.
    screenWidth = Utilities.getScreenWidth(requireActivity());
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    // The header is rebuilt at the new width, and notifyDataSetChanged rebinds the rows, where
    // addRow rebuilds each row's cells with the new colWdith.
    screenWidth = Utilities.getScreenWidth(requireActivity());
    colWdith = screenWidth / 7;
    addHeader();
    if (tableAdapter != null)
      tableAdapter.notifyDataSetChanged();
    super.onConfigurationChanged(newConfig);
  }

  private void setUpMenu() {
    setColors();
    // Integer division leaves the remainder unused: a width of 1000 gives cells of 142, which fill
    // 994.
    colWdith = screenWidth / 7;

    rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
    lblProduct.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    addHeader();

    // Load Data
    loadForm();
  }

  private void addHeader() {
    // Cleared first so a rebuild after a configuration change does not append a second set of
    // headings.
    ll_header.removeAllViews();
    ll_header.setGravity(Gravity.CENTER_VERTICAL);
    ll_header.setMinimumHeight(Utilities.dpToPx(50));
    ll_header.setBackgroundColor(info.segColor);
    ll_header.setOrientation(LinearLayout.HORIZONTAL);

    // Seven headings in the same order as the cells addRow adds, each colWdith wide so the columns
    // line up with the rows.
    Common.makeLabel(ll_header, getString(R.string.product), colWdith);
    Common.makeLabel(ll_header, getString(R.string.item), colWdith);
    Common.makeLabel(ll_header, getString(R.string.date), colWdith);
    Common.makeLabel(ll_header, getString(R.string.location), colWdith);
    Common.makeLabel(ll_header, getString(R.string.disposition), colWdith);
    Common.makeLabel(ll_header, getString(R.string.site), colWdith);
    Common.makeLabel(ll_header, getString(R.string.subject), colWdith);
  }

  /**
   * Loading takes two steps. This request fetches the product list, and processGetForm() then
   * requests the report for info.rptInvID. The indicator is dismissed when the second request
   * returns, or earlier if the first fails, comes after the screen was left or reports an error.
   */
  private void loadForm() {
    // Define the URL for getting the form
    String url = info.wsURL.concat("/inventory/2");

    // Show the activity indicator prompting the user to wait
    activityIndicator.show();

    // processGetForm runs only if the request succeeded and the fragment is still attached,
    // because it calls requireContext.
    APIHelper apiHelper = new APIHelper(requireContext(), info);
    apiHelper.jsonObjectGetRequest(url, (object, success) -> {
      if (success && isAdded()) {
        try {
          processGetForm(object);
        } catch (JSONException e) {
          Log.e(TAG, e.toString());
          activityIndicator.dismiss();
        }
      } else {
        activityIndicator.dismiss();
      }
    });
  }

  private void processGetForm(JSONObject object) throws JSONException {
    // Check for any errors
    String error = General.getErrorFromObject(object);
    // An error ends loading here, so the indicator is closed before the error dialog appears.
    if (!error.isEmpty()) {
      activityIndicator.dismiss();
      Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_roles), error);
      return;
    }

    // Kept for processReport, which builds the product dropdown from it once the report arrives.
    inv_list = object.getJSONArray("inv_list");

    // A rptInvID of 12, for example, requests wsURL followed by /Inventory/2/12.
    String postURL = String.format("%s/Inventory/2/%s", info.wsURL, info.rptInvID);
    APIHelper apiHelper = new APIHelper(requireContext(), info);
    apiHelper.jsonObjectGetRequest(postURL, (obj, success) -> {
      // Dismissed before the isAdded check, so the indicator closes even when the fragment has
      // been detached.
      activityIndicator.dismiss();
      if (!isAdded()) return;
      if (success) {
        try {
          processReport(obj);
        } catch (JSONException e) {
          Log.e(TAG, e.toString());
        }
      }
    });
  }

  private void processReport(JSONObject object) throws JSONException {
    // Check for any errors
    String error = General.getErrorFromObject(object);
    if (!error.isEmpty()) {
      Utilities.showWsError(requireContext(), getString(R.string.error_running_report), error);
      return;
    }

    all_list = object.getJSONArray("report_list");
    inv_col_list = object.getJSONArray("inv_col_list");
    // Set up the product choices
    JSONArray product_choices = new JSONArray();

    // Add a blank choice as the default
    product_choices.put(General.makeChoice("", 0, false));

    // Now go through each inventory and add it
    for (int i = 0; i < inv_list.length(); i++) {
      // Each product becomes a choice whose value is its inv_id, listed after the blank entry with
      // value 0 at the top.
      JSONObject proItem = inv_list.getJSONObject(i);
      int itemID = General.getIntFromObject(proItem, "inv_id");
      String itemName = General.getStringFromObject(proItem, "inv_name");
      product_choices.put(General.makeChoice(itemName, itemID, true));
    }

    // Put the choices in the product list; it shows the product the report was run for
    ddProduct.setFieldValue(product_choices, info.rptInvID);
    ddProduct.setEventListener((view, id, value) -> ddProductChanged());

    // A new adapter is made on every load, after all_list has been replaced, so the table shows
    // the latest report.
    tableAdapter = new TableAdapter();
    CommonFunctions.decorateTable(getContext(), 1, tableInventory, tableAdapter);
  }

  /**
   * Storing the chosen value in info.rptInvID makes the second request in processGetForm ask for
   * that product's report.
   */
  private void ddProductChanged() {
    info.rptInvID = ddProduct.getCurrentValue();
    loadForm();
  }

  @OnClick(R.id.layoutBack)
  public void back() {
    getParentFragmentManager().popBackStack();
  }

  @OnClick(R.id.layoutInfo)
  public void filterTapped() {
    // The filter screen receives info through its arguments, as the item screen does.
    Bundle args = new Bundle();
    args.putParcelable("Info", info);
    InventoryFilterFragment frag = new InventoryFilterFragment();
    frag.setArguments(args);

    // Navigate to the filter screen
    HomeActivity activity = (HomeActivity) requireActivity();
    activity.goToFragment(frag);
  }

  @Override
  public boolean onBackPressed() {
    // Returning false leaves back handling to whoever calls IOnBackPressed.
    return false;
  }

  /**
   * Row adapter over all_list; each row is one horizontal layout that addRow refills on every
   * bind.
   */
  private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

    @NonNull
    @Override
    public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // For every item of the recycler view, inflate the new layout
      View rowView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.row_query_report, parent, false);

      return new EmptyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
      // Any failure while binding is logged rather than thrown, so one bad record does not stop
      // the list.
      try {
        JSONObject proItem = all_list.getJSONObject(position);
        addRow(holder.layoutRow, proItem);

        // The position is stored as the row view's id so the click listener can find its record; a
        // recycled row gets a new id on each bind, which keeps the two in step.
        holder.layoutRow.setId(position);
        holder.layoutRow.setOnClickListener(v -> {
          try {
            JSONObject rowItem = all_list.getJSONObject(v.getId());
            int proID = General.getIntFromObject(rowItem, "inv_id");
            String proName = General.getStringFromObject(rowItem, "inv_name");

            // Get the list of wf_statuses
            JSONArray wf_list = rowItem.getJSONArray("wf_list");

            JSONArray col_list = new JSONArray();
            // Finds the column list for this row's product in inv_col_list; if none matches, an
            // empty array is passed on.
            for (int i = 0; i < inv_col_list.length(); i++) {
              JSONObject colItem = inv_col_list.getJSONObject(i);
              if (General.getIntFromObject(colItem, "inv_id") == proID) {
                col_list = colItem.getJSONArray("inv_cols");
                break;
              }
            }

            // The arrays and the row go to the item screen as JSON text, since a Bundle cannot
            // carry JSONArray or JSONObject values directly.
            Bundle args = new Bundle();
            args.putInt("invID", proID);
            args.putString("prodName", proName);
            args.putString("wf_list", wf_list.toString());
            args.putString("col_list", col_list.toString());
            args.putString("proItem", rowItem.toString());
            args.putParcelable("Info", info);
            InventoryItemFragment frag = new InventoryItemFragment();
            frag.setArguments(args);

            // Navigate to the item screen
            HomeActivity activity = (HomeActivity) requireActivity();
            activity.goToFragment(frag);
          } catch (JSONException e) {
            Log.e(TAG, e.toString());
          }
        });

        // Even positions use the highlight color and odd ones the card color, so row 0 is
        // highlighted and row 1 is not.
        int rowColor = (position % 2 == 0) ? R.color.hl_color : R.color.card_color;
        holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), rowColor));
      } catch (Exception e) {
        Log.e(TAG, e.toString());
      }
    }

    @Override
    public int getItemCount() {
      // Zero rows until processReport sets all_list.
      return (all_list != null) ? all_list.length() : 0;
    }
  }

  private void addRow(LinearLayout layout, JSONObject rowObject) {
    // Rows are recycled, so the old cells are removed before the seven new ones are added.
    layout.removeAllViews();
    layout.setGravity(Gravity.CENTER_VERTICAL);
    layout.setOrientation(LinearLayout.HORIZONTAL);

    String cellText;
    String invName = General.getStringFromObject(rowObject, "inv_name");
    String itemDate = General.getStringFromObject(rowObject, "item_date_txt");
    String itemSite = General.getStringFromObject(rowObject, "item_site_txt");
    String itemSubject = General.getStringFromObject(rowObject, "item_subject_txt");
    String wfDesc = General.getStringFromObject(rowObject, "wf_desc");
    int itemDisp = General.getIntFromObject(rowObject, "item_disposition");
    String disp = Common.getDispText(requireContext(), itemDisp);
    // key_col_name names the field that holds the item's key; it is lowercased and then read from
    // the same row, so a key_col_name of "Item_No" reads the field "item_no".
    String itemKeyColName = General.getStringFromObject(rowObject, "key_col_name").toLowerCase();
    String itemKey = General.getStringFromObject(rowObject, itemKeyColName);


    // Adding inv_name
    cellText = invName;

    // Cells follow the header order: product, item key, date, workflow description, disposition,
    // site and subject, with wf_desc under the location heading.
    this.makeDetailLabel(layout, cellText);
    this.makeDetailLabel(layout, itemKey);
    this.makeDetailLabel(layout, itemDate);
    this.makeDetailLabel(layout, wfDesc);
    this.makeDetailLabel(layout, disp);
    this.makeDetailLabel(layout, itemSite);
    this.makeDetailLabel(layout, itemSubject);
  }

  private void makeDetailLabel(LinearLayout parent, String text) {
    TextView label = new TextView(getContext());
    label.setText(text);
    label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    label.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    // Text size is 12 when the reported screen width is under 600 and 14 otherwise; it is measured
    // on each call, so it follows configuration changes.
    int fontSize = (Utilities.getScreenWidth(requireActivity()) < 600) ? 12 : 14;
    label.setTextSize(fontSize);
    int pad = Utilities.dpToPx(2);
    label.setPadding(pad, 0, pad, 0);

    // Every cell takes the shared colWdith so it lines up with its header label.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colWdith,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    parent.addView(label, params);
  }

  @OnClick(R.id.btnExport)
  public void exportTapped() {
    // Define the file name
    String fileName = String.format("%s_Inventory Report.xlsx", info.userID);
    // exportFile is handed the same activityIndicator that the loads use.
    Bundle args = Common.exportBundle(info, -9, -1, fileName);
    Common.exportFile(requireActivity(), args, activityIndicator);
  }
}
