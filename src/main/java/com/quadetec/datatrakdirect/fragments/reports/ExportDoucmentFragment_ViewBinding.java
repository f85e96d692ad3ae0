/*
 * Connects an ExportDoucmentFragment to the views in its inflated layout. The constructor finds
 * each required view by id, checks its type and assigns it to the fragment's field. It hooks the
 * export label to exportExcel and the back layout to back, each through a debouncing click
 * listener. The two clickable views are kept in fields so unbind can remove their listeners after
 * it nulls the fragment's fields. A binding can be unbound only once, because a second call throws
 * when it finds the target already cleared.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ExportDoucmentFragment_ViewBinding implements Unbinder {
    private ExportDoucmentFragment target;

    /**
     * Views that carry click listeners, kept so unbind can detach those listeners later.
     */
    private View view7f0903da;
    private View view7f09030f;

    @UiThread
    public ExportDoucmentFragment_ViewBinding(final ExportDoucmentFragment target, View source) {
        this.target = target;

        // Each required lookup fails with an error naming the field if the id is missing or the
        // view has another type.
        View view;
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblDesc1 = Utils.findRequiredViewAsType(source, R.id.lblDesc1, "field 'lblDesc1'", TextView.class);
        target.lblDesc2 = Utils.findRequiredViewAsType(source, R.id.lblDesc2, "field 'lblDesc2'", TextView.class);
        target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
        target.lblMsg = Utils.findRequiredViewAsType(source, R.id.lblMsg, "field 'lblMsg'", TextView.class);
        target.lblHTML = Utils.findRequiredViewAsType(source, R.id.lblHTML, "field 'lblHTML'", TextView.class);
        target.lblTo = Utils.findRequiredViewAsType(source, R.id.lblTo, "field 'lblTo'", TextView.class);
        // lblExport is both a bound field and a click target, so it is found once and the same
        // view is used for the cast and the listener.
        view = Utils.findRequiredView(source, R.id.lblExport, "field 'lblExport' and method 'exportExcel'");
        target.lblExport = Utils.castView(view, R.id.lblExport, "field 'lblExport'", TextView.class);
        view7f0903da = view;
        // The debouncing listener ignores a repeat tap that arrives before the first has been
        // handled, so exportExcel is not started twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.exportExcel();
            }
        });
        target.txtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'txtSubject'", EditText.class);
        target.txtMsg = Utils.findRequiredViewAsType(source, R.id.txtMsg, "field 'txtMsg'", EditText.class);
        target.txtTo = Utils.findRequiredViewAsType(source, R.id.txtTo, "field 'txtTo'", EditText.class);
        target.swHTML = Utils.findRequiredViewAsType(source, R.id.swHTML, "field 'swHTML'", Switch.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
        target.rl_header = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rl_header'", RelativeLayout.class);
        // layoutBack is only a click target and the fragment has no field for it, so only this
        // binding keeps a reference to it.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        view7f09030f = view;
        // Routes debounced taps to back, which deletes the report folder and closes the sheet.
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
        ExportDoucmentFragment target = this.target;
        // Clearing target first makes the binding single-use; a repeated unbind stops here and
        // does not touch released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.lblDesc1 = null;
        target.lblDesc2 = null;
        target.lblSubject = null;
        target.lblMsg = null;
        target.lblHTML = null;
        target.lblTo = null;
        target.lblExport = null;
        target.txtSubject = null;
        target.txtMsg = null;
        target.txtTo = null;
        target.swHTML = null;
        target.progressBar = null;
        target.rl_parent = null;
        target.rl_header = null;

        // Removing both listeners drops the views' references to the anonymous listeners, which
        // hold the fragment.
        view7f0903da.setOnClickListener(null);
        view7f0903da = null;
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
    }
}
