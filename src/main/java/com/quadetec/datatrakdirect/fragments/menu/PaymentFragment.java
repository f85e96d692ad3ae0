/*
 * Shows a payment screen whose description labels and two option buttons are styled from an Info
 * object passed in the fragment arguments. onCreateView inflates the layout, binds the annotated
 * views, reads the Info and then applies the colours; onDestroyView releases the bindings. Tapping
 * the back area pops the parent fragment manager's back stack.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;

public class PaymentFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.lblDesc1)
    TextView lblDesc1;
    @BindView(R.id.lblDesc2)
    TextView lblDesc2;
    @BindView(R.id.lblDesc3)
    TextView lblDesc3;
    @BindView(R.id.lblDesc4)
    TextView lblDesc4;
    @BindView(R.id.lblCreditcard)
    TextView lblCreditcard;
    @BindView(R.id.lblInvoice)
    TextView lblInvoice;

    /**
     * Read from the "Info" argument; stays null when the fragment has no arguments.
     */
    private Info info;
    private Unbinder unbinder;

    /**
     * Returns false on every call.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        // Binding must come before setColors, which writes to the bound fields.
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        // Without arguments there is no Info, so styling is skipped and the layout's own defaults
        // remain.
        if (null == args) return view;

        info = args.getParcelable("Info");

        setColors();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a repeated onDestroyView from calling unbind twice, which
        // would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.account_manager));
        lblDesc1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDesc2.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDesc3.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDesc4.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // Both option buttons take their look from info.segColor, so this runs only after info has
        // been read.
        General.makeBuilderButton(lblCreditcard, info.segColor);
        General.makeBuilderButton(lblInvoice, info.segColor);
    }

    /**
     * Bound to layoutBack rather than btnBack; popBackStack reverses the most recent transaction
     * on the parent manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        FragmentManager fm = getParentFragmentManager();
        fm.popBackStack();
    }
}
