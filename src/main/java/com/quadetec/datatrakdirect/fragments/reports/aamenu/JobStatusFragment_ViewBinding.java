/*
 * Connects the bottom sheet's close control to JobStatusFragment.show, which dismisses the sheet.
 * setupDialog runs this through ButterKnife.bind with the JobStatusView as the source.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class JobStatusFragment_ViewBinding implements Unbinder {
    private JobStatusFragment target;

    private View llCloseView;

    @UiThread
    public JobStatusFragment_ViewBinding(final JobStatusFragment target, View source) {
        this.target = target;

        View view;
        // The close control must be in JobStatusView's layout, or this lookup throws.
        view = Utils.findRequiredView(source, R.id.llClose, "method 'show'");
        llCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.show();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        JobStatusFragment mtarget = target;
        // A second unbind throws, because target is null after the first.
        if (mtarget == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        llCloseView.setOnClickListener(null);
        llCloseView = null;
    }
}
