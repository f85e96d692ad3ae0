/*
 * Builds a compound check control: a LinearLayout holding a 24 dp CheckBox, drawn only by the
 * checkbox_draw_new background, followed by a TextView label. Label text, size, padding and colour
 * come from the SvCheckBox styleable attributes when inflated from XML, or from the field defaults
 * when created in code. A click anywhere on the layout flips the box and then notifies the
 * registered CallBack, while setChecked changes the state without notifying.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class SvCheckBox extends LinearLayout implements View.OnClickListener {
    private CheckBox checkBox;
    private String title;
    private CallBack callBack;
    private TextView textView;
    /**
     * TextView.setTextSize treats this bare number as scaled pixels (sp).
     */
    private int textSize = 14;
    /**
     * Zero means "not set", and configure then uses R.color.text_color, so a colour whose int
     * value is 0 cannot be chosen through the attribute.
     */
    private int textColor;
    private int padding = 3;

    public SvCheckBox(Context context) {
        super(context);
        // Attributes are not read here, so the title stays null and the label is empty until
        // setText is called.
        configure();
    }

    public SvCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SvCheckBox);
        title = typedArray.getString(R.styleable.SvCheckBox_cbTitle);
        textSize = typedArray.getInteger(R.styleable.SvCheckBox_cbTextSize, 14);
        padding = typedArray.getInteger(R.styleable.SvCheckBox_cbPadding, 3);
        textColor = typedArray.getInteger(R.styleable.SvCheckBox_cbTextColor, 0);
        typedArray.recycle();
        configure();
    }

    private void configure() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int pad = Utilities.dpToPx(padding);
        checkBox = new CheckBox(getContext());
        // With the button drawable removed, the background drawable alone shows the checked or
        // unchecked state.
        checkBox.setButtonDrawable(null);
        checkBox.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.checkbox_draw_new));
        // Clicks are handled by the whole layout, not the box itself
        checkBox.setClickable(false);
        addView(checkBox, new LinearLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24)));
        textView = new TextView(getContext());
        textView.setTextSize(textSize);
        textView.setText(title);
        textView.setTextColor(textColor != 0 ? textColor : ContextCompat.getColor(getContext(), R.color.text_color));
        textView.setPadding(pad, 0, pad, pad);
        textView.setClickable(false);
        addView(textView, params);
        // The outer padding is a fixed 3 dp; the padding attribute affects only the label.
        setPadding(Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3));
        // A caller that later calls setOnClickListener replaces this toggle, and must then set the
        // checked state itself.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
            // The callback runs after the flip, so isChecked inside it returns the new value.
            if (callBack != null) callBack.onCheckedChanged(this);
        }
    }

    public void setTextSize(int textSize) {
        if (textView != null) textView.setTextSize(textSize);
    }

    public void setTextColor(int textColor) {
        if (textView != null) textView.setTextColor(textColor);
    }

    public void setText(String text) {
        if (textView != null) textView.setText(text);
    }

    /**
     * Does not invoke the CallBack; only onClick does.
     */
    public void setChecked(boolean checked) {
        if (this.checkBox != null) this.checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return this.checkBox != null && this.checkBox.isChecked();
    }

    /**
     * Passing true dims both children to half opacity and stops the layout from taking clicks;
     * passing false restores both.
     */
    public void setDisabled(boolean isSet) {
        checkBox.setAlpha(isSet ? 0.5f : 1);
        checkBox.setEnabled(!isSet);
        textView.setAlpha(isSet ? 0.5f : 1);
        textView.setEnabled(!isSet);
        setClickable(!isSet);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onCheckedChanged(SvCheckBox svCheckBox);
    }
}
