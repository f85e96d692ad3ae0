/*
 * Drop-down field that wraps a Spinner inflated from R.layout.tool_dd, with a choose area that
 * opens it and a clear button. It runs in one of two modes chosen by the setFieldValue methods. In
 * plain mode the rows are objects with an int "value" and a string "text"; in JSON mode the rows
 * may also be "section" headers. A selection is passed to a listener only after the user opens the
 * list through llChoose, which sets bUserClicked first; programmatic selection methods clear that
 * flag. Each setter also sizes the view from its widest choice label, either at once or in a
 * posted task so that measured widths are available.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.MySpinnerAdapter;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.SpinnerAdapter;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomDD extends RelativeLayout implements AdapterView.OnItemSelectedListener {
    @BindView(R.id.spinner)
    Spinner spiChs;
    @BindView(R.id.btnClear)
    ImageButton btnClear;
    @BindView(R.id.llChoose)
    LinearLayout llChoose;
    @BindView(R.id.ll_clear)
    LinearLayout llClear;
    @BindView(R.id.btnChoose)
    ImageButton btnChoose;
    @BindView(R.id.rl_field)
    RelativeLayout rlField;

    /**
     * Set only by performClickSpinner and cleared by the selection methods and onItemSelected; it
     * decides whether a selection reaches a listener.
     */
    private boolean bUserClicked = false;
    private boolean bNoErase;
    private boolean bOpen = false;

    /**
     * Rows for plain mode; arrChsJson holds the rows for JSON mode, and bJson picks which list the
     * selection methods read.
     */
    private JSONArray arrChs;
    private JSONArray arrChsJson;
    private final String sText = "text";
    private final String sValue = "value";
    private final String sType = "type";
    private CallBackJson callBackJson;
    /**
     * Last JSON-mode row picked by the user or matched by setSelectionStrVal; plain mode never
     * assigns it.
     */
    private JSONObject selItem;

    public interface CallBackJson {
        void ddChanged(View view, JSONObject selData);
    }

    private CallBackMethodDD mEventListener;

    /**
     * This overload serves plain mode and the CallBackJson one serves JSON mode; a bare null
     * argument is ambiguous between them and needs a cast to compile.
     */
    public void setEventListener(CallBackMethodDD mEventListener) {
        this.mEventListener = mEventListener;
    }

    public interface CallBackMethodDD {
        void ddChanged(View view, int id, String text);
    }

    public void setEventListener(CallBackJson mEventListener) {
        this.callBackJson = mEventListener;
    }

    private boolean bJson;

    public CustomDD(Context context) {
        this(context, null);
    }

    public CustomDD(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomDD(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tool_dd, this);
    }

    /**
     * Plain mode, with the erase button shown unless setNoErase(true) came first. The spinner is
     * disabled so its own taps are ignored, and opening goes through llChoose. The posted width is
     * capped by this view's own measured width.
     */
    public void setFieldValue(JSONArray arrChs, int value) {
        bJson = false;
        this.arrChs = arrChs;
        spiChs.setEnabled(false);
        MySpinnerAdapter adapter = new MySpinnerAdapter(getContext(), this.arrChs);
        spiChs.setAdapter(adapter);
        spiChs.setOnItemSelectedListener(this);
        spiChs.setDropDownVerticalOffset(Utilities.dpToPx(25));
        btnClear.setVisibility(bNoErase ? GONE : VISIBLE);
        setSelection(value);
        buildFieldDimension();
    }

    /**
     * Differs from setFieldValue only in sizing: the cap is the parent's measured width, and an
     * empty list gives 40dp instead of 10dp.
     */
    public void setFieldValue2(JSONArray arrChs, int value) {
        bJson = false;
        this.arrChs = arrChs;
        spiChs.setEnabled(false);
        MySpinnerAdapter adapter = new MySpinnerAdapter(getContext(), this.arrChs);
        spiChs.setAdapter(adapter);
        spiChs.setOnItemSelectedListener(this);
        spiChs.setDropDownVerticalOffset(Utilities.dpToPx(25));
        btnClear.setVisibility(bNoErase ? GONE : VISIBLE);
        setSelection(value);
        buildFieldDimension2();
    }

    /**
     * Posting delays sizing until after the current layout pass, so getMeasuredWidth returns a
     * real value.
     */
    public void buildFieldDimension() {
        post(this::setFieldDimensions);
    }
    private void buildFieldDimension2() {
        post(this::setFieldDimensions2);
    }

    /**
     * Returns the widest label in pixels as measured by TextPaint at fontSize, reading "name" for
     * section rows and "text" for the others. A null array gives 0, and a row missing its key ends
     * the loop while keeping the widest width found so far.
     */
    private int getChoiceListWidthJson(float fontSize, JSONArray arrChs) {
        if (arrChs == null) arrChs = new JSONArray();

        int width = 0;
        try {
            for (int i = 0; i < arrChs.length(); i++) {
                JSONObject chs = arrChs.getJSONObject(i);
                String name = chs.has("type") && chs.getString("type").equals("section") ?
                        chs.getString("name") : chs.getString("text");
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(fontSize);
                float sWidth = textPaint.measureText(name);
                if (sWidth > width) width = (int) sWidth;
            }
        }
        catch (Exception e) { Log.e("getChoiceListWidthJson", e.toString()); }
        return width;
    }

    /**
     * Selects the last plain-mode row whose "value" equals szValue, and no match leaves the
     * selection unchanged. In JSON mode it only clears bUserClicked, so setFieldValueJSON never
     * applies its value.
     */
    public void setSelection(int szValue) {
        bUserClicked = false;
        if (bJson) return;
        if (arrChs != null) {
            try {
                for (int i = 0; i < arrChs.length(); i++) {
                    JSONObject chs = arrChs.getJSONObject(i);
                    if (chs.getInt("value") == szValue) spiChs.setSelection(i);
                }
            }
            catch(Exception e) { Log.e("setSelection", e.toString()); }
        }
    }

    /**
     * Matches rows by "text" in either mode, and in JSON mode a match also becomes selItem. A
     * later match overrides an earlier one.
     */
    public void setSelectionStrVal(String sValue) {
        bUserClicked = false;
        try {
            if (bJson) {
                for (int i = 0; i < arrChsJson.length(); i++) {
                    JSONObject chs = arrChsJson.getJSONObject(i);
                    if (chs.has(sText) && chs.getString(sText).equals(sValue)){
                        selItem = chs;
                        spiChs.setSelection(i);
                    }
                }
                return;
            }

            if (arrChs == null) return;
            for (int i = 0; i < arrChs.length(); i++) {
                JSONObject chs = arrChs.getJSONObject(i);
                // Throws JSONException for a row lacking "text", which ends the loop in the catch
                // below.
                chs.get("text");
                if (Objects.equals(chs.getString("text"), sValue)) spiChs.setSelection(i);
            }
        } catch (Exception e) {
            Log.e("DD_setSelectionStrVal", e.toString());
        }
    }

    /**
     * Both getters read arrChs, so they give meaningful results only in plain mode.
     */
    public int getCurrentValue() {
        return Common.getValue(arrChs, spiChs.getSelectedItemPosition());
    }

    public String getCurrentText() {
        return Common.getText(arrChs, spiChs.getSelectedItemPosition());
    }

    public void setError(boolean bError) {
        rlField.setBackground(ContextCompat.getDrawable(getContext(), bError ? R.drawable.error_box : R.drawable.empty_box));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The @BindView fields are assigned only here, so every setFieldValue method needs this
        // inflation to have finished.
        ButterKnife.bind(this);

        // Buttons
        btnClear.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.title_color));
        // Stays hidden until setFieldValue or setFieldValue2 shows it.
        btnClear.setVisibility(GONE);
    }

    /**
     * Does not call super, so only these children change; the spinner keeps whatever state the
     * mode setters gave it.
     */
    @Override
    public void setEnabled(boolean bEnabled) {
        btnChoose.setEnabled(bEnabled);
        llChoose.setEnabled(bEnabled);
        llClear.setEnabled(bEnabled);
        btnClear.setEnabled(bEnabled);
        rlField.setAlpha(bEnabled ? 1 : 0.8f);
        btnChoose.setAlpha(bEnabled ? 1 : 0.8f);
        llChoose.setAlpha(bEnabled ? 1 : 0.8f);
        btnClear.setAlpha(bEnabled ? 1 : 0.8f);
    }

    @OnClick(R.id.llChoose)
    public void performClickSpinner() {
        // bUserClicked must be set before performClick so that the selection which follows is
        // reported.
        bOpen = true;
        bUserClicked = true;
        spiChs.performClick();
    }

    @OnClick({R.id.btnClear, R.id.ll_clear})
    public void clear() {
        // Moves to the first row; while bUserClicked is false, which it normally is here, no
        // listener hears about it.
        spiChs.setSelection(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The spinner also fires this when an adapter is set or setSelection is called, and
            // only selections after an llChoose tap pass. Picking the row that is already selected
            // fires nothing, so the flag can stay set until setSelection or setSelectionStrVal
            // clears it.
            if(bUserClicked) {
                bUserClicked = false;
                bOpen = false;
                setError(false);
                if(bJson) {
                    // A section row is a header: picking one returns without changing selItem or
                    // calling back, although the flag is already cleared.
                    JSONObject item = arrChsJson.getJSONObject(position);
                    boolean isSection = item.has(sType) && item.getString(sType).equals("section");
                    if (isSection) return;

                    selItem = item;
                    if (callBackJson != null) {
                        callBackJson.ddChanged(this, item);
                    }
                }
                else {
                    if (mEventListener != null) {
                        // Plain mode reports the row's int value and its text.
                        JSONObject item = arrChs.getJSONObject(position);
                        mEventListener.ddChanged(this, General.getIntFromObject(item, sValue), General.getStringFromObject(item, sText));
                    }
                }
            }
        } catch (Exception e) { Log.e("CustomDD", e.toString()); }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Width in dp is the widest label (at least 40) plus 40 for the choose button, plus 40 more
     * with the erase button or 20 without, then capped by this view's measured width in pixels. A
     * label width of 100 gives 180dp, or 160dp with setNoErase(true); a width of 10 is raised to
     * 40 and gives 120dp.
     */
    private void setFieldDimensions() {
        int parentWidth = this.getMeasuredWidth();
        int textWidth = Common.getChoiceListWidth(General.makeFontSize(Utilities.convertDoubleToFloat(30.0)), arrChs);
        if (arrChs == null || arrChs.length() == 0) {
            this.getLayoutParams().width = Utilities.dpToPx(10);      // dummy value
        } else {
            textWidth = Math.max(textWidth, 40);
            textWidth = bNoErase ? textWidth + 40 + 20 : textWidth + 40 + 40;
            int width = Math.min(parentWidth, Utilities.dpToPx(textWidth));
            this.getLayoutParams().width = width;
        }
        this.requestLayout();
    }
    private void setFieldDimensions2() {
        // The parent must be a View, and its measured width is the cap.
        int parentWidth = ((View)this.getParent()).getMeasuredWidth();
        int textWidth = Common.getChoiceListWidth(General.makeFontSize(Utilities.convertDoubleToFloat(30.0)), arrChs);
        if (arrChs == null || arrChs.length() == 0) {
            this.getLayoutParams().width = Utilities.dpToPx(40);      // dummy value
        } else {
            textWidth = Math.max(textWidth, 40);
            textWidth = bNoErase ? textWidth + 40 + 20 : textWidth + 40 + 40;
            int width = Math.min(parentWidth, Utilities.dpToPx(textWidth));
            this.getLayoutParams().width = width;
        }
        this.requestLayout();
    }

    /**
     * JSON mode disables clicks, hides the erase button and sizes at once instead of posting. If
     * getLayoutParams is still null, the exception is caught and logged. favorWidth is in pixels
     * but goes through dpToPx: when it exceeds 250dp in pixels the width is 250dp, otherwise
     * favorWidth plus 70 dp, so 100 gives 170dp.
     */
    public void setFieldValueJSON(JSONArray arrChsJson, int value) {
        try {
            bJson = true;
            this.arrChsJson = arrChsJson;
            disableClick();
            btnClear.setVisibility(GONE);
            SpinnerAdapter adapter = new SpinnerAdapter(getContext(), this.arrChsJson);      // JSON Adapter
            spiChs.setAdapter(adapter);
            spiChs.setOnItemSelectedListener(this);
            spiChs.setDropDownVerticalOffset(Utilities.dpToPx(25));
            setSelection(value);

            if (this.arrChsJson == null || this.arrChsJson.length() == 0) return;
            int favorWidth = getChoiceListWidthJson(General.makeFontSize(Utilities.convertDoubleToFloat(30.0)), this.arrChsJson);
            int width = favorWidth > Utilities.dpToPx(250) ? Utilities.dpToPx(250) : Utilities.dpToPx(favorWidth + 70);      // JSON max = 250dp
            this.getLayoutParams().width = width;
            this.requestLayout();
        } catch (Exception e) { Log.e("CustomDD", e.toString()); }
    }

    /**
     * Plain mode without an erase button and with clicks disabled. Width is set at once and
     * uncapped: the widest label (at least 40) plus 40 dp, so 60 gives 100dp, and an empty list
     * gives 120dp.
     */
    public void setFieldValueCA(JSONArray arrChs, int value) {
        bJson = false;
        this.arrChs = arrChs;
        MySpinnerAdapter adapter = new MySpinnerAdapter(getContext(), this.arrChs);
        spiChs.setAdapter(adapter);
        spiChs.setOnItemSelectedListener(this);
        spiChs.setDropDownVerticalOffset(Utilities.dpToPx(25));
        btnClear.setVisibility(GONE);
        setSelection(value);
        disableClick();

        int textWidth = Common.getChoiceListWidth(General.makeFontSize(Utilities.convertDoubleToFloat(30.0)), arrChs);
        if (arrChs == null || arrChs.length() == 0) {
            this.getLayoutParams().width = Utilities.dpToPx(120);      // dummy value
        } else {
            textWidth = Math.max(textWidth, 40);
            textWidth = textWidth + 40;
            int width = Utilities.dpToPx(textWidth);
            this.getLayoutParams().width = width;
        }
        this.requestLayout();
    }

    /**
     * Turns off touch on the field and spinner; llChoose stays clickable, so the list still opens
     * through performClickSpinner.
     */
    private void disableClick() {
        this.setFocusable(false);
        spiChs.setEnabled(false);
        rlField.setFocusable(false);
        rlField.setClickable(false);
        spiChs.setClickable(false);
        spiChs.setFocusable(false);
    }

    public JSONObject getSelItem() {
        return selItem;
    }

    public void setNoErase(boolean bNoErase) {
        this.bNoErase = bNoErase;
    }

    /**
     * Never returns null; an empty array stands for no JSON rows.
     */
    public JSONArray getArrChsJson() {
        if (arrChsJson == null) return new JSONArray();
        return arrChsJson;
    }
}
