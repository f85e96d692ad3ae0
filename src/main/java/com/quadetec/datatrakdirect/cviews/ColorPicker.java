/*
 * Lets the user pick an RGB color with three sliders. Each slider move writes its channel as two
 * hex digits into that channel's text field, and the three fields are joined into a #RRGGBB code
 * that is previewed. Calling setCallBack moves the preview from the labelled swatch to a second
 * swatch. The Done label then parses the code and hands the color to the callback.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;

/***
 * This view allows user to select the color values from slider.
 */
public class ColorPicker extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface CallBack {
        void onSuccess(int color);
    }


    @BindView(R.id.skRed)
    SeekBar skRed;
    @BindView(R.id.skGreen)
    SeekBar skGreen;
    @BindView(R.id.skBlue)
    SeekBar skBlue;

    @BindView(R.id.txtRed)
    EditText txtRed;
    @BindView(R.id.txtGreen)
    EditText txtGreen;
    @BindView(R.id.txtBlue)
    EditText txtBlue;

    @BindView(R.id.lblColor)
    TextView lblColor;
    @BindView(R.id.rl_color_disp)
    RelativeLayout rl_color_disp;
    @BindView(R.id.lblColor2)
    TextView lblColor2;
    @BindView(R.id.lblDone)
    TextView lblDone;

    private CallBack callBack;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates rgb_layout into this view and binds the annotated fields; each slider gets a thumb
     * in its channel's color, and the second swatch stays hidden until setCallBack.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater
                .from(context);
        View view = inflater.inflate(R.layout.rgb_layout, this);
        ButterKnife.bind(this, view);
        LayerDrawable d = General.createThumb(15, Color.RED);
        skRed.setThumb(d);

        d = General.createThumb(15, Color.BLUE);
        skBlue.setThumb(d);

        d = General.createThumb(15, Color.GREEN);
        skGreen.setThumb(d);

        skRed.setOnSeekBarChangeListener(this);
        skBlue.setOnSeekBarChangeListener(this);
        skGreen.setOnSeekBarChangeListener(this);
        rl_color_disp.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any slider other than red or green is treated as blue. Example: red 255, green 0 and
        // blue 16 give ff, 00 and 10, and the preview shows #ff0010.
        if (seekBar == skRed)
            txtRed.setText(intToHexString(progress));
        else if (seekBar == skGreen)
            txtGreen.setText(intToHexString(progress));
        else
            txtBlue.setText(intToHexString(progress));
        showColor(getColorCode());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Empty text or a bare "0" in a field counts as 00; text typed into a field is used as it
     * stands.
     */
    public String getColorCode() {
        return String.format("#%s%s%s", getValue(txtRed.getText().toString()), getValue(txtGreen.getText().toString()), getValue(txtBlue.getText().toString()));
    }

    /**
     * Color.parseColor rejects a code that is not valid hex of the right length, for example from
     * typed text; the error is logged and the preview is left unchanged.
     */
    private void showColor(String code) {
        try {
            int color = Color.parseColor(code);
            if (rl_color_disp.getVisibility() == VISIBLE)
                lblColor2.setBackgroundColor(color);
            else {
                lblColor.setText(code);
                lblColor.setBackgroundColor(color);
            }
        } catch (Exception ex) {
            Log.e("ColorPicker", ex.toString());
        }
    }

    // Two hex digits per channel so the joined code stays a valid #RRGGBB
    private String intToHexString(int input) {
        return String.format("%02x", input);
    }

    private String getValue(String input) {
        boolean b_empty = input == null || input.trim().isEmpty() || input.equals("0");
        if (b_empty)
            input = "00";
        return input;
    }

    /**
     * Does nothing until setCallBack has run; a code that cannot be parsed is logged and the
     * callback is not called.
     */
    @OnClick(R.id.lblDone)
    public void doneTapped() {
        if (callBack != null && getColorCode() != null) {
            try {
                int color = Color.parseColor(getColorCode());
                callBack.onSuccess(color);
                if (getParent() instanceof PopupWindow)
                    ((PopupWindow) getParent()).dismiss();
            } catch (IllegalArgumentException ex) {
                Log.e("ColorPicker", ex.toString());
            }
        }
    }

    /**
     * Also switches the preview to the second swatch, so showColor paints that swatch instead of
     * the labelled one.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
        lblColor.setVisibility(GONE);
        rl_color_disp.setVisibility(VISIBLE);
    }
}
