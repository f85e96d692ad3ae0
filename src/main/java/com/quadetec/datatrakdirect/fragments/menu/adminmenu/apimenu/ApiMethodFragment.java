/*
 * Sets up the API method editor screen. On view creation it binds the layout, reads Info from the
 * arguments, sets the title and header text, and styles the save, add new, inputs and outputs
 * labels as buttons in Info's segment colour. No listeners are attached to the spinners or text
 * fields here; the only action wired up is the back layout, which pops the parent back stack.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;

public class ApiMethodFragment extends Fragment {

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.ddController)
    CSpinner ddController;
    @BindView(R.id.lblAddNew)
    TextView lblAddNew;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblInputs)
    TextView lblInputs;
    @BindView(R.id.lblOutputs)
    TextView lblOutputs;
    @BindView(R.id.txtMethodName)
    EditText txtMethodName;
    @BindView(R.id.txtMethodDesc)
    EditText txtMethodDesc;
    @BindView(R.id.txtMethodParams)
    EditText txtMethodParams;
    @BindView(R.id.txtMethodQMS)
    EditText txtMethodQMS;
    @BindView(R.id.txtMethodRoute)
    EditText txtMethodRoute;
    @BindView(R.id.txtMethodCallText)
    EditText txtMethodCallText;
    @BindView(R.id.ddMethodType)
    CSpinner ddMethodType;

    private Info info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_api_method, container, false);
        // Binding has to come before configure, because configure writes to the bound views.
        ButterKnife.bind(this, view);

        configure();

        return view;
    }

    private void configure() {
        if (getArguments() != null) {
            // Info is read before any styling because the button calls below take info.segColor.
            info = getArguments().getParcelable("Info");
        }

        navTitle.setText(getString(R.string.api_methods));
        btnBack.setVisibility(View.VISIBLE);

        // Joins two resource strings as "first (second)"; for example, strings "A" and "B" give "A
        // (B)".
        lblTitle.setText(String.format("%s (%s)", getString(R.string.controller_methods), getString(R.string.tap_row_to_edit)));

        // The same segment colour is applied to all four action labels, so they match each other.
        General.makeBuilderButton(lblSave, info.segColor);
        General.makeBuilderButton(lblAddNew, info.segColor);
        General.makeBuilderButton(lblOutputs, info.segColor);
        General.makeBuilderButton(lblInputs, info.segColor);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }
}
