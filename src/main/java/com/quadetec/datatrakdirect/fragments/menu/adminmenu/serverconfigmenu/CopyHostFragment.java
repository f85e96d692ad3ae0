/*
 * Lets an admin copy a study from a chosen source host to a destination server and then shows the
 * copy job's progress. loadForm fetches the host list, processHosts chains a second request for
 * the server list, and processServer fills the two dropdowns from both. A tap on the copy label
 * checks both picks, asks for confirmation, and goCopy starts the job, after which pollJobProgress
 * and processUpdateJobStatus call each other through pollHandler until the job reports 100 or
 * fails. The polling flag and pollHandler are shared across these steps, and onDestroyView cancels
 * any pending poll.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyHostFragment extends Fragment {
    private Info info;
    private String src_ws_url;
    private AlertDialog activityIndicator;
    private TextView lblStatus;
    private JSONArray hosts;
    /**
     * Bound to the main looper, so every delayed pollJobProgress runs on the UI thread and may
     * touch views.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment a copy request is sent until the job fails, errors or reaches 100;
     * while it is set, goCopy starts nothing new.
     */
    private boolean polling;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.ddSourceHost) CSpinner ddSourceHost;
    @BindView(R.id.ddDestSever) CSpinner ddDestSever;
    @BindView(R.id.lblCopyHost) TextView lblCopyHost;
    @BindView(R.id.llStatus) LinearLayout llStatus;
    @BindView(R.id.ll_parent) LinearLayout ll_parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both info and activityIndicator are set only when arguments exist, and loadForm uses
        // both, so the fragment must be created with an "Info" argument.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_copy_host, container, false);
        // Fills the @BindView fields and wires the @OnClick handlers; loadForm needs them bound
        // first.
        ButterKnife.bind(this, view);

        loadForm();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops any queued pollJobProgress so none runs against a destroyed view, and clears
        // polling so a recreated view can start a new job.
        pollHandler.removeCallbacksAndMessages(null);
        polling = false;
        super.onDestroyView();
    }

    private void loadForm() {
        navTitle.setText(getString(R.string.cross_host_copy_study));
        btnBack.setVisibility(View.VISIBLE);
        // The form stays hidden until processServer has both lists to show.
        ll_parent.setVisibility(View.GONE);
        General.makeBuilderButton(lblCopyHost, info.segColor);

        activityIndicator.show();

        String url = info.tocWSURL.concat("/toc/2");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // The spinner is dismissed here only on failure; on success it stays up through the second
        // request in processHosts.
        apiHelper.jsonObjectGetRequest(url, (object, success) -> {
            if (success) {
                processHosts(object);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processHosts(JSONObject object) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_hosts), error);
            return;
        }

        // Kept in a field because goCopy later searches it by host_id for the source host's web
        // service URL and name.
        hosts = General.getJsonArrayFormObject(object, "host_list");

        String url = info.tocWSURL.concat("/toc/4");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (o, success) -> {
            // Dismissed before checking the result, so the spinner closes whether the server-list
            // request succeeds or not.
            activityIndicator.dismiss();
            if (success) {
                try {
                    processServer(o);
                } catch (Exception e) {
                    Log.e("processHosts_Ch", e.toString());
                }
            }
        });
    }

    private void processServer(JSONObject object) throws Exception {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.got_server_list_error), error);
            return;
        }

        ll_parent.setVisibility(View.VISIBLE);
        // Stored on the shared info object rather than in a local field.
        info.serverList = General.getJsonArrayFormObject(object, "server_list");

        JSONArray hostChoices = new JSONArray();
        // Leading placeholder with value -1; copyHostTapped rejects any value <= 0, so the user
        // must pick a real entry.
        hostChoices.put(General.makeChoice(null, -1, false));

        for (int i = 0; i < hosts.length(); i++) {
            JSONObject hostObj = hosts.getJSONObject(i);
            // Label is "host_name - server_name" and the value is host_id, which goCopy matches
            // against the hosts array.
            hostChoices.put(General.makeChoice(String.format("%s - %s",
                    General.getStringFromObject(hostObj, "host_name"),
                    General.getStringFromObject(hostObj, "server_name")),
                    General.getIntFromObject(hostObj, "host_id"), true));
        }
        ddSourceHost.setFieldValue(hostChoices, -1);

        JSONArray serverChoices = new JSONArray();
        serverChoices.put(General.makeChoice(null, -1, false));

        for (int i = 0; i < info.serverList.length(); i++) {
            JSONObject serverObj = info.serverList.getJSONObject(i);
            int serverId = General.getIntFromObject(serverObj, "server_id");
            // Label puts the numeric id first, e.g. server 3 named "Main" shows as "3 - Main"; the
            // value is the same id.
            serverChoices.put(General.makeChoice(String.format("%s - %s", serverId,
                    General.getStringFromObject(serverObj, "server_name")), serverId, true));
        }
        ddDestSever.setFieldValue(serverChoices, -1);
    }

    @OnClick(R.id.lblCopyHost)
    void copyHostTapped() {
        // Catches the -1 placeholder left by processServer.
        if (ddSourceHost.getCurrentValue() <= 0) {
            Utilities.showAlert(getContext(), getString(R.string.source_host_required),
                    getString(R.string.provide_source_host_to_copy));
            return;
        }

        if (ddDestSever.getCurrentValue() <= 0) {
            Utilities.showAlert(getContext(), getString(R.string.destination_server_required),
                    getString(R.string.provide_destination_server_to_copy));
            return;
        }

        // goCopy runs only when OK is pressed; cancel has no action.
        Utilities.customAlert(getContext(), getString(R.string.confirm_study_copy),
                getString(R.string.copy_study_alert), getString(R.string.ok),
                getString(R.string.cancel), this::goCopy, null);
    }

    private void goCopy() {
        try {
            // Takes the first host whose host_id matches the source selection; pollJobProgress
            // builds its URL from the web service URL saved here.
            for (int i = 0; i < hosts.length(); i++) {
                JSONObject hostObj = hosts.getJSONObject(i);
                int host_id = General.getIntFromObject(hostObj, "host_id");
                if (host_id == ddSourceHost.getCurrentValue()) {
                    src_ws_url = General.getStringFromObject(hostObj, "server_webservice_url");
                    break;
                }
            }

            String url = info.tocWSURL.concat("/toc/33");

            // Looks up the selected host's entry again, this time for its host_name.
            String hName = General.getStringFromObject(General.findDictKeyNumber(hosts, "host_id",
                    ddSourceHost.getCurrentValue()), "host_name");

            JSONObject params = new JSONObject();
            params.put("src_host_id", ddSourceHost.getCurrentValue());
            params.put("src_host_name", hName);
            params.put("dest_server_id", ddDestSever.getCurrentValue());
            params.put("auth_key", "AUTH_KEY_PLACEHOLDER");

            // Checked after params are built but before any request, so taps during a running job
            // do nothing; it is set at once so a second tap cannot race the response.
            if (polling) return;
            polling = true;
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, params, (o, success) -> {
                // The response may arrive after the view is gone; returning here avoids touching
                // unbound views.
                if (getView() == null) return;
                // The error is read only from a successful response; on failure it stays empty, so
                // no dialog shows but polling is still cleared below.
                String error = success ? General.getErrorFromObject(o) : "";
                if (!error.isEmpty()) Utilities.showWsError(requireContext(), getString(R.string.job_terminated), error);
                if (!success || !error.isEmpty()) {
                    polling = false;
                    return;
                }

                //asynchronously check the job status
                addProgress();
                // The first poll waits 2000 ms; later polls in processUpdateJobStatus wait 1000
                // ms.
                pollHandler.postDelayed(this::pollJobProgress, 2000);
            });

        } catch (Exception e) {
            Log.e("goCopy", e.toString());
        }
    }

    private void pollJobProgress() {
        JSONObject params = new JSONObject();
        // Polls the source host's own web service rather than tocWSURL, sending an empty body.
        String url = src_ws_url.concat("/study/51");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(url, params, (object, success) -> {
            if (getView() == null) return;
            if (success) {
                processUpdateJobStatus(object);
            } else {
                // A failed poll ends the loop with no retry, leaving the last shown progress on
                // screen.
                polling = false;
            }
        });
    }

    private void processUpdateJobStatus(JSONObject object) {
        String wsError = General.getErrorFromObject(object);
        if (!wsError.isEmpty()) {
            // lblStatus exists here because addProgress ran before the first poll was scheduled.
            lblStatus.setText(String.format("%s - %s", getString(R.string.job_terminated), wsError));
            polling = false;
            return;
        }

        int progress = General.getIntFromObject(object, "job_progress");
        String currentActivity = General.getStringFromObject(object, "status");
        // Produces "<status>: 45% <complete text>" for progress 45; the "%" is passed as an
        // argument so it is not read as a format specifier.
        lblStatus.setText(String.format("%s: %s%s %s", currentActivity, progress, "%",
                getString(R.string.complete)));
        progressBar.setProgress(progress);

        // Any value under 100 schedules another poll one second later; 100 or more ends the loop.
        if (progress < 100) {
            pollHandler.postDelayed(this::pollJobProgress, 1000);
        } else {
            polling = false;
        }
    }

    private CircularProgressBar progressBar;
    private void addProgress() {
        // Each job start appends a new bar and label to llStatus, and the fields always point at
        // the newest pair.
        progressBar = new CircularProgressBar(getContext());
        progressBar.setProgress(0);
        progressBar.setProgressColor(info.segColor);

        progressBar.setProgressWidth(Utilities.dpToPx(10));
        progressBar.showProgressText(true);
        progressBar.useRoundedCorners(true);

        llStatus.addView(progressBar, new LinearLayout.LayoutParams(Utilities.dpToPx(100),
                Utilities.dpToPx(100)));

        lblStatus = new TextView(getContext());
        lblStatus.setText(getString(R.string.copying));
        lblStatus.setPadding(Utilities.dpToPx(5), Utilities.dpToPx(5), Utilities.dpToPx(5), Utilities.dpToPx(5));
        llStatus.addView(lblStatus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Draws progress as an arc starting at 12 o'clock with a centred percentage, animating between
     * values.
     */
    private class CircularProgressBar extends View {

        private float mSweepAngle = 0;
        /**
         * Together with mMaxProgress this maps progress 100 to a full 360-degree circle.
         */
        private final float mMaxSweepAngle = 360;
        private int mStrokeWidth = 20;
        private final int mMaxProgress = 100;
        private boolean mDrawText = true;
        private boolean mRoundedCorners = true;
        private int mProgressColor = Color.BLACK;
        private int mTextColor = Color.BLACK;

        private final Paint mPaint;
        private int mViewWidth;
        private int mViewHeight;

        public CircularProgressBar(Context context) {
            this(context, null);
        }

        public CircularProgressBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Size is read on every draw, so the arc and text follow any layout change.
            initMeasurments();
            drawOutlineArc(canvas);
            if (mDrawText) {
                drawText(canvas);
            }
        }

        private void initMeasurments() {
            mViewWidth = getWidth();
            mViewHeight = getHeight();
        }

        private void drawOutlineArc(Canvas canvas) {
            final int diameter = Math.min(mViewWidth, mViewHeight);
            // Insetting the oval by half the stroke width keeps the stroke inside the view: a 300
            // px view with a 30 px stroke uses an oval from 15 to 285.
            final float pad = (float)(mStrokeWidth / 2.0);
            final RectF outerOval = new RectF(pad, pad, diameter - pad, diameter - pad);

            mPaint.setColor(mProgressColor);

            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            mPaint.setStyle(Paint.Style.STROKE);

            // Start angle -90 puts the arc's origin at the top; the sweep runs clockwise by
            // mSweepAngle degrees.
            canvas.drawArc(outerOval, -90, mSweepAngle, false, mPaint);
        }

        private void drawText(Canvas canvas) {
            // Text height is a fifth of the smaller side, e.g. 60 px in a 300 px view.
            mPaint.setTextSize(Math.min(mViewWidth, mViewHeight) / 5f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The Paint is shared with the arc, so the arc's style, stroke width and colour are
            // replaced here.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mTextColor);

            int xPos = canvas.getWidth() / 2;
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down until the glyphs sit centred vertically.
            int yPos = (int)(canvas.getHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2);

            // Text comes from the animated angle rather than the target value, so the number
            // counts up along with the arc.
            canvas.drawText(calcProgressFromSweepAngle(mSweepAngle) + "%", xPos, yPos, mPaint);
        }

        public void setProgress(int progress) {
            // Animates from the current angle, even mid-animation, to the new target over 400 ms,
            // redrawing each frame.
            ValueAnimator polygonAnimator = ValueAnimator.ofFloat(mSweepAngle, calcSweepAngleFromProgress(progress));
            polygonAnimator.setInterpolator(new DecelerateInterpolator());
            polygonAnimator.setDuration(400);

            polygonAnimator.addUpdateListener(animation -> {
                mSweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            });

            polygonAnimator.start();
        }

        public void setProgressColor(int progressColor) {
            mProgressColor = progressColor;
            invalidate();
        }

        public void setProgressWidth(int strokeWidth) {
            mStrokeWidth = strokeWidth;
            invalidate();
        }

        public void setTextColor(int textColor) {
            mTextColor = textColor;
            invalidate();
        }

        public void showProgressText(boolean showProgressText) {
            mDrawText = showProgressText;
            invalidate();
        }

        public void useRoundedCorners(boolean useRoundedCorners) {
            mRoundedCorners = useRoundedCorners;
            invalidate();
        }

        /**
         * For a sweep of 162 degrees: 100 * 162 / 360 = 45; mid-animation values truncate, so 100
         * degrees shows 27.
         */
        private int calcProgressFromSweepAngle(float sweepAngle) {
            return (int)(mMaxProgress * sweepAngle / mMaxSweepAngle);
        }

        /**
         * For progress 45: 360 / 100 * 45 = 162 degrees.
         */
        private float calcSweepAngleFromProgress(int progress) {
            return mMaxSweepAngle / mMaxProgress * progress;
        }
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        // Returns to the previous screen on the back stack.
        getParentFragmentManager().popBackStack();
    }
}
