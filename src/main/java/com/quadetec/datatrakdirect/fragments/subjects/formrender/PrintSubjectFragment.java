/*
 * Works in two modes chosen by currSub: while it is null the table lists the subjects in subList,
 * and once a subject is picked or passed in, loadRecords() sets currSub, fetches that subject's
 * records into recList and rebuilds the table with a fresh adapter that then lists records. Each
 * row's id holds its position, which the row's click handler reads back to pick the subject or
 * record. Printing chains PdfForm stages, each stage's handler setting up and starting the next.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.pdf.PdfForm;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a subject's records. Opened from the Subjects list with "Info" and either "subInfo" (one
 * subject) or "subList" (the list, whose subject is picked first). The subject's records come from
 * subject/3/<sub_id>/-1; a tapped record is printed by PdfForm in record mode (the CRF followed by
 * its query, audit and event reports) and shown in the PDF viewer.
 */
public class PrintSubjectFragment extends DialogFragment {

    private static final String TAG = "PrintSubject";

    @BindView(R.id.tableList)
    RecyclerView tableList;
    @BindView(R.id.lblTitle)
    TextView lblTitle;

    /**
     * info must be present: loadRecords() and the adapter read it without a null check.
     */
    private Info info;
    private JSONArray subList;
    /**
     * Null while subjects are listed; set to the chosen subject as soon as its records are
     * requested.
     */
    private JSONObject currSub;
    /**
     * The current subject's records; null until the first records request succeeds, and counted as
     * empty until then.
     */
    private JSONArray recList;
    private Dialog activityIndicator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record_diary, container, false);
        ButterKnife.bind(this, v);
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // One progress dialog is created per view and shown around each request.
        activityIndicator = Utilities.progressDialog(requireContext());

        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            try {
                // With subInfo the subject list is skipped and the records load at once.
                if (args.containsKey("subInfo")) {
                    loadRecords(new JSONObject(args.getString("subInfo")));
                } else {
                    // A missing subList gives an empty array, so the table shows no rows.
                    subList = new JSONArray(args.getString("subList", "[]"));
                    showSubjects();
                }
            } catch (JSONException e) {
                // Unparseable arguments are only logged, leaving the table without an adapter.
                Log.e(TAG, e.toString());
            }
        }
        return v;
    }

    private void showSubjects() {
        currSub = null;
        lblTitle.setText(getString(R.string.print_subject));
        CommonFunctions.decorateTable(requireContext(), 0, tableList, new PrintAdapter());
    }

    private void loadRecords(JSONObject subject) {
        currSub = subject;
        lblTitle.setText(String.format("%s %s", getString(R.string.print_subject), General.getStringFromObject(subject, "sub_profile_id")));
        activityIndicator.show();
        // For example, a sub_id of 42 gives the service URL followed by /subject/3/42/-1.
        String url = String.format("%s/subject/3/%s/-1", info.wsURL, General.getIntFromObject(subject, "sub_id"));
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            // The indicator is dismissed first so it closes on every outcome, failure included.
            activityIndicator.dismiss();
            // A failed request returns with the subject's title already set and the table
            // unchanged.
            if (!success) return;
            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.error_accessing_records), error);
                return;
            }
            // currSub was set before the request, so the new adapter lists these records.
            recList = General.getJsonArrayFormObject(response, "rec_list");
            CommonFunctions.decorateTable(requireContext(), 0, tableList, new PrintAdapter());
        });
    }

    /**
     * Loads the record and its reports (loadSubjectData), then its images through the in-form
     * print (mode 4), then draws the CRF in record mode (2) and opens the file in the viewer.
     */
    private void printRecord(JSONObject rec) {
        activityIndicator.show();
        PdfForm pdfForm = new PdfForm();
        pdfForm.setContext(requireContext(), info);
        pdfForm.formType = 3;
        pdfForm.pkID = General.getIntFromObject(rec, "trans_id");
        pdfForm.mainFormID = General.getIntFromObject(rec, "form_id");
        pdfForm.level = 3;
        pdfForm.bSingle = true;
        pdfForm.setListener(() -> {
            // A request that failed before the record's form arrived leaves nothing to print.
            if (pdfForm.f == null) { activityIndicator.dismiss(); return; }
            // Registered before loadPDFFormData() is called, so that stage can hand over to the
            // record-mode drawing.
            pdfForm.setCallBack(() -> {
                pdfForm.setPrintMode(2);
                // Replacing the listener means its next call opens the viewer instead of starting
                // another load.
                pdfForm.setListener(() -> {
                    activityIndicator.dismiss();
                    Bundle args = new Bundle();
                    args.putString("title", pdfForm.mainFormName);
                    // The viewer gets the form's name as its title and a fixed file name.
                    args.putString("fileName", "CaseReportForm");
                    PdfViewer viewer = new PdfViewer();
                    viewer.setArguments(args);
                    viewer.show(getParentFragmentManager(), null);
                });
                pdfForm.displayCRF();
            });
            pdfForm.setPrintMode(4);
            pdfForm.loadPDFFormData();
        });
        // The record goes in as a one-item array; currSub is non-null here because record rows
        // only exist after loadRecords().
        pdfForm.loadSubjectData(new JSONArray().put(rec), General.getIntFromObject(currSub, "sub_id"), getParentFragmentManager());
    }

    @OnClick(R.id.llClose)
    void close() {
        dismiss();
    }

    private class PrintAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, @SuppressLint("RecyclerView") int pos) {
            // Any exception while binding is only logged, which can leave the row partly filled.
            try {
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(info.titleColor);
                holder.lblDetail.setTextColor(info.textColor);
                // The row id carries the position, which the click handlers below read back to
                // fetch the item.
                holder.row.setId(pos);
                if (currSub == null) {
                    JSONObject sub = subList.getJSONObject(pos);
                    holder.lblTitle.setText(General.getStringFromObject(sub, "sub_profile_id"));
                    holder.lblDetail.setText(General.getStringFromObject(sub, "site_name"));
                    holder.row.setOnClickListener(view -> {
                        try {
                            loadRecords(subList.getJSONObject(view.getId()));
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    });
                } else {
                    JSONObject rec = recList.getJSONObject(pos);
                    // A scheduled visit shows its name, an unscheduled one its event name.
                    String visit = General.getStringFromObject(rec, "int_name");
                    // A name of only spaces also counts as absent.
                    if (visit.trim().isEmpty()) visit = General.getStringFromObject(rec, "ev_name");
                    holder.lblTitle.setText(General.getStringFromObject(rec, "form_name"));
                    // trim() drops the trailing space when the date is empty, so a visit Week 2
                    // with no date shows just Week 2.
                    holder.lblDetail.setText(String.format("%s %s", visit, General.getStringFromObject(rec, "trans_date_txt")).trim());
                    holder.row.setOnClickListener(view -> {
                        try {
                            printRecord(recList.getJSONObject(view.getId()));
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the same mode switch as binding, and a list not yet loaded counts
            // as zero rows.
            if (currSub == null) return subList != null ? subList.length() : 0;
            return recList != null ? recList.length() : 0;
        }
    }
}
