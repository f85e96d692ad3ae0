/*
 * Shows the forms of one unscheduled visit for a subject and opens a tapped form. onCreateView
 * binds the views and calls configure. configure reads the argument Bundle into fields, hides the
 * content and calls loadSystem, which requests the form list for the subject and visit. Its
 * callback, processEventForms, either shows a web-service error or fills the header labels and
 * attaches UnSchAdapter, which reads event_rec, subInfo and lblDate from the enclosing fragment. A
 * tapped row goes to goToFormRender, which passes the form's ids to FormRenderFragment unless the
 * access-right check blocks it.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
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

public class UnSchFormFragment extends Fragment {

    private static final String TAG = "UnschForms";

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.lblDone)
    TextView lblDone;

    @BindView(R.id.btnInfo)
    ImageButton btnInfo;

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

    @BindView(R.id.lblCycle1)
    DLabel lblCycle;

    @BindView(R.id.lblDate1)
    DLabel lblDate;

    private Info info;
    /**
     * Parsed from the "subInfo" argument string; supplies sub_id, the header labels and the site,
     * version and subject ids passed on to the form screen.
     */
    private JSONObject subInfo;
    /**
     * Shown in lblDate, and also used as the row text for any form without a transaction date.
     */
    private String ve_date;
    private int subID;
    private int cyID;
    /**
     * Used both as the last segment of the request path and as "veeID" for the form screen.
     */
    private int vee_id;
    /**
     * Stays null until a successful response arrives, so getItemCount reports 0 before then.
     */
    private JSONArray event_rec;
    private String cyName;
    /**
     * Chooses the cycle label: cyName when true, "N/A" otherwise.
     */
    private Boolean bCyclical;
    /**
     * Created in configure before loadSystem, which shows it; processEventForms or the failure
     * branch dismisses it.
     */
    private AlertDialog activityIndicator;
    /**
     * Access-right flags keyed by string; goToFormRender reads only key "22".
     */
    private JSONObject subAccessRights;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_un_sch_form, container, false);
        // Binding must come before configure, because configure and setColors write to the bound
        // views.
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(this.getString(R.string.done));
        btnInfo.setVisibility(View.VISIBLE);
        // Content stays hidden until processEventForms gets a response without an error.
        ll_content.setVisibility(View.GONE);
        ll_content.setBackgroundColor(ContextCompat.getColor(this.requireContext(), R.color.bg_color));
    }

    /**
     * With no argument Bundle nothing is set and no request is sent. A JSONException while parsing
     * subInfo is logged and skips the remaining steps, including the request.
     */
    private void configure() {
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                subInfo = new JSONObject(bundle.getString("subInfo"));
                subID = General.getIntFromObject(subInfo, "sub_id");
                cyID = bundle.getInt("cyID");
                vee_id = bundle.getInt("vee_id");
                cyName = bundle.getString("cyName");
                String ev_name = bundle.getString("ev_name");
                ve_date = bundle.getString("ve_date");
                bCyclical = bundle.getBoolean("bCyclical");
                subAccessRights = General.getJsonObjectFormObject(subInfo, "subject_access_rights");
                navTitle.setText(ev_name);
                // Must be created before loadSystem, which calls show() on it straight away.
                activityIndicator = Utilities.progressDialog(this.getContext());
                setColors();
                loadSystem();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void loadSystem() {
        activityIndicator.show();
        // With wsURL W, subID 12 and vee_id 7 the request path is W/subject/5/12/7.
        String url = String.format("%s/subject/5/%s/%s", info.wsURL, subID, vee_id);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response, success) -> {
            if (success) {
                try {
                    processEventForms(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                // On failure the dialog is closed but the content stays hidden and no message is
                // shown.
                activityIndicator.dismiss();
            }
        });
    }

    private void processEventForms(JSONObject jsonObject) throws JSONException {
        // Dismissed first so the dialog closes on both the error path and the success path.
        activityIndicator.dismiss();
        String strError = General.getErrorFromObject(jsonObject);
        // A non-empty error string produces an alert and leaves ll_content hidden.
        if (!strError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_accessing_records), strError);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            // A response without "form_list" throws here, before any label is filled.
            event_rec = jsonObject.getJSONArray("form_list");
            lblSite.setText(General.getStringFromObject(subInfo, "site_name"));
            lblSubject.setText(General.getStringFromObject(subInfo, "sub_profile_id"));
            lblVersion.setText(String.format("Version - %s", General.getStringFromObject(subInfo, "sub_ver_txt")));
            lblDate.setText(ve_date);
            lblCycle.setText(bCyclical ? cyName : "N/A");
            // A new adapter is built for each response; decorateTable attaches it to the
            // RecyclerView.
            UnSchFormFragment.UnSchAdapter adapter = new UnSchAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableUnSchVisits, adapter);
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.layoutInfo)
    public void showKeyView() {
        Common.showKeyView(getParentFragmentManager(), info);
    }

    /**
     * Inner, non-static class, so it reads event_rec, subInfo, lblDate and vee_id from the
     * fragment instance.
     */
    private class UnSchAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            SubjectsViewHolder holder = new SubjectsViewHolder(view);
            holder.lblDisclosure.setTag(holder.lblDisclosure.getTextColors());
            return holder;
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder formsViewHolder, int position) {
            try {
                JSONObject data = event_rec.getJSONObject(position);
                String trans_date_txt = General.getStringFromObject(data, "trans_date_txt");
                // A blank or all-space transaction date shows the visit date in a fixed color
                // instead of the form's own date.
                if (trans_date_txt.trim().isEmpty()) {
                    formsViewHolder.lblDisclosure.setText(lblDate.getText());
                    formsViewHolder.lblDisclosure.setTextColor(Color.parseColor("#f56e80"));
                } else {
                    formsViewHolder.lblDisclosure.setText(trans_date_txt);
                    formsViewHolder.lblDisclosure.setTextColor((ColorStateList) formsViewHolder.lblDisclosure.getTag());
                }
                // Sizes and visibility are set on every bind, because holders are reused across
                // rows.
                formsViewHolder.lblDisclosure.setTextSize(11);
                formsViewHolder.lblDisclosure.setVisibility(View.VISIBLE);
                formsViewHolder.lblTitle.setTextSize(15);
                formsViewHolder.lblTitle.setText(data.getString("form_name"));
                formsViewHolder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                if (getContext() != null) {
                    Drawable drawable = CommonFunctions.getSatusIcon(getContext(), data, "form_status");
                    formsViewHolder.btnStatus.setBackground(drawable);
                }
                // The row id holds the bound position; the click handler uses it to look up the
                // record, so the third row has id 2 and opens event_rec entry 2.
                formsViewHolder.row.setId(position);
                formsViewHolder.row.setOnClickListener(v -> {
                    try {
                        goToFormRender(event_rec.getJSONObject(v.getId()));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Collects the site, version and subject ids from subInfo and the transaction, form and
         * int ids from the clicked form record.
         */
        private void goToFormRender(JSONObject data) {
            int ver_id = General.getIntFromObject(subInfo, "sub_ver_id");
            int site_id = General.getIntFromObject(subInfo, "site_id");
            int sub_id = General.getIntFromObject(subInfo, "sub_id");
            int trans_id = General.getIntFromObject(data, "trans_id");
            int form_id = General.getIntFromObject(data, "form_id");
            int int_id = General.getIntFromObject(data, "int_id");
            // The alert appears only when right "22" is false and the form has trans_id above 0.
            // With the right false, trans_id 0 still opens the form; trans_id 5 shows the alert.
            if (!General.getBooleanFromObject(subAccessRights, "22") && trans_id > 0) {
                Utilities.showAlert(getContext(), getString(R.string.no_view_subject_event_rights), getString(R.string.no_view_subject_event_access));
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("intID", int_id);
                bundle.putInt("siteID", site_id);
                bundle.putInt("formID", form_id);
                // fkID, formType and level are fixed values on this screen; every other entry
                // comes from subInfo, the clicked record or this fragment's fields.
                bundle.putInt("fkID", -1);
                bundle.putInt("transID", trans_id);
                bundle.putInt("veeID", vee_id);
                bundle.putInt("cyID", cyID);
                bundle.putInt("verID", ver_id);
                bundle.putInt("formType", 3);
                bundle.putInt("subID", sub_id);
                bundle.putInt("level", 3);
                bundle.putParcelable("Info", info);
                FormRenderFragment destination = new FormRenderFragment();
                destination.setArguments(bundle);
                ((HomeActivity) requireActivity()).goToFragment(destination);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until event_rec is set, so an attached but unloaded list is empty.
            return event_rec != null ? event_rec.length() : 0;
        }
    }
}
