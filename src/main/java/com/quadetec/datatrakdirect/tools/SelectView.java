/*
 * A form dropdown widget: it shows a field's choices in a spinner, sized from the widest choice
 * text, with optional erase, query, PV, inventory-item and choose buttons around it. init(Field,
 * Fragment) must run after construction; it records whether the host is a form-render or
 * form-builder fragment, and most behaviour branches on which of the two is set. Layout runs in
 * buildFieldDimensions, then setAdapter loads the choices. User picks flow through onItemSelected
 * to the listener and the render fragment's trigger checks. Programmatic selections are kept out
 * of that path by the bUserClicked flag.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.MySpinnerAdapter;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own spinner; the bound buttons route taps back to the methods below.
 */
public class SelectView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    private static final int BORDER_MARGIN = 4;

    @BindView(R.id.rl_field) RelativeLayout rlField;
    @BindView(R.id.btnClear) ImageButton btnClear;
    @BindView(R.id.btnQuery) ImageButton btnQuery;
    @BindView(R.id.btnChoose) public ImageButton btnChoose;
    @BindView(R.id.llChoose) LinearLayout llChoose;
    @BindView(R.id.btnPV) ImageButton btnPV;
    @BindView(R.id.btnItem) public ImageButton btnItem;
    @BindView(R.id.spinner) Spinner spinner;
    @BindView(R.id.ll_parent) LinearLayout llParent;

    public Field fld;
    private int fldId;
    public boolean bNoErase;
    public boolean bPV;
    private boolean bReasonNeeded;
    private CallBackMethodDD mEventListener;
    private final String sText = "text";
    private final String sValue = "value";
    /**
     * Choice objects with "text" and "value" keys, in the same order as the spinner rows, so a
     * spinner position indexes straight into this array.
     */
    private JSONArray arrChoices;
    /**
     * Starts empty and is only read when measuring text width, alongside the choices.
     */
    private JSONArray sections;
    private int tableID = -1;
    private int tableRowPK = -1;
    private int tableRow = -1;
    private String tableName;
    private FormRenderFragment sfr;
    private FB_Fragment sfb;
    /**
     * Set by performClickSpinner and cleared by displayCurrentValue, so only a selection the user
     * opened the spinner for reaches onItemSelected's callbacks.
     */
    private boolean bUserClicked = false;
    private boolean bOpen = false;

    /**
     * The row key and position are passed on to the lock, query and icon lookups; -1 means no
     * table context.
     */
    public void setTableDetails(int _tableID, int _rowPK, int _tableRow, String _tableName) {
        tableID = _tableID;
        tableRowPK = _rowPK;
        tableRow = _tableRow;
        tableName = _tableName;
    }

    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        final View view = inflate(ctx, R.layout.tool_dropdown, this);
        ButterKnife.bind(this, view);
        sections = new JSONArray();
        btnPV.setVisibility(GONE);
        btnQuery.setVisibility(GONE);
    }

    /**
     * Precondition for every other public method: the field and host fragment set here are read
     * throughout, and sfr and sfb end up null unless _ctx has the matching type. Failures while
     * building the view are logged, not thrown.
     */
    public void init(Field _fld, Fragment _ctx) {
        sfr = (_ctx instanceof FormRenderFragment) ? (FormRenderFragment) _ctx : null;
        sfb = (_ctx instanceof FB_Fragment) ? (FB_Fragment) _ctx : null;
        fld = _fld;
        fldId = _fld.fldID;

        try {
            loadView();
        } catch (Exception e) {
            Log.e("SlV_init", e.toString());
        }
    }

    private void loadView() {
        setId(fldId);
        setTag(fldId);

        buildFieldDimensions();
        setAdapter();
    }

    /**
     * Works in dp and converts to pixels at the end. Example with fldHeight 20, erase shown, icons
     * on and a widest choice of 100: eh = 10, iw = 20 + 8 = 28, wid = 16 + 100 + 10 + 8 = 134,
     * overall width = 28 + 134 + 22 + 4 = 188 dp, spinner width = 134 - 10 - 4 = 120 dp.
     */
    public void buildFieldDimensions() {
        boolean bIconsOn = getIconStatus();
        btnQuery.setVisibility(bIconsOn ? VISIBLE : GONE);

        if (sfr != null) {
            bPV = General.isFieldPVFromRender(fld);
        } else if (sfb != null) {
            bPV = General.isFieldPVFromFB(fld);
        } else {
            bPV = false;
        }

        btnPV.setVisibility(bPV ? VISIBLE : GONE);

        float fontSize = General.makeFontSize(fld.fldHeight);
        int width = getChoiceListWidth(fontSize, fld.fldChoices);
        int eh = bNoErase ? 0 : (int) (fld.fldHeight * 0.5);
        float iw = bIconsOn ? fld.fldHeight + 2 * BORDER_MARGIN : BORDER_MARGIN;
        int wid = 4 * BORDER_MARGIN + width + eh + ((eh > 0) ? 2 * BORDER_MARGIN : 0);

        // Writes the computed width back into the shared Field model.
        fld.fldWidth = wid;
        int x = fld.fldX - BORDER_MARGIN;
        int y = fld.fldY - BORDER_MARGIN;
        int fieldWidth = Utilities.dpToPx((int) (iw + wid + (2 + fld.fldHeight) + BORDER_MARGIN));
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(fieldWidth, LayoutParams.WRAP_CONTENT);
        // Table cells are placed by their table, so only free-standing fields get the x/y offset
        // as margins.
        if (!(fld.tableField)) {
            rlParams.setMargins(Utilities.dpToPx(x), Utilities.dpToPx(y), 0, 0);
        }
        this.setLayoutParams(rlParams);

        if (bIconsOn) {
            int iconWidth = Utilities.dpToPx(fld.fldHeight);
            int iconHeight;

            iconHeight = Utilities.dpToPx(fld.fldHeight);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            llParams.setMargins(0, 0, Utilities.dpToPx(2), 0);
            btnQuery.setLayoutParams(llParams);

            fld.fldQueryIcon = btnQuery;
        }

        // ******************** text widget ********************
        int h = Utilities.dpToPx(fld.fldHeight);
        int tw = Utilities.dpToPx(wid - eh - BORDER_MARGIN);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(tw, h);
        textParams.setMargins(Utilities.dpToPx(1), 0, 0, 0);
        spinner.setLayoutParams(textParams);

        // ******************** button widget ********************
        if (bNoErase) {
            btnClear.setVisibility(GONE);
        } else {
            btnClear.setVisibility(VISIBLE);
            btnClear.getLayoutParams().width = Utilities.dpToPx(eh);
            btnClear.getLayoutParams().height = Utilities.dpToPx(eh);
        }

        int bw;
        bw = Utilities.dpToPx(fld.fldHeight);
        int bh = Utilities.dpToPx(fld.fldHeight);

        LinearLayout.LayoutParams widParams = new LinearLayout.LayoutParams(bw, bh);
        widParams.setMargins(Utilities.dpToPx(1), 0, 0, 0);
        btnChoose.setLayoutParams(widParams);
        llChoose.setLayoutParams(widParams);

        if (bPV) {
            bw = Utilities.dpToPx(fld.fldHeight);
            bh = Utilities.dpToPx(fld.fldHeight);
            LinearLayout.LayoutParams pvParams = new LinearLayout.LayoutParams(bw, bh);
            pvParams.setMargins(Utilities.dpToPx(1), 0, 0, 0);
            btnPV.setLayoutParams(pvParams);
        }

        // Above 1000 the inventory item button replaces the choose button.
        boolean bItems = fld.fldSpecial > 1000;
        llChoose.setVisibility(bItems ? GONE : VISIBLE);
        btnItem.setVisibility(bItems ? VISIBLE : GONE);

        // The lock toggle on long press is added only in render mode, when both the form and this
        // field have the flag set and the user is a reviewer or holds the unlock right.
        if (sfr != null && General.boolWithNumber(sfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV)) {
            if (sfr.isReviewer || General.boolWithNumber(sfr.fieldUnlockRight)) {
                addLongClick(btnQuery);
            }
        }
    }

    /**
     * Returns true at once for a form builder with icons on. In render mode it also has side
     * effects: it sets the query button's background and bReasonNeeded, and it may change
     * tableRowPK. A null icon name means no icon.
     */
    private boolean getIconStatus() {
        if (sfb != null && sfb.f.iconsOn) {
            return true;
        }
        if (sfr == null) {
            return false;
        }

        // A table field without a row key is treated as row 0 from here on, so later lock and
        // query calls also see 0.
        if (tableID != -1 && tableRowPK == -1) {
            tableRowPK = 0;
        }
        String iconImage = General.getIconImage(sfr, fld, tableRowPK);
        if (iconImage == null) {
            return false;
        }
        bReasonNeeded = iconImage.equals("RedFlag");

        // *** display the icon image as query icon ***
        Drawable drawable = Common.getDrawable(getContext(), iconImage.toLowerCase());
        btnQuery.setBackground(drawable);

        return true;
    }

    private void setAdapter() {
        arrChoices = General.makeFieldChoices(fld.fldChoices, sText, sValue);

        MySpinnerAdapter adapter = new MySpinnerAdapter(getContext(), arrChoices);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        spinner.setDropDownVerticalOffset(Utilities.dpToPx(30));
    }

    /**
     * Selects the last row whose value equals currentValue, since the loop does not stop at a
     * match. If nothing matches, the selection is unchanged. Clearing bUserClicked first keeps
     * this programmatic change from firing the change callbacks.
     */
    public void displayCurrentValue(int currentValue) {
        bUserClicked = false;
        if (arrChoices != null) {
            try {
                for (int ii = 0; ii < arrChoices.length(); ii++) {
                    JSONObject obj = arrChoices.getJSONObject(ii);
                    if (obj.getInt(sValue) == currentValue)
                        spinner.setSelection(ii);
                }
            } catch (Exception e) {
                Log.e("setSelection", e.toString());
            }
        }
    }

    /**
     * Both getters map the spinner position through arrChoices, so they assume the adapter still
     * holds that same array.
     */
    public int getCurrentValue() {
        return Common.getValue(arrChoices, spinner.getSelectedItemPosition());
    }

    public String getCurrentText() {
        return Common.getText(arrChoices, spinner.getSelectedItemPosition());
    }

    /**
     * Only the choose controls and spinner are disabled; the clear, query and item buttons stay
     * enabled and only the field area is dimmed.
     */
    public void setDisabled(boolean bDisable) {
        btnChoose.setEnabled(!bDisable);
        llChoose.setEnabled(!bDisable);
        spinner.setEnabled(!bDisable);
        rlField.setAlpha(bDisable ? 0.3f : 1.0f);
        llChoose.setAlpha(bDisable ? 0.3f : 1.0f);
    }

    public interface CallBackMethodDD {
        void ddChanged();
    }

    /**
     * In read-only render mode the spinner is not opened; the form is only marked changed.
     */
    @OnClick({R.id.btnChoose, R.id.llChoose})
    public void performClickSpinner() {
        bOpen = true;
        bUserClicked = true;
        if (sfr != null && sfr.bReadOnly) {
            sfr.setFormChanged(true);
            return;
        }

        spinner.performClick();
    }

    /**
     * Resets to the first row. It does not set bUserClicked, so onItemSelected skips the listener
     * and this method runs the triggers itself.
     */
    @OnClick(R.id.btnClear)
    public void clear() {
        spinner.setSelection(0);
        if (sfr != null) {
            checkTrigger();
        }
    }

    public void setEventListener(CallBackMethodDD eventListener) {
        this.mEventListener = eventListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Runs the callbacks only for user-initiated picks. Note that the form-changed flag and
        // the triggers run only when a listener is registered.
        if (bUserClicked) {
            bUserClicked = false;
            bOpen = false;
            if (mEventListener != null) {
                mEventListener.ddChanged();
                if (sfr != null) {
                    sfr.setFormChanged(true);
                    checkTrigger();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Returns early in this order: handoff or patient forms open the query window, RBM-define mode
     * handles the tap itself, and a query state of 3 ends the tap when the field is locked or
     * query creation is off. Otherwise it navigates to the query screen, passing the current value
     * and text only for table fields.
     */
    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        if (sfr == null) {
            return;
        }
        try {
            if (sfr.info.bHandoff || sfr.info.bPatient) {
                sfr.displayQueryWindow(fld.fldID);
                return;
            }

            if (sfr.bDefineRBMMode) {
                General.processRBMTapped(getContext(), fld, btnQuery, sfr.getRbmFLSV());
                return;
            }

            boolean bLocked = sfr.isFieldLocked(fld.fldID, tableRowPK);
            int queryStatus = General.returnQueryState(fld);
            if (bLocked && (queryStatus == 3)) {
                return;
            }
            if (!General.boolWithNumber(sfr.createQuery) && (queryStatus == 3)) {
                return;
            }

            JSONObject queryKey = new JSONObject();
            if (tableID > 0) {
                queryKey.put("fld_value", String.valueOf(getCurrentValue()));
                queryKey.put("fld_value_decode", getCurrentText());
            }

            sfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, queryKey, bLocked);
        } catch (Exception e) {
            Log.e("SelectView", e.toString());
        }
    }

    private void addLongClick(View view) {
        // Toggles the lock when the field is locked or its query state is not 1, then refreshes
        // the icon. The widget is disabled only if the fragment has not already listed it as
        // disabled. Returning true consumes the long press so no click follows.
        view.setOnLongClickListener((v) -> {
            int queryStatus = General.returnQueryState(fld);
            boolean bLocked = sfr.isFieldLocked(fld.fldID, tableRowPK);
            if (bLocked || queryStatus != 1) {
                boolean bState = sfr.toggleLocked(fld.fldID, tableRowPK);
                fld.fldDisabled = General.numberWithBool(bState);
                getIconStatus();
                if (!sfr.disabledFields.contains(fld.fldID)) {
                    setDisabled(bState);
                }
                sfr.postFieldLock(fld, bState, tableRowPK, tableName, tableRow);
            }
            return true;
        });
    }

    /**
     * Returns the widest measured text, truncated, among the choices and sections; empty input
     * gives 0. On a parse error the widest value found so far is kept.
     */
    private int getChoiceListWidth(float fontSize, JSONArray choices) {
        float width = 0;

        try {
            for (int ii = 0; ii < choices.length(); ii++) {
                JSONObject obj = choices.getJSONObject(ii);
                String value = General.getStringFromObject(obj, sText);

                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(fontSize);
                float w = textPaint.measureText(value);
                if (w > width) {
                    width = w;
                }
            }

            if (sections != null) {
                for (int ii = 0; ii < sections.length(); ii++) {
                    String value = sections.getString(ii);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTextSize(fontSize);
                    float w = textPaint.measureText(value);
                    if (w > width) {
                        width = w;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SelectView", e.toString());
        }

        return (int) width;
    }

    /**
     * Marks the form changed. If this field is one of the fragment's hide triggers, it re-reads
     * the values and redraws the form before running the PV triggers. A popup message that is not
     * blank is shown afterwards.
     */
    private void checkTrigger() {
        // *** check to see if I'm a tiggerPV or a triggerPH ***
        boolean bPheno = false;
        sfr.setFormChanged(true);
        for (Integer trigger : sfr.hideTriggers) {
            if (trigger == fld.fldID) {
                bPheno = true;
                break;
            }
        }

        if (bPheno) {
            sfr.getValuesFromForm();
            sfr.redisplayForm();
        }

        General.checkTriggerPV(sfr, fld.fldID);
        String popup = General.getPopUpMsg(fld, sfr);
        if (!popup.trim().isEmpty()) {
            Utilities.showSweetAlert(getContext(), "Popup Message", popup);
        }
    }

    /**
     * When off, the background is transparent and the border is white on black.
     */
    public void setState(boolean _state, int _color) {
        llParent.setBackgroundColor((_state) ? _color : Color.TRANSPARENT);
        General.makeTableBorder(rlField, (_state) ? _color : Color.WHITE, Color.BLACK);
    }

    /**
     * In the form builder with preview off, every touch is taken from the children, so the spinner
     * and buttons never get it. In render or preview mode, touches pass through.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return (sfb != null && !sfb.previewOn);
    }

    /**
     * Consumes every touch on the field area.
     */
    @OnTouch(R.id.rl_field)
    public boolean selectField() {
        return true;
    }

    @OnClick(R.id.btnItem)
    void itemTapped() {
        if (sfr == null) return;
        sfr.displayInventoryItems(fld);
    }

    /**
     * Finds the first change-list entry for this field whose row matches (a negative row key
     * matches any row) and has a blank reason, and asks the fragment to collect a reason for it.
     */
    private void getReason() {
        try {
            for (int ii = 0; ii < sfr.getRec_change_list().length(); ii++) {
                JSONObject jsonObject = sfr.getRec_change_list().getJSONObject(ii);
                int fldID = General.getIntFromObject(jsonObject, "fld_id");
                int rowPK = General.getIntFromObject(jsonObject, "table_row_pk");
                String reason = General.getStringFromObject(jsonObject, "reason");

                if (fldID == fld.fldID && (rowPK < 0 || rowPK == tableRowPK)) {
                    if (reason.trim().isEmpty()) {
                        sfr.getFieldReason(fld, jsonObject);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GetReason", e.toString());
        }
    }
}
