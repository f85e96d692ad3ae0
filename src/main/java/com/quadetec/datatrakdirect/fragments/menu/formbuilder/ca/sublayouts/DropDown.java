/*
 * Shows a JSON choice list in a Spinner beside an arrow ImageButton, and reports only user-made
 * picks to a CallBack. setFieldValue loads the choices, selects by value and sizes the spinner.
 * Tapping the button flips the arrow image and opens the spinner, and onItemSelected forwards the
 * picked value and text only when that tap came first. bUserClicked and bOpen carry this state
 * between the click, the selection callback and window focus changes.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.MySpinnerAdapter;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class DropDown extends LinearLayout implements AdapterView.OnItemSelectedListener, View.OnClickListener{
    private ImageButton btnChoose;
    private Spinner spinner;
    private JSONArray arrChoices;
    /**
     * Keys read from each choice object: a display string and an integer value.
     */
    private final String sText = "text";
    private final String sValue = "value";
    private CallBack mEventListener;
    /**
     * Set by a button tap and cleared by setSelection and by a reported pick, so selections made
     * in code never reach the listener.
     */
    private boolean bUserClicked = false;
    /**
     * True while the popup is treated as open; decides which arrow image the button shows.
     */
    private boolean bOpen = false;

    public DropDown(Context context) {
        super(context);
        init();
    }
    public DropDown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DropDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        int field_height = Utilities.dpToPx(25);

        spinner = new Spinner(getContext());
        spinner.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_box));
        spinner.setMinimumWidth(Utilities.dpToPx(100));
        spinner.setOnItemSelectedListener(this);
        // Offsets the popup by 25dp, matching the field height, so the list opens below the field.
        spinner.setDropDownVerticalOffset(Utilities.dpToPx(25));
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, field_height));

        btnChoose = new ImageButton (getContext());
        btnChoose.setOnClickListener(this);
        LayoutParams  parent_params = new LayoutParams(field_height, field_height);
        btnChoose.setBackgroundResource(R.drawable.dropdown);
        parent_params.setMargins(Utilities.dpToPx(2),0,0,0);
        this.addView(btnChoose, parent_params);
    }

    public void setFieldValue(JSONArray arrChoices, int value){
        this.arrChoices = arrChoices;
        // A disabled spinner ignores direct touches, leaving btnChoose as the way to open it.
        spinner.setEnabled(false);

        MySpinnerAdapter adapter = new MySpinnerAdapter(getContext(), this.arrChoices);
        spinner.setAdapter(adapter);
        setSelection(value);

        // Width in dp computed from the choice texts at the font size derived from 25.0. It is
        // capped against the screen: if pxToDp of the screen width is 360 and the list needs 400,
        // the result is 320.
        int field_width = Common.getChoiceListWidth(General.makeFontSize(Utilities.convertDoubleToFloat(25.0)), arrChoices);
        int screen_width = Utilities.getScreenWidth((Activity) getContext());
        if (field_width > (Utilities.pxToDp(screen_width))){
            field_width = Utilities.pxToDp(screen_width) - 40;
        }
        // Null or empty choices get a fixed 120dp width; otherwise the width is at least 40dp.
        if (arrChoices == null || arrChoices.length() == 0 ){
            spinner.setMinimumWidth(Utilities.dpToPx(120));
            requestLayout();
        } else {
            if (field_width < 40){
                field_width = 40;
            }
            spinner.setMinimumWidth(Utilities.dpToPx(field_width));
            requestLayout();
        }
    }

    public int  getCurrentValue(){
        // Looks the selected position up in the same array the adapter was built from.
        return Common.getValue(arrChoices, spinner.getSelectedItemPosition());
    }

    public String getCurrentText(){
        return Common.getText(arrChoices, spinner.getSelectedItemPosition());
    }

    public void setSelection(int value){
        // Cleared first so the selection change made here is not reported as a user pick.
        this.bUserClicked = false;
        if (arrChoices == null)
            return;

        try{
            // Scans all choices. If several share the value, the last one is selected; with no
            // match, the current selection stays as it was.
            for (int i = 0; i < arrChoices.length(); i++) {
                if (arrChoices.getJSONObject(i).getInt(sValue) ==  value){
                    spinner.setSelection(i);
                }
            }
        }
        catch (Exception ex){
            Log.e("setSelection", ex.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Marks the popup open and the next selection as user-made before opening the spinner.
        this.bOpen = true;
        this.bUserClicked = true;
        setSelectBtnImage();
        spinner.performClick();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Only picks that follow a button tap are reported. The flags are reset first so the
            // next programmatic change stays silent.
            if (bUserClicked) {
                bUserClicked = false;
                bOpen = false;
                setSelectBtnImage();
                if (mEventListener != null){
                    JSONObject object = arrChoices.getJSONObject(position);
                    // Value and text are read from the choice at the picked position in
                    // arrChoices, not through the adapter.
                    mEventListener.ddChanged(this, General.getIntFromObject(object, sValue), General.getStringFromObject(object, sText));
                }
            }
        } catch (Exception e) {
            Log.e("CustomDD", e.toString() );
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setEventListener(CallBack mEventListener) {
        this.mEventListener = mEventListener;
    }

    public interface CallBack {
        void ddChanged(View ddView, int value, String text);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus while marked open is taken to mean the popup has closed, for
        // example when it is dismissed without a new pick. In that case the down arrow is
        // restored.
        if (bOpen) {
            if (hasWindowFocus) {
                this.bOpen = false;
                setSelectBtnImage();
            }
        }
    }

    private void setSelectBtnImage() {
        if (bOpen) {
            btnChoose.setBackgroundResource(R.drawable.dropdown_up);
        }
        else
            btnChoose.setBackgroundResource(R.drawable.dropdown);
    }
}
