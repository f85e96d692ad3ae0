/*
 * Binds the views of a RenderToolBar to its fields and wires a click handler to each tool button,
 * using Butterknife's binding helpers. The constructor finds each view by resource id under a root
 * view, casts it to the field's type and assigns it. For each button it also attaches a debouncing
 * listener that calls the matching method on the target. Each clickable view is also kept in a
 * private field of this class, so that unbind can later detach its listener. unbind must be called
 * at most once; it clears the target's fields and the listeners and leaves this object unusable.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Implements Butterknife's Unbinder, so the owner can release all of these bindings with a single
 * unbind call.
 */
public class RenderToolBar_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses a null value here to detect a repeated
     * call.
     */
    private RenderToolBar target;

    /**
     * Each of these holds a view that got a click listener in the constructor, one per button, so
     * unbind can clear the listener without looking the view up again. The radio group, status
     * label and scroll view get no listener and have no entry here.
     */
    private View view7f0900ca;
    private View view7f090092;
    private View view7f0900c1;
    private View view7f0900be;
    private View view7f0900c5;
    private View view7f0900dd;
    private View view7f09009a;
    private View view7f090088;
    private View view7f09008e;
    private View view7f0900bf;
    private View view7f09009b;
    private View view7f0900b5;
    private View view7f0900a8;
    private View view7f0900c7;
    private View view7f09009f;
    private View view7f090097;
    private View view7f0900ae;
    private View view7f0900c4;
    private View view7f0900b6;

    /**
     * Uses the target itself as the root to search. This compiles only because RenderToolBar is
     * passed where a View is expected, so it is a View subtype and its own child views are looked
     * up.
     */
    public RenderToolBar_ViewBinding(RenderToolBar target) {
        this(target, target);
    }

    /**
     * target is final because each anonymous listener below captures it and calls a handler method
     * on it when clicked. If any lookup fails, the constructor throws part way through, leaving
     * the fields and listeners bound so far in place and the rest unset.
     */
    public RenderToolBar_ViewBinding(final RenderToolBar target, View source) {
        this.target = target;

        // Reused for every button: it holds the uncast view, so the same reference can be stored
        // for unbind and given the listener after the typed cast is assigned to the target field.
        View view;
        // findRequiredViewAsType both finds and casts. If the id is absent under source, or the
        // view has another type, it throws an IllegalStateException whose message includes the
        // quoted field description.
        target.radioGrp = Utils.findRequiredViewAsType(source, R.id.radioGrp, "field 'radioGrp'", RadioGroup.class);
        target.lblFormStatus = Utils.findRequiredViewAsType(source, R.id.lblFormStatus, "field 'lblFormStatus'", TextView.class);
        // The description names both the field and the handler method, so a missing view reports
        // which binding needed it.
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'saveTapped'");
        // castView checks the view found above against FloatingActionButton and throws, using the
        // field description in its message, if the layout holds another type.
        target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", FloatingActionButton.class);
        view7f0900ca = view;
        // Butterknife's DebouncingOnClickListener shares one static enabled flag across all such
        // listeners. A click turns the flag off and posts a task that turns it back on, so a
        // second tap handled before that task runs is dropped, even if it lands on a different
        // toolbar button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnErrorList, "field 'btnErrorList' and method 'errorListTapped'");
        target.btnErrorList = Utils.castView(view, R.id.btnErrorList, "field 'btnErrorList'", FloatingActionButton.class);
        view7f090092 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.errorListTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRefresh, "field 'btnRefresh' and method 'refreshTapped'");
        target.btnRefresh = Utils.castView(view, R.id.btnRefresh, "field 'btnRefresh'", FloatingActionButton.class);
        view7f0900c1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refreshTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
        target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", FloatingActionButton.class);
        view7f0900be = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.queryTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnReview, "field 'btnReview' and method 'reviewTapped'");
        target.btnReview = Utils.castView(view, R.id.btnReview, "field 'btnReview'", FloatingActionButton.class);
        view7f0900c5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reviewTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnUnlockReviewLevel, "field 'btnUnlockReviewLevel' and method 'unlockReviewLevelTapped'");
        target.btnUnlockReviewLevel = Utils.castView(view, R.id.btnUnlockReviewLevel, "field 'btnUnlockReviewLevel'", FloatingActionButton.class);
        view7f0900dd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.unlockReviewLevelTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnFreeze, "field 'btnFreeze' and method 'freezeTapped'");
        target.btnFreeze = Utils.castView(view, R.id.btnFreeze, "field 'btnFreeze'", FloatingActionButton.class);
        view7f09009a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.freezeTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDiary, "field 'btnDiary' and method 'diaryTapped'");
        target.btnDiary = Utils.castView(view, R.id.btnDiary, "field 'btnDiary'", FloatingActionButton.class);
        view7f090088 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.diaryTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDraft, "field 'btnDraft' and method 'draftTapped'");
        target.btnDraft = Utils.castView(view, R.id.btnDraft, "field 'btnDraft'", FloatingActionButton.class);
        view7f09008e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.draftTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRBMConfig, "field 'btnRBMConfig' and method 'rbmConfigTapped'");
        target.btnRBMConfig = Utils.castView(view, R.id.btnRBMConfig, "field 'btnRBMConfig'", FloatingActionButton.class);
        view7f0900bf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rbmConfigTapped();
            }
        });
        // The id here is btnHandOff, while the field and the message text use btnHandoff. The
        // lookup goes by the id; the string only labels errors.
        view = Utils.findRequiredView(source, R.id.btnHandOff, "field 'btnHandoff' and method 'handOffTapped'");
        target.btnHandoff = Utils.castView(view, R.id.btnHandOff, "field 'btnHandoff'", FloatingActionButton.class);
        view7f09009b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handOffTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPatient, "field 'btnPatient' and method 'patientTapped'");
        target.btnPatient = Utils.castView(view, R.id.btnPatient, "field 'btnPatient'", FloatingActionButton.class);
        view7f0900b5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.patientTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnLockAll, "field 'btnLockAll' and method 'lockAllTapped'");
        target.btnLockAll = Utils.castView(view, R.id.btnLockAll, "field 'btnLockAll'", FloatingActionButton.class);
        view7f0900a8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.lockAllTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRevoke, "field 'btnRevoke' and method 'revokeTapped'");
        target.btnRevoke = Utils.castView(view, R.id.btnRevoke, "field 'btnRevoke'", FloatingActionButton.class);
        view7f0900c7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.revokeTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnInfo, "field 'btnInfo' and method 'infoTapped'");
        target.btnInfo = Utils.castView(view, R.id.btnInfo, "field 'btnInfo'", FloatingActionButton.class);
        view7f09009f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.infoTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnFieldAudit, "field 'btnFieldAudit' and method 'fieldAuditTapped'");
        target.btnFieldAudit = Utils.castView(view, R.id.btnFieldAudit, "field 'btnFieldAudit'", FloatingActionButton.class);
        view7f090097 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fieldAuditTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnOptions, "field 'btnOptions' and method 'optionsTapped'");
        // btnOptions, btnResend and btnPdf are cast to ImageButton rather than
        // FloatingActionButton, so their layout views must be ImageButton instances or this cast
        // throws.
        target.btnOptions = Utils.castView(view, R.id.btnOptions, "field 'btnOptions'", ImageButton.class);
        view7f0900ae = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.optionsTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnResend, "field 'btnResend' and method 'resendTapped'");
        target.btnResend = Utils.castView(view, R.id.btnResend, "field 'btnResend'", ImageButton.class);
        view7f0900c4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.resendTapped();
            }
        });
        // Unlike the other buttons, whose handlers are named after the button with a Tapped
        // suffix, this one calls generatePdf.
        view = Utils.findRequiredView(source, R.id.btnPdf, "field 'btnPdf' and method 'generatePdf'");
        target.btnPdf = Utils.castView(view, R.id.btnPdf, "field 'btnPdf'", ImageButton.class);
        view7f0900b6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.generatePdf();
            }
        });
        // The horizontal scroll container is bound last and gets no listener. It therefore has no
        // stored view field, and unbind only clears the target's reference to it.
        target.scrollOptions = Utils.findRequiredViewAsType(source, R.id.scrollOptions, "field 'scrollOptions'", HorizontalScrollView.class);
    }

    /**
     * Undoes what the constructor attached: first the target's view fields, then the listeners on
     * the stored views.
     */
    @Override
    public void unbind() {
        RenderToolBar target = this.target;
        // A second call finds the target already null and throws, so the owner must call this only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any field is reset, so even if a later step throws, a repeat call is
        // still rejected.
        this.target = null;

        // Every field the constructor assigned is reset to null, including the three views that
        // had no listener, so the toolbar can no longer reach any bound view through these fields.
        target.radioGrp = null;
        target.lblFormStatus = null;
        target.btnSave = null;
        target.btnErrorList = null;
        target.btnRefresh = null;
        target.btnQuery = null;
        target.btnReview = null;
        target.btnUnlockReviewLevel = null;
        target.btnFreeze = null;
        target.btnDiary = null;
        target.btnDraft = null;
        target.btnRBMConfig = null;
        target.btnHandoff = null;
        target.btnPatient = null;
        target.btnLockAll = null;
        target.btnRevoke = null;
        target.btnInfo = null;
        target.btnFieldAudit = null;
        target.btnOptions = null;
        target.btnResend = null;
        target.btnPdf = null;
        target.scrollOptions = null;

        // Removing each listener drops the anonymous object that captured the target, so a view
        // that stays alive no longer calls the toolbar's handler methods. The stored reference is
        // then cleared as well.
        view7f0900ca.setOnClickListener(null);
        view7f0900ca = null;
        view7f090092.setOnClickListener(null);
        view7f090092 = null;
        view7f0900c1.setOnClickListener(null);
        view7f0900c1 = null;
        view7f0900be.setOnClickListener(null);
        view7f0900be = null;
        view7f0900c5.setOnClickListener(null);
        view7f0900c5 = null;
        view7f0900dd.setOnClickListener(null);
        view7f0900dd = null;
        view7f09009a.setOnClickListener(null);
        view7f09009a = null;
        view7f090088.setOnClickListener(null);
        view7f090088 = null;
        view7f09008e.setOnClickListener(null);
        view7f09008e = null;
        view7f0900bf.setOnClickListener(null);
        view7f0900bf = null;
        view7f09009b.setOnClickListener(null);
        view7f09009b = null;
        view7f0900b5.setOnClickListener(null);
        view7f0900b5 = null;
        view7f0900a8.setOnClickListener(null);
        view7f0900a8 = null;
        view7f0900c7.setOnClickListener(null);
        view7f0900c7 = null;
        view7f09009f.setOnClickListener(null);
        view7f09009f = null;
        view7f090097.setOnClickListener(null);
        view7f090097 = null;
        view7f0900ae.setOnClickListener(null);
        view7f0900ae = null;
        view7f0900c4.setOnClickListener(null);
        view7f0900c4 = null;
        // The last of the nineteen stored views; after this the object holds neither a view nor
        // the target.
        view7f0900b6.setOnClickListener(null);
        view7f0900b6 = null;
    }
}
