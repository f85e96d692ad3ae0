/*
 * Shows a list of a subject's completed forms and opens a chosen one for display. When the view is
 * created, the bound views are set up, the Info and subject id are read from the arguments, and
 * two GET calls run one after the other. The first fetches the subject record into subInfo; only
 * after it succeeds does the second fetch the form list into formRecs. A RecyclerView adapter then
 * renders formRecs, and a row tap combines ids from subInfo and the chosen record into arguments
 * for FormRenderFragment. The progress dialog is shown before the first call and dismissed when
 * the second returns or either one fails.
 */
package com.quadetec.datatrakdirect.fragments.menu.ePRO;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EproLongFragment extends Fragment {

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.tableView) RecyclerView tableView;

    /**
     * Subject id from the "subID" argument, used in both request URLs; it stays 0 when no
     * arguments were passed.
     */
    private int subID;
    private Info info;
    /**
     * Subject record from the first request; row taps read sub_ver_id, site_id and sub_id from it,
     * so it is set before the adapter is ever attached.
     */
    private JSONObject subInfo;
    /**
     * Form records from the "rec_list" key of the second response; null until then, which
     * getItemCount reports as zero rows.
     */
    private JSONArray formRecs;
    private AlertDialog activityIndicator;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epro_long, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views; binding must come
        // before configure, which touches btnBack and navTitle.
        unbinder = ButterKnife.bind(this, view);
        configure();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind once and null the reference, because the binding's unbind throws
        // IllegalStateException if it is called a second time.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }


    private void configure() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.my_completed_forms));
        // Info must be supplied here, since loadSystem reads info.wsURL straight away.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            subID = getArguments().getInt("subID");
        }
        activityIndicator = Utilities.progressDialog(requireContext());
        loadSystem();
    }

    private void loadSystem() {
        activityIndicator.show();
        // For subID 42 this builds wsURL followed by "/subject/3/42".
        String getSubject = String.format("%s/subject/3/%s", info.wsURL, subID);
        APIHelper api = new APIHelper(getContext(), info);
        // On success the reply goes on to processGetSubInfo, which chains the form request; on
        // failure only the dialog is dismissed and the list stays empty.
        api.jsonObjectGetRequest(getSubject, (res, ok) -> {
            if (ok) {
                try {
                    processGetSubInfo(res);
                } catch (Exception e) {
                    Log.e("consentTapped", e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });

    }

    private void processGetSubInfo(JSONObject json) {
        // An error string in the body counts as a failure even though the request itself
        // succeeded: the dialog closes, the server message is shown and the form list is never
        // requested.
        String err = General.getErrorFromObject(json);
        if (!err.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_objects), err);
            return;
        }
        // Stored before the second request so that later row taps can read the subject ids.
        subInfo = json;
        String getCS = String.format("%s/form/10/%s", info.wsURL, subID);
        APIHelper api = new APIHelper(getContext(), info);
        api.jsonObjectGetRequest(getCS, (res, ok) -> {
            // The dialog closes as soon as the second reply arrives, whatever its outcome.
            activityIndicator.dismiss();
            if (ok) {
                try {
                    processCurrForm(res);
                } catch (Exception e) {
                    Log.e("consentTapped", e.toString());
                }
            }
        });
    }


    private void processCurrForm(JSONObject json)  {
        String err = General.getErrorFromObject(json);
        if (!err.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_objects), err);
            return;
        }
        // The adapter is created only after formRecs is filled, so its first layout already sees
        // the full row count.
        formRecs = General.getJsonArrayFormObject(json, "rec_list");
        TableAdapter tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableView, tableAdapter);
    }

    @OnClick(R.id.layoutBack)
    public void moveBack() {
        // Returns to the previous entry on the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    }


    /**
     * Binds one row per formRecs entry, using the shared subject card layout.
     */
    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {

            try {
                // Any JSON or lookup failure in this block leaves the recycled row as it was and
                // is only logged.
                JSONObject jo = formRecs.getJSONObject(position);
                String formTitle = General.getStringFromObject(jo, "form_name");
                String formDate = General.getStringFromObject(jo, "trans_date_txt");
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setText(formTitle);
                holder.lblDetail.setText(formDate);
                Drawable statusIcon = CommonFunctions.getSatusIcon(requireContext(), jo, "form_status");
                holder.btnStatus.setBackground(statusIcon);
                // The row id holds the position so the click handler can find its record; for
                // example, position 2 gives id 2 and reads formRecs entry 2.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        JSONObject frm = formRecs.getJSONObject(v.getId());
                        int subVerID = General.getIntFromObject(subInfo, "sub_ver_id");
                        int siteID = General.getIntFromObject(subInfo, "site_id");
                        // This local subID comes from the fetched subject record, not from the
                        // fragment's argument field.
                        int subID = General.getIntFromObject(subInfo, "sub_id");
                        int transID = General.getIntFromObject(frm, "trans_id");
                        int formID = General.getIntFromObject(frm, "form_id");
                        int intID = General.getIntFromObject(frm, "int_id");
                        int veeID = General.getIntFromObject(frm, "vee_id");
                        Bundle bundle = new Bundle();
                        bundle.putInt("intID", intID);
                        bundle.putInt("siteID", siteID);
                        bundle.putInt("formID", formID);
                        bundle.putInt("transID", transID);
                        bundle.putInt("verID", subVerID);
                        bundle.putInt("subID", subID);
                        bundle.putInt("veeID", veeID);
                        // fkID is fixed at -1, and formType and level at 3, for every form opened
                        // from this list.
                        bundle.putInt("fkID", -1);
                        bundle.putInt("formType", 3);
                        bundle.putInt("level", 3);
                        bundle.putParcelable("Info", info);
                        FormRenderFragment goRender = new FormRenderFragment();
                        goRender.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(goRender);
                    } catch (JSONException e) {
                        Log.e("TAG", e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e("TAG", e.toString());
            }

        }

        @Override
        public int getItemCount() {
            return formRecs != null ? formRecs.length() : 0;
        }



    }

}
