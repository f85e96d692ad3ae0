/*
 * Sets up the method parameter editor screen. After binding the layout it reads Info from the
 * arguments, sets the title and header, and styles the add new and save labels in Info's segment
 * colour. The save label's text is replaced with a fixed string. The spinners, switch, text fields
 * and table are bound but not filled or given listeners here, and the back layout pops the parent
 * back stack.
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
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;

public class MethodParamsFragment extends Fragment {

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.ddController)
    CSpinner ddController;
    @BindView(R.id.ddMethod)
    CSpinner ddMethod;
    @BindView(R.id.ddParamType)
    CSpinner ddParamType;
    @BindView(R.id.ddPParamType)
    CSpinner ddPParamType;
    @BindView(R.id.tableView)
    RecyclerView tableView;
    @BindView(R.id.txtParamKey)
    EditText txtParamKey;
    @BindView(R.id.txtParamDesc)
    EditText txtParamDesc;
    @BindView(R.id.swComment)
    CustomSwitch swComment;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblAddNew)
    TextView lblAddNew;

    private Info info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_method_params, container, false);
        // Binding precedes configure, which writes to the bound views straight away.
        ButterKnife.bind(this, view);

        configure();

        return view;
    }

    private void configure() {
        if (getArguments() != null) {
            // Info must be in place before styling, since both button calls use info.segColor.
            info = getArguments().getParcelable("Info");
        }

        navTitle.setText(getString(R.string.method_parameters));
        btnBack.setVisibility(View.VISIBLE);

        // Formats as "first (second)"; for example, strings "A" and "B" produce "A (B)".
        lblTitle.setText(String.format("%s (%s)", getString(R.string.current_parameters), getString(R.string.tap_row_to_edit)));

        General.makeBuilderButton(lblAddNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);
        // This runs after the button styling and replaces any text the layout gave lblSave with a
        // fixed English label.
        lblSave.setText(String.format("%s", "Save Parameter"));
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }
}
