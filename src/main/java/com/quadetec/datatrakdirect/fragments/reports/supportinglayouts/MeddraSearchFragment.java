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

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.MeddraAutoCodeHolder;
import com.quadetec.datatrakdirect.viewholders.WhoAutoCodeHolder;

import org.json.JSONArray;

/**
 * Search screen whose menu and row layout depend on mc_type. A value above 1 uses the drug search
 * options and WHO rows; 1 or less uses MedDRA rows and hides the filter row.
 */
public class MeddraSearchFragment extends Fragment implements IOnBackPressed {
  private static final String TAG = "MeddraSearch";
  private int mc_type;
  private Info info;
  private AlertDialog activityIndicator;
  private JSONArray arrMenu;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_meddra_search, container, false);
    // btnBack and the other bound fields stay null until this bind runs.
    ButterKnife.bind(this, v);

    btnBack.setVisibility(View.VISIBLE);
    // The table shows one row per entry here, five in all.
    arrMenu = new JSONArray();
    arrMenu.put("aa");
    arrMenu.put("aa");
    arrMenu.put("aa");
    arrMenu.put("aa");
    arrMenu.put("aa");
    Bundle bundle = this.getArguments();
    // Without arguments, mc_type stays 0 and info stays null, and no menu or table adapter is set
    // up.
    if (bundle != null) {
      // getInt returns 0 when the key is absent, which selects the MedDRA branch.
      mc_type = bundle.getInt("mc_type");
      info = bundle.getParcelable("Info");
      activityIndicator = Utilities.progressDialog(getContext());
      buildMenu();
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
    // Keep this test in step with the ones in TableAdapter, or rows will be cast to the wrong
    // holder type.
    if (mc_type > 1) {
      ll_filters.setVisibility(View.VISIBLE);
      buildDrugMenu();
    } else {
      ll_filters.setVisibility(View.GONE);
      buildMeddraMenu();
    }
    TableAdapter tableAdapter = new TableAdapter();
    CommonFunctions.decorateTable(getContext(), 1, tableObjects, tableAdapter);
  }

  private void buildDrugMenu() {
    String[] searchByArr = {
      "Drug Name",
      "Drug Code",
      "Ingredient"};
    JSONArray array = General.makeFieldChoicesStringArr(searchByArr);
    ddSearchBy.setFieldValue(array, -1);
    String[] filterByArr = {
      "All Matches",
      "Generic Only",
      "Preferred Only",
      "Generic and Preferred"
    };
    array = General.makeFieldChoicesStringArr(filterByArr);
    ddFilterBy.setFieldValue(array, -1);

  }

  private void buildMeddraMenu() {

  }

  /**
   * Tapping layoutBack pops this fragment off the parent's back stack.
   */
  @OnClick(R.id.layoutBack)
  public void back() {
    getParentFragmentManager().popBackStack();
  }


  /**
   * The row count comes from arrMenu. Every row uses the same holder class, chosen by mc_type.
   */
  private class TableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
      // Zero rows when arrMenu is null.
      return arrMenu != null ? arrMenu.length() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // Must match the test in onBindViewHolder, which casts the holder on the same condition.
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
      } catch (Exception ex) {
        // A holder of an unexpected type is logged here instead of crashing the list.
        Log.e(TAG, ex.toString());
      }

    }

  }

  /**
   * Always returns false, so this fragment never consumes the back press itself.
   */
  @Override
  public boolean onBackPressed() {
    return false;
  }
}
