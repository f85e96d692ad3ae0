/*
 * Connects an ExtFlexFragment to the views of its inflated layout. The constructor looks up each
 * required view by id and assigns it to the matching fragment field. It also attaches debounced
 * click listeners that call retestTapped and back. unbind reverses all of it, nulling the
 * fragment's view fields and detaching both listeners, and may run only once per binding. The two
 * View references held here let unbind reach the clicked views after the fragment fields are
 * cleared.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ExtFlexFragment_ViewBinding implements Unbinder
{
    /**
     * Set in the constructor and nulled by unbind; a null value marks the binding as already
     * cleared.
     */
    private ExtFlexFragment target;

    private View lblReTestView;
    private View layoutBackView;

    /**
     * Each findRequired call throws an IllegalStateException quoting its description string when
     * the id is absent from source, so the layout must contain every listed view.
     */
    public ExtFlexFragment_ViewBinding(final ExtFlexFragment target, View source)
    {
        this.target = target;

        // findRequiredViewAsType also casts the found view and fails if it is not of the given
        // class.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);

        target.labTestDate = Utils.findRequiredViewAsType(source, R.id.labTestDate, "field 'labTestDate'", TextView.class);
        target.lblTestDate = Utils.findRequiredViewAsType(source, R.id.lblTestDate, "field 'lblTestDate'", TextView.class);
        target.labMaxFlexion = Utils.findRequiredViewAsType(source, R.id.labMaxFlexion, "field 'labMaxFlexion'", TextView.class);
        target.lblMaxFlexion = Utils.findRequiredViewAsType(source, R.id.lblMaxFlexion, "field 'lblMaxFlexion'", TextView.class);
        target.labMaxExt = Utils.findRequiredViewAsType(source, R.id.labMaxExt, "field 'labMaxExt'", TextView.class);
        target.lblMaxExt = Utils.findRequiredViewAsType(source, R.id.lblMaxExt, "field 'lblMaxExt'", TextView.class);
        target.labRange = Utils.findRequiredViewAsType(source, R.id.labRange, "field 'labRange'", TextView.class);
        target.lblRange = Utils.findRequiredViewAsType(source, R.id.lblRange, "field 'lblRange'", TextView.class);
        target.labActDuration = Utils.findRequiredViewAsType(source, R.id.labActDuration, "field 'labActDuration'", TextView.class);
        target.lblActDuration = Utils.findRequiredViewAsType(source, R.id.lblActDuration, "field 'lblActDuration'", TextView.class);

        target.labFlexDuration = Utils.findRequiredViewAsType(source, R.id.labFlexDuration, "field 'labFlexDuration'", TextView.class);
        target.lblFlexDuration = Utils.findRequiredViewAsType(source, R.id.lblFlexDuration, "field 'lblFlexDuration'", TextView.class);
        target.labExtDuration = Utils.findRequiredViewAsType(source, R.id.labExtDuration, "field 'labExtDuration'", TextView.class);
        target.lblExtDuration = Utils.findRequiredViewAsType(source, R.id.lblExtDuration, "field 'lblExtDuration'", TextView.class);
        // lblReTest is found once and serves both the field and the click handler; castView types
        // it for the field while the untyped reference is kept for unbind.
        View view = Utils.findRequiredView(source, R.id.lblReTest, "field 'lblReTest' and method 'retestTapped'");
        target.lblReTest = Utils.castView(view, R.id.lblReTest, "field 'lblReTest'", TextView.class);

        this.lblReTestView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has moved past
        // the previous one, so a fast double tap runs retestTapped once.
        this.lblReTestView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View source)
            {
                target.retestTapped();
            }
        });


        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        target.ll_Result = Utils.findRequiredViewAsType(source, R.id.ll_Result, "field 'll_Result'", LinearLayout.class);
        target.ll_Test = Utils.findRequiredViewAsType(source, R.id.ll_Test, "field 'll_Test'", LinearLayout.class);
        target.lblFlexDesc1 = Utils.findRequiredViewAsType(source, R.id.lblFlexDesc1, "field 'lblFlexDesc1'", TextView.class);
        target.lblFlexDesc2= Utils.findRequiredViewAsType(source, R.id.lblFlexDesc2, "field 'lblFlexDesc2'", TextView.class);
        target.lblBeginTest = Utils.findRequiredViewAsType(source, R.id.lblBeginTest, "field 'lblBeginTest'", TextView.class);
        target.lblStatusTest= Utils.findRequiredViewAsType(source, R.id.lblStatusTest, "field 'lblStatusTest'", TextView.class);




        // layoutBack has no field in the fragment; only its click is bound, to back.
        this.layoutBackView = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        this.layoutBackView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View source)
            {
                target.back();
            }
        });
    }

    @Override
    public void unbind()
    {
        ExtFlexFragment target = this.target;
        // A second unbind finds target already null and throws, since the first call cleared it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields drops the fragment's references to the views, so the destroyed
        // hierarchy is not kept alive through them.
        target.navTitle = null;
        target.lblDone = null;




        target.labTestDate = null;
        target.lblTestDate = null;
        target.labMaxFlexion = null;
        target.lblMaxFlexion = null;
        target.labMaxExt = null;
        target.lblMaxExt = null;
        target.labRange = null;
        target.lblRange = null;
        target.labActDuration = null;
        target.lblActDuration = null;

        target.labFlexDuration = null;
        target.lblFlexDuration = null;
        target.labExtDuration = null;
        target.lblExtDuration = null;
        target.lblReTest = null;

        target.scrollContent = null;
        target.ll_Result = null;
        target.ll_Test = null;
        target.lblFlexDesc1 = null;
        target.lblFlexDesc2= null;
        target.lblBeginTest = null;
        target.lblStatusTest= null;


        // Removing the listeners stops a later click from calling into a fragment whose view
        // fields are now null.
        this.lblReTestView.setOnClickListener(null);
        this.lblReTestView = null;

        this.layoutBackView.setOnClickListener(null);
        this.layoutBackView = null;
    }
}
