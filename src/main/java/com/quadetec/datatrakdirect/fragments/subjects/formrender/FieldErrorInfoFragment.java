/*
 * Builds a list of label and detail string pairs from its arguments and shows them in a dialog.
 * onActivityCreated reads the colours and the mode, fills rows through buildErrorRows or
 * buildSubjectRows, and then attaches InfoAdapter, which reads rows, the two colours and bError at
 * bind time.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog with label and detail rows, in one of two modes chosen by the "Type" argument: "FInfo"
 * shows one field's error ("errorObject": fld_label, fld_error_txt and, for a table cell,
 * fld_table_name and the zero-based fld_table_row); "SInfo" shows the subject's information
 * ("subInfo" and the form's "visit" title). "textColor" and "titleColor" colour the rows.
 */
public class FieldErrorInfoFragment extends DialogFragment {

  @BindView(R.id.tableList)
  RecyclerView tableList;
  @BindView(R.id.lblTitle)
  TextView lblTitle;

  /**
   * Each entry is {label, detail}: the adapter shows index 0 as the title and index 1 as the
   * detail.
   */
  private final ArrayList<String[]> rows = new ArrayList<>();
  private int textColor, titleColor;
  /**
   * True only in FInfo mode, where it switches the detail text to red.
   */
  private boolean bError;

  @Override
  public View onCreateView(
    @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_record_diary, container, false);
    ButterKnife.bind(this, v);
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstance) {
    super.onActivityCreated(savedInstance);
    if (getDialog() != null && getDialog().getWindow() != null)
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    Bundle args = getArguments();
    if (args != null) {
      // Missing colour arguments fall back to black.
      textColor = args.getInt("textColor", Color.BLACK);
      titleColor = args.getInt("titleColor", Color.BLACK);
      try {
        // Any Type other than FInfo, including none, selects the subject view.
        if ("FInfo".equals(args.getString("Type"))) {
          bError = true;
          lblTitle.setText(getString(R.string.field_error));
          // A missing JSON argument parses as an empty object rather than failing; malformed JSON
          // is caught below and logged.
          buildErrorRows(new JSONObject(args.getString("errorObject", "{}")));
        } else {
          lblTitle.setText(getString(R.string.subject_info));
          buildSubjectRows(new JSONObject(args.getString("subInfo", "{}")), args.getString("visit", ""));
        }
      } catch (JSONException e) {
        Log.e("FieldErrorInfo", e.toString());
      }
    }
    // Attached even when arguments are missing or parsing failed, in which case the list shows
    // fewer rows or none.
    CommonFunctions.decorateTable(requireActivity(), 0, tableList, new InfoAdapter());
  }

  private void buildErrorRows(JSONObject error) {
    String label = General.getStringFromObject(error, "fld_label");
    // As in the form's error list, a fld_table_id of -1 means the field is not in a table, and
    // row 0 shows as 1.
    if (error.has("fld_table_id") && General.getIntFromObject(error, "fld_table_id") != -1) {
      // A missing fld_table_id leaves the plain label. Example: fld_label Weight, fld_table_name
      // Vitals and fld_table_row 2 give "Weight  Table: Vitals / 3".
      label = String.format("%s  Table: %s / %s", label, General.getStringFromObject(error, "fld_table_name"),
        General.getIntFromObject(error, "fld_table_row") + 1);
    }
    rows.add(new String[]{label, General.getStringFromObject(error, "fld_error_txt")});
  }

  /**
   * The site, subject, visit and version rows always appear, in that order; cohort and withdrawal
   * rows follow only when they apply.
   */
  private void buildSubjectRows(JSONObject subInfo, String visit) {
    rows.add(new String[]{getString(R.string.site), General.getStringFromObject(subInfo, "site_name")});
    rows.add(new String[]{getString(R.string.subject), General.getStringFromObject(subInfo, "sub_profile_id")});
    rows.add(new String[]{getString(R.string.visit), visit});
    rows.add(new String[]{getString(R.string.version), General.getStringFromObject(subInfo, "sub_ver_txt")});
    String cohort = General.getStringFromObject(subInfo, "coh_desc");
    // A cohort of only spaces counts as none and adds no row.
    if (!cohort.trim().isEmpty())
      rows.add(new String[]{getString(R.string.cohort), cohort});
    // A withdrawn subject adds a row whose detail is wd_date.
    if (General.getBooleanFromObject(subInfo, "sub_wd"))
      rows.add(new String[]{getString(R.string.withdrawn), General.getStringFromObject(subInfo, "wd_date")});
  }

  @OnClick(R.id.llClose)
  void close() {
    dismiss();
  }

  private class InfoAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

    @NonNull
    @Override
    public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
      return new SubjectsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectsViewHolder holder, @SuppressLint("RecyclerView") int pos) {
      String[] row = rows.get(pos);
      // Every row hides the status and disclosure buttons and forces the detail visible; the sizes
      // are in scaled pixels, the unit TextView.setTextSize uses by default.
      holder.btnStatus.setVisibility(View.GONE);
      holder.btnDisclosure.setVisibility(View.GONE);
      holder.lblDetail.setVisibility(View.VISIBLE);
      holder.lblTitle.setTextSize(15);
      holder.lblDetail.setTextSize(11);
      holder.lblTitle.setTextColor(titleColor);
      // An error's text is shown in red, as in the form's error list.
      holder.lblDetail.setTextColor(bError ? Color.RED : textColor);
      holder.lblTitle.setText(row[0]);
      holder.lblDetail.setText(row[1]);
    }

    @Override
    public int getItemCount() {
      return rows.size();
    }
  }
}
