/*
 * Lists a subject's unscheduled visit events and opens a one-off or cyclical visit screen for the
 * tapped event. setInfo must be called before the view is created, because onCreateView runs
 * setColors, which reads subInfo and starts loadSystem using info.wsURL. Two requests run in
 * sequence: the first stores unsch_list, and only its success sends the second, whose fields
 * replace the header labels before the list is attached. The progress dialog is shown once and
 * dismissed when either request fails or the second succeeds.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UncheduledVisitsFragment extends Fragment {

    private static final String TAG = "UnscheduledVisits";

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.btnInfo)
    ImageButton btnInfo;

    @BindView(R.id.labelUnSchVisits)
    TextView labelUnSchVisits;

    @BindView(R.id.lblDesc)
    TextView lblDesc;

    @BindView(R.id.tableUnSchVisits)
    RecyclerView tableUnSchVisits;

    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    @BindView(R.id.lblSite1)
    DLabel lblSite;

    @BindView(R.id.lblSubject1)
    DLabel lblSubject;

    @BindView(R.id.lblVersion1)
    DLabel lblVersion;

    private Info info;
    /**
     * Set only through setInfo. Read for sub_id and the first header labels, and passed on as a
     * JSON string to the next screen.
     */
    private JSONObject subInfo;
    private int subID;
    /**
     * Null until the first response; getItemCount returns 0 until then.
     */
    private JSONArray unschList;
    private AlertDialog activityIndicator;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uncheduled_visits, container, false);
        ButterKnife.bind(this, view);
        // Besides styling the views, setColors reads subInfo and starts the network load.
        setColors();
        return view;
    }

    /**
     * Stores the references only; it must precede onCreateView, or setColors reads a null subInfo
     * and loadSystem a null info.
     */
    public void setInfo(Info info, JSONObject subInfo) {
        this.info = info;
        this.subInfo = subInfo;
    }

    private void setColors() {
        ll_content.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.unscheduled_visits));
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        ll_content.setBackgroundColor(ContextCompat.getColor(this.requireContext(), R.color.bg_color));
        labelUnSchVisits.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        // subID must be set here, before loadSystem puts it into the request path.
        subID = General.getIntFromObject(subInfo, "sub_id");
        // The labels are first filled from subInfo, then overwritten by processSubAudit with the
        // second response's values.
        lblSite.setText(General.getStringFromObject(subInfo, "site_name"));
        lblSubject.setText(General.getStringFromObject(subInfo, "sub_profile_id"));
        lblVersion.setText(String.format("Version - %s", General.getStringFromObject(subInfo, "sub_ver_txt")));
        activityIndicator = Utilities.progressDialog(getContext());
        loadSystem();
    }


    private void loadSystem() {
        // With wsURL W and subID 12 the first request path is W/subject/6/12.
        String strURL = String.format("%s/subject/6/%s", info.wsURL, subID);
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(strURL, (member, success) -> {
            if (success) {
                try {
                    processFormComponent(member);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                // A failed first request closes the dialog and leaves the content hidden.
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * The second request is sent only after "unsch_list" parses; a response without it throws
     * here, and the request is never made.
     */
    private void processFormComponent(JSONObject obj) throws JSONException {
        unschList = obj.getJSONArray("unsch_list");
        String strURL = String.format("%s/subject/3/%s", info.wsURL, subID);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(strURL, (response, success) -> {
            // A failed second request closes the dialog without attaching the list.
            if (success)
                processSubAudit(response);
            else
                activityIndicator.dismiss();
        });
    }

    private void processSubAudit(JSONObject jsonObject) {
        activityIndicator.dismiss();
        ll_content.setVisibility(View.VISIBLE);
        lblSite.setText(General.getStringFromObject(jsonObject, "site_name"));
        lblSubject.setText(General.getStringFromObject(jsonObject, "sub_profile_id"));
        lblVersion.setText(String.format("Version - %s", General.getStringFromObject(jsonObject, "sub_ver_txt")));
        // Built only after both responses, so unschList is already set when the adapter first
        // counts rows.
        UnSchAdapter adapter = new UnSchAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableUnSchVisits, adapter);
    }

    @OnClick(R.id.layoutBack)
    public void backToSubjectsTab() {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.layoutInfo)
    void showKeyView() {
        Common.showKeyView(getParentFragmentManager(), info);
    }

    private class UnSchAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int position) {
            try {
                JSONObject data = unschList.getJSONObject(position);
                holder.lblTitle.setText(General.getStringFromObject(data, "ev_name"));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // The status icon is hidden; lblDetail shows the cyclical label instead.
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                int ev_cyclical = General.getIntFromObject(data, "ev_cyclical");
                // Only the value 1 gives the cyclical label; 0 and any other value give the
                // non-cyclical one.
                String cyclicTitle = ev_cyclical != 1 ? getString(R.string.non_cyclical) : getString(R.string.cylical);
                holder.lblDetail.setText(String.format("%s", cyclicTitle));

                // The row id stores the position, which the click handler uses to fetch data1 from
                // unschList.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        JSONObject data1 = unschList.getJSONObject(v.getId());
                        // ev_id, the cyclical flag and the name come from the record captured when
                        // the row was bound, while data1 is looked up through the row id.
                        int ev_id = General.getIntFromObject(data, "ev_id");
                        int ev_cyclical1 = General.getIntFromObject(data, "ev_cyclical");
                        String ev_name = General.getStringFromObject(data, "ev_name");
                        Bundle bundle = new Bundle();
                        // A flag of 0 opens UVFragment; any other value, including 1, opens
                        // CycleFragment.
                        if (ev_cyclical1 == 0) {

                            bundle.putParcelable("Info", info);
                            bundle.putString("ev_name", ev_name);
                            bundle.putString("subInfo", subInfo.toString());
                            // UVFragment receives the whole event record as a JSON string under
                            // "vstType".
                            bundle.putString("vstType", data1.toString());

                            UVFragment destination = new UVFragment();
                            destination.setArguments(bundle);
                            ((HomeActivity) requireActivity()).goToFragment(destination);
                        } else {
                            bundle.putParcelable("Info", info);
                            bundle.putString("subInfo", subInfo.toString());
                            bundle.putString("ev_name", ev_name);
                            // CycleFragment receives the event id instead of the full record.
                            bundle.putInt("ev_id", ev_id);

                            CycleFragment destination = new CycleFragment();
                            destination.setArguments(bundle);
                            ((HomeActivity) requireActivity()).goToFragment(destination);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first response has set unschList.
            return unschList != null ? unschList.length() : 0;
        }
    }
}
