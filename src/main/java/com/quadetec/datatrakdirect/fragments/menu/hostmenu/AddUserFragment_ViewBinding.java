/*
 * Binds a user-editing screen's layout to its fragment: the constructor finds each required view
 * by resource ID and stores it in a matching field of the fragment. Five views also get click
 * listeners that call the fragment's resetTapped, deactivateTapped, selectAllTapped, saveTapped
 * and back methods. unbind clears every field it assigned and removes those listeners. The binding
 * keeps the fragment and the five clickable views between construction and unbind. A call order of
 * constructor first, then a single unbind, is enforced by the null check on the stored fragment.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class AddUserFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. unbind sets it to null, which both ends the binding and makes any
     * later unbind throw.
     */
    private AddUserFragment target;

    /**
     * These views are held only to detach their listeners in unbind. layoutBackView is never
     * stored on the fragment.
     */
    private View lblResetPwdView;
    private View lblDeactivateView;
    private View lblSelectAllStudiesView;
    private View lblSaveUserView;
    private View layoutBackView;

    /**
     * Every lookup here is required: a missing ID or a view of the wrong class throws. Fields
     * assigned before the failing line stay set on the fragment.
     */
    public AddUserFragment_ViewBinding(final AddUserFragment target, View source) {
        this.target = target;

        View view;
        // The description string only feeds the exception message when this view cannot be found
        // or cast.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.lblMemberSince = Utils.findRequiredViewAsType(source, R.id.lblMemberSince, "field 'lblMemberSince'", TextView.class);
        target.lblDBID = Utils.findRequiredViewAsType(source, R.id.lblDBID, "field 'lblDBID'", TextView.class);
        target.lblLastName = Utils.findRequiredViewAsType(source, R.id.lblLastName, "field 'lblLastName'", TextView.class);
        target.lblFirstName = Utils.findRequiredViewAsType(source, R.id.lblFirstName, "field 'lblFirstName'", TextView.class);
        target.lblEmail = Utils.findRequiredViewAsType(source, R.id.lblEmail, "field 'lblEmail'", TextView.class);
        // Field lblTelephone is filled from ID lblPhone; the names differ, so a rename on either
        // side must be mirrored here.
        target.lblTelephone = Utils.findRequiredViewAsType(source, R.id.lblPhone, "field 'lblTelephone'", TextView.class);
        target.lblCompany = Utils.findRequiredViewAsType(source, R.id.lblCompany, "field 'lblCompany'", TextView.class);
        target.lblLanguage = Utils.findRequiredViewAsType(source, R.id.lblLanguage, "field 'lblLanguage'", TextView.class);
        // The view is fetched untyped, cast for the field, and kept raw for the listener, because
        // it is both a field and a click target.
        view = Utils.findRequiredView(source, R.id.lblResetPwd, "field 'lblResetPwd' and method 'resetTapped'");
        target.lblResetPwd = Utils.castView(view, R.id.lblResetPwd, "field 'lblResetPwd'", TextView.class);
        lblResetPwdView = view;
        // DebouncingOnClickListener collapses rapid repeated taps into a single call, so one quick
        // double tap runs resetTapped once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.resetTapped();
            }
        });
        target.lblAdminRole = Utils.findRequiredViewAsType(source, R.id.lblAdminRole, "field 'lblAdminRole'", TextView.class);
        // The layout uses the ID rl_userStatus while the field is rlUserStatus.
        target.rlUserStatus = Utils.findRequiredViewAsType(source, R.id.rl_userStatus, "field 'rlUserStatus'", RelativeLayout.class);
        target.lblUserStatus = Utils.findRequiredViewAsType(source, R.id.lblUserStatus, "field 'lblUserStatus'", TextView.class);
        target.labUserStatus = Utils.findRequiredViewAsType(source, R.id.labUserStatus, "field 'labUserStatus'", TextView.class);
        // Same find-cast-listen sequence as the reset view, routing taps to deactivateTapped.
        view = Utils.findRequiredView(source, R.id.lblDeactivate, "field 'lblDeactivate' and method 'deactivateTapped'");
        target.lblDeactivate = Utils.castView(view, R.id.lblDeactivate, "field 'lblDeactivate'", TextView.class);
        lblDeactivateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deactivateTapped();
            }
        });
        target.lblReadOnly = Utils.findRequiredViewAsType(source, R.id.lblReadOnly, "field 'lblReadOnly'", TextView.class);
        target.lblEpro = Utils.findRequiredViewAsType(source, R.id.lblEpro, "field 'lblEpro'", TextView.class);
        target.lblPwd = Utils.findRequiredViewAsType(source, R.id.lblPwd, "field 'lblPwd'", TextView.class);
        target.lblPin = Utils.findRequiredViewAsType(source, R.id.lblPin, "field 'lblPin'", TextView.class);
        target.lblEPassword = Utils.findRequiredViewAsType(source, R.id.lblEPassword, "field 'lblEPassword'", TextView.class);
        target.txtEPIN = Utils.findRequiredViewAsType(source, R.id.txtEPIN, "field 'txtEPIN'", EditText.class);
        target.lblSendToPatient = Utils.findRequiredViewAsType(source, R.id.lblSendToPatient, "field 'lblSendToPatient'", TextView.class);
        target.lblUserStudies = Utils.findRequiredViewAsType(source, R.id.lblUserStudies, "field 'lblUserStudies'", TextView.class);
        // Taps on this label go to selectAllTapped, debounced like the other clickable views.
        view = Utils.findRequiredView(source, R.id.lblSelectAllStudies, "field 'lblSelectAllStudies' and method 'selectAllTapped'");
        target.lblSelectAllStudies = Utils.castView(view, R.id.lblSelectAllStudies, "field 'lblSelectAllStudies'", TextView.class);
        lblSelectAllStudiesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectAllTapped();
            }
        });
        target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txtLastName, "field 'txtLastName'", EditText.class);
        target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
        target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtFirstName, "field 'txtFirstName'", EditText.class);
        target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'txtPhone'", EditText.class);
        target.txtCompany = Utils.findRequiredViewAsType(source, R.id.txtCompany, "field 'txtCompany'", EditText.class);
        target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage, "field 'ddLanguage'", CustomDD.class);
        target.ddAdminRole = Utils.findRequiredViewAsType(source, R.id.ddAdminRole, "field 'ddAdminRole'", CustomDD.class);
        target.tableStudies = Utils.findRequiredViewAsType(source, R.id.tableStudies, "field 'tableStudies'", RecyclerView.class);
        target.lyEpro = Utils.findRequiredViewAsType(source, R.id.lyEpro, "field 'lyEpro'", LinearLayout.class);
        target.lyButtons = Utils.findRequiredViewAsType(source, R.id.lyButtons, "field 'lyButtons'", LinearLayout.class);
        // Debounced taps on this label call saveTapped, so a fast double tap saves once.
        view = Utils.findRequiredView(source, R.id.lblSaveUser, "field 'lblSaveUser' and method 'saveTapped'");
        target.lblSaveUser = Utils.castView(view, R.id.lblSaveUser, "field 'lblSaveUser'", TextView.class);
        lblSaveUserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveTapped();
            }
        });
        // Field lyUserStudies comes from ID rlUserStudies and is typed RelativeLayout; changing
        // the layout's container class breaks this cast at bind time.
        target.lyUserStudies = Utils.findRequiredViewAsType(source, R.id.rlUserStudies, "field 'lyUserStudies'", RelativeLayout.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        target.cardStudies = Utils.findRequiredViewAsType(source, R.id.cardStudies, "field 'cardStudies'", CardView.class);
        // layoutBack is bound for its click only, calling back; the fragment gets no field for it.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        layoutBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        // The fragment is copied to a local variable so its fields can still be cleared after
        // this.target is nulled.
        AddUserFragment target = this.target;
        // Calling unbind twice throws here rather than clearing an already cleared fragment.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // All fields assigned in the constructor are nulled, so the fragment stops referencing
        // views of this layout; later reads of these fields return null.
        target.navTitle = null;
        target.btnBack = null;
        target.lblMemberSince = null;
        target.lblDBID = null;
        target.lblLastName = null;
        target.lblFirstName = null;
        target.lblEmail = null;
        target.lblTelephone = null;
        target.lblCompany = null;
        target.lblLanguage = null;
        target.lblResetPwd = null;
        target.lblAdminRole = null;
        target.rlUserStatus = null;
        target.lblUserStatus = null;
        target.labUserStatus = null;
        target.lblDeactivate = null;
        target.lblReadOnly = null;
        target.lblEpro = null;
        target.lblPwd = null;
        target.lblPin = null;
        target.lblEPassword = null;
        target.txtEPIN = null;
        target.lblSendToPatient = null;
        target.lblUserStudies = null;
        target.lblSelectAllStudies = null;
        target.txtLastName = null;
        target.txtEmail = null;
        target.txtFirstName = null;
        target.txtPhone = null;
        target.txtCompany = null;
        target.ddLanguage = null;
        target.ddAdminRole = null;
        target.tableStudies = null;
        target.lyEpro = null;
        target.lyButtons = null;
        target.lblSaveUser = null;
        target.lyUserStudies = null;
        target.scrollContent = null;
        target.cardStudies = null;

        // Each stored view has its listener removed, dropping the anonymous listeners that hold
        // the fragment, and is then released.
        lblResetPwdView.setOnClickListener(null);
        lblResetPwdView = null;
        lblDeactivateView.setOnClickListener(null);
        lblDeactivateView = null;
        lblSelectAllStudiesView.setOnClickListener(null);
        lblSelectAllStudiesView = null;
        lblSaveUserView.setOnClickListener(null);
        lblSaveUserView = null;
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
    }
}
