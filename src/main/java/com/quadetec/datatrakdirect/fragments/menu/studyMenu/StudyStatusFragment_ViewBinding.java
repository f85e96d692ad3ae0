/*
 * Connects StudyStatusFragment's annotated fields and click handlers to views in its inflated
 * layout. The constructor finds each view by id, checks its type and stores it in the matching
 * fragment field. For five ids it installs a debouncing click listener that calls the matching
 * fragment method. unbind reverses this by clearing the fields and removing the listeners, and it
 * may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class StudyStatusFragment_ViewBinding implements Unbinder {

    /**
     * Non-null while the bindings are live; unbind sets it to null.
     */
    private StudyStatusFragment target;
    /**
     * The views with click listeners are kept so that unbind can detach their listeners.
     */
    private View contentClickView;
    private View saveClickView;
    private View resetStatusClickView;
    private View removeAllClickView;
    private View backClickView;

    public StudyStatusFragment_ViewBinding(StudyStatusFragment target, View source) {
        this.target = target;

        View view;
        // If the view is missing or of the wrong type, the lookup throws, and the description
        // string names the field in the error.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblHistory = Utils.findRequiredViewAsType(source, R.id.lblHistory, "field 'lblHistory'", TextView.class);
        target.lblChange = Utils.findRequiredViewAsType(source, R.id.lblChange, "field 'lblChange'", TextView.class);
        target.lblNewStatus = Utils.findRequiredViewAsType(source, R.id.lblNewStatus, "field 'lblNewStatus'", TextView.class);
        target.lblReason = Utils.findRequiredViewAsType(source, R.id.lblReason, "field 'lblReason'", TextView.class);
        // This view is both a field and a click target, so it is found once, cast for the field,
        // and kept for the listener.
        view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
        target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
        saveClickView = view;
        // ButterKnife's debouncing listener ignores a second tap arriving in quick succession, so
        // a double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblResetStatus, "field 'lblResetStatus' and method 'resetStatusTapped'");
        target.lblResetStatus = Utils.castView(view, R.id.lblResetStatus, "field 'lblResetStatus'", TextView.class);
        resetStatusClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.resetStatusTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblRemoveAll, "field 'lblRemoveAll' and method 'removeAllTapped'");
        target.lblRemoveAll = Utils.castView(view, R.id.lblRemoveAll, "field 'lblRemoveAll'", TextView.class);
        removeAllClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.removeAllTapped();
            }
        });
        target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
        target.tableStatus = Utils.findRequiredViewAsType(source, R.id.tableStatus, "field 'tableStatus'", RecyclerView.class);
        target.txtReason = Utils.findRequiredViewAsType(source, R.id.txtReason, "field 'txtReason'", EditText.class);
        target.ddStatus = Utils.findRequiredViewAsType(source, R.id.ddStatus, "field 'ddStatus'", CustomDD.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content' and method 'hideKeyBoards'");
        target.ll_content = Utils.castView(view, R.id.ll_content, "field 'll_content'", LinearLayout.class);
        contentClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.hideKeyBoards();
            }
        });
        // The back area has only a method binding and no field, so only its view reference is
        // kept.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        backClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        StudyStatusFragment target = this.target;
        // A second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the cleanup so that any repeat call stops at the check above.
        this.target = null;

        // Nulling the fields releases the fragment's references to the views.
        target.btnBack = null;
        target.navTitle = null;
        target.lblHistory = null;
        target.lblChange = null;
        target.lblNewStatus = null;
        target.lblReason = null;
        target.lblSave = null;
        target.lblResetStatus = null;
        target.lblRemoveAll = null;
        target.ll_table = null;
        target.tableStatus = null;
        target.txtReason = null;
        target.ddStatus = null;
        target.scrollContent = null;
        target.ll_content = null;

        // Removing each listener stops the views from holding handlers that call back into the
        // fragment.
        contentClickView.setOnClickListener(null);
        contentClickView = null;
        saveClickView.setOnClickListener(null);
        saveClickView = null;
        resetStatusClickView.setOnClickListener(null);
        resetStatusClickView = null;
        removeAllClickView.setOnClickListener(null);
        removeAllClickView = null;
        backClickView.setOnClickListener(null);
        backClickView = null;
    }
}
