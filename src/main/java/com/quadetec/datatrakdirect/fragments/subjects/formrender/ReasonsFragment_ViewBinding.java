/*
 * Connects a ReasonsFragment to the views inside a source view. The constructor fills the
 * fragment's view fields by looking up each id. It also attaches debounced click listeners:
 * lblSave calls saveFormReasons and llClose calls closeTapped. unbind reverses all of this and may
 * run only once per binding, since a second call throws IllegalStateException.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.cviews.Progress;

public class ReasonsFragment_ViewBinding implements Unbinder {
    private ReasonsFragment target;

    /**
     * Keeps the lblSave view so unbind can remove its click listener after the fragment field has
     * been nulled.
     */
    private View view7f0904f4;
    /**
     * Keeps the llClose view, which has no fragment field, so this reference is the only way
     * unbind can reach it.
     */
    private View view7f0905b9;

    @UiThread
    public ReasonsFragment_ViewBinding(final ReasonsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class; the description string only names the field in that error.
        target.lblSubject1 = Utils.findRequiredViewAsType(source, R.id.lblSubject1, "field 'lblSubject1'", DLabel.class);
        target.lblInterval1 = Utils.findRequiredViewAsType(source, R.id.lblInterval1, "field 'lblInterval1'", DLabel.class);
        target.lblForm1 = Utils.findRequiredViewAsType(source, R.id.lblForm1, "field 'lblForm1'", DLabel.class);
        target.llUser = Utils.findRequiredViewAsType(source, R.id.llUser, "field 'llUser'", LinearLayout.class);
        target.lblUser = Utils.findRequiredViewAsType(source, R.id.lblUser, "field 'lblUser'", DLabel.class);
        target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", DLabel.class);
        target.tableReason = Utils.findRequiredViewAsType(source, R.id.tableReason, "field 'tableReason'", RecyclerView.class);
        target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
        // lblSave is looked up once as a plain View and then cast, so the same instance serves as
        // the field and carries the click listener; the description names both uses for the error
        // message.
        view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveFormReasons'");
        target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
        view7f0904f4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveFormReasons();
            }
        });
        target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", Progress.class);
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageButton.class);
        target.vuOverLay = Utils.findRequiredView(source, R.id.vuOverLay, "field 'vuOverLay'");
        // llClose is bound only for its click, so it goes through findRequiredView with no cast
        // and no fragment field.
        view = Utils.findRequiredView(source, R.id.llClose, "method 'closeTapped'");
        view7f0905b9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeTapped();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // target is copied to a local and this.target is nulled before clearing, so any later
        // unbind call hits the null check and throws.
        ReasonsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lblSubject1 = null;
        target.lblInterval1 = null;
        target.lblForm1 = null;
        target.llUser = null;
        target.lblUser = null;
        target.lblDate = null;
        target.tableReason = null;
        target.rl_parent = null;
        target.lblSave = null;
        target.progress = null;
        target.btnClose = null;
        target.vuOverLay = null;

        // Removing the listeners drops the anonymous listeners, which hold the final target
        // reference, so the views no longer point back at the fragment.
        view7f0904f4.setOnClickListener(null);
        view7f0904f4 = null;
        view7f0905b9.setOnClickListener(null);
        view7f0905b9 = null;
    }
}
