/*
 * Shows a fixed-size, non-cancelable dialog that lists the cohorts returned by a GET to the web
 * service and marks the subject's current cohort with a tick. Tapping a row posts the chosen
 * cohort id and the subject id back to the service. onCreate parses the subject JSON from the
 * arguments, onActivityCreated sizes the window and starts the load, and the response fills
 * cohortList, which the inner adapter reads by position. After a successful change the same
 * subInfo object gets the new cohort id and description; if a CallBack is set, subInfo is passed
 * to it and the dialog is dismissed.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCohortFragment extends DialogFragment {

    private static final String TAG = "ChangeCohort";

    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.table)
    RecyclerView table;
    @BindView(R.id.vuDummy)
    View vuDummy;
    @BindView(R.id.btnClose)
    ProgressCloseButton btnClose;

    /**
     * Optional. When it is null, a successful change still updates subInfo, but nobody is notified
     * and the dialog stays open.
     */
    private CallBack callBack;

    /**
     * Supplies the web-service base URL and is handed to every APIHelper this dialog creates.
     */
    private Info info;
    /**
     * Parsed from the "subInfo" argument and read for the title, the current cohort and sub_id. It
     * is modified in place after a successful change.
     */
    private JSONObject subInfo;
    /**
     * Null until the cohort request succeeds, so until then the adapter reports zero rows.
     */
    private JSONArray cohortList;

    /**
     * Starts as the subject's current cohort and decides which row shows the tick. selectItem
     * overwrites it with the tapped cohort before the request is sent.
     */
    private int cohID;
    private String cohDesc;

    public ChangeCohortFragment() {

    }

    /**
     * Arguments are read before any view exists. If the subject JSON fails to parse, the exception
     * is only logged and subInfo stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            try {
                subInfo = new JSONObject(bundle.getString("subInfo"));
                cohID = General.getIntFromObject(subInfo, "coh_id");
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * The title is the subject's profile id. setCancelable(false) stops back presses and outside
     * taps from closing the dialog, so it closes through the close button or after a successful
     * selection.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_picker_study_host, container, false);
        ButterKnife.bind(this, view);
        lblTitle.setText(General.getStringFromObject(subInfo, "sub_profile_id"));
        setCancelable(false);
        return view;
    }

    /**
     * The window can only be adjusted once the dialog exists. Its background is replaced with a
     * transparent one and its size is fixed at 300 by 400 dp, converted to pixels. The load starts
     * here so that the views bound in onCreateView are ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(Utilities.dpToPx(300), Utilities.dpToPx(400));
        }
        loadData();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Reached through the binding class's click listener on btnClose.
     */
    @OnClick(R.id.btnClose)
    void cancelTapped() {
        dismiss();
    }

    /**
     * btnClose also serves as the progress indicator. A failed request only stops the spinner and
     * leaves the table empty.
     */
    private void loadData() {

        // The spinner is turned off as soon as the response arrives, whatever its outcome.
        btnClose.showProgress(true);

        // getting cohorts
        String urlString = String.format("%s/visit/3", info.wsURL);
        APIHelper ws = new APIHelper(requireContext(), info);
        // The callback receives the parsed body and a success flag, and the body is processed only
        // when the flag is true.
        ws.jsonObjectGetRequest(urlString, (response, success) -> {
            btnClose.showProgress(false);
            if (success) {
                processData(response);
            }
        });
    }

    /**
     * A non-empty error string in the response is shown as a short toast and no table is built.
     * Otherwise coh_list becomes the data and a new adapter is attached through
     * CommonFunctions.decorateTable. Any exception along the way is only logged.
     */
    private void processData(JSONObject response) {

        try {

            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                // %n puts a platform line separator between the heading text and the service's
                // error detail.
                Toast.makeText(getContext(), String.format("%s %n %s", getString(R.string.error_getting_versions), error),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            btnClose.showProgress(false);

            // process data
            cohortList = General.getJsonArrayFormObject(response, "coh_list");

            // set table contents
            TableAdapter tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(getContext(), 0, table, tableAdapter);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Renders one subjects-card row per entry of cohortList, and posts a cohort change when a row
     * is tapped.
     */
    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int position) {
            // A default cohort gets a suffix. For example, coh_desc "Arm A" with coh_default true
            // shows "Arm A (Default)" when default_key is "Default"; a non-default cohort keeps a
            // trailing space after its name.
            try {

                // getting cohort data from array
                JSONObject jsonObject = cohortList.getJSONObject(position);
                String cohName = General.getStringFromObject(jsonObject, "coh_desc");
                // This local cohID shadows the field, so the comparison further down reaches the
                // subject's cohort explicitly through ChangeCohortFragment.this.
                int cohID = General.getIntFromObject(jsonObject, "coh_id");
                boolean isDefault = General.getBooleanFromObject(jsonObject, "coh_default");
                String lblDefault = isDefault ? String.format("(%s)", getString(R.string.default_key)) : "";

                holder.lblTitle.setText(String.format("%s %s", cohName, lblDefault));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                // hiding status button
                holder.btnStatus.setVisibility(View.GONE);

                // style
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                holder.row.setMinimumHeight(Utilities.dpToPx(40));
                holder.btnDisclosure.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tick));
                // Only the row whose coh_id equals the fragment's current cohID shows the tick
                // drawable.
                holder.btnDisclosure.setVisibility(cohID == ChangeCohortFragment.this.cohID ? View.VISIBLE : View.GONE);

                // listener for row press
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        JSONObject cohortObject = cohortList.getJSONObject(v.getId());
                        selectItem(cohortObject);
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Stores the tapped cohort in the fragment fields before the request, builds a body
         * holding coh_id and sub_id, and POSTs it with the spinner running. Exceptions thrown here
         * are logged by the row's click listener.
         */
        private void selectItem(JSONObject cohortObj) throws Exception {
            cohID = General.getIntFromObject(cohortObj, "coh_id");
            cohDesc = General.getStringFromObject(cohortObj, "coh_desc");
            int subID = General.getIntFromObject(subInfo, "sub_id");

            // creating json object to send in api call
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("coh_id", cohID);
            jsonObject.put("sub_id", subID);

            // create api call
            String urlString = info.wsURL.concat("/subject/11");
            btnClose.showProgress(true);
            APIHelper ws = new APIHelper(requireContext(), info);
            ws.jsonObjectPostRequest(urlString, jsonObject, (response, success) -> {
                btnClose.showProgress(false);
                if (success) {
                    try {
                        String error = General.getErrorFromObject(response);
                        // When the service reports an error it is toasted and subInfo is left
                        // unchanged, so the caller still sees the old cohort.
                        if (!error.isEmpty()) {
                            Toast.makeText(getContext(), String.format("%s %n %s", getString(R.string.error_changing_cohort),
                                            error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // subInfo is updated in place, so the object passed to onSuccess is the
                        // one parsed from the arguments, now holding the new coh_id and coh_desc.
                        subInfo.put("coh_id", cohID);
                        subInfo.put("coh_desc", cohDesc);

                        if (callBack != null) {
                            callBack.onSuccess(subInfo);
                            ChangeCohortFragment.this.dismiss();
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return cohortList != null ? cohortList.length() : 0;
        }
    }

    /**
     * Receives the updated subject JSON after a successful cohort change.
     */
    public interface CallBack {
        void onSuccess(JSONObject subInfo);
    }
}
