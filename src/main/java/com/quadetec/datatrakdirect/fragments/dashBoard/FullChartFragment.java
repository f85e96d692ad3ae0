/*
 * Shows a chart enlarged in a bottom-sheet dialog, built from the bundle passed as its arguments.
 * setupDialog inflates the sheet, swaps in CustomBottomSheetBehaviour, sets the title and then
 * adds a ChartLayout flagged as the full chart. onActivityCreated then sizes the window to full
 * width and 96% of screen height. The close control dismisses the dialog.
 */
package com.quadetec.datatrakdirect.fragments.dashBoard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FullChartFragment extends BottomSheetDialogFragment implements IOnBackPressed, View.OnClickListener {
    private String title;
    private Bundle bundle;
    private LinearLayout ll_Chart;

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.fragment_full_chart, null);

        dialog.setContentView(view);
        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).setBehavior(new CustomBottomSheetBehaviour());

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(((View) view.getParent()));
        view.measure(0, 0);
        behavior.setPeekHeight(Utilities.getScreenHeight(this.requireActivity()));

        TextView navTitle = view.findViewById(R.id.navTitle);
        ll_Chart = view.findViewById(R.id.ll_chart);
        view.findViewById(R.id.ll_Close).setOnClickListener(this);
        // title is not yet read from the arguments at this point. The text is set again below once
        // the bundle is read.
        navTitle.setText(title);

        bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("navTitle");
            navTitle.setText(title);
            loadForm();
        }
    }

    private void loadForm() {
        ChartLayout chart = new ChartLayout(getContext());
        // Marks the shared bundle so ChartLayout plays its opening transition.
        bundle.putBoolean("bFullChart", true);
        chart.setFieldValue(bundle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_Chart.addView(chart, params);
        ll_Chart.setPadding(5, 5, 5, 5);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        // For example, a screen 2000 px high gives a window 1920 px high.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.96);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
