/*
 * Builds a full-area overlay for picking a font from FONTS, a size from 8 to 48, a colour and
 * underline or strike-through. Its state is held in fontIndex, fontSize, fontColor and the two
 * toggles. Each control changes one value and then calls showSample, which restyles the size label
 * and refreshes the colour swatch and the button alphas. The font list highlights fontIndex, using
 * the builder colours once initProp has supplied them. Cancel and Apply both remove the panel from
 * its parent.
 */
package com.quadetec.datatrakdirect.cviews.fontcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ColorPicker;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.FormProperty;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

/**
 * Panel for choosing a font: a list of the font families, a size slider, a colour and underline
 * and strike-through toggles, with a sample shown in the chosen style. Cancel and Apply take the
 * panel away.
 */
public class FontSelector extends RelativeLayout {

    /**
     * Family names passed to Typeface.create; their order is the list order that fontIndex
     * indexes.
     */
    public static final String[] FONTS = {"sans-serif", "serif", "monospace", "sans-serif-condensed",
            "sans-serif-light", "sans-serif-medium", "casual", "cursive"};
    /**
     * Offset between slider progress and size: progress 0..40 maps to sizes 8..48, and the default
     * of 15 starts the slider at 7.
     */
    private static final int MIN_SIZE = 8;

    private final TextView lblAvailableFonts, lblFontSize, lblColor, lblSize, lblCancel, lblApply;
    private final ImageButton btnUnderLine, btnStrikeThrough;
    private final SeekBar skFontSize;
    private final ColorPicker colorPicker;
    private final RecyclerView tableFonts;

    private int fontIndex = 0, fontSize = 15, fontColor = Color.BLACK;
    private boolean underLine, strikeThrough;
    /**
     * Null until initProp; the adapter then falls back to black text and a light grey highlight.
     */
    private Info info;

    public FontSelector(Context context) {
        super(context);
        inflate(context, R.layout.dialog_font_selector, this);
        // A clickable overlay takes taps on its translucent background so they do not reach the
        // views beneath it.
        setClickable(true);
        setBackgroundColor(Color.parseColor("#99000000"));

        lblAvailableFonts = findViewById(R.id.lblAvailableFonts);
        lblFontSize = findViewById(R.id.lblFontSize);
        lblColor = findViewById(R.id.lblColor);
        lblSize = findViewById(R.id.lblSize);
        lblCancel = findViewById(R.id.lblCancel);
        lblApply = findViewById(R.id.lblApply);
        btnUnderLine = findViewById(R.id.btnUnderLine);
        btnStrikeThrough = findViewById(R.id.btnStrikeThrough);
        skFontSize = findViewById(R.id.skFontSize);
        colorPicker = findViewById(R.id.colorPicker);
        tableFonts = findViewById(R.id.tableFonts);

        lblCancel.setOnClickListener(v -> remView());
        lblApply.setOnClickListener(v -> applyTapped());
        lblColor.setOnClickListener(v -> colorTapped());
        btnUnderLine.setOnClickListener(v -> underLineTapped());
        btnStrikeThrough.setOnClickListener(v -> strikeThroughTapped());

        colorPicker.setVisibility(GONE);
        // A picked colour is stored, the picker closes and the sample shows the new colour.
        colorPicker.setCallBack(color -> {
            fontColor = color;
            colorPicker.setVisibility(GONE);
            showSample();
        });

        skFontSize.setMax(40);
        // This runs before the listener is attached, so it does not call showSample; the
        // constructor calls that at its end.
        skFontSize.setProgress(fontSize - MIN_SIZE);
        skFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for changes made in code as well as by the user, so fontSize always
                // follows the slider.
                fontSize = progress + MIN_SIZE;
                showSample();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        tableFonts.setLayoutManager(new LinearLayoutManager(context));
        tableFonts.setAdapter(new FontAdapter());
        showSample();
    }

    /**
     * Takes the builder's colours; the panel covers the form property panel until closed.
     */
    public void initProp(Info info, FormProperty formProperty) {
        this.info = info;
        // Null info still replaces the stored info, but the labels and buttons keep their current
        // colours.
        if (info == null) return;
        lblAvailableFonts.setTextColor(info.titleColor);
        lblSize.setTextColor(info.textColor);
        General.makeBuilderButton(lblCancel, info.segColor);
        General.makeBuilderButton(lblApply, info.segColor);
        // Rebinding the rows applies the new text and highlight colours.
        tableFonts.getAdapter().notifyDataSetChanged();
    }

    public void remView() {
        // Only a ViewGroup parent can remove the panel; without one the call does nothing.
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
    }

    public void applyTapped() {
        // Apply removes the panel in the same way as Cancel.
        remView();
    }

    public void colorTapped() {
        // The colour label toggles the picker open and closed.
        colorPicker.setVisibility(colorPicker.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void underLineTapped() {
        underLine = !underLine;
        showSample();
    }

    public void strikeThroughTapped() {
        strikeThrough = !strikeThrough;
        showSample();
    }

    /**
     * The size label shows the size in the chosen font, colour and lines.
     */
    private void showSample() {
        lblFontSize.setText(String.valueOf(fontSize));
        lblFontSize.setTypeface(Typeface.create(FONTS[fontIndex], Typeface.NORMAL));
        // TextView.setTextSize takes sp, so the sample appears at the chosen size.
        lblFontSize.setTextSize(fontSize);
        lblFontSize.setTextColor(fontColor);
        // Both line flags are cleared first so that a toggle switched off removes its line; the
        // other paint flags are kept.
        int flags = lblFontSize.getPaintFlags() & ~(android.graphics.Paint.UNDERLINE_TEXT_FLAG | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        if (underLine) flags |= android.graphics.Paint.UNDERLINE_TEXT_FLAG;
        if (strikeThrough) flags |= android.graphics.Paint.STRIKE_THRU_TEXT_FLAG;
        lblFontSize.setPaintFlags(flags);
        lblColor.setBackgroundColor(fontColor);
        // An alpha of 0.4 marks a toggle that is off.
        btnUnderLine.setAlpha(underLine ? 1f : 0.4f);
        btnStrikeThrough.setAlpha(strikeThrough ? 1f : 0.4f);
    }

    private class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            int pad = Utilities.dpToPx(8);
            textView.setPadding(pad, pad, pad, pad);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the plain TextView.
            return new RecyclerView.ViewHolder(textView) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(FONTS[position]);
            textView.setTypeface(Typeface.create(FONTS[position], Typeface.NORMAL));
            textView.setTextColor(info != null ? info.textColor : Color.BLACK);
            textView.setBackgroundColor(position == fontIndex ? (info != null ? info.hlColor : Color.LTGRAY) : Color.TRANSPARENT);
            textView.setOnClickListener(v -> {
                // The holder's current position is read at tap time rather than the bound
                // position, and every row is rebound so the highlight moves.
                fontIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
                showSample();
            });
        }

        @Override
        public int getItemCount() {
            return FONTS.length;
        }
    }
}
