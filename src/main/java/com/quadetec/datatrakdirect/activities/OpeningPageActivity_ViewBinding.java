/*
 * Binds the opening screen's loader, error panel, role buttons and help button to
 * OpeningPageActivity and connects their taps to its handlers. Each clickable view is looked up,
 * cast where the activity keeps a field for it, and given a debouncing listener. A private
 * reference to each clickable view is kept so unbind can later remove the listener. unbind nulls
 * the target first, so it works once and throws if called again.
 */
package com.quadetec.datatrakdirect.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.Progress;

public class OpeningPageActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind; unbind uses it as its guard.
     */
    private OpeningPageActivity target;

    /**
     * These four views carry click listeners that unbind must remove. btnHelp is held only here,
     * because the activity has no field for it.
     */
    private View view7f090374;
    private View view7f090499;
    private View view7f0904dc;
    private View view7f09009c;

    /**
     * Searches the decor view, so the activity's content view must already be set.
     */
    public OpeningPageActivity_ViewBinding(OpeningPageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OpeningPageActivity_ViewBinding(final OpeningPageActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws, naming the quoted field, when the id is missing or the
        // view's class differs.
        target.layoutNotReachable = Utils.findRequiredViewAsType(source, R.id.layoutNotReachable, "field 'layoutNotReachable'", LinearLayout.class);
        target.ll_userSelection = Utils.findRequiredViewAsType(source, R.id.ll_userSelection, "field 'll_userSelection'", LinearLayout.class);
        target.ll_loader = Utils.findRequiredViewAsType(source, R.id.ll_loader, "field 'll_loader'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", Progress.class);
        target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", CRelativeLayout.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
        // The participant button is stored on the activity and also routed to patientTapped.
        view = Utils.findRequiredView(source, R.id.lblParticipant, "field 'lblParticipant' and method 'patientTapped'");
        target.lblParticipant = Utils.castView(view, R.id.lblParticipant, "field 'lblParticipant'", TextView.class);
        // Kept so unbind can clear the listener on this same view.
        view7f090499 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.patientTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblClinician, "field 'lblClinician' and method 'clinicianTapped'");
        target.lblClinician = Utils.castView(view, R.id.lblClinician, "field 'lblClinician'", TextView.class);
        view7f090374 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clinicianTapped();
            }
        });
        target.lblPowered = Utils.findRequiredViewAsType(source, R.id.lblPowered, "field 'lblPowered'", TextView.class);
        // The restart button re-runs setup through restart().
        view = Utils.findRequiredView(source, R.id.lblRestart, "field 'lblRestart' and method 'restart'");
        target.lblRestart = Utils.castView(view, R.id.lblRestart, "field 'lblRestart'", TextView.class);
        view7f0904dc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.restart();
            }
        });
        target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
        target.lblInitialize = Utils.findRequiredViewAsType(source, R.id.lblInitialize, "field 'lblInitialize'", TextView.class);
        // The help button passes the tapped view to helpTapped, which tints it.
        view = Utils.findRequiredView(source, R.id.btnHelp, "method 'helpTapped'");
        view7f09009c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v0) {
                target.helpTapped(v0);
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target before the fields means a repeated unbind fails at the guard instead of
        // half-clearing.
        OpeningPageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this point, activity code that reads these view fields gets null.
        target.layoutNotReachable = null;
        target.ll_userSelection = null;
        target.ll_loader = null;
        target.progressBar = null;
        target.rl_parent = null;
        target.lblTitle = null;
        target.lblDesc = null;
        target.lblParticipant = null;
        target.lblClinician = null;
        target.lblPowered = null;
        target.lblRestart = null;
        target.lblError = null;
        target.lblInitialize = null;

        // Removing listeners stops the views from holding listeners that capture the activity.
        view7f090499.setOnClickListener(null);
        view7f090499 = null;
        view7f090374.setOnClickListener(null);
        view7f090374 = null;
        view7f0904dc.setOnClickListener(null);
        view7f0904dc = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
