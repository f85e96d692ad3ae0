/*
 * Shows a bottom sheet whose EditText starts with lblText, parsed as HTML when it contains '<'.
 * Each style tap wraps the selection, or the whole text when nothing is selected, in a new span.
 * Size, colour and font cycle through fixed tables. Spans are only ever added, so tapping bold
 * twice stacks two bold spans rather than toggling. lblText and the callback must be set before
 * the view is created and before Done is tapped.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quadetec.datatrakdirect.R;

/**
 * Editor for a label's text. lblText (the label's text, plain or HTML) is loaded into txtText; the
 * style buttons apply bold, italic, underline, strike-through, subscript, superscript, a font
 * size, a text colour or a font family to the selected text (or to all of it when nothing is
 * selected). Done hands the styled text to the callback; Cancel drops the edits.
 */
public class TextWindow extends BottomSheetDialogFragment {

    @BindView(R.id.lblBold) TextView lblBold;
    @BindView(R.id.lblItalic) TextView lblItalic;
    @BindView(R.id.lblUnderline) TextView lblUnderline;
    @BindView(R.id.lblStrikeThrough) TextView lblStrikeThrough;
    @BindView(R.id.lblSubscript) TextView lblSubscript;
    @BindView(R.id.lblSuperScript) TextView lblSuperScript;
    @BindView(R.id.txtText) EditText txtText;
    @BindView(R.id.lblFS) TextView lblFS;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.lblCancel) TextView lblCancel;
    @BindView(R.id.lblFont) TextView lblFont;

    /**
     * Read once, in onCreateView; setting it after the view exists has no effect on the editor.
     */
    public String lblText;
    private CallBack callBack;

    private static final int[] FONT_SIZES = {10, 11, 12, 14, 16, 18, 20, 24};
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.parseColor("#008000"), Color.parseColor("#FF8C00")};
    private static final String[] FONTS = {"sans-serif", "serif", "monospace"};
    /**
     * The starting indexes give a 14 size, black and sans-serif, which is what the labels show
     * when the sheet opens.
     */
    private int sizeIndex = 3, colorIndex = 0, fontIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_window, container, false);
        ButterKnife.bind(this, view);
        String text = lblText == null ? "" : lblText;
        // Any '<' in the text sends it through the HTML parser, so plain text containing '<' is
        // parsed as markup too.
        txtText.setText(text.contains("<") ? Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) : text);
        lblFS.setText(String.valueOf(FONT_SIZES[sizeIndex]));
        lblFont.setText(FONTS[fontIndex]);
        return view;
    }

    /**
     * btnColorPicker and btnFS have no fields here; they are bound only as click targets.
     */
    @OnClick({R.id.lblBold, R.id.lblItalic, R.id.lblUnderline, R.id.lblStrikeThrough, R.id.lblSubscript,
            R.id.lblSuperScript, R.id.lblFS, R.id.btnColorPicker, R.id.btnFS})
    void optionsTapped(View view) {
        int id = view.getId();
        if (id == R.id.lblBold) applySpan(new StyleSpan(Typeface.BOLD));
        else if (id == R.id.lblItalic) applySpan(new StyleSpan(Typeface.ITALIC));
        else if (id == R.id.lblUnderline) applySpan(new UnderlineSpan());
        else if (id == R.id.lblStrikeThrough) applySpan(new StrikethroughSpan());
        else if (id == R.id.lblSubscript) applySpan(new SubscriptSpan());
        else if (id == R.id.lblSuperScript) applySpan(new SuperscriptSpan());
        else if (id == R.id.btnColorPicker) {
            // The index advances before use, so the first colour tap gives red, not the black at
            // index 0.
            colorIndex = (colorIndex + 1) % COLORS.length;
            applySpan(new ForegroundColorSpan(COLORS[colorIndex]));
        } else if (id == R.id.lblFS || id == R.id.btnFS) {
            // The first size tap moves from 14 to 16; after 24 it wraps to 10, and the label
            // follows each step.
            sizeIndex = (sizeIndex + 1) % FONT_SIZES.length;
            lblFS.setText(String.valueOf(FONT_SIZES[sizeIndex]));
            // true makes the size density-independent pixels rather than raw pixels.
            applySpan(new AbsoluteSizeSpan(FONT_SIZES[sizeIndex], true));
        }
    }

    @OnClick(R.id.lblFont)
    void fontTapped() {
        // The first font tap moves from sans-serif to serif; after monospace it wraps back.
        fontIndex = (fontIndex + 1) % FONTS.length;
        lblFont.setText(FONTS[fontIndex]);
        applySpan(new TypefaceSpan(FONTS[fontIndex]));
    }

    private void applySpan(Object span) {
        int start = txtText.getSelectionStart();
        int end = txtText.getSelectionEnd();
        // A negative start means the field has no selection, and start == end is a bare caret;
        // both style the full text.
        if (start < 0 || start == end) {
            start = 0;
            end = txtText.length();
        }
        // min and max order the bounds, since a selection dragged backwards has start after end.
        // Exclusive on both edges means text typed at either boundary does not take the style.
        txtText.getText().setSpan(span, Math.min(start, end), Math.max(start, end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @OnClick(R.id.lblDone)
    void doneTapped() {
        // The SpannableString copies the text and its spans as they are at this tap. With no
        // callback set, Done just closes the sheet.
        if (callBack != null) callBack.textChanged(new SpannableString(txtText.getText()));
        dismiss();
    }

    @OnClick(R.id.lblCancel)
    void cancelTapped() {
        // Edits live only in txtText, so dismissing without the callback discards them.
        dismiss();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void textChanged(SpannableString text);
    }
}
