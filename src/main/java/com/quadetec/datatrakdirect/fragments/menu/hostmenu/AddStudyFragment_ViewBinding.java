/*
 * Connects a study-editing screen's layout to its fragment: the constructor looks up each required
 * view by resource ID and assigns it to a field of the target fragment. It also wires three
 * clickable views to the fragment's saveStudy, archiveStudyTapped and onButtonClick methods.
 * unbind reverses the binding by nulling every assigned field and detaching the three listeners.
 * The class holds the fragment and the clickable views between the two calls, so the constructor
 * must run first and unbind may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class AddStudyFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled and later cleared; it is set to null on unbind, and that
     * null is the marker that rejects a second unbind.
     */
    private AddStudyFragment target;

    /**
     * Clickable views kept only so unbind can remove their listeners; the layoutBack view has no
     * fragment field, so this is its only reference.
     */
    private View lblSaveStudyView;
    private View lblArchiveStudyView;
    private View layoutBackView;

    /**
     * Each required lookup throws if the ID is absent or the view has the wrong type, so the
     * layout must contain every ID below. A failure part-way leaves the fields assigned before it
     * in place.
     */
    public AddStudyFragment_ViewBinding(final AddStudyFragment target, View source) {
        this.target = target;

        View view;
        // The quoted description is used only in the exception message when the lookup fails.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
        target.lblMemberSince = Utils.findRequiredViewAsType(source, R.id.lblMemberSince, "field 'lblMemberSince'", TextView.class);
        target.lblDBID = Utils.findRequiredViewAsType(source, R.id.lblDBID, "field 'lblDBID'", TextView.class);
        target.lblStudyName = Utils.findRequiredViewAsType(source, R.id.lblStudyName, "field 'lblStudyName'", TextView.class);
        target.txtStudyName = Utils.findRequiredViewAsType(source, R.id.txtStudyName, "field 'txtStudyName'", EditText.class);
        target.lblStudyDesc = Utils.findRequiredViewAsType(source, R.id.lblStudyDesc, "field 'lblStudyDesc'", TextView.class);
        target.txtStudyDesc = Utils.findRequiredViewAsType(source, R.id.txtStudyDesc, "field 'txtStudyDesc'", EditText.class);
        target.lblStudyProID = Utils.findRequiredViewAsType(source, R.id.lblStudyProID, "field 'lblStudyProID'", TextView.class);
        target.txtProtocolId = Utils.findRequiredViewAsType(source, R.id.txtProtocolId, "field 'txtProtocolId'", EditText.class);
        target.lblStudyType = Utils.findRequiredViewAsType(source, R.id.lblStudyType, "field 'lblStudyType'", TextView.class);
        target.lblDefaultStudy = Utils.findRequiredViewAsType(source, R.id.lblDefaultStudy, "field 'lblDefaultStudy'", TextView.class);
        target.ddStudyType = Utils.findRequiredViewAsType(source, R.id.ddStudyType, "field 'ddStudyType'", CustomDD.class);
        target.ddDefaultStudy = Utils.findRequiredViewAsType(source, R.id.ddDefaultStudy, "field 'ddDefaultStudy'", CustomDD.class);
        // The layout ID ll_copyRights and the field llCopyrights are spelled differently, so
        // renaming either one means editing this line.
        target.llCopyrights = Utils.findRequiredViewAsType(source, R.id.ll_copyRights, "field 'llCopyrights'", LinearLayout.class);
        target.swCopySite = Utils.findRequiredViewAsType(source, R.id.swCopySite, "field 'swCopySite'", CustomSwitch.class);
        target.swCopySubject = Utils.findRequiredViewAsType(source, R.id.swCopySubject, "field 'swCopySubject'", CustomSwitch.class);
        target.swCopyFile = Utils.findRequiredViewAsType(source, R.id.swCopyFile, "field 'swCopyFile'", CustomSwitch.class);
        // Lookup and cast are split because this view is both a field and a click source; the
        // description names both in case the lookup fails.
        view = Utils.findRequiredView(source, R.id.lblSaveStudy, "field 'lblSaveStudy' and method 'saveStudy'");
        target.lblSaveStudy = Utils.castView(view, R.id.lblSaveStudy, "field 'lblSaveStudy'", TextView.class);
        lblSaveStudyView = view;
        // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap
        // does not run saveStudy twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveStudy();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblArchiveStudy, "field 'lblArchiveStudy' and method 'archiveStudyTapped'");
        target.lblArchiveStudy = Utils.castView(view, R.id.lblArchiveStudy, "field 'lblArchiveStudy'", TextView.class);
        lblArchiveStudyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.archiveStudyTapped();
            }
        });
        target.lblSubInves = Utils.findRequiredViewAsType(source, R.id.lblSubInves, "field 'lblSubInves'", TextView.class);
        target.swPatInves = Utils.findRequiredViewAsType(source, R.id.swPatInves, "field 'swPatInves'", CustomSwitch.class);
        target.lblThArea = Utils.findRequiredViewAsType(source, R.id.lblThArea, "field 'lblThArea'", TextView.class);
        target.tableThList = Utils.findRequiredViewAsType(source, R.id.tableThList, "field 'tableThList'", RecyclerView.class);
        target.cardThList = Utils.findRequiredViewAsType(source, R.id.cardThList, "field 'cardThList'", CardView.class);
        target.lblKeyWord = Utils.findRequiredViewAsType(source, R.id.lblKeyWord, "field 'lblKeyWord'", TextView.class);
        target.txtKeyWord = Utils.findRequiredViewAsType(source, R.id.txtKeyWord, "field 'txtKeyWord'", EditText.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        // layoutBack is bound for its click only; no fragment field receives it.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'onButtonClick'");
        layoutBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy keeps the fragment reachable for the clearing below after the field itself
        // is nulled.
        AddStudyFragment target = this.target;
        // A second unbind finds target already null and throws instead of touching views that were
        // already released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling drops the fragment's references to this layout's views; any later use of these
        // fields in the fragment sees null.
        target.navTitle = null;
        target.lblDone = null;
        target.lblMemberSince = null;
        target.lblDBID = null;
        target.lblStudyName = null;
        target.txtStudyName = null;
        target.lblStudyDesc = null;
        target.txtStudyDesc = null;
        target.lblStudyProID = null;
        target.txtProtocolId = null;
        target.lblStudyType = null;
        target.lblDefaultStudy = null;
        target.ddStudyType = null;
        target.ddDefaultStudy = null;
        target.llCopyrights = null;
        target.swCopySite = null;
        target.swCopySubject = null;
        target.swCopyFile = null;
        target.lblSaveStudy = null;
        target.lblArchiveStudy = null;
        target.lblSubInves = null;
        target.swPatInves = null;
        target.lblThArea = null;
        target.tableThList = null;
        target.cardThList = null;
        target.lblKeyWord = null;
        target.txtKeyWord = null;
        target.scrollContent = null;

        // Removing the listeners releases the anonymous classes that capture the fragment.
        lblSaveStudyView.setOnClickListener(null);
        lblSaveStudyView = null;
        lblArchiveStudyView.setOnClickListener(null);
        lblArchiveStudyView = null;
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
    }
}
