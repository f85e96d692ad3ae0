/*
 * Connects the PropertyMain view's fields to the views of its inflated layout, and later releases
 * them. The constructor looks up each view by id, so every id must exist under the source view; if
 * one is missing, construction fails with an error that names the field. The labCA view also gets
 * a debounced click listener that calls caTapped. unbind can run only once: it nulls each field
 * and detaches the listener, and a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class PropertyMain_ViewBinding implements Unbinder {
    /**
     * The object whose fields are filled in. unbind sets it to null, and that null is what marks
     * these bindings as already cleared.
     */
    private PropertyMain target;

    /**
     * Kept only so unbind can remove the click listener from the labCA view.
     */
    private View caView;

    public PropertyMain_ViewBinding(PropertyMain target) {
        // Searches the target's own view tree, so the layout must already be inflated into it.
        this(target, target);
    }

    public PropertyMain_ViewBinding(final PropertyMain target, View source) {
        this.target = target;

        target.labFldId = Utils.findRequiredViewAsType(source, R.id.labFldId, "field 'labFldId'", TextView.class);
        target.lblFldId = Utils.findRequiredViewAsType(source, R.id.lblFldId, "field 'lblFldId'", TextView.class);
        target.labFldType = Utils.findRequiredViewAsType(source, R.id.labFldType, "field 'labFldType'", TextView.class);
        target.lblFldType = Utils.findRequiredViewAsType(source, R.id.lblFldType, "field 'lblFldType'", TextView.class);
        target.labFldName = Utils.findRequiredViewAsType(source, R.id.labFldName, "field 'labFldName'", TextView.class);
        target.txtFldName = Utils.findRequiredViewAsType(source, R.id.txtFldName, "field 'txtFldName'", EditText.class);
        target.labReportLabel = Utils.findRequiredViewAsType(source, R.id.labReportLabel, "field 'labReportLabel'", TextView.class);
        target.txtReportLabel = Utils.findRequiredViewAsType(source, R.id.txtReportLabel, "field 'txtReportLabel'", EditText.class);
        target.swHidden = Utils.findRequiredViewAsType(source, R.id.swHidden, "field 'swHidden'", CustomSwitch.class);
        target.swSrcVer = Utils.findRequiredViewAsType(source, R.id.swSrcVer, "field 'swSrcVer'", CustomSwitch.class);
        target.labDescTooltip = Utils.findRequiredViewAsType(source, R.id.labDescTooltip, "field 'labDescTooltip'", TextView.class);
        target.txtDescTooltip = Utils.findRequiredViewAsType(source, R.id.txtDescTooltip, "field 'txtDescTooltip'", EditText.class);
        target.swShowLog = Utils.findRequiredViewAsType(source, R.id.swShowLog, "field 'swShowLog'", CustomSwitch.class);
        target.swRequired = Utils.findRequiredViewAsType(source, R.id.swRequired, "field 'swRequired'", CustomSwitch.class);
        View view;
        // labCA serves both as a field and as a click source, so it is fetched untyped first and
        // cast afterwards. The description names both uses so that an error for a missing view
        // shows both.
        view = Utils.findRequiredView(source, R.id.labCA, "field 'labCA' and method 'caTapped'");
        target.labCA = Utils.castView(view, R.id.labCA, "field 'labCA'", TextView.class);
        caView = view;
        // A tap that arrives before the re-enable step posted after the previous tap has run is
        // ignored, so a quick double tap calls caTapped once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.caTapped();
            }
        });
        target.labBlinding = Utils.findRequiredViewAsType(source, R.id.labBlinding, "field 'labBlinding'", TextView.class);
        target.labXPos = Utils.findRequiredViewAsType(source, R.id.labXPos, "field 'labXPos'", TextView.class);
        target.txtXPos = Utils.findRequiredViewAsType(source, R.id.txtXPos, "field 'txtXPos'", EditText.class);
        target.labYPos = Utils.findRequiredViewAsType(source, R.id.labYPos, "field 'labYPos'", TextView.class);
        target.txtYPos = Utils.findRequiredViewAsType(source, R.id.txtYPos, "field 'txtYPos'", EditText.class);
        target.labWidth = Utils.findRequiredViewAsType(source, R.id.labWidth, "field 'labWidth'", TextView.class);
        target.txtWidth = Utils.findRequiredViewAsType(source, R.id.txtWidth, "field 'txtWidth'", EditText.class);
        target.labHeight = Utils.findRequiredViewAsType(source, R.id.labHeight, "field 'labHeight'", TextView.class);
        target.txtHeight = Utils.findRequiredViewAsType(source, R.id.txtHeight, "field 'txtHeight'", EditText.class);
        target.lblHead = Utils.findRequiredViewAsType(source, R.id.lblHead, "field 'lblHead'", TextView.class);
        target.lblHeadSize = Utils.findRequiredViewAsType(source, R.id.lblHeadSize, "field 'lblHeadSize'", TextView.class);
        target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PropertyMain target = this.target;
        // A repeated unbind ends here with an exception instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are released, so any later call fails at the check above.
        this.target = null;

        target.labFldId = null;
        target.lblFldId = null;
        target.labFldType = null;
        target.lblFldType = null;
        target.labFldName = null;
        target.txtFldName = null;
        target.labReportLabel = null;
        target.txtReportLabel = null;
        target.swHidden = null;
        target.swSrcVer = null;
        target.labDescTooltip = null;
        target.txtDescTooltip = null;
        target.swShowLog = null;
        target.swRequired = null;
        target.labCA = null;
        target.labBlinding = null;
        target.labXPos = null;
        target.txtXPos = null;
        target.labYPos = null;
        target.txtYPos = null;
        target.labWidth = null;
        target.txtWidth = null;
        target.labHeight = null;
        target.txtHeight = null;
        target.lblHead = null;
        target.lblHeadSize = null;
        target.ll_content = null;

        // Removing the listener stops a view that is still alive from calling caTapped on a target
        // whose fields are now null.
        caView.setOnClickListener(null);
        caView = null;
    }
}
