/*
 * A horizontal row holding a SwitchCompat and a title TextView, where the row itself is the only
 * click target, so a tap anywhere toggles the switch and reports the new state to whichever
 * callbacks are set. The attribute constructor fills the fields first, and configure then builds
 * both children from those fields. The gravity attribute decides whether the title comes before or
 * after the switch.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class CustomSwitch extends LinearLayout implements View.OnClickListener {

    private String title;
    /**
     * These defaults apply to the one-argument constructor; the attribute constructor reads the
     * same defaults when an attribute is absent.
     */
    private int textSize = 14, padding = 3;
    private CallBack callBack;
    private CallBack2 callBack2;
    private SwitchCompat aSwitch;
    private TextView textView;
    /**
     * gravity 1 puts the title first; minWidth 1 means wrap content, and any other value is a
     * title width in dp.
     */
    private int textColor, gravity, minWidth;

    public CustomSwitch(Context context) {
        super(context);
        configure();
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.CustomSwitch
        );
        title = a.getString(R.styleable.CustomSwitch_swTitle);
        textSize = a.getInteger(R.styleable.CustomSwitch_swTextSize, 14);
        padding = a.getInteger(R.styleable.CustomSwitch_swPadding, 3);
        textColor = a.getInteger(R.styleable.CustomSwitch_swTextColor, 1);
        gravity = a.getInteger(R.styleable.CustomSwitch_swGravity, 0);
        minWidth = a.getInteger(R.styleable.CustomSwitch_swMinWidth, 1);
        a.recycle();
        // configure must run after the attributes are read, because it builds the children from
        // title, textSize, padding, gravity and minWidth.
        configure();
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void configure() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // The padding attribute is given in dp and converted to pixels for all four sides.
        int padding_dp = Utilities.dpToPx(padding);
        setPadding(padding_dp, padding_dp, padding_dp, padding_dp);
        setOnClickListener(this);
        LinearLayout.LayoutParams aParam;
        // This is a fixed 5dp padding for the title.
        int titlePadding_dp = Utilities.dpToPx(5);

        aSwitch = new SwitchCompat(getContext());
        aSwitch.setTrackDrawable(ContextCompat.getDrawable(getContext(), R.drawable.track_selector));
        aSwitch.setThumbDrawable(ContextCompat.getDrawable(getContext(), R.drawable.thumb_selector));
        // The switch and title are made non-clickable so taps fall through to the row's onClick,
        // which is the one place that toggles and notifies.
        aSwitch.setClickable(false);
        aParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utilities.dpToPx(24));
        aSwitch.setLayoutParams(aParam);

        textView = new TextView(getContext());
        textView.setTextSize(textSize);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        textView.setPadding(titlePadding_dp, titlePadding_dp, titlePadding_dp, titlePadding_dp);
        textView.setClickable(false);

        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Title before the switch when gravity is 1, otherwise after it
        if (gravity == 1) {
            // For example, minWidth 120 gives a title width of dpToPx(120), while the default of 1
            // keeps it at wrap content.
            LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                    minWidth == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Utilities.dpToPx(minWidth), ViewGroup.LayoutParams.WRAP_CONTENT
            );
            addView(textView, titleParam);
            addView(aSwitch);
        } else {
            addView(aSwitch);
            addView(textView, textViewParam);
        }
    }

    @Override
    public void onClick(View v) {
        if (aSwitch != null) {
            // The new state is read back after toggling, so both callbacks receive the post-tap
            // value, with callBack fired before callBack2.
            aSwitch.setChecked(!aSwitch.isChecked());
            if (callBack != null) {
                callBack.onCheckedChanged(aSwitch.isChecked());
            }

            if (callBack2 != null) {
                callBack2.onCheckedChanged(aSwitch.isChecked(), this);
            }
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
     * Unlike a tap, this sets the state without invoking either callback.
     */
    public void setChecked(boolean checked) {
        if (aSwitch != null) {
            aSwitch.setChecked(checked);
        }
    }

    public boolean isChecked() {
        // Returns false rather than failing when the switch has not been created.
        return aSwitch != null && aSwitch.isChecked();
    }

    /**
     * The row's alpha multiplies with each child's, so a disabled child shows at 0.8 × 0.8 = 0.64.
     * Turning off clickability stops onClick, so the switch can no longer be toggled by taps.
     */
    public void setDisabled(boolean disabled) {
        aSwitch.setAlpha(disabled ? 0.8f : 1.0f);
        textView.setAlpha(disabled ? 0.8f : 1.0f);
        this.setAlpha(!disabled ? 1.0f : 0.8f);
        this.setEnabled(!disabled);
        this.setClickable(!disabled);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack2(CallBack2 callBack2) {
        this.callBack2 = callBack2;
    }

    public interface CallBack {
        void onCheckedChanged(boolean checked);
    }

    /**
     * The view is passed along so one listener can tell which of several switches changed.
     */
    public interface CallBack2 {
        void onCheckedChanged(boolean checked, View view);
    }

}
