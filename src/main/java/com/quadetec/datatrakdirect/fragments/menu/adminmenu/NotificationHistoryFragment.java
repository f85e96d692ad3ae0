/*
 * Shows the notification history for one ePRO subject. configure reads the subject JSON and Info
 * from the arguments, sets the title from epro_email, hides the back button and calls loadReport.
 * loadReport fetches the notes for epro_id, and processGetNotes either shows the error or stores
 * epro_notes and attaches an adapter that lists each note's message and date.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.content.Context;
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationHistoryFragment extends Fragment {
    private Info info;
    /**
     * Subject record parsed from the subInfo string argument; supplies epro_email for the title
     * and epro_id for the request.
     */
    private JSONObject subInfo;
    /**
     * Notes shown in the list; null until a successful load.
     */
    private JSONArray noteList;
    private AlertDialog activityIndicator;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.tableView) RecyclerView tableView;

    public NotificationHistoryFragment() { }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_notification_history, container, false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    /**
     * Any exception here, such as absent arguments or unparsable subject JSON, is logged and
     * nothing is loaded.
     */
    private void configure() {
        try {
            subInfo = new JSONObject(getArguments().getString("subInfo"));
            info = getArguments().getParcelable("Info");
            navTitle.setText(String.format("Notification History - %s", General.getStringFromObject(subInfo, "epro_email")));

            activityIndicator = Utilities.progressDialog(getContext());
            btnBack.setVisibility(View.GONE);
            loadReport();

        } catch (Exception e) {
            Log.e("NH_configure", e.toString());
        }
    }

    private void loadReport() {
        int epro_id = General.getIntFromObject(subInfo, "epro_id");
        // Builds the notes URL from the subject id; for example, an epro_id of 42 gives a path
        // ending in /epro/3/42.
        String url = String.format("%s/epro/3/%s", info.wsURL, epro_id);
        activityIndicator.show();

        APIHelper helper = new APIHelper(requireContext(), info);
        helper.jsonObjectGetRequest(url, (object, success) -> {
            activityIndicator.dismiss();
            // On failure the spinner is closed and the list stays empty.
            if (success) {
                processGetNotes(object);
            }
        });
    }

    /**
     * A non-empty error is shown in an alert and no adapter is attached; otherwise the notes come
     * from the epro_notes key.
     */
    private void processGetNotes(JSONObject object) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.error_getting_studies), error);
        } else {
            noteList = General.getJsonArrayFormObject(object, "epro_notes");
            NotificationAdapter tableAdapter = new NotificationAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableView, tableAdapter);
        }
    }

    /**
     * Pops this fragment off the parent fragment manager's back stack.
     */
    @OnClick(R.id.layoutBack) void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Each row shows a note's message as the title and its date as the detail, with the status
     * button hidden.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<SubjectsViewHolder>  {

        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contactView = inflater.inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                JSONObject note = noteList.getJSONObject(position);
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.lblTitle.setText(General.getStringFromObject(note, "note_msg"));
                holder.lblDetail.setText(General.getStringFromObject(note, "note_date"));

                // Text sizes are set on each bind, so recycled rows always get these sizes.
                holder.lblTitle.setTextSize(15.0f);
                holder.lblDetail.setTextSize(11.0f);

            } catch (Exception e) {
                Log.e("StudyStatus", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until notes have loaded.
            return noteList != null ? noteList.length() : 0;
        }
    }
}
