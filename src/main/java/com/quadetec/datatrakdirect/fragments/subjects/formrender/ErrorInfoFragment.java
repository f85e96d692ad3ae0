/*
 * Shows a dialog that lists either the validation errors or the queries of the form shown in a
 * FormRenderFragment, which it gets as its target fragment. onCreateView inflates and binds the
 * layout. onActivityCreated reads the target, picks the list mode and title from its formType, and
 * then attaches the adapter. The adapter reads each row on demand from the target's form_errors
 * array or from getAllQueryList(). Tapping a query row sends the target form to that field and
 * closes the dialog. The target fragment must therefore be set, as a FormRenderFragment, before
 * the dialog is shown.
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
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfoFragment extends DialogFragment {
  /**
   * Data source for every row; it is fetched once in onActivityCreated and read again on each
   * bind, count and click.
   */
  private FormRenderFragment fr;

  @BindView(R.id.tableList)
  RecyclerView tableDiaryList;
  @BindView(R.id.lblTitle)
  TextView lblTitle;

  /**
   * Chooses the list mode: true shows fr.form_errors and false shows the query list. It stays
   * false when there is no target.
   */
  private boolean bNonSubject;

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
    // The window background is made transparent so that only the inflated layout's own drawing is
    // seen behind the content.
    if (getDialog().getWindow() != null)
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    fr = (FormRenderFragment) getTargetFragment();
    if (fr != null) {
      // formType 3 selects the query list, and any other value selects the error list; formType 5
      // therefore also sets bNonSubject, which onBindViewHolder relies on when it reads
      // form_errors.
      if (fr.formType != 3) {
        bNonSubject = true;
        lblTitle.setText(String.format("%s", "Form Errors"));
      } else
        lblTitle.setText(String.format("%s", "Form Query List"));
    }

    loadForm();
  }

  private void loadForm() {
    // A new adapter is built on each call, and it keeps no copy of the data: rows reflect whatever
    // fr's arrays hold at the moment each one is bound.
    SubjectInfoAdapter adapter = new SubjectInfoAdapter();
    CommonFunctions.decorateTable(requireActivity(), 0, tableDiaryList, adapter);
  }

  private class SubjectInfoAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

    @NonNull
    @Override
    public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);

      return new SubjectsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(
      @NonNull SubjectsViewHolder subjectsViewHolder, @SuppressLint("RecyclerView") int pos) {
      // Any JSON, lookup or null failure while binding is only logged, so the row keeps whatever
      // the recycled holder showed before the failing step.
      try {
        subjectsViewHolder.btnStatus.setVisibility(View.GONE);
        subjectsViewHolder.lblTitle.setTextColor(fr.info.titleColor);
        subjectsViewHolder.btnDisclosure.setVisibility(View.GONE);
        subjectsViewHolder.lblDetail.setVisibility(View.VISIBLE);
        subjectsViewHolder.lblTitle.setTextSize(15);
        subjectsViewHolder.lblDetail.setTextSize(11);

        String detail;
        String label;

        // For formType 5 the error text becomes the title and the field label becomes the detail,
        // the reverse of the other error branch below.
        if (fr.formType == 5) {
          JSONObject field_err = fr.form_errors.getJSONObject(pos);

          label = General.getStringFromObject(field_err, "fld_label");
          detail = General.getStringFromObject(field_err, "fld_error_txt");

          subjectsViewHolder.lblTitle.setText(detail);
          subjectsViewHolder.lblDetail.setText(label);
          subjectsViewHolder.lblDetail.setTextColor(fr.info.textColor);
        } else {
          if (bNonSubject) {
            JSONObject field_err = fr.form_errors.getJSONObject(pos);

            detail = General.getStringFromObject(field_err, "fld_error_txt");
            label = General.getStringFromObject(field_err, "fld_label");
            String tableDetail = "";

            // A table id of -1 means the field is not in a table. Otherwise the row is shown
            // 1-based: a stored fld_table_row of 0 with table "Vitals" gives "Table: Vitals / 1".
            if (General.getIntFromObject(field_err, "fld_table_id") != -1) {
              int fldTableRow = General.getIntFromObject(field_err, "fld_table_row");
              tableDetail = String.format("Table: %s / %s",
                General.getStringFromObject(field_err, "fld_table_name"),
                (fldTableRow + 1));
            }

            subjectsViewHolder.lblTitle.setTextColor(fr.info.titleColor);
            subjectsViewHolder.lblDetail.setTextColor(Color.RED);
            subjectsViewHolder.lblTitle.setText(String.format("%s  %s", label, tableDetail));
            subjectsViewHolder.lblDetail.setText(detail);
          } else {
            // Query mode: by default a row reads "Form Based Query" with an empty label, and only
            // qu_type 3 fills in field details.
            JSONObject qu_data = fr.getAllQueryList().getJSONObject(pos);
            label = "";
            String tableDetail = "";
            int qu_type = General.getIntFromObject(qu_data, "qu_type");
            detail = "Form Based Query";
            String status = General.getBooleanFromObject(qu_data, "open") ? "Open" : "Closed";

            // For a field query, the label is the field's report label, or its name when the
            // report label is empty; " - <table name>" is appended when table_id is not -1, and
            // the detail becomes the query message.
            if (qu_type == 3) {
              int fldID = General.getIntFromObject(qu_data, "fld_id");
              int taleID = General.getIntFromObject(qu_data, "table_id");
              tableDetail = "";

              if (taleID != -1)
                tableDetail = String.format(" - %s",
                  General.getFieldFromID(fr.masterFields, taleID).fldTableName);

              Field field = General.getFieldFromID(fr.masterFields, fldID);
              label = field.fldReportLabel.equals("") ? field.fldName : field.fldReportLabel;
              detail = General.getStringFromObject(qu_data, "msg");
            }

            // Example: an open query on field "Weight" in table "Vitals" gives "Open: Weight -
            // Vitals", and a closed form-level query gives "Closed: ".
            label = String.format("%s: %s%s", status, label, tableDetail);
            subjectsViewHolder.lblDetail.setTextColor(Color.RED);
            // Storing the position as the row's id lets the click listener find the query later;
            // the listener looks the entry up again at click time, so it uses the list's current
            // contents.
            subjectsViewHolder.row.setId(pos);
            subjectsViewHolder.row.setOnClickListener(view -> {
              try {
                JSONObject qu_data1 = fr.getAllQueryList().getJSONObject(view.getId());
                int fld_id = General.getIntFromObject(qu_data1, "fld_id");
                int fld_table_nt_id = General.getIntFromObject(qu_data1, "fld_table_nt_id");

                // Sends the form to the page of the field, using the table id when the field is in
                // a table, and closes only after that call returns. If a JSON error occurs, it is
                // logged and the dialog stays open.
                fr.toolBar.navigateToPageWithField(fld_id, fld_table_nt_id);
                dismiss();
              } catch (JSONException e) {
                Log.e("ErrorInfo", e.toString());
              }
            });

            subjectsViewHolder.lblTitle.setText(label);
            subjectsViewHolder.lblDetail.setText(detail);
          }
        }
      } catch (Exception e) {
        Log.e("ErrorInfo", e.toString());
      }
    }

    @Override
    public int getItemCount() {
      // The count follows the same mode flag as binding, and a null list gives zero rows rather
      // than an error.
      if (bNonSubject)
        return fr.form_errors != null ? fr.form_errors.length() : 0;
      else
        return fr.getAllQueryList() != null ? fr.getAllQueryList().length() : 0;
    }
  }

  @OnClick(R.id.llClose)
  public void close() {
    dismiss();
  }
}
