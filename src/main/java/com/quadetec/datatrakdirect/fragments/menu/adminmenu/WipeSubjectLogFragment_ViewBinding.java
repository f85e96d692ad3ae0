/*
 * Connects WipeSubjectLogFragment's view fields and its back-row click to the views of an inflated
 * layout, and undoes both in unbind. The constructor runs on the UI thread before the fragment
 * touches its views. After unbind the fragment's view fields are null.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class WipeSubjectLogFragment_ViewBinding implements Unbinder {
    private WipeSubjectLogFragment target;

    @UiThread
    public WipeSubjectLogFragment_ViewBinding(WipeSubjectLogFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is of another type, naming the
        // quoted field in the message.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblStudy = Utils.findRequiredViewAsType(source, R.id.lblStudy, "field 'lblStudy'", TextView.class);
        target.lblWiped = Utils.findRequiredViewAsType(source, R.id.lblWiped, "field 'lblWiped'", TextView.class);
        target.ddStudy = Utils.findRequiredViewAsType(source, R.id.ddStudy, "field 'ddStudy'", CustomDD.class);
        target.tableSubjects = Utils.findRequiredViewAsType(source, R.id.tableSubjects, "field 'tableSubjects'", RecyclerView.class);
        View view;
        // layoutBack has no field in the fragment, so the view is kept here only to detach its
        // listener in unbind.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        viewLayoutBack = view;
        // The debouncing listener ignores further clicks until a re-enable posted to the main
        // thread has run, so a quick double tap calls back() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WipeSubjectLogFragment target = this.target;
        // A second unbind finds target already null and throws.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.ll_content = null;
        target.navTitle = null;
        target.lblStudy = null;
        target.lblWiped = null;
        target.ddStudy = null;
        target.tableSubjects = null;

        viewLayoutBack.setOnClickListener(null);
        viewLayoutBack = null;
    }

    private View viewLayoutBack;
}
