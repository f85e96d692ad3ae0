/*
 * Shows the current study's subjects in a list and lets the user hand the device to one of them.
 * The subject list arrives as a JSON string in the arguments. checkFinished polls every 500 ms on
 * the main looper. Whenever the bFinishedLoad gate is open, it sends the next batch of up to ten
 * sub_id values to the form/13 endpoint. processDueForms then writes due-form, due-activity and
 * consent values back into those same sub_list objects and refreshes the adapter. Tapping a row
 * records the handoff and opens either the consent form or the ePRO forms screen.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.fragments.menu.ePRO.ePROFormsFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.listeners.OnHelpPressed;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandoffFragment extends Fragment implements IOnBackPressed, OnHelpPressed {

    private static final String TAG = "HandoffFragment";
    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and are null before that
     * call.
     */
    @BindView(R.id.rlContainer)
    CRelativeLayout rlContainer;
    @BindView(R.id.lblHandoff)
    TextView lblHandoff;
    @BindView(R.id.tableHandoff)
    RecyclerView tableHandoff;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    private TableAdapter adapter;
    private Info info;
    /**
     * The adapter reads rows from this array by position, and processDueForms changes its objects
     * in place, so each row's text follows the latest server values.
     */
    private JSONArray sub_list;
    private int subID;
    /**
     * Gate for the polling loop: true means no request is in flight and checkFinished may send the
     * next batch.
     */
    private boolean bFinishedLoad;
    /**
     * recCount is the index of the next subject to send, recLoad the batch size and maxRecs the
     * total; with 23 subjects the batches cover indices 0 to 9, 10 to 19 and 20 to 22.
     */
    private int recCount;
    private int recLoad;
    private int maxRecs;

    public HandoffFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_handoff, container, false);
        // Binding has to happen before loadSystem, which sets colours and the adapter on the bound
        // views.
        ButterKnife.bind(this, rootView);

        /* Set the back button visible */
        btnBack.setVisibility(View.VISIBLE);

        /* Load page title */
        navTitle.setText(getString(R.string.handoff_manager));

        loadSystem();

        return rootView;
    }

    private void loadSystem() {

        try {

            Bundle bundle = this.getArguments();
            // Without arguments no adapter is attached and no polling starts, so the list stays
            // empty.
            if (bundle == null) return;

            info = bundle.getParcelable("Info");
            // A missing or malformed sub_list string throws here and is only logged by the catch
            // below, so the rest of loadSystem is skipped.
            sub_list = new JSONArray(bundle.getString("sub_list"));

            /* Load colours */
            rlContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
            lblHandoff.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

            /* Load table */
            adapter = new TableAdapter();
            // The adapter is attached before any server data arrives, so rows first show only
            // subject and site.
            CommonFunctions.decorateTable(getContext(), 0, tableHandoff, adapter);

            /* Now load the forms from the server */
            loadCRFs();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void loadCRFs() throws Exception {
        // Resets the batch cursor and opens the gate, then starts the loop by calling
        // checkFinished once directly.
        recCount = 0;
        recLoad = 10;
        maxRecs = sub_list.length();
        bFinishedLoad = true;
        checkFinished();
    }

    private void checkFinished() {

        try {

            // While a request is in flight the batch step is skipped and only the next poll is
            // scheduled.
            if (bFinishedLoad) {

                JSONArray arr = new JSONArray();

                int toRecords = recCount + recLoad;

                int i;
                // Copies sub_id values from recCount up to toRecords, stopping early at maxRecs;
                // with recCount 20, recLoad 10 and maxRecs 23, indices 20, 21 and 22 are sent and
                // recCount becomes 23.
                for (i = recCount; i < toRecords; i++) {
                    if (i == maxRecs) break;
                    JSONObject sub = sub_list.getJSONObject(i);
                    arr.put(General.getIntFromObject(sub, "sub_id"));
                }

                /* Update rec count */
                recCount = i;

                /* Run query */
                if (arr.length() == 0) return;
                // Closed here and reopened once the request's callback has run, whether or not the
                // request succeeded, so later passes can send the next batch.
                bFinishedLoad = false;
                loadSubjectDueForms(arr);
            }

            // Each posted check holds a reference to this fragment until it runs.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::checkFinished, 500);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void loadSubjectDueForms(JSONArray arr) throws Exception {

        /* Create the form parameters */
        String wsURL = String.format("%s/form/13", info.wsURL);
        // The body carries the current study's id, name and status, plus the batch of sub_id
        // values under sub_list.
        JSONObject fp = new JSONObject();
        fp.put("st_id", info.userCurrentStudyID);
        fp.put("st_name", info.userCurrentStudyName);
        fp.put("st_status", info.userCurrentStudyStatus);
        fp.put("st_status_txt", info.userCurrentStudyStatusTxt);
        fp.put("sub_list", arr);

        /* Run the query */
        APIHelper api = new APIHelper(requireContext(), info);
        // The callback ignores the result when success is false, but still reopens the gate.
        api.jsonObjectPostRequest(wsURL, fp, (result, success) -> {
            // Only a successful response is processed; after a failure those subjects keep no
            // server values, since recCount has already moved past them and they are not sent
            // again.
            if (success) {
                try {
                    processDueForms(result);
                } catch (Exception e) {
                    Log.e("processDueForms", e.toString());
                }
            } else {
                Log.e(TAG, "Due forms request failed");
            }
            bFinishedLoad = true;
        });
    }

    private void processDueForms(JSONObject response) throws Exception {

        /* Process the returned data */
        JSONArray subrecs = General.getJsonArrayFormObject(response, "subrecs");

        // Each returned record is matched back to its sub_list entry by sub_id, and records with
        // no match are skipped.
        for (int i = 0; i < subrecs.length(); i++) {

            /* Get the details of the subject from the api call */
            JSONObject subj = subrecs.getJSONObject(i);
            int sub_id = General.getIntFromObject(subj, "sub_id");

            /* Get the matching details from the subject list */
            JSONObject s = General.findDictKeyNumber(sub_list, "sub_id", sub_id);
            if (s == null) continue;

            /* Get, update and store the relevant information */
            JSONArray form_list = General.getJsonArrayFormObject(subj, "form_list");
            JSONArray act_list = General.getJsonArrayFormObject(subj, "act_list");
            boolean sub_consent = General.getBooleanFromObject(subj, "sub_consent");

            // Only counts are stored, not the arrays; sub_consent goes through
            // General.numberWithBool and onBindViewHolder later reads it back with
            // getBooleanFromObject.
            s.put("noforms", form_list.length());
            s.put("noacts", act_list.length());
            s.put("sub_consent", General.numberWithBool(sub_consent));
        }

        /* Update the display */
        adapter.notifyDataSetChanged();

        // The request callback sets the flag again after this method returns, so the gate ends up
        // open whether or not processing threw.
        bFinishedLoad = true;

    }

    @OnClick(R.id.layoutBack)
    public void back() {
        bFinishedLoad = true;
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void helpPressed(boolean helpMode) {
        // Forwards the help toggle, with info, to the container layout.
        rlContainer.enableHelpMode(info, helpMode, 6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.bFinishedLoad = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.bFinishedLoad = true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Binds one row per sub_list entry and handles the row tap that starts a handoff.
     */
    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            /* Create the card view for the data */
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {

            try {

                /* Get the subject for this row */
                JSONObject v = sub_list.getJSONObject(position);

                /* Create the row labels */
                String noforms, noacts, shdrConsent;
                // The Forms Due and Activities Due parts are empty strings until processDueForms
                // has stored the counts.
                noforms = v.has("noforms") ? String.format(" - Forms Due: %s", General.getIntFromObject(v, "noforms")) : "";
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                noacts = v.has("noacts") ? String.format(" - Activities Due: %s", General.getIntFromObject(v, "noacts")) : "";

                // The consent part is shown only when consent is in use and the server has
                // reported sub_consent. Paper consent is checked first, so uses_paper_consent true
                // shows Using Paper Consent whatever sub_consent holds.
                if (info.use_consent && v.has("sub_consent")) {
                    if (General.getBooleanFromObject(v, "uses_paper_consent")) {
                        shdrConsent = " - Using Paper Consent";
                    } else if (General.getBooleanFromObject(v, "sub_consent")) {
                        shdrConsent = " - Consented";
                    } else {
                        shdrConsent = " - NOT CONSENTED";
                    }
                } else {
                    shdrConsent = "";
                    holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.card_color));
                }

                /* Update display */
                String sline1 = String.format("%s: %s", getString(R.string.subject),
                        General.getStringFromObject(v, "sub_profile_id"));
                // With site name North, 2 forms and 1 activity due and consent recorded, the
                // detail line ends with: North - Forms Due: 2 - Activities Due: 1 - Consented.
                String sline2 = String.format("%s: %s%s%s%s", getString(R.string.site),
                        General.getStringFromObject(v, "site_name"), noforms, noacts, shdrConsent);
                holder.lblTitle.setText(sline1);
                holder.lblDetail.setText(sline2);

                /* Set the size */
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.btnStatus.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.handoff));

                /* Set the click listener */
                holder.row.setId(position);
                holder.row.setOnClickListener(v1 -> {

                    try {

                        /* Get the selected subject details */
                        JSONObject sub = sub_list.getJSONObject(v1.getId());
                        // subID is written on every tap and passed to the ePRO screen below.
                        subID = General.getIntFromObject(sub, "sub_id");

                        /* Set we are in a handoff */
                        info.bHandoff = true;
                        SharedPreferences prefs = getContext().getSharedPreferences("TK_Handoff", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("bHandoff", true);
                        editor.apply();

                        /* Check to see if consent is required */
                        if (info.use_consent && sub.has("sub_consent")
                                && !General.getBooleanFromObject(sub, "uses_paper_consent")
                                && !General.getBooleanFromObject(sub, "sub_consent")) {
                            addConsent(sub);
                            return;
                        }

                        /* Set the current study as the only participating study */
                        JSONArray participatingStudies = new JSONArray();
                        participatingStudies.put(info.userCurrentStudy);
                        info.epro_studies = participatingStudies;

                        /* Handoff to ePROForms fragment */
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        bundle.putInt("sub_id", subID);
                        Fragment fragment = new ePROFormsFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Disables the bottom bar, then builds a consent form render model and opens it. The model
         * uses the subject's version, site, transaction and id plus info.cons_form_id, with the
         * remaining ids set to -1.
         */
        private void addConsent(JSONObject sub) {

            /* Disable the bottom bar */
            ((HomeActivity) requireActivity()).disableBottomBar(true);

            /* Get the details of the consent form */
            int sub_ver_id = General.getIntFromObject(sub, "sub_ver_id");
            int site_id = General.getIntFromObject(sub, "site_id");
            int sub_id = General.getIntFromObject(sub, "sub_id");
            int cons_trans_id = General.getIntFromObject(sub, "cons_trans_id");
            int formID = info.cons_form_id;

            /* Create the form render model */
            FRModel frModel = new FRModel();
            frModel.setIntID(-1);
            frModel.setSiteID(site_id);
            frModel.setFormID(formID);
            frModel.setTransID(cons_trans_id);
            frModel.setVerID(sub_ver_id);
            frModel.setSubID(sub_id);
            frModel.setFkID(-1);
            frModel.setVeeID(-1);
            frModel.setCyID(-1);
            frModel.setFormType(3);
            frModel.setLevel(3);
            frModel.setInfo(info);

            /* Open the consent form */
            Bundle fargs = new Bundle();
            fargs.putParcelable("FRModel", frModel);
            Fragment fragment = new FormRenderFragment();
            fragment.setArguments(fargs);
            ((HomeActivity) requireActivity()).goToFragment(fragment);
        }

        @Override
        public int getItemCount() {
            // Zero rows until loadSystem has parsed sub_list.
            return sub_list != null ? sub_list.length() : 0;
        }
    }

}
