package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that opens at full screen height and shows the background jobs in a JobStatusView.
 * info is read from the "Info" argument when arguments are present.
 */
public class JobStatusFragment extends BottomSheetDialogFragment {
    private Info info;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The job table lives in JobStatusView, which inflates fragment_job_status into itself.
        JobStatusView contentView = new JobStatusView(getContext());
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);

        // The content view's parent only exists after setContentView, so this must come after it.
        // The behavior is swapped before the peek height is set.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CustomBottomSheetBehaviour behavior = new CustomBottomSheetBehaviour();
        params.setBehavior(behavior);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from( ((View) contentView.getParent()));

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = Utilities.getScreenHeight(requireActivity());

        // A peek height equal to the screen height makes the sheet open fully shown.
        bottomSheetBehavior.setPeekHeight(height);

        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            // setInfo starts the job list load. "Return to report" closes the sheet.
            contentView.setInfo(info, Utilities.getScreenWidth(requireActivity()));
            contentView.setCallBack(this::dismiss);
        }
    }

    @Override
    public int getTheme() { return R.style.BottomSheetDialogTheme; }

    ////////////////////////////// CLOSE //////////////////////////////////////////
    @OnClick(R.id.llClose)
    public void show() {
        // This no-argument show() is separate from DialogFragment's show(FragmentManager, String),
        // and it closes the sheet.
        dismiss();
    }
}
