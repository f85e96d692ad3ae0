/*
 * A bottom-sheet dialog for editing the event report filter: it loads the saved filter and its
 * choice lists, then posts the edited values back. setupDialog inflates and binds the layout,
 * sizes the sheet and calls loadForm. loadForm's response fills two date pickers and the event and
 * user dropdowns through processEventFilter. filterTapped posts the four values, and processSave
 * closes the sheet and calls the callback only when a callback has been set and the response has
 * no error.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.ProcessButton;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnSuccess;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFilterFragment extends BottomSheetDialogFragment {

    private static final String TAG = "EventFilter";

    @BindView(R.id.lblRange) TextView lblRange;
    @BindView(R.id.lblLowDate) TextView lblLowDate;
    @BindView(R.id.lblHighDate) TextView lblHighDate;
    @BindView(R.id.lblEvent) TextView lblEvent;
    @BindView(R.id.lblUser) TextView lblUser;
    @BindView(R.id.btnFilter) ProcessButton btnFilter;
    @BindView(R.id.dtLowDate) CustomDate dtLowDate;
    @BindView(R.id.dtHighDate) CustomDate dtHighDate;
    @BindView(R.id.ddEvent) CustomDD ddEvent;
    @BindView(R.id.ddUser) CustomDD ddUser;
    @BindView(R.id.ll_content) LinearLayout ll_content;

    /**
     * info and activityIndicator are set only when arguments exist; loadForm runs only in that
     * case.
     */
    private Info info;
    /**
     * Set through setCallback. Without it, a successful save leaves the sheet open.
     */
    private OnSuccess callback;
    private AlertDialog activityIndicator;

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_event_filter, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        // The content's parent is the sheet container inside a CoordinatorLayout, so its layout
        // params can take the custom bottom-sheet behaviour.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)((View) contentView.getParent()).getLayoutParams();
        layoutParams.setBehavior(new CustomBottomSheetBehaviour());
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View)contentView.getParent());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The peek height equals the screen height, so the sheet opens at full height.
        bottomSheetBehavior.setPeekHeight(Utilities.getScreenHeight(requireActivity()));

        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
    }

    private void loadForm() {
        setColors();

        String url = info.wsURL.concat("/report/12");
        // Content stays hidden until the response arrives and is shown again whether or not the
        // request succeeded.
        ll_content.setVisibility(View.INVISIBLE);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, isSuccess) -> {
            ll_content.setVisibility(View.VISIBLE);
            if (isSuccess) {
                try {
                    processEventFilter(response);
                }catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processEventFilter(JSONObject object) throws JSONException {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_event_filters), error);
        }else {
            // Unlike the General getters, getJSONArray and getJSONObject throw when a key is
            // missing. The exception is caught and logged in loadForm's callback, leaving the
            // fields unfilled.
            JSONArray eventList = object.getJSONArray("event_list");
            JSONArray userList = object.getJSONArray("user_list");
            JSONObject filterDict = object.getJSONObject("event_filter_dict");

            // The saved target user and event ids preselect the dropdowns below.
            int evTargetUser = General.getIntFromObject(filterDict, "ev_tgt_user");
            int evID = General.getIntFromObject(filterDict, "ev_event");

            // Each list is turned into choices, using the text key as the label and the id key as
            // the value.
            eventList = General.makeFieldChoices(eventList, "sea_event_txt", "sea_event");
            ddEvent.setFieldValue(eventList, evID);

            userList = General.makeFieldChoices(userList, "user_name", "user_id");
            ddUser.setFieldValue(userList, evTargetUser);

            // Both pickers use the formats from info and are then filled with the saved low and
            // high date text.
            dtLowDate.init(getContext(), info.dateFmtX, info.timeFmtX, 1);
            dtLowDate.setText(General.getStringFromObject(filterDict, "ev_lo_date_txt"));

            dtHighDate.init(getContext(), info.dateFmtX, info.timeFmtX, 1);
            dtHighDate.setText(General.getStringFromObject(filterDict, "ev_hi_date_txt"));
        }
    }

    private void setColors() {
        lblRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLowDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblHighDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblEvent.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }

    @OnClick(R.id.btnFilter)
    void filterTapped() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The dates are sent as the pickers' displayed text, and the dropdowns send their
            // current values.
            jsonObject.put("lo_date", dtLowDate.getText());
            jsonObject.put("hi_date", dtHighDate.getText());
            jsonObject.put("user_id", ddUser.getCurrentValue());
            jsonObject.put("event_id", ddEvent.getCurrentValue());

            String url = info.wsURL.concat("/report/5");
            // The button shows its progress state until the response returns, and hideProcess runs
            // on both outcomes.
            btnFilter.showProcess("Filtering...");

            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, jsonObject, (response, isSuccess) -> {
                btnFilter.hideProcess();
                if (isSuccess) {
                    processSave(response);
                }
            });
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSave(JSONObject object) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_filter_failed), error);
        }else {
            if (callback != null) {
                // The sheet is dismissed before the callback runs, so the caller reacts after it
                // has closed.
                dismiss();
                callback.onSuccess();
            }
        }
    }

    public void setCallback(OnSuccess callback) {
        this.callback = callback;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
