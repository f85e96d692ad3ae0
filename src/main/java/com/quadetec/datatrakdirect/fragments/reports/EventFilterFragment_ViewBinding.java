/*
 * Connects an EventFilterFragment to the views in its inflated layout. The constructor looks up
 * each required view by id, checks its type and stores it in the matching field of the fragment.
 * It also routes taps on the filter button to filterTapped through a debouncing listener. unbind
 * reverses this by clearing every field and the button's listener. Each binding can be unbound
 * only once, because a second call finds the target already cleared and throws.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.ProcessButton;

public class EventFilterFragment_ViewBinding implements Unbinder {
    private EventFilterFragment target;

    /**
     * Holds the filter button's view so unbind can still detach its click listener after the
     * fragment's own field has been cleared.
     */
    private View view7f090098;

    @UiThread
    public EventFilterFragment_ViewBinding(final EventFilterFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an error if the id is missing from source or the view has a
        // different type; the quoted text names the field in that error.
        target.dtLowDate = Utils.findRequiredViewAsType(source, R.id.dtLowDate, "field 'dtLowDate'", CustomDate.class);
        target.dtHighDate = Utils.findRequiredViewAsType(source, R.id.dtHighDate, "field 'dtHighDate'", CustomDate.class);
        target.lblRange = Utils.findRequiredViewAsType(source, R.id.lblRange, "field 'lblRange'", TextView.class);
        target.lblLowDate = Utils.findRequiredViewAsType(source, R.id.lblLowDate, "field 'lblLowDate'", TextView.class);
        target.lblHighDate = Utils.findRequiredViewAsType(source, R.id.lblHighDate, "field 'lblHighDate'", TextView.class);
        target.lblEvent = Utils.findRequiredViewAsType(source, R.id.lblEvent, "field 'lblEvent'", TextView.class);
        target.lblUser = Utils.findRequiredViewAsType(source, R.id.lblUser, "field 'lblUser'", TextView.class);
        target.ddEvent = Utils.findRequiredViewAsType(source, R.id.ddEvent, "field 'ddEvent'", CustomDD.class);
        target.ddUser = Utils.findRequiredViewAsType(source, R.id.ddUser, "field 'ddUser'", CustomDD.class);
        target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
        // The button is looked up once as a plain View and reused for both the field cast and the
        // click hook, so the error text names the field and the method.
        view = Utils.findRequiredView(source, R.id.btnFilter, "field 'btnFilter' and method 'filterTapped'");
        target.btnFilter = Utils.castView(view, R.id.btnFilter, "field 'btnFilter'", ProcessButton.class);
        view7f090098 = view;
        // DebouncingOnClickListener ignores a repeat tap that arrives before the first one has
        // been handled, so a quick double tap calls filterTapped once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.filterTapped();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EventFilterFragment target = this.target;
        // Clearing target first makes the binding single-use; a repeated unbind stops here and
        // does not touch views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dtLowDate = null;
        target.dtHighDate = null;
        target.lblRange = null;
        target.lblLowDate = null;
        target.lblHighDate = null;
        target.lblEvent = null;
        target.lblUser = null;
        target.ddEvent = null;
        target.ddUser = null;
        target.ll_content = null;
        target.btnFilter = null;

        // Removing the listener drops the button's reference to the anonymous listener, which
        // holds the fragment.
        view7f090098.setOnClickListener(null);
        view7f090098 = null;
    }
}
