/*
 * A tappable row made of a checkbox and a label, built in code; tapping anywhere on the row flips
 * the box and notifies an optional callback. The constructor only creates the container. init must
 * run before the other methods have any effect. After that, callers can change text, state or
 * enabled look, and setChecked changes state without calling the callback.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class SvCheckBox extends LinearLayout implements View.OnClickListener {
    /**
     * Null until init runs; the setters and isChecked check for null and do nothing (or return
     * false) before then.
     */
    private CheckBox checkBox;
    private TextView textView;
    private CallBack callBack;

    public SvCheckBox(Context context) {
        super(context);
    }

    /**
     * Creates both children, so calling it again would add a second checkbox and label to the row.
     */
    public void init(String text) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = Utilities.dpToPx(5);

        // Checkbox
        checkBox = new CheckBox(getContext());

        // The default box graphic is removed, so the background drawable is the only visual for
        // the checked state.
        checkBox.setButtonDrawable(null);
        checkBox.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.checkbox_draw_new));
        // Not clickable so the tap reaches this container's onClick, which toggles and reports;
        // otherwise the box would toggle without the callback.
        checkBox.setClickable(false);

        checkBox.setHeight(Utilities.dpToPx(24));
        checkBox.setWidth(Utilities.dpToPx(24));

        LinearLayout.LayoutParams paramsCheckbox = new LinearLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
        addView(checkBox, paramsCheckbox);

        // TextView
        textView = new TextView(getContext());
        textView.setTextSize(14);
        textView.setText(text);
        textView.setPadding(padding, padding, padding, padding);
        textView.setClickable(false);

        addView(textView, params);

        // Self
        int spacing = Utilities.dpToPx(3);
        setPadding(spacing, spacing, spacing, spacing);
        // The whole row becomes the click target; this also makes the container clickable until
        // setDisabled turns it off.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (checkBox != null) {
            // The toggle happens before the callback, so onCheckedChanged sees the new value
            // through isChecked.
            checkBox.setChecked(!checkBox.isChecked());

            if (callBack != null) {
                callBack.onCheckedChanged(this);
            }
        }
    }

    /**
     * TextView.setTextSize(float) takes scaled-pixel units, so 14 here matches the size set in
     * init.
     */
    public void setTextSize(int textSize) {
        if (textView != null) {
            textView.setTextSize(textSize);
        }
    }

    public void setTextColor(int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Does not call the callback; only taps report changes.
     */
    public void setChecked(boolean value) {
        if (checkBox != null) {
            checkBox.setChecked(value);
        }
    }

    public boolean isChecked() {
        return (checkBox != null && checkBox.isChecked());
    }

    /**
     * Unlike the other setters, this one reads both children without a null check, so init must
     * have run. Alpha 0.5 dims them, and setClickable(false) stops onClick from toggling.
     */
    public void setDisabled(boolean value) {
        checkBox.setAlpha(value ? 0.5f : 1);
        checkBox.setEnabled(!value);
        textView.setAlpha(!value ? 1 : 0.5f);
        textView.setEnabled(!value);
        setClickable(!value);
    }

    /**
     * Call back
     */
    public interface CallBack {
        void onCheckedChanged(SvCheckBox buttonView);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
