/*
 * Lists the PDF report descriptions fetched from dbmerge/4 and highlights a row when it is tapped.
 * onCreateView reads the Info argument, then either fetches the list or redraws the cached
 * rpt_list without a request if an earlier fetch on this fragment instance succeeded.
 * processReports checks the response for an error message first. Only an error-free response sets
 * isLoaded and stores report_list, after which displaySystem attaches a new PdfAdapter that reads
 * rpt_list and row_index.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.quadetec.datatrakdirect.viewholders.PDFViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFReportsFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.tableReports)
    RecyclerView tableReports;

    private Info info;
    private AlertDialog activityIndicator;
    private static final String TAG = "PDFReports";
    /**
     * Reports from the last error-free response; null before then, which gives zero rows.
     */
    private JSONArray rpt_list;
    /**
     * Set once an error-free response is stored. Fragment fields outlive its view, so a view
     * recreated after a back-stack return skips the request.
     */
    private boolean isLoaded;
    /**
     * Position of the highlighted row, where -1 means none.
     */
    private int row_index = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate the resource in the view.
        View view = inflater.inflate(R.layout.fragment_pdfreports, container, false);
        // Bind the view.
        ButterKnife.bind(this, view);

        navTitle.setText(getString(R.string.pdf_reports));
        btnBack.setVisibility(View.VISIBLE);
        Bundle bundle2 = getArguments();
        if(bundle2 != null) {
            info = bundle2.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        // Both branches end in displaySystem: the cached branch at once and the fetch branch after
        // the response arrives.
        if(isLoaded) {
            displaySystem();
        } else {
            loadReports();
        }

        return view;
    }

    private void loadReports() {
        // info and activityIndicator are set only when getArguments() was non-null, so this needs
        // the arguments.
        activityIndicator.show();
        // Builds wsURL + "/dbmerge/4".
        String url = info.wsURL.concat("/dbmerge/" + 4);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processReports(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processReports(JSONObject obj) throws JSONException {
        String msg = General.getErrorFromObject(obj);
        // Any non-empty error text stops here with an alert. isLoaded stays false, so the next
        // view creation requests again.
        if(!msg.isEmpty()) {
            Utilities.showAlert(getContext(), "Error", msg);
            return;
        }

        isLoaded = true;
        rpt_list = obj.getJSONArray("report_list");
        displaySystem();
    }

    private void displaySystem() {
        PdfAdapter adapter = new PdfAdapter();
        // A new adapter each time, reading rpt_list and row_index from the fragment.
        CommonFunctions.decorateTable(getContext(), 1, tableReports, adapter);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Pops this fragment off the parent manager's back stack.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Always answers false.
        return false;
    }

    private class PdfAdapter extends RecyclerView.Adapter<PDFViewHolder> {
        @NonNull
        @Override
        public PDFViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pdfreports, parent, false);
            return new PDFViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PDFViewHolder holder, int position) {
            try {
                JSONObject obj = rpt_list.getJSONObject(position);
                String pdf_desc = General.getStringFromObject(obj, "pdf_desc");
                holder.lblTitle.setText(pdf_desc);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.btnImage.setBackgroundColor(Color.TRANSPARENT);
                holder.btnImage.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.pdf));

                // The position is stored as the view id for the click handler. Tapping row 0 sets
                // row_index to 0, and the rebind paints that row hl_color and every other row
                // card_color.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    row_index = view.getId();
                    notifyDataSetChanged();
                });
                int color = row_index == position ? R.color.hl_color : R.color.card_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), color));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return rpt_list != null ? rpt_list.length() : 0;
        }
    }
}
