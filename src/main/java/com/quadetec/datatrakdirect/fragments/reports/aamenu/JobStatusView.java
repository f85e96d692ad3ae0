/*
 * Shows a six-column table of jobs fetched from the service, with swipe-to-delete on each row and
 * a button that deletes all jobs. The owner must call setInfo first: it stores the connection info
 * and screen width, sizes the columns, builds the header and starts the load. Each load fills
 * jobRecs, which the adapter and the swipe handler both read by position. A successful delete
 * schedules a reload one second later, and the return button only reports back through CallBack.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.Progress;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobStatusView extends LinearLayout {
    /**
     * Connection details and segment color; null until setInfo runs, so every request path assumes
     * setInfo has already been called.
     */
    private Info info;
    /**
     * Rows from the last successful load, read by index by both the adapter and the swipe-delete
     * handler; null before the first load.
     */
    private JSONArray jobRecs;
    private CallBack callBack;
    /**
     * colWidth is one sixth of screenWidth, so the six header labels and the six labels in each
     * row line up as columns.
     */
    private int colWidth, screenWidth;

    @BindView(R.id.llHeader) LinearLayout llHeader;
    @BindView(R.id.tableView) RecyclerView tableView;
    @BindView(R.id.progress) Progress progress;
    @BindView(R.id.lblClearJob) TextView lblClearJob;
    @BindView(R.id.lblReturnToReport) TextView lblReturnToReport;

    /**
     * Every constructor chains down to the three-argument one, so the layout is inflated and bound
     * exactly once.
     */
    public JobStatusView(Context context) {
        this(context, null);
    }

    public JobStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JobStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must be called before any tap handler or load runs, since they all read info. Example: a
     * screenWidth of 1205 gives a colWidth of 200, because integer division drops the remainder.
     */
    public void setInfo(Info info, int screenWidth) {
        this.info = info;
        General.makeBuilderButton(lblReturnToReport, info.segColor);
        General.makeBuilderButton(lblClearJob, info.segColor);
        this.screenWidth = screenWidth;

        setSize();
        loadSystem();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the header from the stored screenWidth; the width passed to setInfo is not
        // measured again here.
        setSize();
    }

    private void setSize() {
        colWidth = screenWidth/6;
        addHeader();
    }

    private void init(Context context) {
        // Inflates into this view itself, so binding has to follow inflation or the @BindView
        // fields stay unset.
        View view = inflate(context, R.layout.fragment_job_status, this);
        ButterKnife.bind(this,view);
    }

    private void loadSystem() {
        progress.startAnimate(true);
        String url = info.wsURL.concat("/study/16");
        // The spinner stops whether or not the request succeeded; on failure the table keeps its
        // previous contents.
        new APIHelper(getContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            progress.startAnimate(false);
            if(success)
                processWSCall(result);
        });
    }

    private void processWSCall(JSONObject result) {
        String strError = General.getErrorFromObject(result);
        // A non-empty error from the service is shown and the table is left unchanged, including
        // jobRecs.
        if(!strError.isEmpty()) {
            Utilities.showWsError(getContext(), getContext().getString(R.string.error_getting_objects), strError);
            return;
        }

        jobRecs = General.getJsonArrayFormObject(result, "job_list");
        // A new adapter is created on each load so the table reflects the freshly replaced
        // jobRecs.
        TableAdapter adapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableView, adapter);

        /*
         * Swipe only allow delete
         */
        new SwipeHelper(getContext(), tableView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getContext().getString(R.string.delete),
                        ContextCompat.getColor(getContext(), R.color.deleteColor),
                        pos -> {
                            try {
                                // pos is the swiped row's adapter position, which matches the
                                // index in jobRecs because rows are bound one-to-one from it.
                                JSONObject rec = jobRecs.getJSONObject(pos);
                                int jobId = General.getIntFromObject(rec, "job_id");

                                JSONObject objJson = new JSONObject();
                                objJson.put("job_id", jobId);

                                String url = info.wsURL.concat("/study/22");
                                new APIHelper(getContext(), info).jsonObjectPostRequest(url, objJson, (result1, success1) -> {
                                    if(success1) {
                                        String strError1 = General.getErrorFromObject(result1);
                                        if (!strError1.isEmpty()) {
                                            Utilities.showWsError(getContext(), getContext().getString(R.string.delete_job_failed), strError1);
                                            return;
                                        }
                                        // Reloads after 1000 ms rather than at once; a failed
                                        // request (success1 false) does nothing, and the row
                                        // stays.
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> loadSystem(), 1000);
                                    }
                                });
                            } catch (Exception ex) {
                                // Covers JSON errors from reading the row or building the body;
                                // nothing is shown to the user.
                                Log.e("TAG", ex.toString());
                            }
                        })
                );
            }
        };
    }

    private void addHeader() {
        llHeader.setGravity(Gravity.CENTER_VERTICAL);
        // Cleared first because setSize runs again on a configuration change; without this the
        // header would gain six more labels each time.
        llHeader.removeAllViews();

        makeHeaderLabel(llHeader, getContext().getString(R.string.job_description), colWidth, 0);
        makeHeaderLabel(llHeader, getContext().getString(R.string.job_start), colWidth, 1);
        makeHeaderLabel(llHeader, getContext().getString(R.string.job_end), colWidth, 2);
        makeHeaderLabel(llHeader, getContext().getString(R.string.status), colWidth, 3);
        makeHeaderLabel(llHeader, getContext().getString(R.string.job_progress), colWidth, 4);
        makeHeaderLabel(llHeader, getContext().getString(R.string.user), colWidth, 5);
    }

    /**
     * The id is the column index, 0 to 5. Text size is 12 when the reported screen width is under
     * 600 and 13 otherwise; the cast requires the header to live in an Activity context.
     */
    private void makeHeaderLabel(LinearLayout vwHeader, String title, int colWidth, int id) {
        TextView lblHead = new TextView(vwHeader.getContext());
        lblHead.setText(title);
        lblHead.setId(id);
        lblHead.setGravity(Gravity.START);
        lblHead.setTextColor(Color.WHITE);
        int screenWidth = Utilities.getScreenWidth((Activity) vwHeader.getContext());
        lblHead.setTextSize((screenWidth < 600) ? 12 : 13);
        int margin = Utilities.dpToPx(2);
        lblHead.setPadding(margin, 0, margin, 0);
        vwHeader.addView(lblHead, new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @OnClick(R.id.lblClearJob)
    void clearTapped() {
        // Only the confirm action sends the request; cancel passes null, so dismissing the dialog
        // does nothing.
        Utilities.customAlert(getContext(),
                getContext().getString(R.string.confirm_delete_all_jobs),
                getContext().getString(R.string.confirm_delete_all_jobs_desc),
                getContext().getString(R.string.delete_all_jobs),
                getContext().getString(R.string.cancel), () -> {
                    String url = info.wsURL.concat("/study/23");
                    // Deletes all jobs with an empty JSON body; on success without an error
                    // message the table reloads one second later, as it does after a single
                    // delete.
                    new APIHelper(getContext(), info).jsonObjectPostRequest(url, new JSONObject(), (result, success) -> {
                        if(success) {
                            String strError = General.getErrorFromObject(result);
                            if (!strError.isEmpty()) {
                                Utilities.showWsError(getContext(), getContext().getString(R.string.delete_job_failed), strError);
                                return;
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(() -> loadSystem(), 1000);
                        }
                    });
                }, null
        );
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @OnClick(R.id.lblReturnToReport)
    void returnTapped() {
        // Does nothing if no callback was set.
        if(callBack != null)
            callBack.onSuccess();
    }

    public interface CallBack {
        void onSuccess();
    }

    /**
     * Renders each jobRecs entry as one row of six labels, in the same order and width as the
     * header.
     */
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmptyViewHolder holder, int position) {
            try {
                // Holders are reused, so the old labels must be removed before new ones are added;
                // otherwise rows would grow with each rebind.
                holder.layoutRow.removeAllViews();
                JSONObject rec = jobRecs.getJSONObject(position);

                String jobDesc = General.getStringFromObject(rec, "job_desc");
                String strStart = General.getStringFromObject(rec, "job_start_txt");
                String strEnd = General.getStringFromObject(rec, "job_end_txt");
                String strStatus = General.getStringFromObject(rec, "job_status_txt");
                String progress = General.getStringFromObject(rec, "job_progress");
                String userEmail = General.getStringFromObject(rec, "user_email");

                Common.makeLabel(holder.layoutRow, jobDesc, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, strStart, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, strEnd, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, strStatus, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, progress, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, userEmail, Gravity.START, colWidth);

                // Even positions use bg_color and odd ones card_color; for example, position 3
                // gets card_color.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(getContext(), (position%2 == 0) ? R.color.bg_color : R.color.card_color));
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));

                holder.layoutRow.setId(position);
            } catch (Exception ex) {
                // A failure after removeAllViews leaves the row empty or partly filled; the error
                // is only logged.
                Log.e("TAG", ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the first successful load sets jobRecs.
            return (jobRecs != null) ? jobRecs.length() : 0;
        }
    }
}
