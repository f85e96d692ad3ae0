/*
 * Lists the studies that need informed consent for the ePRO id held in Info, and opens the consent
 * form for the one tapped. One GET fetches the study list, stores the whole response and the list
 * on the shared Info, and keeps the entries whose study_consent is true in stList for the adapter.
 * A row tap stores its entry in currDict and starts a chain of POSTs: first the host is set from
 * sp_id, then, only if the host reply names a different st_id, the current study is changed.
 * Either way, continueIC finally reads ids from currDict into an FRModel and opens
 * FormRenderFragment with it.
 */
package com.quadetec.datatrakdirect.fragments.menu.ePRO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectICFragment extends Fragment {

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblDesc) TextView lblDesc;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.tableView) RecyclerView tableView;

    private Info info;
    /**
     * Only the studies whose study_consent is true; row positions index into this array, and while
     * it is null the list shows zero rows.
     */
    private JSONArray stList;
    /**
     * The study entry from the latest tap; it must stay set across the asynchronous host and study
     * calls, because processSetHost and continueIC read it after the replies arrive.
     */
    private JSONObject currDict;
    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_ic, container, false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void configure() {
        // requireArguments throws when no arguments were given, so callers must pass an Info under
        // "Info".
        info = requireArguments().getParcelable("Info");
        navTitle.setText(String.format("%s", "Informed Consent Status by Study"));
        activityIndicator = Utilities.progressDialog(requireContext());
        btnBack.setVisibility(View.VISIBLE);
        loadSystem();
    }


    private void loadSystem() {
        activityIndicator.show();
        // The ePRO id from Info is appended after "/epro/1/" on the web service URL.
        String subUrl = String.format("%s/epro/1/%s", info.wsURL, info.epro_id);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(subUrl, (res, ok) -> {
            // The dialog closes on any reply; a failed request leaves the list empty and shows no
            // message.
            activityIndicator.dismiss();
            if (ok) {
                try {
                    processSubjectStuff(res);
                } catch (Exception e) {
                    Log.e("processSubjectStuff", "" + e.toString());
                }
            }
        });
    }


    private void processSubjectStuff(JSONObject jsn) throws Exception {
        // The raw response is stored on Info before it is checked for an error.
        info.subInfoDict = jsn;
        String err = General.getErrorFromObject(jsn);
        if (err.isEmpty()) {
            info.epro_studies = General.getJsonArrayFormObject(jsn, "study_list");
        }
        // A fresh array is built on each load, so rows are not duplicated; for example, three
        // studies with consent flags true, false and true give two rows, at positions 0 and 1.
        stList = new JSONArray();
        for (int i = 0; i < info.epro_studies.length(); i++) {
            JSONObject jo = info.epro_studies.getJSONObject(i);
            boolean studyConsent = General.getBooleanFromObject(jo, "study_consent");
            if (studyConsent) {
                stList.put(jo);
            }
        }
        ICAdapter icAddapter = new ICAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableView, icAddapter);
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        getParentFragmentManager().popBackStack();
    }


    private void setHost(JSONObject jo) throws Exception {
        currDict = jo;
        int hostID = General.getIntFromObject(jo, "sp_id");
        // The host request goes to the separate tocWSURL, not to wsURL.
        String setHIO = info.tocWSURL.concat("/toc/1");
        JSONObject jsn = new JSONObject();
        jsn.put("host_id", hostID);
        new APIHelper(requireContext(), info).jsonObjectPostRequest(setHIO, jsn, (res, ok) -> {
            // Replies that arrive after the fragment is detached are dropped, because the handlers
            // call requireContext and requireActivity.
            if (!isAdded()) return;
            if (ok) {
                processSetHost(res);
            }
        });
    }


    private void processSetHost(JSONObject jsn) {

        String err = General.getErrorFromObject(jsn);
        // On an error the chain stops here, so the study is not changed and the form is not
        // opened.
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.set_host_failed), err);
            return;
        }

        // long process to set the study id...
        try {
            int studyID = General.getIntFromObject(currDict, "st_id");
            // Compares the tapped entry's study with the st_id in the host reply; for example,
            // tapped 7 and reply 7 skip the study call, while reply 5 first posts st_id 7.
            int currStudyId = General.getIntFromObject(jsn, "st_id");
            if (currStudyId == studyID) {
                // no need to set the study
                continueIC();
            } else {
                // set the study
                String setCurrentStudy = info.wsURL.concat("/user/2");
                JSONObject jsnCurrStudy = new JSONObject();
                jsnCurrStudy.put("st_id", studyID);
                new APIHelper(requireContext(), info).jsonObjectPostRequest(setCurrentStudy, jsnCurrStudy, (res, ok) -> {
                    if (!isAdded()) return;
                    if (ok) {
                        processSetStudy(res);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("processSetHost", "" + e.toString());
        }
    }


    private void processSetStudy(JSONObject json) {
        String err = General.getErrorFromObject(json);
        // An error here stops the chain before the form opens.
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.set_study_failed), err);
            return;
        }
        continueIC();
    }


    private void continueIC() {

        // Reads the entry stored at tap time rather than a parameter, so currDict must still hold
        // the tapped study.
        JSONObject jo = currDict;

        // The study status code and its text are copied onto the shared Info before the form
        // opens.
        info.userCurrentStudyStatus = General.getIntFromObject(jo, "study_status");
        info.userCurrentStudyStatusTxt = General.getStringFromObject(jo, "study_status_txt");


        // build form model
        int verID = General.getIntFromObject(jo, "ver_id");
        int siteID = General.getIntFromObject(jo, "site_id");
        int subID = General.getIntFromObject(jo, "sub_id");
        // The transaction and form ids come from the consent keys cons_trans_id and cons_form_id.
        int transID = General.getIntFromObject(jo, "cons_trans_id");
        int formID = General.getIntFromObject(jo, "cons_form_id");

        FRModel fr = new FRModel();
        fr.setSiteID(siteID);
        fr.setFormID(formID);
        fr.setTransID(transID);
        fr.setVerID(verID);
        fr.setSubID(subID);
        // intID, fkID, veeID and cyID are fixed at -1, and formType and level at 3, for every
        // consent form.
        fr.setIntID(-1);
        fr.setFkID(-1);
        fr.setVeeID(-1);
        fr.setCyID(-1);
        fr.setFormType(3);
        fr.setLevel(3);
        fr.setInfo(info);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FRModel", fr);
        FormRenderFragment goRender = new FormRenderFragment();
        goRender.setArguments(bundle);
        // When the rendered form calls back, HomeActivity's refreshSystem runs.
        goRender.setCallBack(() -> ((HomeActivity) requireActivity()).refreshSystem());
        ((HomeActivity) requireActivity()).goToFragment(goRender);

    }








    /**
     * Shows each stList study as a single title row with the status button hidden.
     */
    private class ICAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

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
                JSONObject jo = stList.getJSONObject(position);
                String studyName = General.getStringFromObject(jo, "level_name");
                boolean studyConsent = General.getBooleanFromObject(jo, "study_consent");
                holder.btnStatus.setVisibility(View.GONE);
                String s1 = String.format("%s", "noconsent");
                // With study_consent true, sub_consent chooses between the cons_only and
                // no_cons_only strings, so a title reads as the level_name, a dash, then that
                // string.
                if (studyConsent) {
                    boolean subConsent = General.getBooleanFromObject(jo, "sub_consent");
                    s1 = String.format("%s", getString(subConsent ? R.string.cons_only : R.string.no_cons_only));
                }
                holder.lblTitle.setText(String.format("%s - %s", studyName, s1));
                // The position is stored as the row id so the click handler reads the matching
                // entry.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        // currDict is set from the tapped row before setHost runs the host, study
                        // and form chain.
                        currDict = stList.getJSONObject(v.getId());
                        setHost(currDict);
                    } catch (Exception e) {
                        Log.e("setHio", e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e("ICAd", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the study list has loaded.
            return stList != null ? stList.length() : 0;
        }
    }

}
