/*
 * Sets up the documentation export screen. It binds the layout, keeping the Unbinder, reads Info
 * from the arguments, sets the title, header and export label texts, and styles the export label
 * as a button in Info's segment colour. The export field and table are bound but not filled here.
 * The back layout pops the parent back stack, and onDestroyView releases the bindings.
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
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;

public class PDFDocumentationFragment extends Fragment {

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblExportFor)
    TextView lblExportFor;
    @BindView(R.id.txtExportFor)
    EditText txtExportFor;
    @BindView(R.id.tableView)
    RecyclerView tableView;
    @BindView(R.id.lblExport)
    TextView lblExport;

    private Info info;
    /**
     * Held so onDestroyView can release the view references once the view is gone.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_documentation, container, false);
        // The returned Unbinder is stored so the bindings can be undone in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        configure();

        return view;
    }

    private void configure() {
        if (getArguments() != null) {
            // Info is needed before styling because the export button uses info.segColor.
            info = getArguments().getParcelable("Info");
        }

        navTitle.setText(getString(R.string.pdf_documentation));
        btnBack.setVisibility(View.VISIBLE);

        // Formats as "first (second)"; for example, strings "A" and "B" become "A (B)".
        lblTitle.setText(String.format("%s (%s)", getString(R.string.current_developers), getString(R.string.tap_row_to_edit)));
        lblExportFor.setText(String.format("%s", "Export Documentaion For"));
        // Only the export label gets button styling on this screen.
        General.makeBuilderButton(lblExport, info.segColor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset let onDestroyView run again without a second unbind, which
        // would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }
}
