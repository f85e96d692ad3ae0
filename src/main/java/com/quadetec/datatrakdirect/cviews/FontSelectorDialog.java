/*
 * Hosts a FontSelector panel in a DialogFragment. ButterKnife binds the fields and click handlers
 * of this fragment to the views inside that panel, so every bound id must exist in the layout
 * FontSelector inflates. Binding puts its own click listeners on those views in place of the ones
 * FontSelector set. Cancel and Apply therefore dismiss the dialog rather than only removing the
 * panel. The colour, underline and strike-through taps are passed back to the panel's own methods,
 * which keep the sample up to date.
 */
package com.quadetec.datatrakdirect.cviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.fontcontrol.FontSelector;

/**
 * The font chooser of FontSelector shown as a dialog: Cancel and Apply close it.
 */
public class FontSelectorDialog extends DialogFragment {

    @BindView(R.id.lblAvailableFonts) TextView lblAvailableFonts;
    @BindView(R.id.lblCancel) TextView lblCancel;
    @BindView(R.id.lblApply) TextView lblApply;
    @BindView(R.id.lblSize) TextView lblSize;
    @BindView(R.id.lblFontSize) TextView lblFontSize;
    @BindView(R.id.lblColor) TextView lblColor;
    @BindView(R.id.btnUnderLine) ImageButton btnUnderLine;
    @BindView(R.id.btnStrikeThrough) ImageButton btnStrikeThrough;
    @BindView(R.id.skFontSize) SeekBar skFontSize;
    @BindView(R.id.colorPicker) ColorPicker colorPicker;
    @BindView(R.id.rl_table) RelativeLayout ll_table;
    @BindView(R.id.tableFonts) RecyclerView tableFonts;
    @BindView(R.id.rl_parent) RelativeLayout rl_parent;

    private FontSelector fontSelector;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fontSelector = new FontSelector(requireContext());
        // The panel is the binding source, so the fields and handlers refer to its children; this
        // must run before any tap.
        ButterKnife.bind(this, fontSelector);
        return fontSelector;
    }

    @OnClick(R.id.lblCancel)
    void remView() {
        // Dismissing closes the dialog without reading any choice from the panel.
        dismiss();
    }

    @OnClick(R.id.lblApply)
    void applyTapped() {
        dismiss();
    }

    @OnClick(R.id.lblColor)
    void colorTapped() {
        // The panel keeps the font state, so each toggle is forwarded to it to update the sample.
        fontSelector.colorTapped();
    }

    @OnClick(R.id.btnUnderLine)
    void underLineTapped() {
        fontSelector.underLineTapped();
    }

    @OnClick(R.id.btnStrikeThrough)
    void strikeThroughTapped() {
        fontSelector.strikeThroughTapped();
    }
}
