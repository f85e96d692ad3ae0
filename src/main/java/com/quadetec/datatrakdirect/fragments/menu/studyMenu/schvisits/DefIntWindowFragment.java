/*
 * Edits one interval of the schedule grid in place instead of sending its own request.
 * onCreateView binds the views with ButterKnife. onViewCreated finds the grid through
 * getTargetFragment, fills the time-unit, relative-interval and visit-date-form drop-downs, and
 * loads the current values when an existing interval is edited. saveTapped checks the form, writes
 * every field into the grid's currIntObj, appends it to the grid's interval list if it is new,
 * marks the grid changed, then calls back and closes.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sheet that defines one interval window of the schedule grid. The target must be the
 * SVGridViewFragment that opened it: its bNewInt and currIntObj say which interval is edited.
 * Save writes the values into that interval (a new one is appended to the grid's interval list)
 * and calls back so the grid is redrawn; the grid's own Save sends them to the server.
 */
public class DefIntWindowFragment extends BottomSheetDialogFragment {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView, which needs them non-private;
     * they are null before that call.
     */
    @BindView(R.id.rlContent)
    RelativeLayout rlContent;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblCancel)
    TextView lblCancel;
    @BindView(R.id.lblSave)
    TextView lblSave;

    @BindView(R.id.ddVDFrom)
    CustomDD ddVDFrom;
    @BindView(R.id.ddRelative)
    CustomDD ddRelative;
    @BindView(R.id.ddTimeUnit)
    CustomDD ddTimeUnit;

    @BindView(R.id.txtIntervalName)
    EditText txtIntervalName;
    @BindView(R.id.txtPost)
    EditText txtPost;
    @BindView(R.id.txtLowRange)
    EditText txtLowRange;
    @BindView(R.id.txtHighRange)
    EditText txtHighRange;

    @BindView(R.id.lblIntervalName)
    TextView lblIntervalName;
    @BindView(R.id.lblTimeUnit)
    TextView lblTimeUnit;
    @BindView(R.id.lblPost)
    TextView lblPost;
    @BindView(R.id.lblLowRange)
    TextView lblLowRange;
    @BindView(R.id.lblHighRange)
    TextView lblHighRange;

    /**
     * Set only in onViewCreated, and only when the target is the grid. While it is null, Save just
     * closes the sheet.
     */
    private SVGridViewFragment svGridView;
    private Callback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_def_int_window, container, false);
        ButterKnife.bind(this, view);
        rlContent.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.bg_color)));
        rlHeader.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.seg_color)));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Without the grid as target, the drop-downs stay unfilled and nothing is loaded.
            if (!(getTargetFragment() instanceof SVGridViewFragment)) return;
            svGridView = (SVGridViewFragment) getTargetFragment();

            // The same choices as the interval list editor: 1 Day, 2 Hour, 3 Minute; relative to
            // another interval; the form that holds the visit date.
            JSONArray unitList = new JSONArray();
            // The blank choice with value -1 comes first and matches the -1 passed to
            // setFieldValue, so no unit is chosen until the user picks one. saveTapped rejects -1.
            unitList.put(General.makeChoice("", -1, false));
            unitList.put(General.makeChoice("Day", 1, true));
            unitList.put(General.makeChoice("Hour", 2, true));
            unitList.put(General.makeChoice("Minute", 3, true));
            ddTimeUnit.setFieldValue(unitList, -1);

            JSONArray intervals = new JSONArray();
            for (JSONObject dict : svGridView.getIntervalList()) {
                // Compared by reference, so the interval being edited is left out of the choices
                // and cannot be made relative to itself.
                if (dict != svGridView.currIntObj) intervals.put(dict);
            }
            ddRelative.setFieldValue(General.makeFieldChoices(intervals, "int_name", "int_id"), -1);
            ddVDFrom.setFieldValue(General.makeFieldChoices(svGridView.getFormList(), "form_name", "form_id"), -1);

            JSONObject jo = svGridView.currIntObj;
            lblTitle.setText(svGridView.bNewInt ? "Define New Interval" : "Edit Interval Window");
            // A new interval keeps the blank text fields and the -1 selections set above.
            if (!svGridView.bNewInt) {
                txtIntervalName.setText(General.getStringFromObject(jo, "int_name"));
                ddTimeUnit.setSelection(General.getIntFromObject(jo, "int_timeunit"));
                // The three numbers are stored as ints and shown as their decimal text.
                txtPost.setText(String.valueOf(General.getIntFromObject(jo, "int_days_post_tx")));
                txtLowRange.setText(String.valueOf(General.getIntFromObject(jo, "int_neg_slack")));
                txtHighRange.setText(String.valueOf(General.getIntFromObject(jo, "int_pos_slack")));
                ddRelative.setSelection(General.getIntFromObject(jo, "int_relative"));
                ddVDFrom.setSelection(General.getIntFromObject(jo, "int_vd_form_id"));
            }
        } catch (Exception e) {
            // Any failure is logged, and the sheet stays open with whatever was filled before it.
            Log.e("DefIntWindow", e.toString());
        }
    }

    @OnClick(R.id.lblCancel)
    void closeTapped() {
        dismiss();
    }

    /**
     * The interval needs a name and a time unit, and the three numbers must be whole numbers.
     */
    @OnClick(R.id.lblSave)
    void saveTapped() {
        if (svGridView == null) { dismiss(); return; }
        String name = txtIntervalName.getText().toString().trim();
        String errList = "";
        // Messages are joined, each with a leading newline, and trimmed when shown. With both
        // fields missing, the alert shows the name line, then the unit line.
        if (name.isEmpty()) errList = errList.concat("\nInterval name is required");
        if (ddTimeUnit.getCurrentValue() == -1) errList = errList.concat("\nTime unit is required");
        // The numbers are converted here, but only the name and the unit add to errList, so these
        // values never block saving.
        int post = Utilities.convertStringToInt(txtPost.getText().toString());
        int low = Utilities.convertStringToInt(txtLowRange.getText().toString());
        int high = Utilities.convertStringToInt(txtHighRange.getText().toString());
        if (!errList.isEmpty()) {
            Utilities.showAlert(requireContext(), getString(R.string.save_interval_unsuccessful), errList.trim());
            return;
        }
        try {
            JSONObject jo = svGridView.currIntObj;
            if (svGridView.bNewInt) {
                ArrayList<JSONObject> list = svGridView.getIntervalList();
                jo.put("int_id", -1);
                // int_seq is the list size before the add, which is the next index: with three
                // intervals at 0, 1 and 2, the new one gets 3.
                jo.put("int_seq", list.size());
                // A new interval starts with empty form and activity lists.
                jo.put("form_list", new JSONArray());
                jo.put("activity_list", new JSONArray());
                // jo is the same object as currIntObj, so the puts below also land in the list
                // entry just added.
                list.add(jo);
            }
            jo.put("int_name", name);
            jo.put("int_timeunit", ddTimeUnit.getCurrentValue());
            jo.put("int_days_post_tx", post);
            jo.put("int_neg_slack", low);
            jo.put("int_pos_slack", high);
            jo.put("int_relative", ddRelative.getCurrentValue());
            jo.put("int_vd_form_id", ddVDFrom.getCurrentValue());
            // Flags the grid as having edits that its own Save still has to send.
            svGridView.bChanged = true;
        } catch (Exception e) {
            Log.e("DefIntWindow", e.toString());
        }
        // Reached even after a JSON error above, so the grid is redrawn and the sheet closes in
        // either case.
        if (callback != null) callback.onSuccess();
        dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSuccess();
    }
}
