/*
 * Lists the study's ePRO subjects from the web service and lets the user open one subject's
 * notification history or send notifications for the whole study. onCreateView binds the views and
 * calls configure, which reads the arguments, styles the header and starts loadForm. loadForm's
 * GET callback passes the response to processGetSubjects, which stores the subjects in sub_list.
 * The inner StatusAdapter reads sub_list for both its row count and its row contents.
 * sendNoteTapped relies on info and activityIndicator, and only configure sets them, so it depends
 * on configure having run with arguments present.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyNoteStatusFragment extends Fragment {

    private Info info;
    /**
     * Filled from the "currStudyID" argument; Bundle.getInt yields 0 when the key is absent.
     */
    private int currStudyID;
    private AlertDialog activityIndicator;
    /**
     * Stays null until a successful subjects response arrives, and getItemCount treats null as
     * zero rows.
     */
    private JSONArray sub_list;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.tableView) RecyclerView tableView;
    @BindView(R.id.lblSendNote) TextView lblSendNote;

    public StudyNoteStatusFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_notification, container, false);
        // Binding must happen before configure, because configure writes to navTitle, btnBack and
        // lblSendNote.
        ButterKnife.bind(this,view);
        configure();
        return view;
    }

    //private functions
    private void configure(){
        // Without arguments nothing is styled or loaded, and info and activityIndicator stay null.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            currStudyID = getArguments().getInt("currStudyID");
            String currStudyName = getArguments().getString("currStudyName");
            // The title is the study name, a space, then the localized subjects string.
            navTitle.setText(String.format("%s %s", currStudyName, getString(R.string.subjects)));
            btnBack.setVisibility(View.VISIBLE);
            lblSendNote.setText(String.format("%s","Send Notifications"));
            // Styles lblSendNote as a button using the seg_color resource rather than a colour
            // from info.
            General.makeBuilderButton(lblSendNote, ContextCompat.getColor(requireContext(), R.color.seg_color));
            // One progress dialog is created here and reused by both the load request and the send
            // request.
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
    }

    private void loadForm(){
        String subject_url;
        activityIndicator.show();
        // For example, a wsURL of "X" and study 12 give "X/epro/2/12".
        subject_url = String.format("%s/epro/2/%s", info.wsURL, currStudyID);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(subject_url, (responseObject, wsSuccess) -> {
            // The dialog is dismissed before the isAdded check, so it closes even if the fragment
            // has been detached meanwhile.
            activityIndicator.dismiss();
            // Stops here when the fragment is no longer attached, because requireContext and
            // getString would throw.
            if (!isAdded()) return;
            if(wsSuccess){
                processGetSubjects(responseObject);
            }
        });
    }

    private void processGetSubjects(JSONObject responseObject){
        // A non-empty string means the server reported an error, and the table is then left
        // untouched.
        String error = General.getErrorFromObject(responseObject);
        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_studies), error);
        }else{
            // A new adapter is built on each load, and it reads this array by position.
            sub_list = General.getJsonArrayFormObject(responseObject, "epro_subjects");
            StatusAdapter ad = new StatusAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableView, ad);
        }
    }

    //actions
    @OnClick(R.id.lblSendNote)
    public void sendNoteTapped(){
        try{
            // The request body carries the auth_key value and the study id under "st_id".
            JSONObject sendObj = new JSONObject();
            sendObj.put("auth_key","YOUR_AUTH_KEY");
            sendObj.put("st_id", currStudyID);
            activityIndicator.show();
            // Uses the same base wsURL as loadForm, with the "/epro/10" path.
            String url = info.wsURL.concat("/epro/10");
            APIHelper apiHelper = new APIHelper(getContext(), info);
            apiHelper.jsonObjectPostRequest(url, sendObj, (responseObject, wsSuccess) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                // Only a server-reported error is shown to the user; a successful send gives no
                // confirmation.
                if(wsSuccess){
                    String error = General.getErrorFromObject(responseObject);
                    if(!error.isEmpty()){
                        Utilities.showAlert(getContext(), getString(R.string.error_loading_site), error);
                    }
                }
            });
        }catch (Exception exception){
            // Exceptions from building the JSON body or starting the request are only logged.
            Log.e("sendEventTapped", exception.toString());
        }
    }

    @OnClick(R.id.layoutBack) void backTapped(){
        // Pops the back stack, returning to the screen that pushed this fragment.
        getParentFragmentManager().popBackStack();
    }

    //adapter
    private class StatusAdapter extends RecyclerView.Adapter<SubjectsViewHolder>{

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row inflates card_subjects, and SubjectsViewHolder exposes the btnStatus,
            // lblTitle, lblDetail and row views used in binding.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int position) {
            try{
                // The position indexes sub_list directly; on any JSON error the row is left as it
                // was and the error is logged.
                JSONObject sub = sub_list.getJSONObject(position);
                // Visibility and colours are reset on every bind because recycled holders may
                // carry state from another row.
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                String email = General.getStringFromObject(sub, "epro_email");
                String subProfId = General.getStringFromObject(sub, "sub_profile_id");
                String siteName = General.getStringFromObject(sub, "site_name");
                holder.lblTitle.setText(email);
                // For site "North" and subject "S-01", the detail reads "<site>: North -
                // <subject>: S-01", using the localized labels.
                String details = String.format("%s: %s - %s: %s", getString(R.string.site), siteName, getString(R.string.subject), subProfId);
                holder.lblDetail.setText(details);
                holder.lblTitle.setTextSize(15.0f);
                holder.lblDetail.setTextSize(11.0f);

                //row tap
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    int i;
                    i = view.getId();
                    try{
                        // The subject is re-read from sub_list by that index at tap time, not
                        // captured during binding.
                        JSONObject subInfo = sub_list.getJSONObject(i);
                        Bundle args = new Bundle();
                        args.putParcelable("Info", info);
                        // The subject is passed on as its JSON text and info as a Parcelable,
                        // under the keys NotificationHistoryFragment is given.
                        args.putString("subInfo", subInfo.toString());
                        NotificationHistoryFragment df = new NotificationHistoryFragment();
                        df.setArguments(args);
                        ((HomeActivity) requireActivity()).goToFragment(df);
                    }catch (Exception exception){
                        Log.e("Not_history", exception.toString());
                    }
                });
            }catch (Exception exception){
                Log.e("StudyStatus", exception.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 before a successful load, while sub_list is still null.
            return sub_list != null ? sub_list.length() : 0;
        }
    }

}
