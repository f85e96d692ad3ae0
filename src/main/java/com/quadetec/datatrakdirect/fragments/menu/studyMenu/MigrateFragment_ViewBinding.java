/*
 * Connects MigrateFragment's bound fields and click handlers to a view tree and later clears them.
 * The constructor looks up each required view by id, assigns it to the fragment's field, and
 * attaches debounced click listeners that call releaseTapped and backTapped. unbind sets those
 * fields to null and removes both listeners, and it may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class MigrateFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; the null value also marks the binding as already cleared.
     */
    private MigrateFragment target;

    /**
     * The clickable views are kept only so that unbind can remove their listeners; layoutBack has
     * no field in the fragment.
     */
    private View releaseVersionView;

    private View backView;

    public MigrateFragment_ViewBinding(MigrateFragment target, View source) {

        this.target = target;

        // findRequiredViewAsType throws with the quoted field name when the layout lacks the id or
        // the view has another type.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);

        target.swMigrateAll = Utils.findRequiredViewAsType(source, R.id.swMigrateAll, "field 'swMigrateAll'", CustomSwitch.class);

        View view;

        view = Utils.findRequiredView(source, R.id.lblReleaseVersion, "field 'lblReleaseVersion' and method 'releaseTapped'");
        target.lblReleaseVersion = Utils.castView(view, R.id.lblReleaseVersion, "field 'lblReleaseVersion'", TextView.class);

        releaseVersionView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // opens only one confirmation.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {

                target.releaseTapped();
            }

        });

        target.tableVersions = Utils.findRequiredViewAsType(source, R.id.tableVersions, "field 'tableVersions'", RecyclerView.class);
        target.tableSites = Utils.findRequiredViewAsType(source, R.id.tableSites, "field 'tableSites'", RecyclerView.class);
        target.tableSubjects = Utils.findRequiredViewAsType(source, R.id.tableSubjects, "field 'tableSubjects'", RecyclerView.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        backView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {

                target.backTapped();
            }

        });
        
    }

    @Override
    public void unbind() {

        MigrateFragment target = this.target;
        // A second call throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.btnBack = null;
        target.navTitle = null;
        target.swMigrateAll = null;
        target.lblReleaseVersion = null;
        target.tableVersions = null;
        target.tableSites = null;
        target.tableSubjects = null;
        target.llContent = null;

        // The listeners are removed so the views no longer call back into the fragment.
        releaseVersionView.setOnClickListener(null);
        releaseVersionView = null;

        backView.setOnClickListener(null);
        backView = null;

    }

}
