/*
 * Builds a labelled rounded input at construction from styled attributes. An optional small label
 * sits over the top edge, and below it is either a spinner in a padded rounded frame, a password
 * field with a visibility toggle, or a plain EditText whose input type depends on the type
 * attribute. Half the label's height becomes the field's top margin, so the label straddles the
 * border. The label is brought to front last so it draws over the field's stroke. Accessors read
 * the spinner selection through the JSON choices passed to setAdapter, or return the typed text;
 * setup errors are only logged.
 */
package com.quadetec.datatrakdirect.cviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.MySpinnerAdapter;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;

/**
 * Rounded input field built from attributes. reType is the type: 5 spinner, 3 password, 2 email,
 * 4 number, anything else plain text (default 1). reRadius is a corner radius in dp (-1 means half
 * the height), used only by the spinner. reLabel is an optional label over the top border.
 */
public class REdittext extends RelativeLayout {

    /**
     * Exactly one of spinner and txtValue is created, depending on the type; the other stays null.
     */
    private Spinner spinner;
    private EditText txtValue;
    /**
     * Choices given to setAdapter; getCurrentValue and getCurrentText both index into it with the
     * spinner's selected position.
     */
    private JSONArray arrChs;

    public REdittext(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public REdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureEdittext(attrs);
    }

    private void configureEdittext(AttributeSet attrs) {
        TypedArray style = getContext().obtainStyledAttributes(attrs, R.styleable.REdittext);
        int type = style.getInteger(R.styleable.REdittext_reType,1);
        int radius = style.getInteger(R.styleable.REdittext_reRadius, -1);
        String label = style.getString(R.styleable.REdittext_reLabel);
        style.recycle();

        try{

        // Raw pixels, not converted from dp, unlike the paddings below.
        setMinimumHeight(50);
        int txtPadding = Utilities.dpToPx(3);
        TextView lblLabel = new TextView(getContext());
        lblLabel.setTextSize(13);
        lblLabel.setText(label);
        lblLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.seg_color));
        // The label background matches the field fill, so it hides the border stroke where the two
        // overlap.
        lblLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_color));
        lblLabel.setPadding(txtPadding, 0, txtPadding, 0);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(Utilities.dpToPx(10), 0, 0, 0);

        boolean withLabel = label != null && !label.trim().isEmpty();

        int margin = 0;

        if(withLabel){
           addView(lblLabel, params);
            // Measuring with 0,0 (unspecified) gives the label's natural height before layout; a
            // 40px label, for example, gives a 20px top margin, so the field's top border runs
            // through the label's middle.
            lblLabel.measure(0,0);
          margin = lblLabel.getMeasuredHeight()/2;
        }

        if (type == 5) {
            RelativeLayout rlSpinner = new RelativeLayout(getContext());
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(0, margin, 0, 0);

            rlSpinner.setPadding(txtPadding, txtPadding, txtPadding, txtPadding);
            addView(rlSpinner, params);

            spinner = new Spinner(getContext());
            spinner.setPadding(0, 0, 0, 0);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // With an explicit radius the spinner is inset 10dp from the left, clear of the
            // rounded corner; with the default -1 it is not inset.
            params.setMargins(radius != -1 ? Utilities.dpToPx(10) : 0, 0, 0, 0);
            rlSpinner.addView(spinner, params);

            rlSpinner.measure(0,0);

            // The corner is the radius attribute passed through dpToPx, or for -1 the frame's
            // measured half-height passed through dpToPx; radius 8 gives dpToPx(8).
            GradientDrawable gd = bg(Utilities.dpToPx(!(radius == -1) ? radius : rlSpinner.getMeasuredHeight()/2));
            rlSpinner.setBackground(gd);

        } else {
            if(type == 3){

                TextInputLayout inputLayout = new TextInputLayout(getContext());
                inputLayout.setHintEnabled(false);
                inputLayout.setErrorEnabled(false);
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.setMargins(0, margin,0,0);
                addView(inputLayout, params);
                inputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

                txtValue = new EditText(getContext());
                // The EditText's own background is removed here; the rounded one is set only after
                // measuring below.
                txtValue.setBackground(null);
                txtValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                txtValue.setPadding(Utilities.dpToPx(15),txtPadding,Utilities.dpToPx(15),txtPadding);
                txtValue.setTextSize(15);
                txtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                inputLayout.addView(txtValue, p);

                // Measuring the wrapper gives txtValue a measured height for the corner radius
                // computed below.
                inputLayout.measure(0,0);

                inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
                inputLayout.setHint("Label");

               txtValue.setBackground(bg(Utilities.dpToPx(txtValue.getMeasuredHeight()/2)));
               if(withLabel)
                    bringChildToFront(lblLabel);

                // Returns early, so the shared bringChildToFront below runs only for the spinner
                // and plain types; this branch does it itself just above.
                return;

            } else{
                txtValue = new EditText(getContext());
                txtValue.setPadding(Utilities.dpToPx(15),txtPadding,Utilities.dpToPx(15),txtPadding);

                txtValue.setTextSize(15);

                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.setMargins(0, margin,0,0);
                addView(txtValue, params);
                txtValue.measure(0,0);

                txtValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                txtValue.setBackground(bg(Utilities.dpToPx(txtValue.getMeasuredHeight()/2)));

                // Plain text is the base; type 2 replaces it with email input and type 4 with
                // number input, and any other value keeps plain text.
                txtValue.setInputType(InputType.TYPE_CLASS_TEXT);
                if(type == 2)
                    txtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                else if(type == 4)
                    txtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

        }

            // The label was added first, so without this it would be drawn under the field added
            // after it.
            if(withLabel)
                bringChildToFront(lblLabel);

        }catch (Exception ex){

            // Any failure while building is only logged; the view keeps whatever children were
            // added before it.
            Log.e("REditext", ex.toString());
        }


    }

    /**
     * Only for type 5, the only type that creates a spinner; the dropdown is shifted 40dp down.
     */
    public void setAdapter(JSONArray arrChs) {
        this.arrChs = arrChs;
        MySpinnerAdapter adapter = new MySpinnerAdapter(getContext(), arrChs);
        spinner.setAdapter(adapter);
        spinner.setDropDownVerticalOffset(Utilities.dpToPx(40));
    }

    /**
     * getCurrentValue and getCurrentText pass the stored array and the selected position to Common
     * helpers, so setAdapter must have been called first.
     */
    public int getCurrentValue() {
        return Common.getValue(arrChs, spinner.getSelectedItemPosition());
    }

    public String getCurrentText() {
        return Common.getText(arrChs, spinner.getSelectedItemPosition());
    }

    /**
     * Only for non-spinner types, where txtValue exists.
     */
    public String getText() {
        return txtValue.getText().toString();
    }

    /**
     * Shared rounded background: bg_color fill, a 2px text_color stroke, and the corner radius in
     * pixels exactly as given.
     */
    private GradientDrawable bg(int corner){

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(corner);
        gd.setColor(ContextCompat.getColor(getContext(), R.color.bg_color));
        gd.setStroke(2, ContextCompat.getColor(getContext(), R.color.text_color));
        return gd;
    }

    /**
     * Returns null for type 5.
     */
    public EditText getTxtValue() {
        return txtValue;
    }
}
