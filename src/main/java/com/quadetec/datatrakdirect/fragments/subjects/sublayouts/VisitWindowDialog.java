/*
 * Shows a dialog listing a subject's visits, each row giving the form name, the transaction date
 * with the interval or event name, and a status icon. The subject, its access rights, the visit
 * array, the site id and Info all come from the fragment arguments, which configure parses before
 * it creates the adapter. Tapping a row looks the visit up by the row's position and checks the
 * subject's access right. If that right is granted, it closes the dialog and opens the form
 * renderer with an FRModel built from the visit and the subject. Back presses and outside taps do
 * not close it; the close button or a permitted row tap does.
 */
package com.quadetec.datatrakdirect.fragments.subjects.sublayouts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitWindowDialog extends DialogFragment {

    private final String TAG = "SubInfoDialog";

    @BindView(R.id.tableList)
    RecyclerView tableList;

    /**
     * Filled by configure from the arguments; getItemCount treats a null arrVisits as zero rows.
     */
    private JSONArray arrVisits;
    private JSONObject subDict, subAccessRights;
    private int siteID;
    private Info info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sweet_alert layout must hold tableList and llClose, and bind must run before
        // configure, which uses tableList.
        View view = inflater.inflate(R.layout.sweet_alert, container, false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void configure() {
        Bundle mBundle = getArguments();
        // Without arguments nothing is parsed and no adapter is set, so the list stays empty.
        if (mBundle == null) {
            return;
        }

        // A missing string key makes requireNonNull throw and malformed JSON throws JSONException;
        // both land in the catch below, and the adapter is then never created.
        try {
            subDict = new JSONObject(Objects.requireNonNull(mBundle.getString("subDict")));
            subAccessRights = new JSONObject(Objects.requireNonNull(mBundle.getString("subAccessRights")));
            arrVisits = new JSONArray(Objects.requireNonNull(mBundle.getString("visits")));
            siteID = mBundle.getInt("siteID");
            info = mBundle.getParcelable("Info");

            // The adapter is created only after arrVisits is set, so its first getItemCount sees
            // the full array.
            SubjectInfoAdapter infoAdapter = new SubjectInfoAdapter();
            CommonFunctions.decorateTable(requireContext(), 0, tableList, infoAdapter);

        } catch (Exception error) {
            Log.e("VW_Configure", error.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the window background transparent so only the inflated layout's own drawing shows.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // With cancel disabled, Back and outside taps do not dismiss; closeTapped and
        // navigateToForm are the dismiss paths.
        setCancelable(false);
    }

    @OnClick(R.id.llClose)
    void closeTapped() {
        dismiss();
    }

    private void navigateToForm(JSONObject visit) {
        // Without the right stored under key "22" in subAccessRights, an alert is shown and the
        // dialog stays open.
        if (!General.getBooleanFromObject(subAccessRights, "22")) {
            Utilities.showAlert(getContext(), getString(R.string.no_view_subject_event_rights), getString(R.string.no_view_subject_event_access));
            return;
        }
        dismiss();
        // Visit-level ids come from the tapped visit, subject-level ids from subDict, and siteID
        // and info from the arguments; a missing key yields whatever General.getIntFromObject
        // returns for it.
        FRModel frModel = new FRModel();
        frModel.setIntID(General.getIntFromObject(visit, "int_id"));
        frModel.setSiteID(siteID);
        frModel.setFormID(General.getIntFromObject(visit, "form_id"));
        frModel.setTransID(General.getIntFromObject(visit, "trans_id"));
        frModel.setVeeID(General.getIntFromObject(visit, "vee_id"));
        frModel.setVerID(General.getIntFromObject(subDict, "sub_ver_id"));
        frModel.setSubID(General.getIntFromObject(subDict, "sub_id"));

        // These three values are fixed for every form opened from this dialog.
        frModel.setFkID(-1);
        frModel.setLevel(3);
        frModel.setFormType(3);
        frModel.setInfo(info);

        Common.moveToFormRender(requireActivity(), frModel);
    }

    /**
     * Holds one row's views; the constructor binds them through ButterKnife, so the row layout
     * must contain all four ids.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.lblSubName)
        TextView lblSubName;

        @BindView(R.id.lblDesc)
        TextView lblDesc;

        @BindView(R.id.imgVisitStatus)
        ImageButton imgVisitStatus;

        @BindView(R.id.layoutRow)
        LinearLayout layoutRow;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Subject info adapter
     */
    private class SubjectInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflated against parent but not attached, since RecyclerView attaches rows itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subject_info, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            try {

                // Rows map one-to-one onto arrVisits by position.
                final JSONObject visit = arrVisits.getJSONObject(position);
                String eventOrVisitName = General.getStringFromObject(visit, "form_name");

                String intervalName = General.getStringFromObject(visit, "int_name");
                String eventName = General.getStringFromObject(visit, "ev_name");
                String transDate = General.getStringFromObject(visit, "trans_date_txt");
                // A literal "null" string from the JSON is treated as empty so it is never shown.
                if (intervalName.equals("null")) {
                    intervalName = "";
                }
                if (eventName.equals("null")) {
                    eventName = "";
                }
                // The event name wins over the interval name, and "Log Form" is used when both are
                // empty. For example, int_name "Week 2" with ev_name "null" gives the
                // trans_date_txt value followed by " - Week 2".
                String visitName = intervalName;
                if (!eventName.equals("")) {
                    visitName = eventName;
                }
                if (visitName.equals("")) {
                    visitName = "Log Form";
                }
                String strDetail = String.format("%s - %s", transDate, visitName);

                holder.lblSubName.setText(eventOrVisitName);
                holder.lblSubName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                holder.lblDesc.setText(strDetail);
                holder.lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // CommonFunctions.getSatusIcon picks the icon from the visit's form_status value,
                // and it is set as the button background.
                Drawable imgSatus = CommonFunctions.getSatusIcon(requireContext(), visit, "form_status");
                holder.imgVisitStatus.setBackground(imgSatus);

                // The row id carries the visit position for the click handler
                holder.layoutRow.setId(position);
                // At click time the listener reads the position back from the view id and passes
                // that visit to navigateToForm, which does the rights check.
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        JSONObject selectedVisit = arrVisits.getJSONObject(view.getId());
                        navigateToForm(selectedVisit);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                // Any error while binding is logged, and the row keeps whatever it already showed.
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until configure has parsed the visits.
            return (arrVisits != null) ? arrVisits.length() : 0;
        }
    }
}
