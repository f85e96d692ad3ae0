/*
 * Builds a dropdown field in code: an optional title label above a box that holds an Android
 * Spinner on the left and, at the right end, an eraser button, a thin divider and a down arrow.
 * Choices arrive as a JSONArray of objects with "value" and "text" keys. setFieldValue installs
 * them, selects the entry that matches a value and then sizes the field after layout. A touch on
 * the spinner, a tap on the box or a tap on the eraser sets a flag that onItemSelected consumes,
 * so only those selections reach a callback, and the dictionary callback takes priority over the
 * value/text one.
 */
package com.quadetec.datatrakdirect.cviews;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.MySpinnerAdapter;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSpinner extends LinearLayout implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Receives the chosen entry's integer value and text, read from its choice object; it fires
     * only when no CallBackDic is set.
     */
    public interface CallBack {
        void ddChanged(View view, int value, String text);
    }

    /**
     * Receives the whole chosen JSON object; when set, it is used instead of CallBack.
     */
    public interface CallBackDic {
        void ddChanged(View view, JSONObject obj);
    }


    /**
     * Keys read from each choice object; an entry needs an integer under "value" for setSelection
     * to match it.
     */
    private final String sText="text";
    private final String sValue="value";

    /**
     * Set by a touch on the spinner, a click on this view or the eraser, and cleared once a
     * selection has been handled or code selects, so selections made from code never reach the
     * callbacks.
     */
    private boolean bUserClicked;
    private CallBack mEventListener;
    private Spinner spinner;
    private JSONArray arrChoices;
    private ImageButton btnChoose;
    private ImageButton btnEraser;
    private boolean bOval, bFixed, bNoErase;
    private CardView cardView;
    /**
     * Row height in pixels, 30dp unless the csHeight attribute gives another dp value; it is also
     * the dropdown's vertical offset, so the list opens below the field.
     */
    private int height = Utilities.dpToPx(30);

    public void setCallBackDic(CallBackDic callBackDic) {
        this.callBackDic = callBackDic;
    }

    private CallBackDic callBackDic;

    public CSpinner(Context context) {
        super(context);
        bUserClicked = false;
        configure(null);
    }

    public CSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        bUserClicked = false;
        configure(attrs);
    }

    public CSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bUserClicked = false;
        configure(attrs);
    }

    /**
     * Reads the csOval, csFixed, csNoErase, csTitle, csHeight, csTextColor and csTextSize
     * attributes, then builds the child views; the eraser stays hidden unless csNoErase is set
     * false, and -1 for csHeight or csTextColor means the default is used.
     */
    private void configure(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CSpinner);
        bOval = a.getBoolean(R.styleable.CSpinner_csOval, false);
        bFixed = a.getBoolean(R.styleable.CSpinner_csFixed, false);
        bNoErase = a.getBoolean(R.styleable.CSpinner_csNoErase, true);
        String title = a.getString(R.styleable.CSpinner_csTitle);
        int h = a.getInt(R.styleable.CSpinner_csHeight, -1);
        int text_color = a.getInt(R.styleable.CSpinner_csTextColor, -1);
        int text_size = a.getInt(R.styleable.CSpinner_csTextSize, 13);
        height = (h != -1) ? Utilities.dpToPx(h) : height;
        a.recycle();
        RelativeLayout rl = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnChoose = new ImageButton(getContext());
        // Not clickable, so a tap on the arrow is not consumed here and falls through to this
        // view's own click listener, which opens the dropdown.
        btnChoose.setClickable(false);
        btnChoose.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_color));
        btnChoose.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_sort_down));
        int padding = Utilities.dpToPx(2);
        LinearLayout ll = new LinearLayout(getContext());
        ll.setMinimumHeight(height);
        ll.setMinimumWidth(height);
        ll.setGravity(Gravity.CENTER);
        // The spinner's START_OF rule refers to this id, so the spinner fills the space left of
        // the button strip.
        ll.setId(101);
        ll.setClickable(false);
        this.setOnClickListener(this);

        btnEraser = new ImageButton(getContext());
        btnEraser.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_color));
        btnEraser.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_val));
        // Position 0 is the cleared state. The flag is set only when the selection will change.
        btnEraser.setOnClickListener(view -> {
            if (spinner.getSelectedItemPosition() != 0) bUserClicked = true;
            spinner.setSelection(0);
        });
        View v = new View(getContext());
        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_color));
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18));
        ivParams.setMargins(Utilities.dpToPx(2), 0, 0, 0);
        ll.addView(btnEraser, ivParams);
        btnEraser.setVisibility(bNoErase ? View.GONE : View.VISIBLE);
        // The divider is 1dp wide and 2dp shorter than the row height.
        ivParams = new LinearLayout.LayoutParams(Utilities.dpToPx(1), height - padding);
        ivParams.setMargins(Utilities.dpToPx(2), 0, Utilities.dpToPx(1), 0);
        ll.addView(v, ivParams);
        ivParams = new LinearLayout.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18));
        ivParams.setMargins(0, 0, Utilities.dpToPx(bOval ? 5 : 2), 0);
        ll.addView(btnChoose, ivParams);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rl.addView(ll, rlp);
        spinner = new Spinner(getContext());
        spinner.setBackgroundColor(Color.TRANSPARENT);
        spinner.setMinimumHeight(height);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.START_OF, 101);
        rl.addView(spinner, rlp);
        // Oval mode pads the start side by four times the padding, 8dp instead of 2dp, to clear
        // the rounded corner.
        rl.setPadding(bOval ? padding * 4 : padding, padding, padding, padding);
        setGravity(Gravity.START);
        setOrientation(VERTICAL);
        this.setBackgroundColor(Color.TRANSPARENT);

        // The label is tagged so setTitleText can find it later; without csTitle there is no label
        // and setTitleText does nothing.
        if (title != null) {
            TextView lbl = new TextView(getContext());
            lbl.setTag("title");
            lbl.setText(title);
            lbl.setTextColor(text_color == -1 ? ContextCompat.getColor(getContext(), R.color.text_color) : text_color);
            lbl.setTextSize(text_size);
            lbl.setPadding(0, 0, 0, Utilities.dpToPx(1));
            addView(lbl, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Oval mode wraps the box in a CardView whose corner radius is set later in setSize;
        // otherwise the box gets the empty_box drawable.
        if (bOval) {
            rl.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_color));
            cardView = new CardView(getContext());
            cardView.addView(rl);
            LinearLayout.LayoutParams cvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cvParams.setMargins(padding, padding, padding, padding);
            this.addView(cardView, cvParams);
        } else {
            rl.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_box));
            addView(rl);
        }
    }

    public void setTitleText(String title) {
        if (this.findViewWithTag("title") != null &&
                (this.findViewWithTag("title") instanceof TextView))
            ((TextView) this.findViewWithTag("title")).setText(title);
    }

    public void setError(boolean error) {}

    /**
     * Runs after layout through the post in setFieldValue. The radius is half the measured height,
     * so the card's ends are fully rounded. The width is the choice list width in dp, capped at
     * the screen width minus 40dp, raised to at least 40dp, plus 50dp for the buttons: a list
     * measuring 20dp gives 40 + 50 = 90dp. An empty list gives 120dp.
     */
    private void setSize() {
        if (bOval &&cardView!=null) {
            int radius = this.getMeasuredHeight() / 2;
            cardView.setRadius(radius);
            cardView.setElevation(Utilities.dpToPx(1));
        }
        // On phones a fixed field keeps its layout width; on tablets the field is always resized.
        if (!Utilities.isTablet(getContext()) && bFixed) return;
        int w = Common.getChoiceListWidth(General.makeFontSize(Utilities.convertDoubleToFloat(25)), arrChoices);
        // The screen width is read through the Activity that scanForActivity finds in the context
        // chain.
        int screenWidth = Utilities.getScreenWidth(scanForActivity(getContext()));
        if (w > Utilities.pxToDp(screenWidth))
            w = Utilities.pxToDp(screenWidth) - 40;
        if (arrChoices.length() != 0) {
            w = Math.max(w, 40);
            getLayoutParams().width = Utilities.dpToPx(w + 50);
            this.requestLayout();
        } else {
            getLayoutParams().width = Utilities.dpToPx(120);
            this.requestLayout();
        }
    }

    public void setNoErase(boolean noErase) {
        bNoErase = noErase;
        btnEraser.setVisibility(bNoErase ? View.GONE : View.VISIBLE);
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity appears; returns null for a null
     * context or for a chain with no Activity.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null) return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        return null;
    }

    /**
     * A null list becomes an empty JSONArray, so setSize never reads a null arrChoices. The
     * adapter is set before selecting because setSelection indexes into its entries.
     */
    public void setFieldValue(JSONArray arrChoices, int value) {
        this.arrChoices = arrChoices;
        this.arrChoices = this.arrChoices == null ? new JSONArray() : arrChoices;
        MySpinnerAdapter adapter = new MySpinnerAdapter(this.getContext(), this.arrChoices);
        spinner.setAdapter(adapter);
        setSelection(value);
        // The listener is attached after the first selection, and setSelection has already cleared
        // the flag, so any onItemSelected that this selection causes is ignored.
        spinner.setOnItemSelectedListener(this);
        // Marks any touch as user-driven; returning false lets the spinner still handle the touch
        // and open its list.
        spinner.setOnTouchListener((view, motionEvent) -> {
            bUserClicked = true;
            return false;
        });
        spinner.setDropDownVerticalOffset(height);
        // Measuring now gives setSize a measured height for the corner radius; posting setSize
        // delays it until the view has layout params to change.
        this.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        this.post(this::setSize);
    }

    /**
     * Clears the user flag first so this change from code fires no callback. Each entry whose
     * "value" equals the argument is selected in turn, so with duplicates the last match wins;
     * with no match the selection stays as it was. An entry without "value" throws, which is
     * logged and ends the search.
     */
    public void setSelection(int value) {
        bUserClicked = false;
        if (arrChoices != null) {
            try {
                for (int i = 0; i < arrChoices.length(); i++) {
                    if (arrChoices.getJSONObject(i).getInt(sValue) == value)
                        spinner.setSelection(i);
                }
            } catch (Exception ex) {
                Log.e("setSelection", ex.toString());
            }
        }
    }


    /**
     * Disables the box, its click handling, the spinner and the eraser together; the arrow is
     * never clickable.
     */
    public void setDisabled(boolean bDisabled) {
        this.setEnabled(!bDisabled);
        this.setClickable(!bDisabled);
        spinner.setEnabled(!bDisabled);
        btnEraser.setEnabled(!bDisabled);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public int getCurrentValue() {
        return Common.getValue(arrChoices, spinner.getSelectedItemPosition());
    }

    public String getCurrentText() {
        return Common.getText(arrChoices, spinner.getSelectedItemPosition());
    }

    /**
     * The spinner's first child is the view that shows the current choice, and it is recoloured on
     * every selection. The flag is reset before a callback runs, and only one callback fires. A
     * child that is not a TextView or a bad index is caught and logged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            if (bUserClicked) {
                bUserClicked = false;
                JSONObject tempObj = arrChoices.getJSONObject(position);
                if (callBackDic != null) {
                    callBackDic.ddChanged(this, tempObj);
                } else if (mEventListener != null)
                    mEventListener.ddChanged(this, General.getIntFromObject(tempObj, sValue), General.getStringFromObject(tempObj, sText));
            }
        } catch (Exception ex) {
            Log.e("CustomDD", ex.toString());
        }
    }

    /**
     * A tap on the box marks the next selection as user-driven and opens the spinner's dropdown.
     */
    @Override
    public void onClick(View view) {
        bUserClicked = true;
        spinner.performClick();
    }

    public void setEventListener(CallBack listener) {
        mEventListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
