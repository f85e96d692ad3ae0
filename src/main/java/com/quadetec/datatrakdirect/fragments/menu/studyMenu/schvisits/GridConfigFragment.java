/*
 * Shows a bottom-sheet dialog where the user edits seven numeric grid layout settings and a time
 * type belonging to the fragment that opened it. onCreateView binds the views and loads the two
 * time-type choices. onViewCreated then copies the current values from the target fragment, which
 * is used only if it is an SVGridViewFragment or an SVViewFragment. applyTapped parses and
 * range-checks every field, and setValues writes the results straight into the same target's
 * public fields before the optional callback runs and the sheet closes. The target fragment's
 * fields are the only state shared with other code, and they are read and written directly.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Locale;

import org.json.JSONArray;

public class GridConfigFragment extends BottomSheetDialogFragment {

    @BindView(R.id.rlContent)
    RelativeLayout rlContent;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    @BindView(R.id.lblClose)
    TextView lblClose;
    @BindView(R.id.lblApply)
    TextView lblApply;

    @BindView(R.id.txtFirstClmnWidth)
    EditText txtFirstClmnWidth;
    @BindView(R.id.txtIntervalHeight)
    EditText txtIntervalHeight;
    @BindView(R.id.txtFrmCellHeight)
    EditText txtFrmCellHeight;
    @BindView(R.id.txtLineWidth)
    EditText txtLineWidth;
    @BindView(R.id.txtIntTopFactor)
    EditText txtIntTopFactor;
    @BindView(R.id.txtMinCellWidth)
    EditText txtMinCellWidth;
    @BindView(R.id.txtTextSize)
    EditText txtTextSize;
    @BindView(R.id.ddTimeType)
    CustomDD ddTimeType;

    /**
     * At most one of these two fields is set in onViewCreated, depending on the target's type; if
     * the target is neither type, both stay null and apply writes nothing.
     */
    private SVGridViewFragment svGridView;
    private SVViewFragment svViewFragment;
    /**
     * Optional listener; when it is null, apply still writes the values and dismisses.
     */
    private Callback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_config, container, false);
        ButterKnife.bind(this, view);
        setColors();
        return view;
    }

    private void setColors() {
        rlContent.setBackground(Common.bgDrawable(ContextCompat.getColor(getContext(), R.color.bg_color)));
        rlHeader.setBackground(Common.bgDrawable(ContextCompat.getColor(getContext(), R.color.seg_color)));
        // The two choices are loaded here, in onCreateView, so they already exist when
        // onViewCreated calls setSelection on the dropdown.
        JSONArray lookupValues = General.makeFieldChoicesStringArr(new String[]{"Date Only", "Date with Time"});
        ddTimeType.setFieldValue(lookupValues, -1);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // instanceof is false for a null target, so a missing target fragment skips both
            // branches.
            if(getTargetFragment() instanceof SVGridViewFragment) {
                svGridView = (SVGridViewFragment) getTargetFragment();
                if (svGridView != null) {
                    // Locale.ENGLISH makes the decimal separator a dot so Double.valueOf in
                    // applyTapped can parse the text back; %.2f shows 0.25 as "0.25", while %.0f
                    // rounds, so a line width of 2.6 appears as "3".
                    txtIntTopFactor.setText(String.format(Locale.ENGLISH, "%.2f", svGridView.cornerTopFactor));
                    txtLineWidth.setText(String.format(Locale.ENGLISH, "%.0f", svGridView.lineWidth));
                    txtMinCellWidth.setText(String.format(Locale.ENGLISH, "%.0f", svGridView.minimumCellWidth));
                    txtFrmCellHeight.setText(String.format(Locale.ENGLISH, "%.0f", svGridView.formCellHeight));
                    txtIntervalHeight.setText(String.format(Locale.ENGLISH, "%.0f", svGridView.intervalHeight));
                    txtFirstClmnWidth.setText(String.format(Locale.ENGLISH, "%.2f", svGridView.formColsWidthFactor));
                    txtTextSize.setText(String.format(Locale.ENGLISH, "%.0f", svGridView.textSize));
                    // The time type is cast to int to serve as the dropdown selection.
                    ddTimeType.setSelection((int)svGridView.timeType);
                }
            }
            else if(getTargetFragment() instanceof SVViewFragment) {
                svViewFragment = (SVViewFragment) getTargetFragment();
                if(svViewFragment != null) {
                    txtIntTopFactor.setText(String.format(Locale.ENGLISH, "%.2f", svViewFragment.cornerTopFactor));
                    txtLineWidth.setText(String.format(Locale.ENGLISH, "%.0f", svViewFragment.lineWidth));
                    txtMinCellWidth.setText(String.format(Locale.ENGLISH, "%.0f", svViewFragment.minimumCellWidth));
                    txtFrmCellHeight.setText(String.format(Locale.ENGLISH, "%.0f", svViewFragment.formCellHeight));
                    txtIntervalHeight.setText(String.format(Locale.ENGLISH, "%.0f", svViewFragment.intervalHeight));
                    txtFirstClmnWidth.setText(String.format(Locale.ENGLISH, "%.2f", svViewFragment.formColsWidthFactor));
                    txtTextSize.setText(String.format(Locale.ENGLISH, "%.0f", svViewFragment.textSize));
                    ddTimeType.setSelection((int)svViewFragment.timeType);
                }
            }
        } catch (Exception e) {
            Log.e("GridConfig_on", e.toString());
        }
    }

    @OnClick(R.id.lblClose)
    void closeTapped () {
        dismiss();
    }

    @OnClick(R.id.lblApply)
    void applyTapped () {
        // All seven values are parsed before any check, so one bad field stops everything and none
        // of the values reach the target.
        double txtFClmnWidth, txtIntHeight, txtFrmHeight, txtLnWidth, txtMnCellWidth, txtITopFactor, txtTxtSize;
        try {
            txtFClmnWidth = Double.valueOf(txtFirstClmnWidth.getText().toString());
            txtIntHeight = Double.valueOf(txtIntervalHeight.getText().toString());
            txtFrmHeight = Double.valueOf(txtFrmCellHeight.getText().toString());
            txtLnWidth = Double.valueOf(txtLineWidth.getText().toString());
            txtMnCellWidth = Double.valueOf(txtMinCellWidth.getText().toString());
            txtITopFactor = Double.valueOf(txtIntTopFactor.getText().toString());
            txtTxtSize = Double.valueOf(txtTextSize.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text in any field lands here, and the target keeps its old
            // values.
            Toast.makeText(getContext(), "Please enter a valid number in every field", Toast.LENGTH_SHORT).show();
            return;
        }
        String msgText = "";

        // Each range is inclusive, so 0.10 and 0.50 pass but 0.55 fails; each failed check appends
        // its own message line.
        if(txtFClmnWidth < 0.1 || txtFClmnWidth > 0.5) {
            msgText = msgText.concat("Form Column Width Factor should be in 0.10...0.50");
        }

        if(txtIntHeight < 50.0 || txtIntHeight > 300.0) {
            msgText = msgText.concat("\nInterval Height should be in 50...300");
        }

        if(txtFrmHeight < 50.0 || txtFrmHeight > 200.0) {
            msgText = msgText.concat("\nForm Cell Height should be in 50...200");
        }

        if(txtLnWidth < 1.0 || txtLnWidth > 5.0) {
            msgText = msgText.concat("\nLine Width should be in 1...5");
        }

        if(txtMnCellWidth < 75.0 || txtMnCellWidth > 250.0) {
            msgText = msgText.concat("\nMinimum Cell Width should be in 75...250");
        }

        if(txtITopFactor < 0.3 || txtITopFactor > 0.7) {
            msgText = msgText.concat("\nInterval Top Factor should be in 0.30...0.70");
        }

        if(txtTxtSize < 8.0 || txtTxtSize > 18.0) {
            msgText = msgText.concat("\nText Size should be in 8...18");
        }

        // Any failed check makes the text non-empty, so the toast lists every failure at once; for
        // example, a width factor of 0.6 and a text size of 20 give two lines, and nothing is
        // written.
        if (!msgText.trim().isEmpty()) {
            Toast.makeText(getContext(), msgText, Toast.LENGTH_SHORT).show();
            return;
        }

        // setValues parses the same unchanged texts again, which already parsed without error
        // above, so it gets the same numbers.
        setValues();

        // The callback runs after setValues so the listener sees the new values; the sheet is
        // dismissed in both branches.
        if (callback != null) {
            callback.onSucess();
            dismiss();
        } else {
            dismiss();
        }
    }

    private void setValues() {
        // The grid fragment takes precedence, but onViewCreated sets only one of the two
        // references.
        if(svGridView != null) {
            svGridView.formColsWidthFactor = Double.valueOf(txtFirstClmnWidth.getText().toString());
            svGridView.intervalHeight = Double.valueOf(txtIntervalHeight.getText().toString());
            svGridView.formCellHeight = Double.valueOf(txtFrmCellHeight.getText().toString());
            svGridView.lineWidth = Double.valueOf(txtLineWidth.getText().toString());
            svGridView.minimumCellWidth = Double.valueOf(txtMinCellWidth.getText().toString());
            svGridView.cornerTopFactor = Double.valueOf(txtIntTopFactor.getText().toString());
            // The time type comes from the dropdown's current value and has no range check.
            svGridView.timeType = ddTimeType.getCurrentValue();
            svGridView.textSize = Double.valueOf(txtTextSize.getText().toString());
        } else if (svViewFragment != null) {
            svViewFragment.formColsWidthFactor = Double.valueOf(txtFirstClmnWidth.getText().toString());
            svViewFragment.intervalHeight = Double.valueOf(txtIntervalHeight.getText().toString());
            svViewFragment.formCellHeight = Double.valueOf(txtFrmCellHeight.getText().toString());
            svViewFragment.lineWidth = Double.valueOf(txtLineWidth.getText().toString());
            svViewFragment.minimumCellWidth = Double.valueOf(txtMinCellWidth.getText().toString());
            svViewFragment.cornerTopFactor = Double.valueOf(txtIntTopFactor.getText().toString());
            svViewFragment.timeType = ddTimeType.getCurrentValue();
            svViewFragment.textSize = Double.valueOf(txtTextSize.getText().toString());
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * Must be called before the user taps apply for the listener to be notified.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * onSucess fires only after every field has passed parsing and the range checks and the values
     * have been written to the target.
     */
    public interface Callback {
        void onSucess();
    }
}
