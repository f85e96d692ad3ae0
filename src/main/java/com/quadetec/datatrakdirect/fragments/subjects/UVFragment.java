/*
 * Loads, shows and adds visit records for one subject and event, with the cycle id sent as -1 when
 * the event is not cyclical. configure reads the arguments into fields, fills the header labels
 * and calls loadSystem, which fetches the list into veeList and attaches a fresh TableAdapter.
 * addNewTapped posts a new visit and then calls loadSystem again. The adapter reads veeList and,
 * on a row tap, calls openVisit, which packs that row and the saved ids into arguments for
 * UnSchFormFragment. Every request shows activityIndicator until its callback runs.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the visits recorded for one unscheduled event of a subject, or for one cycle of a cyclical
 * event. Opened from UncheduledVisitsFragment (non-cyclical events) and CycleFragment (cycles) with
 * "Info", "subInfo" and "vstType" (the event or cycle record). A visit is added with its date; a
 * tapped visit opens its forms in UnSchFormFragment.
 */
public class UVFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "UVFragment";

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblSite)
    DLabel lblSite;
    @BindView(R.id.lblSubject)
    DLabel lblSubject;
    @BindView(R.id.lblVersion)
    DLabel lblVersion;
    @BindView(R.id.lblEvent)
    DLabel lblEvent;
    @BindView(R.id.lblCycle)
    DLabel lblCycle;
    @BindView(R.id.dtVisitDate)
    CustomDate dtVisitDate;
    @BindView(R.id.lblAdd)
    TextView lblAdd;
    @BindView(R.id.tableVisits)
    RecyclerView tableVisits;

    /**
     * Set by configure from the arguments; info also supplies wsURL and the date and time formats.
     */
    private Info info;
    private JSONObject subInfo;
    /**
     * cyID is -1 whenever bCyclical is false, and it is sent that way in the list URL, the
     * new-visit body and the bundle for UnSchFormFragment.
     */
    private int subID, evID, cyID;
    private String evName, cyName;
    private boolean bCyclical;
    /**
     * Null until the first successful load, which getItemCount reads as zero rows.
     */
    private JSONArray veeList;
    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uv, container, false);
        ButterKnife.bind(this, view);
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        // configure writes to the bound views, so it must run after ButterKnife.bind.
        configure();
        return view;
    }

    private void configure() {
        try {
            Bundle bundle = getArguments();
            // Without arguments nothing is set or loaded, and the screen stays empty.
            if (bundle == null) return;
            info = bundle.getParcelable("Info");
            // Any exception here, such as a missing or malformed JSON string, is logged by the
            // catch below and skips the remaining steps, including the load.
            subInfo = new JSONObject(bundle.getString("subInfo"));
            subID = General.getIntFromObject(subInfo, "sub_id");
            JSONObject vstType = new JSONObject(bundle.getString("vstType"));
            evID = General.getIntFromObject(vstType, "ev_id");
            evName = General.getStringFromObject(vstType, "ev_name");
            // Any non-zero ev_cyclical value counts as cyclical.
            bCyclical = General.getIntFromObject(vstType, "ev_cyclical") != 0;
            // Only a cycle record carries cy_id; a plain event has no cycle.
            cyID = bCyclical ? General.getIntFromObject(vstType, "cy_id") : -1;
            cyName = bCyclical ? General.getStringFromObject(vstType, "cy_name") : "";

            navTitle.setText(evName);
            // Created once here and reused by every request in this fragment.
            activityIndicator = Utilities.progressDialog(getContext());
            General.makeWhiteButton(lblAdd);
            dtVisitDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);

            lblSite.setText(General.getStringFromObject(subInfo, "site_name"));
            lblSubject.setText(General.getStringFromObject(subInfo, "sub_profile_id"));
            lblVersion.setText(General.getStringFromObject(subInfo, "sub_ver_txt"));
            lblEvent.setText(evName);
            lblCycle.setText(bCyclical ? cyName : "N/A");

            loadSystem();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void loadSystem() {
        // Example: subID 12, evID 3 and a non-cyclical event give wsURL followed by
        // /subject/10/12/3/-1.
        String url = String.format("%s/subject/10/%s/%s/%s", info.wsURL, subID, evID, cyID);
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            // Dismissed before any check so the indicator closes on every outcome; on failure or a
            // reported error the previous list stays as it was.
            activityIndicator.dismiss();
            if (!success) return;
            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.error_accessing_records), error);
                return;
            }
            veeList = General.getJsonArrayFormObject(response, "vee_list");
            // A new adapter is built on each load, and it reads veeList when rows are bound, so no
            // data is copied into it.
            CommonFunctions.decorateTable(getContext(), 0, tableVisits, new TableAdapter());
        });
    }

    @OnClick(R.id.lblAdd)
    void addNewTapped() {
        // Trimmed, so a date of only spaces counts as empty and is rejected before any request.
        String date = dtVisitDate.getText().trim();
        if (date.isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.visit_date_empty), getString(R.string.provide_visit_date));
            dtVisitDate.setError(true);
            return;
        }
        // Clears a mark left by an earlier empty attempt.
        dtVisitDate.setError(false);
        try {
            JSONObject params = new JSONObject();
            params.put("sub_id", subID);
            params.put("ev_id", evID);
            // -1 for a non-cyclical event, matching the value used to load the list.
            params.put("cy_id", cyID);
            params.put("ve_date", date);
            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(info.wsURL.concat("/subject/10"), params, (response, success) -> {
                activityIndicator.dismiss();
                if (!success) return;
                String error = General.getErrorFromObject(response);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), getString(R.string.error_adding_visit), error);
                    return;
                }
                // On success the date box is cleared and the list is reloaded, which is the only
                // way the new visit appears.
                dtVisitDate.setText("");
                loadSystem();
            });
        } catch (JSONException e) {
            // If building the body fails, the request is not sent and the indicator is never
            // shown.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Hands the tapped visit to UnSchFormFragment. vee_id and ve_date come from the row and the
     * rest comes from this fragment's fields, with subInfo passed as its JSON text. The cast
     * requires the host activity to be HomeActivity.
     */
    private void openVisit(JSONObject vee) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putString("subInfo", subInfo.toString());
        bundle.putInt("cyID", cyID);
        bundle.putInt("vee_id", General.getIntFromObject(vee, "vee_id"));
        bundle.putString("cyName", cyName);
        bundle.putString("ev_name", evName);
        bundle.putString("ve_date", General.getStringFromObject(vee, "ve_date"));
        bundle.putBoolean("bCyclical", bCyclical);
        UnSchFormFragment destination = new UnSchFormFragment();
        destination.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(destination);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.layoutInfo)
    void showKeyTapped() {
        Common.showKeyView(getParentFragmentManager(), info);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private class TableAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            try {
                JSONObject vee = veeList.getJSONObject(position);
                holder.lblTitle.setText(General.getStringFromObject(vee, "ve_date"));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // Shows the records label followed by no_recs, for example "<records>: 4" when
                // no_recs is 4.
                holder.lblDetail.setText(String.format("%s: %s", getString(R.string.records), General.getIntFromObject(vee, "no_recs")));
                holder.btnDisclosure.setVisibility(View.VISIBLE);
                holder.ll_image.setVisibility(View.GONE);
                // The row's id is set to its position so the listener can find its visit, and a
                // recycled row gets a new id and listener on each bind. Example: the third row
                // gets id 2, and a tap opens veeList entry 2.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        openVisit(veeList.getJSONObject(v.getId()));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                // A bad entry is logged, and that row keeps whatever the recycled holder last
                // showed.
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return veeList != null ? veeList.length() : 0;
        }
    }
}
