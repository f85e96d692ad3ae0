/*
 * Shows a bottom sheet with the change history of field values as a table of ten columns, built
 * from JSON passed in the fragment arguments. setupDialog inflates and binds the layout, puts
 * CustomBottomSheetBehaviour on the sheet container, sets the peek height to the screen height,
 * and then calls configure. configure runs again on each configuration change: it rereads the
 * arguments, works out the column width from the screen width, rebuilds the header, styles the
 * close label and attaches a new adapter. The header and every row use the same columnWidth and
 * the same column order, so the columns line up.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldAuditFragment extends BottomSheetDialogFragment {
  /**
   * Read from the "Info" parcelable argument; its segColor sets the colour of the close label.
   */
  private Info info;
  /**
   * Parsed from the "rec_change_list" string argument, and an empty array when that key is missing
   * or null. It stays null only when there are no arguments at all, which the adapter counts as
   * zero rows.
   */
  private JSONArray rec_change_list;
  /**
   * Width of each header and row cell, recomputed by setSize() whenever configure runs.
   */
  private int columnWidth;

  //Bindings
  @BindView(R.id.tableView)
  RecyclerView tableView;
  @BindView(R.id.lblClose)
  TextView lblClose;
  @BindView(R.id.llHeader)
  LinearLayout llHeader;

  @Override
  public void setupDialog(Dialog dialog, int style) {
    View view = View.inflate(getContext(), R.layout.fragment_field_audit, null);
    dialog.setContentView(view);
    // Binding
    ButterKnife.bind(this, view);
    // The content view's parent is the sheet container inside a CoordinatorLayout. The custom
    // behaviour is set there before BottomSheetBehavior.from, which accepts only a
    // BottomSheetBehavior, so from() returns that custom instance.
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
    CustomBottomSheetBehaviour behavior = new CustomBottomSheetBehaviour();
    layoutParams.setBehavior(behavior);
    BottomSheetBehavior bottomSheet = BottomSheetBehavior.from((View) view.getParent());
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    // A peek height equal to the full screen height makes the sheet open at full height instead of
    // partly collapsed.
    bottomSheet.setPeekHeight(Utilities.getScreenHeight(requireActivity()));
    configure();
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // A rotation changes the screen width, so the column width, header and adapter are all rebuilt
    // from the arguments.
    configure();
  }

  private void configure() {
    try {
      Bundle args = getArguments();

      // With no arguments, info and rec_change_list keep whatever values they already had.
      if (args != null) {
        info = args.getParcelable("Info");
        if (args.containsKey("rec_change_list") && args.getString("rec_change_list") != null)
          rec_change_list = new JSONArray(args.getString("rec_change_list"));
        else
          rec_change_list = new JSONArray();
      }

      setSize();
      doHeader();
      General.makeBuilderButton(lblClose, info.segColor);
      AuditAdapter adapter = new AuditAdapter();
      CommonFunctions.decorateTable(getContext(), 0, tableView, adapter);
    } catch (JSONException e) {
      Log.e("ConFieldAudit", e.toString());
    }
  }

  private void doHeader() {
    // The header is cleared first so that running configure again replaces the labels instead of
    // adding a second set.
    llHeader.removeAllViews();
    Common.makeLabel(llHeader, getString(R.string.field), columnWidth);
    Common.makeLabel(llHeader, getString(R.string.new_value), columnWidth);
    Common.makeLabel(llHeader, getString(R.string.old_value), columnWidth);
    Common.makeLabel(llHeader, getString(R.string.change_date), columnWidth);
    Common.makeLabel(llHeader, getString(R.string.user), columnWidth);
    Common.makeLabel(llHeader, getString(R.string.reason), columnWidth);
    Common.makeLabel(llHeader, getString(R.string.table), columnWidth);
    Common.makeLabel(llHeader, getString(R.string.row), columnWidth);
    Common.makeLabel(llHeader, "Source RecID", columnWidth);
    Common.makeLabel(llHeader, "Dest RecID", columnWidth);
  }

  private void setSize() {
    int width = Utilities.getScreenWidth(requireActivity());
    boolean isTablet = Utilities.isTablet(requireContext());
    // Phones get wider cells that scroll sideways: a width of 1080 gives 1080 * 1.5 / 10 = 162 per
    // cell, or 1620 for ten columns. A tablet of width 1600 gets 160 per cell, which fills the
    // screen exactly.
    columnWidth = isTablet ? width / 10 : (int) (width * 1.5 / 10);
  }

  @OnClick(R.id.llClose)
  void closeTapped() {
    dismiss();
  }


  private void addRow(LinearLayout layout, JSONObject rec_data) {
    // Row layouts are reused by the RecyclerView, so the old labels are removed before the ten new
    // cells are added.
    layout.removeAllViews();
    layout.setGravity(Gravity.CENTER_VERTICAL);
    layout.setOrientation(LinearLayout.HORIZONTAL);

    String fld_label = General.getStringFromObject(rec_data, "fld_label");
    String newValue = General.getStringFromObject(rec_data, "newvalue");
    String oldValue = General.getStringFromObject(rec_data, "oldvalue");
    String changeDate = General.getStringFromObject(rec_data, "change_date");
    String changeUser = General.getStringFromObject(rec_data, "change_user");
    String reason = General.getStringFromObject(rec_data, "reason");
    String table_name = General.getStringFromObject(rec_data, "table_name");
    String table_row = General.getStringFromObject(rec_data, "table_row");
    String srcRecId = General.getStringFromObject(rec_data, "src_rec_id");
    String destRecId = General.getStringFromObject(rec_data, "dest_rec_id");

    // Cells are added in the same order as the labels in doHeader; reordering one list without the
    // other would misalign the columns.
    Common.makeLabel(layout, fld_label, Gravity.START, columnWidth);
    Common.makeLabel(layout, newValue, Gravity.START, columnWidth);
    Common.makeLabel(layout, oldValue, Gravity.START, columnWidth);
    Common.makeLabel(layout, changeDate, Gravity.START, columnWidth);
    Common.makeLabel(layout, changeUser, Gravity.START, columnWidth);
    Common.makeLabel(layout, reason, Gravity.START, columnWidth);
    Common.makeLabel(layout, table_name, Gravity.START, columnWidth);
    Common.makeLabel(layout, table_row, Gravity.START, columnWidth);
    Common.makeLabel(layout, srcRecId, Gravity.START, columnWidth);
    Common.makeLabel(layout, destRecId, Gravity.START, columnWidth);
  }

  private class AuditAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

    @NonNull
    @Override
    public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);

      return new EmptyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EmptyViewHolder emptyViewHolder, @SuppressLint("RecyclerView") int i) {
      try {
        JSONObject rec_data = rec_change_list.getJSONObject(i);
        addRow(emptyViewHolder.layoutRow, rec_data);
        // Even rows use hl_color and odd rows use card_color, which gives the striped table.
        emptyViewHolder.layoutRow.setId(i);
        emptyViewHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), (i % 2 == 0 ? R.color.hl_color : R.color.card_color)));
      } catch (Exception e) {
        Log.e("DDFrag", e.toString());
      }
    }

    @Override
    public int getItemCount() {
      return rec_change_list != null ? rec_change_list.length() : 0;
    }
  }

  @Override
  public int getTheme() {
    return R.style.BottomSheetDialogTheme;
  }
}
