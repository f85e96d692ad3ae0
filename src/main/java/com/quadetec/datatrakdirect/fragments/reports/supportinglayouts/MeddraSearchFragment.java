/*
 * Shows dictionary matches for a medical term and lets the user run the lookup again with other
 * options. onCreateView binds the views and reads mc_type, Info and the term from the arguments.
 * It then builds the option menus and the table before the first search, because search reads the
 * dropdowns and its callback refreshes the adapter. search posts the term and options to the
 * /medcode/8 endpoint and swaps in the returned result_list, which TableAdapter reads directly. An
 * mc_type above 1 selects drug rows with search and filter dropdowns; any other value selects
 * MedDRA rows without them.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.MeddraAutoCodeHolder;
import com.quadetec.datatrakdirect.viewholders.WhoAutoCodeHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeddraSearchFragment extends Fragment implements IOnBackPressed {
  private static final String TAG = "MeddraSearch";
  /**
   * Read from the arguments and never changed afterwards. It decides the layout of the filters,
   * the request options and the row type.
   */
  private int mc_type;
  private Info info;
  private AlertDialog activityIndicator;
  /**
   * Shared with TableAdapter and replaced as a whole by each successful search response.
   */
  private JSONArray arrMenu;
  private String medterm;
  private TableAdapter tableAdapter;
  private Unbinder unbinder;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_meddra_search, container, false);
    unbinder = ButterKnife.bind(this, v);

    btnBack.setVisibility(View.VISIBLE);
    // The table shows one row per entry here, none until the search returns.
    arrMenu = new JSONArray();
    // Without arguments nothing below runs: there is no progress dialog, no adapter and no search,
    // so the table stays empty.
    Bundle bundle = this.getArguments();
    if (bundle != null) {
      mc_type = bundle.getInt("mc_type");
      info = bundle.getParcelable("Info");
      // A missing term defaults to an empty string, and that empty string is still sent to the
      // server.
      medterm = bundle.getString("medterm", "");
      activityIndicator = Utilities.progressDialog(getContext());
      buildMenu();
      search();
    }

    return v;
  }

  @BindView(R.id.btnBack) ImageButton btnBack;
  @BindView(R.id.navTitle) TextView navTitle;
  @BindView(R.id.lblSearchBy) TextView lblSearchBy;
  @BindView(R.id.lblFilterBy) TextView lblFilterBy;
  @BindView(R.id.ddSearchBy) CustomDD ddSearchBy;
  @BindView(R.id.ddFilterBy) CustomDD ddFilterBy;
  @BindView(R.id.tableObjects) RecyclerView tableObjects;
  @BindView(R.id.ll_filters) LinearLayout ll_filters;

  private void buildMenu() {
    // Values of 2 and up show the filter row and fill the drug dropdowns; 0, 1 or negative values
    // hide it.
    if (mc_type > 1) {
      ll_filters.setVisibility(View.VISIBLE);
      buildDrugMenu();
    } else {
      ll_filters.setVisibility(View.GONE);
      buildMeddraMenu();
    }
    // The adapter is created here, before search is first called, so it exists by the time the
    // response callback calls notifyDataSetChanged.
    tableAdapter = new TableAdapter();
    CommonFunctions.decorateTable(getContext(), 1, tableObjects, tableAdapter);
  }

  /**
   * Looks the record's term up in the set-up's dictionary, by the chosen search and filter
   * options, and lists the closest entries.
   */
  private void search() {
    try {
      JSONObject params = new JSONObject();
      params.put("mc_type", mc_type);
      params.put("medterm", medterm);
      // MedDRA lookups send -1 for both options, since their dropdowns are hidden and never
      // filled.
      params.put("search_by", mc_type > 1 ? ddSearchBy.getCurrentValue() : -1);
      params.put("filter_by", mc_type > 1 ? ddFilterBy.getCurrentValue() : -1);
      // Shown only after the params are built, so a failure while putting a param leaves no dialog
      // on screen.
      activityIndicator.show();
      new APIHelper(requireContext(), info).jsonObjectPostRequest(info.wsURL.concat("/medcode/8"), params, (result, success) -> {
        // Dismissed on every response. A failed request changes nothing else, so the previous list
        // stays.
        activityIndicator.dismiss();
        if (success) {
          String error = General.getErrorFromObject(result);
          // An error reported by the server is shown in a dialog, and the list is kept as it was.
          if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.failed), error);
            return;
          }
          arrMenu = General.getJsonArrayFormObject(result, "result_list");
          tableAdapter.notifyDataSetChanged();
        }
      });
    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
    }
  }

  private void buildDrugMenu() {
    String[] searchByArr = {
      "Drug Name",
      "Drug Code",
      "Ingredient"};
    JSONArray array = General.makeFieldChoicesStringArr(searchByArr);
    ddSearchBy.setFieldValue(array, -1);
    // A change in either dropdown runs search again, which sends the new option together with the
    // current value of the other dropdown.
    ddSearchBy.setEventListener((view, id, text) -> search());
    String[] filterByArr = {
      "All Matches",
      "Generic Only",
      "Preferred Only",
      "Generic and Preferred"
    };
    array = General.makeFieldChoicesStringArr(filterByArr);
    ddFilterBy.setFieldValue(array, -1);
    ddFilterBy.setEventListener((view, id, text) -> search());

  }

  private void buildMeddraMenu() {

  }

  @OnClick(R.id.layoutBack)
  public void back() {
    getParentFragmentManager().popBackStack();
  }


  private class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
      // Returns zero rather than throwing if the array is null.
      return arrMenu != null ? arrMenu.length() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // The row type depends only on mc_type, which is fixed for the fragment, so every row in one
      // table uses the same holder class.
      if (mc_type > 1) {
        View view;
        view = inflater.inflate(R.layout.row_who_autocode, parent, false);
        return new WhoAutoCodeHolder(view);
      } else {
        View view;
        view = inflater.inflate(R.layout.row_meddra_autocode, parent, false);
        return new MeddraAutoCodeHolder(view);
      }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      try {
        if (mc_type > 1) {
          WhoAutoCodeHolder myHolder = (WhoAutoCodeHolder) holder;
        } else {
          MeddraAutoCodeHolder myHolder = (MeddraAutoCodeHolder) holder;
        }
        JSONObject entry = arrMenu.optJSONObject(position);
        // The weight is shown as a whole percentage with a minimum width of two. For example,
        // 0.873 becomes "87 %" and 0.05 becomes " 5 %". A null entry leaves the row's views
        // unchanged.
        if (entry != null) {
          ((TextView) holder.itemView.findViewById(R.id.lblTerm)).setText(General.getStringFromObject(entry, "llt_name"));
          ((TextView) holder.itemView.findViewById(R.id.lblCode)).setText(General.getStringFromObject(entry, "code"));
          ((TextView) holder.itemView.findViewById(R.id.lblMatch)).setText(
                  String.format("%2.0f %%", General.getFloatFromObject(entry, "weight") * 100));
        }
      } catch (Exception ex) {
        Log.e(TAG, ex.toString());
      }

    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The null check and reset make repeated calls harmless, whereas a second unbind on the
    // binding would throw.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  @Override
  public boolean onBackPressed() {
    // Always returns false; leaving through the on-screen control goes through back() instead.
    return false;
  }
}
