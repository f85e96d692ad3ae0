/*
 * Shows the web service user manager screen. onCreateView inflates the layout, binds the annotated
 * views through ButterKnife and then calls configure. configure reads the Info argument and styles
 * the title, the add and save labels and the back arrow. The Unbinder returned by bind is kept so
 * onDestroyView can release the view references. Tapping layoutBack pops the parent fragment
 * manager's back stack.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;

public class WSUserManagerFragment extends Fragment {

    @BindView(R.id.navTitle)        TextView        navTitle;
    @BindView(R.id.btnBack)         ImageButton     btnBack;
    @BindView(R.id.lblTitle)        TextView        lblTitleUsers;
    @BindView(R.id.lblAddNew)       TextView        lblAddNew;
    @BindView(R.id.lblSave)         TextView        lblSave;
    @BindView(R.id.txtAccessKey)    EditText        txtAccessKey;
    @BindView(R.id.ddCompany)       CSpinner        ddCompany;
    @BindView(R.id.ddController)    CSpinner        ddController;
    @BindView(R.id.tableUsers)      RecyclerView    tableUsers;
    @BindView(R.id.tableMethods)    RecyclerView    tableMethods;
    @BindView(R.id.swFullAccess)    CustomSwitch    swFullAccess;

    /**
     * Parcelable read from the "Info" argument. configure uses its segColor, so the fragment
     * expects that argument to be set before it is shown.
     */
    private Info info;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_w_s_user_manager, container, false);

        // Must run before configure, which writes to the bound views.
        unbinder = ButterKnife.bind(this,root);

        configure();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset below keep unbind to one call per view, since a second call
        // on the same binding throws IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void configure()
    {
        if (getArguments() != null)
            info = getArguments().getParcelable("Info");

        navTitle.setText(getString(R.string.webservice_user_manager));
        btnBack.setVisibility(View.VISIBLE);

        lblTitleUsers.setText(String.format("Web Service Users (%s)",getString(R.string.tap_row_to_edit)));

        General.makeBuilderButton(lblAddNew,info.segColor);
        General.makeBuilderButton(lblSave,info.segColor);

        // Joins the save and user strings with one space, so the values "Save" and "User" give
        // "Save User".
        lblSave.setText(String.format("%s %s",getString(R.string.save),getString(R.string.user)));
    }

    @OnClick(R.id.layoutBack)
    public void back()
    {
        getParentFragmentManager().popBackStack();
    }
}
