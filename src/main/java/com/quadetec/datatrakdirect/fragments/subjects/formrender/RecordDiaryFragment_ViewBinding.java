/*
 * Connects a RecordDiaryFragment to its views: the constructor sets tableDiaryList and lblTitle
 * from ids in the source view and makes a debounced click on llClose call close. unbind clears
 * both fields, removes the click listener, and throws IllegalStateException if it is called a
 * second time.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RecordDiaryFragment_ViewBinding implements Unbinder {
    private RecordDiaryFragment target;

    /**
     * Keeps the llClose view because the fragment has no field for it, and unbind needs it to
     * remove the listener.
     */
    private View view7f0905b9;

    @UiThread
    public RecordDiaryFragment_ViewBinding(final RecordDiaryFragment target, View source) {
        this.target = target;

        View view;
        target.tableDiaryList = Utils.findRequiredViewAsType(source, R.id.tableList, "field 'tableDiaryList'", RecyclerView.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.llClose, "method 'close'");
        view7f0905b9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        RecordDiaryFragment target = this.target;
        // this.target is nulled right after this check, so this check is what rejects a repeated
        // unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tableDiaryList = null;
        target.lblTitle = null;

        // Clearing the listener releases the anonymous listener, which holds the fragment
        // reference.
        view7f0905b9.setOnClickListener(null);
        view7f0905b9 = null;
    }
}
