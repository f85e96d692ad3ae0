/*
 * Shows a numeric form field as a SeekBar plus a text box holding the value, with an optional
 * query icon button, placed at the field's own coordinates. A host calls init(Field, Fragment),
 * which records whether the fragment is a form-render or a form-builder fragment and then wires
 * and sizes the children. In builder mode only the whole view is positioned, and touches are
 * intercepted unless preview is on. In render mode the icon, slider and text box are laid out left
 * to right, and the slider range comes from the field. Slider progress is stored offset by
 * minValue, so setMax, onProgressChanged and setValue all shift by it.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import org.json.JSONObject;

public class NumberSliderView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Set only by init(Field, Fragment); at most one of nufr and nufb is non-null, and which one
     * it is selects render or builder behaviour in every method below.
     */
    private FormRenderFragment nufr;
    private FB_Fragment nufb;

    private Field fld;
    private int fldId;


    /**
     * The value -1 means the field is not in a table row. setTableDetails must run before
     * init(Field, Fragment) for the icon lookup in buildFieldDimensions to see the row.
     */
    private int tableID = -1;
    private int tableRowPK = -1;
    private int tableRow = -1;
    private String tableName;

    private int minValue; // add min value to progress to return actualvalue

    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    public NumberSliderView(Context context) {
        this(context, null);
    }

    public NumberSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;

    @BindView(R.id.btnQuery)
    ImageButton btnQuery;

    @BindView(R.id.seekBarValue)
    SeekBar seekBarValue;

    @BindView(R.id.txtValue)
    EditText txtValue;

    private void init(Context context) {
        // Inflating with this view as parent attaches the layout's children here; the query button
        // stays hidden until buildFieldDimensions decides whether an icon applies.
        View rootView = inflate(context, R.layout.tool_numberslider, this);
        ButterKnife.bind(this, rootView);
        btnQuery.setVisibility(View.GONE);
    }

    public void init(Field fld, Fragment fragment) {
        // A fragment of any other type leaves both references null, which gives render-style
        // wiring but no icon and no query handling.
        nufr = fragment instanceof FormRenderFragment ? (FormRenderFragment) fragment : null;
        nufb = fragment instanceof FB_Fragment ? (FB_Fragment) fragment : null;

        this.fld = fld;
        this.fldId = fld.fldID;
        loadView();
    }

    private void loadView() {
        // The view's id and tag both become the field id, so the view can be found by its field.
        setId(fldId);
        setTag(fldId);
        setProperty();
        buildFieldDimensions();
    }

    /**
     * In builder mode the slider and text box take no input; otherwise this view listens to the
     * slider so the text box follows its progress.
     */
    private void setProperty() {
        if (nufb != null) {
            seekBarValue.setClickable(false);
            seekBarValue.setFocusable(false);
            txtValue.setFocusable(false);
        } else {
            Common.addOnTouchListener(seekBarValue);
            seekBarValue.setOnSeekBarChangeListener(this);
        }
    }

    public void buildFieldDimensions() {
// label width
        int maxQueryChars = fld.fldMaxLength > 0 && fld.fldMaxLength <= 8 ? fld.fldMaxLength : 5;
        float lblWidth = 12 * maxQueryChars;

// field settings
        float fieldWidth = fld.fldWidth;
        float fieldHeight = fld.fldHeight;
        // Render fields outside a table are shifted 4 dp up and left, and the same 4 dp becomes
        // the slider's starting x offset.
        float adjustment = (nufb != null || fld.tableField) ? 0 : 4;
        float pX = fld.fldX - adjustment;
        float pY = fld.fldY - adjustment;

        //hide score box
        boolean bHideScoreBox = fld.fldHideScoreBox != null && fld.fldHideScoreBox.intValue() == 1;

        txtValue.setVisibility(bHideScoreBox ? View.GONE : View.VISIBLE);

        if (nufb != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utilities.dpToPx((int) fieldWidth), Utilities.dpToPx((int) fieldHeight));
            layoutParams.setMargins(Utilities.dpToPx((int) pX), Utilities.dpToPx((int) pY), 0, 0);
            setLayoutParams(layoutParams);
        } else {
            float eX = adjustment;
            boolean show = getIconStatus();
            if (!show) {
                btnQuery.setVisibility(GONE);
            } else {
                btnQuery.setVisibility(VISIBLE);
            }

            // The slider takes what remains after the text box, the square icon plus 4 dp gap, and
            // 4 dp more; for example, width 300, lblWidth 60 and height 30 with an icon give 300 -
            // 60 - 34 - 4 = 202, so the slider starts at 38 and the text box at 240.
            float slWidth = fieldWidth - lblWidth - (show ? (fieldHeight + 4) : 0) - 4;
            if (show) {
                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(Utilities.dpToPx((int) fieldHeight), Utilities.dpToPx((int) fieldHeight));
                btnQuery.setLayoutParams(parentParams);
                eX += fieldHeight + 4;
                fld.fldQueryIcon = btnQuery;
            }
            RelativeLayout.LayoutParams sbLayoutParams = new RelativeLayout.LayoutParams(Utilities.dpToPx((int) slWidth), Utilities.dpToPx((int) fieldHeight));
            sbLayoutParams.setMargins(Utilities.dpToPx((int) eX), 0, 0, 0);
            seekBarValue.setLayoutParams(sbLayoutParams);

            eX += slWidth;
//// textValue
            if (!bHideScoreBox) {
                txtValue.setVisibility(View.VISIBLE);

                // The box is widened to at least 50 dp after slWidth has already been computed, so
                // a short max length reserves less room than the box then uses.
                if (lblWidth < 50) {
                    lblWidth = 50;
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utilities.dpToPx((int) lblWidth), Utilities.dpToPx(30));
                layoutParams.setMargins(Utilities.dpToPx((int) eX), 0, 0, 0);
                txtValue.setLayoutParams(layoutParams);
            }

            // The range defaults to 0..10. Legend bounds apply only when min < max, and a -1 from
            // either keeps that default. For example, min 5 and max 15 give minValue 5 and
            // setMax(10), so progress 3 shows 8.
            int range_min = 0;
            int range_max = 10;
            JSONObject jsonRange = fld.fldRange;

            int lgnd_min = General.getIntFromObject(jsonRange, "min");
            int lgnd_max = General.getIntFromObject(jsonRange, "max");
            if (lgnd_min < lgnd_max) {
                range_min = lgnd_min != -1 ? lgnd_min : range_min;
                range_max = lgnd_max != -1 ? lgnd_max : range_max;
            }
            minValue = range_min;

            // progress is offset by minValue
            seekBarValue.setMax(range_max - minValue);
            // The whole view wraps its content and sits at the adjusted field position.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Utilities.dpToPx((int) pX), Utilities.dpToPx((int) pY), 0, 0);
            setLayoutParams(layoutParams);

            if (nufr != null) {
                // Long-press lock toggling is offered only in review mode on a field with the FLSV
                // flag, and only for a reviewer or a user with the unlock right.
                if (General.boolWithNumber(nufr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV) && (nufr.isReviewer || General.boolWithNumber(nufr.fieldUnlockRight))) {
                    addLongClick(btnQuery);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is copied into the layout params so that the params carry the actual
        // size.
        getLayoutParams().width = getMeasuredWidth();
        getLayoutParams().height = getMeasuredHeight();
        requestLayout();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also fires for programmatic progress changes, so setValue and setDisabled can
        // rewrite the text box through it.
        txtValue.setText(String.valueOf(minValue + progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public String getValue() {
        // Whitespace-only text counts as no value; any other text is returned untrimmed.
        return txtValue.getText().toString().trim().isEmpty() ? "" : txtValue.getText().toString();
    }

    public void setValue(String value) {
        // The raw text is shown first; then the slider moves to the parsed number minus minValue,
        // so value 8 with minValue 5 gives progress 3.
        txtValue.setText(value);
        if (value != null && !value.trim().isEmpty()) {
            int progress = Utilities.convertStringNumber(value);
            seekBarValue.setProgress(progress - minValue);
        }
    }

    public void setDisabled(boolean blnDisable) {
        seekBarValue.setEnabled(!blnDisable);
        txtValue.setEnabled(!blnDisable);

        txtValue.setAlpha(blnDisable ? 0.3f : 1);
        seekBarValue.setAlpha(blnDisable ? 0.3f : 1);

        if (blnDisable) {
            // setProgress(0) may trigger onProgressChanged and write minValue into the box, which
            // is why the text is cleared only afterwards.
            seekBarValue.setProgress(0);
            txtValue.setText(null);
        }
    }

    private boolean getIconStatus() {
        if (nufb != null && nufb.f.iconsOn) {
            return true;
        } else if (nufr != null) {
            // A table field without a row key is looked up as row 0, and that normalised key is
            // kept for later query and lock calls.
            tableRowPK = tableID != -1 && tableRowPK == -1 ? 0 : tableRowPK;
            String iconImage = General.getIconImage(nufr, fld, tableRowPK);
            if (iconImage == null) {
                return false;
            } else {
                // The icon name returned for the field and row is lowercased to pick the drawable
                // that becomes the button background.
                btnQuery.setBackground(Common.getDrawable(getContext(), iconImage.toLowerCase()));
                return true;
            }
        } else {
            return false;
        }
    }

    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        // Handoff or patient mode opens the query window, and RBM definition mode goes to RBM
        // handling. Otherwise the query screen opens, except when the query state is 3 and the
        // field is locked or the user lacks the create-query right, in which case nothing happens.
        if (nufr != null) {
            try {
                if (nufr.info.bHandoff || nufr.info.bPatient) {
                    nufr.displayQueryWindow(fld.fldID);
                } else if (nufr.bDefineRBMMode) {
                    General.processRBMTapped(getContext(), fld, btnQuery, nufr.getRbmFLSV());
                } else {
                    boolean lock = nufr.isFieldLocked(fld.fldID, tableRowPK);
                    int queryState = General.returnQueryState(fld);

                    if (lock && queryState == 3) {
                    } else if (!General.boolWithNumber(nufr.createQuery) && queryState == 3) {
                    } else {
                        JSONObject queryObject = new JSONObject();
                        // For table fields the current text is passed both as the value and as its
                        // decoded form.
                        if (tableID > 0) {//processing table answer
                            queryObject.put("fld_value", txtValue.getText().toString());
                            queryObject.put("fld_value_decode", txtValue.getText().toString());
                        }
                        nufr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, queryObject, lock);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a JSONException from put, is only logged.
                Log.e("NumberSlider", e.toString());
            }
        }
    }

    /**
     * A long press toggles the lock, except on an unlocked field whose query state is 1. The new
     * lock becomes the field's disabled number, and getIconStatus refreshes the icon. The view is
     * disabled or enabled unless the field is in the fragment's disabled list, and the change is
     * posted. Returning true consumes the long press.
     */
    private void addLongClick(final View view) {
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int queryState = General.returnQueryState(fld);

                boolean lock = nufr.isFieldLocked(fld.fldID, tableRowPK);

                //Check if your are allowed to do lock before executing
                if (!lock && queryState == 1) {
                } else {
                    boolean fldLock = nufr.toggleLocked(fld.fldID, tableRowPK);
                    fld.fldDisabled = General.numberWithBool(fldLock);
                    getIconStatus();
                    if (!nufr.disabledFields.contains(fld.fldID)) {
                        setDisabled(fldLock);
                    }
                    nufr.postFieldLock(fld, fldLock, tableRowPK, tableName, tableRow);
                }

                return true;
            }
        });
    }

    public void clearField() {
        // Only the text is cleared; the slider keeps its position.
        txtValue.setText(null);
    }

    public void setState(boolean on, int color) {
        // field group
        rlParent.setBackgroundColor(on ? color : Color.TRANSPARENT);

        // textbox
        General.makeTableBorder(txtValue, on ? color : 0, Color.BLACK);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In builder mode outside preview, every touch is intercepted, so the children never
        // receive it.
        return nufb != null && (!nufb.previewOn);
    }
}
