/*
 * Connects StudyNoteStatusFragment's annotated view fields to views found under the given root
 * view, and routes taps on lblSendNote and layoutBack to sendNoteTapped and backTapped. unbind
 * reverses all of it: it nulls the fragment's fields and the click listeners and may be called
 * only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class StudyNoteStatusFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null value is how a repeated unbind is detected.
     */
    private StudyNoteStatusFragment target;

    /**
     * Both clickable views are kept so that unbind can remove their listeners.
     */
    private View lblSendNoteView;
    private View layoutBackView;

    @UiThread
    public StudyNoteStatusFragment_ViewBinding(StudyNoteStatusFragment target, View source) {

        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view has the wrong type.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
        // A single lookup serves both the lblSendNote field and the sendNoteTapped click handler.
        view = Utils.findRequiredView(source, R.id.lblSendNote, "field 'lblSendNote' and method 'sendNoteTapped'");
        target.lblSendNote = Utils.castView(view, R.id.lblSendNote, "field 'lblSendNote'", TextView.class);
        lblSendNoteView = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so a double tap sends one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {target.sendNoteTapped();;
            }
        });

        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        layoutBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backTapped();
            }
        });

    }

    @Override
    public void unbind() {
        StudyNoteStatusFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.btnBack = null;
        target.tableView = null;
        target.lblSendNote = null;

        // Listeners are removed so that the views no longer hold callbacks into the fragment.
        lblSendNoteView.setOnClickListener(null);
        lblSendNoteView = null;

        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
    }
}
