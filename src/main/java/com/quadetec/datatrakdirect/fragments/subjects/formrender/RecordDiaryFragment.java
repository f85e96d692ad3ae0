/*
 * Shows a dialog that lists transaction diary entries passed in through its arguments.
 * onCreateView inflates the layout, binds views with ButterKnife, and then calls configure.
 * configure reads two colours and a JSON array string from the arguments, then attaches an inner
 * adapter to the list. The adapter reads the fragment's diary_list and colour fields for each row.
 * Each row shows an event as its title and the event date followed by the user name as its detail.
 * Tapping llClose dismisses the dialog.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDiaryFragment extends DialogFragment {

    private static final String TAG = "RecordDiary";

    @BindView(R.id.tableList)
    RecyclerView tableDiaryList;
    @BindView(R.id.lblTitle)
    TextView lblTitle;

    /**
     * Stays null until configure parses the arguments; getItemCount treats null as an empty list.
     */
    private JSONArray diary_list;

    /**
     * These stay 0 when there are no arguments, and Bundle.getInt also returns 0 for a missing
     * key.
     */
    private int titleColor;
    private int textColor;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_diary , container, false);

        ButterKnife.bind(this, view);

        this.configure();

        return view;
    }

    private void configure() {
        try {

            this.lblTitle.setText(getString(R.string.record_transaction_diary));
            this.tableDiaryList.setVisibility(View.VISIBLE);

            Bundle arguments = this.getArguments();
            if (arguments != null) {

                this.titleColor = arguments.getInt("titleColor");
                this.textColor = arguments.getInt("textColor");
                // A malformed string throws JSONException, which is logged, and
                // showLoadedResponses is skipped, so no adapter is attached.
                this.diary_list = new JSONArray(arguments.getString("diary_list"));
            }

            // Also runs when there are no arguments; diary_list is then still null and the adapter
            // reports zero rows.
            showLoadedResponses();
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the dialog window background transparent; requireNonNull throws
        // NullPointerException if the fragment has no dialog or the dialog has no window.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void showLoadedResponses() {

        SubjectInfoAdapter infoTableAdapter = new SubjectInfoAdapter();
        CommonFunctions.decorateTable(this.requireActivity(), 0, this.tableDiaryList, infoTableAdapter);
    }

    @OnClick(R.id.llClose)
    public void close() {
        this.dismiss();
    }

    private class SubjectInfoAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {

            try {

                JSONObject dataObj = diary_list.getJSONObject(position);

                // The shared card layout has status and disclosure buttons that diary rows do not
                // use, so they are hidden each time a row is bound.
                holder.btnStatus.setVisibility(View.GONE);
                holder.btnDisclosure.setVisibility(View.GONE);

                String UserName = General.getStringFromObject(dataObj, "user_name");
                String sEvent = General.getStringFromObject(dataObj, "event");

                // Builds the detail as date, colon, user name; for example event_date "E" and
                // user_name "U" give "E: U".
                String sEventDate = String.format("%s: %s", General.getStringFromObject(dataObj, "event_date"), UserName);

                holder.lblTitle.setTextColor(titleColor);
                holder.lblDetail.setTextColor(textColor);

                holder.lblDetail.setVisibility(View.VISIBLE);

                // TextView.setTextSize(float) uses scaled-pixel units, so the title is 15sp and
                // the detail 11sp.
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                holder.lblTitle.setText(sEvent);
                holder.lblDetail.setText(sEventDate);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return diary_list != null ? diary_list.length() : 0;
        }
    }
}
