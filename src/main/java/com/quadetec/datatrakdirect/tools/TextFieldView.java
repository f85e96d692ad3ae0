/*
 * Renders one form field as an editable text box inside a custom layout, with optional query,
 * calculate, eye, PV and clear buttons around it. The constructor inflates tool_text and binds the
 * child views. A table cell then needs setTableDetails, and every field needs init(Field,
 * Fragment). That call records whether the host is a FormRenderFragment (data entry) or an
 * FB_Fragment (form designer) and runs loadView, which sizes the layout, shows or hides the
 * buttons, sets the input type and adds listeners. In the render fragment, losing focus runs
 * checkEventTrigger, and the buttons hand their taps to the fragment for queries, computation and
 * lock toggling.
 */
package com.quadetec.datatrakdirect.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.quadetec.datatrakdirect.models.ComputeField;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;

import java.math.RoundingMode;
import java.text.NumberFormat;

import org.json.JSONObject;

public class TextFieldView extends LinearLayout implements TextWatcher {

    /**
     * Set by init from the fragment's type; at most one of the two is non-null, and most fragment
     * work below is skipped when the one it needs is null.
     */
    private FormRenderFragment tfr;
    private FB_Fragment tfb;
    private Field fld;
    /**
     * All three start at -1, meaning "not in a table", until setTableDetails; a tableRowPK of -1
     * skips the lock check in loadView.
     */
    private int fldId, tableID, tableRowPK, tableRow;
    /**
     * Copied once from fld.fldWidth in init, because designer mode later writes the total width
     * back into fld.fldWidth; sizing from this copy keeps repeated buildFieldDimensions calls from
     * widening the text box.
     */
    public int fldActualWidth;
    /**
     * Set by getIconStatus: true when the icon image name is exactly "RedFlag".
     */
    public boolean bReasonNeeded;
    @BindView(R.id.btnQuery) ImageButton btnQuery;
    @BindView(R.id.btnEye) ImageButton btnEye;
    @BindView(R.id.btnPV) ImageButton btnPV;
    @BindView(R.id.btnCalculate) ImageButton btnCalculate;
    @BindView(R.id.btnClear) ImageButton btnClear;
    @BindView(R.id.txtView) public EditText txtView;
    @BindView(R.id.rl_field) RelativeLayout rlField;
    @BindView(R.id.ll_parent) LinearLayout llParent;
    private String tableName;
    /**
     * True when the field's eraser flag is off; the clear button is then hidden and takes no
     * width.
     */
    public boolean bNoErase;

    public TextFieldView(final Context context) {
        this(context, null);
    }

    public TextFieldView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The -1 table defaults are set before inflation so a field outside any table never looks like
     * a table row.
     */
    public TextFieldView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tableID = -1;
        this.tableRowPK = -1;
        this.tableRow = -1;
        init(context);
    }

    /**
     * Must come before init(Field, Fragment), since loadView reads tableRowPK for the lock check
     * and getIconStatus reads tableID and tableRowPK.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tabeRow, String tblName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tabeRow;
        this.tableName = tblName;
    }

    /**
     * Inflation attaches tool_text as children of this layout, and bind then fills the annotated
     * fields and click handlers. The optional buttons stay hidden until buildFieldDimensions
     * decides on them.
     */
    private void init(final Context context) {
        final View view = inflate(context, R.layout.tool_text, this);    //tool_text
        ButterKnife.bind(this,view);
        this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        btnPV.setVisibility(GONE);
        btnQuery.setVisibility(GONE);
        btnEye.setVisibility(GONE);
        btnCalculate.setVisibility(GONE);
        this.txtView.setFocusableInTouchMode(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(tfb != null && !tfb.previewOn)   return true;
        return false;
    }

    public void init(Field field, Fragment frag) {
        tfr = frag instanceof FormRenderFragment ? (FormRenderFragment) frag : null;
        tfb = frag instanceof FB_Fragment ? (FB_Fragment) frag : null;
        this.fld = field;
        this.fldId = this.fld.fldID;
        fldActualWidth = fld.fldWidth;
        loadView();
        // In the designer, table cells are shown but cannot be focused or edited.
        if(fld.tableField && this.tfb != null) {
            this.txtView.setFocusable(false);
            this.txtView.setEnabled(false);
        }
        // The clear button gets its listener here; the binding class attaches none to it.
        btnClear.setOnClickListener( (v) -> clearField());
    }

    public void clearField() {
        txtView.setText(null);
    }

    @OnClick(R.id.btnCalculate)
    public void computeTapped() {
        // In read-only mode a tap only marks the form changed. Otherwise the form's values are
        // pulled in first, so ComputeField works from what is on screen, and the result replaces
        // the text.
        if( tfr != null) {
            if (tfr.bReadOnly) {
                tfr.setFormChanged(true);
                return;
            }
            tfr.getValuesFromForm();
            ComputeField ccf = new ComputeField(tfr, this.fld);
            String value = ccf.computeThisField(txtView);
            txtView.setText(value);
        }
    }

    private void loadView() {
        // bNoErase must be set before buildFieldDimensions, which uses it to size or hide the
        // clear button; a null fldEraser is passed as 0.
        bNoErase = !General.boolWithNumber(fld.fldEraser != null ? fld.fldEraser.intValue() : 0);

        buildFieldDimensions();
        // The lock check runs only in render mode for a table row with a known key.
        if( tfr != null && tableRowPK != -1 && tfr.isFieldLocked(this.fldId, this.tableRowPK)) {
            setDisabled(true);
        }
        this.setId(fldId);
        this.setTag(fldId);
        // Both listeners depend on tfr, so init must set the fragment before loadView runs.
        addOnfocusLisener();
        addOnKeyListenr();
    }

    public void buildFieldDimensions() {
        // Outside the designer and outside tables, iBase shifts the field 4 up and left and pads
        // its width on both sides, and fldSize_offset adds 8 to the height in render mode.
        float fldSize_offset = 0, iBase = 0;
        float height;
        if(tfb == null && !fld.tableField ) {
           fldSize_offset = 8f;
           iBase = 4f;
        }

        boolean isComputeField = (tfb != null) ? General.isComputedFieldFB( fld ) : General.isComputedFieldRender( fld );

        boolean isPVField = (tfr != null) ? General.isFieldPVFromRender( fld ) : (tfb != null) ? General.isFieldPVFromFB(fld) : false;
        btnPV.setVisibility(  isPVField ? VISIBLE : GONE );

        boolean iconOn = getIconStatus();
        btnQuery.setVisibility( iconOn ? VISIBLE : GONE );
        // && binds tighter than ||: the designer shows Calculate for a computed field only when
        // icons are on, while render mode shows it for any computed field.
        boolean calculateIconOn = (tfb != null && tfb.f.iconsOn && isComputeField || (tfr != null && isComputeField));
        if( !calculateIconOn)    btnCalculate.setVisibility( GONE );
        else    btnCalculate.setVisibility( VISIBLE );

        btnEye.setVisibility(fld.bEmailMaskOn ? VISIBLE : GONE );

        // The height never goes below 25, and the font size is derived from that floored value.
        height = Math.max(fld.fldHeight,25);
        float txBox_width = fldActualWidth;
        float txt_size = General.makeFontSize(height);
        txtView.setTextSize(txt_size);
        // A NUMBER field replaces these filters in the switch below with its own length filter,
        // which falls back to 50.
        if(fld.fldMaxLength >0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(fld.fldMaxLength);
            txtView.setFilters(filterArray);
        }
        double clearWidth = 0 ;
        // The clear button is a square of 0.75 × the raw fldHeight, e.g. fldHeight 20 gives 15 dp.
        if(!bNoErase)   clearWidth = fld.fldHeight * 0.75;
        float  fld_x = fld.fldX - iBase;
        float fld_y = fld.fldY - iBase;

        if(tfr != null)    height += fldSize_offset;
        // Example in the designer with fldHeight 20, fldActualWidth 100, query icon and Calculate
        // on: height 25, width = 0 + 29 + 100 + 27 + 0 = 156, and that value is stored into
        // fld.fldWidth.
        float width = iBase;
        if( iconOn )    width += height + 4f;
        width += txBox_width;
        if( calculateIconOn || General.boolWithNumber(fld.fldMaskEmail) )     width += height + 2f;
        width += iBase;

        // The outer width stays WRAP_CONTENT. The computed width only feeds fld.fldWidth, and the
        // margins place the field at its form coordinates in dp.
        RelativeLayout.LayoutParams rlcTxtView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utilities.dpToPx((int) (height)) );
        rlcTxtView.setMargins(Utilities.dpToPx((int) (fld_x)), Utilities.dpToPx((int) (fld_y)), 0, 0);
        setLayoutParams(rlcTxtView);
        if( !fld.tableField &&  tfb != null )
            fld.fldWidth = (int) width;

        // The query icon is height-sized but capped at 24 dp, and MEMO always uses 24; the Field
        // keeps a reference to this button.
        if( iconOn ) {
            float icon_size = height;
            if( fld.fType == FType.MEMO )     icon_size = 24;
            if(icon_size > 24)    icon_size = 24;
            LinearLayout.LayoutParams btnQueryLP = new LinearLayout.LayoutParams(Utilities.dpToPx((int) icon_size), Utilities.dpToPx((int) icon_size) );
            btnQueryLP.setMargins(0, 0, Utilities.dpToPx(2), 0);
            btnQuery.setLayoutParams(btnQueryLP);
            fld.fldQueryIcon = btnQuery;
        }
        if(fld.tableField)   Log.e("GGGGGG",""+height);

        // The text box is 2 dp narrower than its field width, with a 1 dp left margin.
        RelativeLayout.LayoutParams txtViewLP = new RelativeLayout.LayoutParams( Utilities.dpToPx((int) (txBox_width - 2)), Utilities.dpToPx((int) (height)) );
        txtViewLP.setMargins(Utilities.dpToPx(1), 0, 0, 0);
        txtView.setLayoutParams(txtViewLP);

        if(bNoErase )   btnClear.setVisibility( GONE );
        else {
            btnClear.setVisibility(VISIBLE);
            btnClear.getLayoutParams().width = Utilities.dpToPx((int) clearWidth);
            btnClear.getLayoutParams().height = Utilities.dpToPx((int) clearWidth);
        }
        float fx = 0;
        if( calculateIconOn ) {
            fx = height;
            // MEMO fields use a fixed 30 for the Calculate button instead of the tall memo height.
            if(fld.fType == FType.MEMO)  fx = 30;

            LinearLayout.LayoutParams btnCoordsCalc = new LinearLayout.LayoutParams(Utilities.dpToPx((int) fx), Utilities.dpToPx((int) fx - Utilities.dpToPx(2)) );
            btnCoordsCalc.setMargins(Utilities.dpToPx(1), 0, 0, 0);
            btnCalculate.setLayoutParams(btnCoordsCalc);
        }
        if(fld.bEmailMaskOn) {
            LinearLayout.LayoutParams btnEyeLP = new LinearLayout.LayoutParams(Utilities.dpToPx((int) height), Utilities.dpToPx((int) height - Utilities.dpToPx(3)) );
            btnEyeLP.setMargins(Utilities.dpToPx(1), 0, 0, 0);
            btnEye.setLayoutParams(btnEyeLP);
        }
        if(isPVField) {
            fx = height;
            if (fld.fType == FType.MEMO) fx = 30;
            LinearLayout.LayoutParams btnPvLP = new LinearLayout.LayoutParams(Utilities.dpToPx((int) fx), Utilities.dpToPx((int) fx - 6));
            btnPvLP.setMargins(Utilities.dpToPx(1), 0, 0, 0);
            btnPV.setLayoutParams(btnPvLP);
        }
        // NUMBER accepts only digits and '.', and MEMO allows up to four top-aligned lines. A
        // masked EMAIL uses the password variation, which the eye button later toggles.
        switch (fld.fType) {
            case NUMBER:
                txtView.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                txtView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(fld.fldMaxLength > 0 ? fld.fldMaxLength : 50)});
                txtView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            case EMAIL:
                txtView.setInputType(InputType.TYPE_CLASS_TEXT | (fld.bEmailMaskOn ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            case MEMO:
                txtView.setTextSize(14);
                txtView.setMaxLines(4);
                txtView.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE); //textMultiLine
                txtView.setGravity(Gravity.TOP|Gravity.START);
                txtView.setSingleLine(false);
                txtView.setMaxLines(4);
                txtView.setImeOptions(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                break;
            default:
                txtView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                txtView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Measuring with unspecified specs gives the view measured sizes before the parent lays it
        // out.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.measure(w, h);

        // A long press on the query icon toggles the lock only during FLSV review, on an FLSV
        // field, for a reviewer or a user with unlock rights.
        if (tfr != null && General.boolWithNumber(tfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV) && (tfr.isReviewer || General.boolWithNumber(tfr.fieldUnlockRight)))
            addLongClick(btnQuery);
        requestLayout();
    }

     /**
      * Disabling also erases the text, and re-enabling does not restore it. The clear and PV
      * buttons keep their state.
      */
     public void setDisabled(boolean flag){
        txtView.setEnabled( !flag );
        btnCalculate.setEnabled( !flag );
        btnEye.setEnabled( !flag);
        rlField.setAlpha( flag ? .3f : 1 );
        btnCalculate.setAlpha( flag ? .3f : 1 );
        btnEye.setAlpha( flag ? .3f : 1 );
        if(flag)
            txtView.setText( null );
    }

    /**
     * With the highlighter off, the background is transparent and the border is white instead of
     * the given colour.
     */
    public void setState(boolean SetHighLighter, int color) {
        this.llParent.setBackgroundColor(SetHighLighter ? color : Color.TRANSPARENT);     //highlighter
        General.makeTableBorder( rlField, (SetHighLighter ? color : Color.WHITE) , Color.BLACK);
    }

    public void setText(String value) {
        this.txtView.setText( value );
    }

    public String getText() {
        return this.txtView.getText().toString();
    }

    //Email Masking
    @OnClick(R.id.btnEye)
    public void show() {
        // This is the value the visible branch on the next line sets. So a tap while visible
        // switches back to masked, and the eye icon follows.
        int selection = this.txtView.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ? 1 : 0;
        this.btnEye.setBackgroundResource( selection == 1 ? R.drawable.eye_close: R.drawable.eye_open);
        txtView.setInputType(selection == 1 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
    }

    @OnClick(R.id.btnPV)
    public void pvTapped() {
    }

    /**
     * In the designer with icons on this returns true without setting an image. In render mode a
     * null image name means no icon. The call also sets bReasonNeeded and the button background,
     * and may turn tableRowPK from -1 to 0 for table fields.
     */
    private boolean getIconStatus() {
        if( tfb != null && tfb.f.iconsOn ) {
            return true;
        }
        if( tfr == null )    return false;

        if( this.tableID != -1 && this.tableRowPK == -1 )   this.tableRowPK = 0;
        String imgName = General.getIconImage( tfr, fld, this.tableRowPK);
        if( imgName == null )   return false;
        bReasonNeeded = imgName.equals("RedFlag");
        btnQuery.setBackground(Common.getDrawable(getContext(), imgName.toLowerCase()));
        return true;
    }

    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        // Checks run in order: handoff or patient forms open the query window, RBM-define mode
        // defines RBM queries, and otherwise query state 3 stops here if the field is locked or
        // the user lacks createQuery.
        if( tfr == null )    return;
        try {
            if( tfr.info.bHandoff || tfr.info.bPatient) {
                tfr.displayQueryWindow(fld.fldID);
                return;
            }

            if( tfr.bDefineRBMMode ) {
                General.processRBMTapped( getContext(), this.fld, this.btnQuery, tfr.getRbmFLSV() );    // Defines RBM queries
                return;
            }

            boolean locked = tfr.isFieldLocked(fld.fldID, this.tableRowPK);
            int queryState = General.returnQueryState(this.fld);
            if (locked && queryState == 3)
               return;
            if(!General.boolWithNumber(tfr.createQuery) && queryState == 3)    return;
            JSONObject data = new JSONObject();
            // Only table fields (tableID > 0) send the current text, the same string under both
            // keys.
            if(tableID > 0 ) {
               data.put("fld_value", this.txtView.getText().toString());
                data.put("fld_value_decode", getText());
            }
            tfr.navigateToQuery(fld, tableID, this.tableRowPK, tableRow, tableName, data,  locked);
        }catch (Exception ex){
            Log.e("TextFieldVu", ex.toString());
        }
    }

    private void addOnfocusLisener(){
        // Read-only fields never take focus, so a tap just marks the form changed. In the designer
        // no listener is added.
        if( tfr != null && tfr.bReadOnly ) {
            txtView.setFocusable(false);
            txtView.setOnClickListener( (v) -> tfr.setFormChanged(true) );
            return;
        }
        if(tfr != null) {
            txtView.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) checkEventTrigger();
            });
        }
    }

    private void getReason() {
    }

    /**
     * An invalid non-empty email shows a warning and returns early, which skips the triggers and
     * the popup. Otherwise a NUMBER with decimals is reformatted, a hide trigger re-reads and
     * redraws the form, PV triggers are checked, and any popup message is shown.
     */
    private void checkEventTrigger(){
        if(tfr == null) return;
        tfr.setFormChanged(true);
        if (fld.fType == FType.EMAIL && !txtView.getText().toString().isEmpty() && !Utilities.isValidEmail(txtView.getText().toString())) {
            Utilities.showAlert(getContext(), "Possible Invalid E-Mail Address", "Warning: " + "This is a possible invalid E-Mail Address. Please review the address, if you think it is valid then continue. If not, please fix.");
            return;
        }
        if(fld.fType == FType.NUMBER && fld.fldDecimalPlaces.intValue() > 0) {
            if (!txtView.getText().toString().trim().isEmpty())     txtView.setText(formatNumberField());
        }
        boolean hideTrigger = false;
        // A hide trigger forces a full redisplay, so later steps must not rely on views from
        // before it.
        for(Integer g : tfr.hideTriggers) {
            if(g.intValue() == fld.fldID ) {
                hideTrigger = true;
                break;
            }
        }

        if(hideTrigger) {
            tfr.getValuesFromForm();
            tfr.redisplayForm();
        }
        General.checkTriggerPV(tfr, fld.fldID);

        String popup_msg = General.getPopUpMsg(this.fld, tfr);
        if(!popup_msg.trim().isEmpty())  Utilities.showSweetAlert(getContext(), "Popup Message", popup_msg);
    }

    private String formatNumberField(){
        // The format uses the default locale, and exactly fldDecimalPlaces fraction digits are
        // rounded half-up.
        NumberFormat numberFormat = NumberFormat.getInstance();
        int decimal_places = fld.fldDecimalPlaces.intValue();
        numberFormat.setMaximumFractionDigits(decimal_places);
        numberFormat.setMinimumFractionDigits(decimal_places);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        float value;
        try {
            value = Float.parseFloat(this.txtView.getText().toString());
        } catch (NumberFormatException ex) {
            // Text that does not parse as a float is returned unchanged, so the field keeps what
            // the user typed.
            return this.txtView.getText().toString();
        }
        String str_format = numberFormat.format(value);
        // Example with 2 decimals and fldMaxLength 6 in a comma-grouping locale: "1234.5" formats
        // as "1,234.50" (8 chars), drops the comma to give "1234.50", and keeps the last 6 as
        // "234.50".
        if( fld.fldMaxLength > 0) {
            if(str_format.length() > fld.fldMaxLength) {
                // Drop grouping separators and keep at most the last fldMaxLength characters
                str_format = str_format.replace(",","");
                str_format = str_format.substring(Math.max(0, str_format.length()- fld.fldMaxLength));
                return str_format;
            }
        }
       return str_format;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    private void addOnKeyListenr(){
        // Done, Search or an Enter key-down hide the keyboard unless Shift is held. The listener
        // always returns false, so the editor's default action still runs.
        txtView.setOnEditorActionListener( (v, actionID, key) -> {
            if ( actionID == EditorInfo.IME_ACTION_DONE ||
                    actionID == EditorInfo.IME_ACTION_SEARCH ||
                    (key != null && key.getAction() == KeyEvent.ACTION_DOWN &&
                            key.getKeyCode()==KeyEvent.KEYCODE_ENTER) ) {
                if ((key != null) && key.isShiftPressed()) return false;
                hideKeyboard();
                return false;
            } else {
                return false;
            }
        });
    }

    /**
     * A context that is not an Activity throws ClassCastException, which is caught and logged.
     * Clearing focus on this text box fires its focus listener, so Done leads to
     * checkEventTrigger.
     */
    public void hideKeyboard() {
        try {
            Activity activity = ( Activity) getContext();
            if (activity != null && activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                activity.getCurrentFocus().clearFocus();
            }
        }catch (Exception ex){Log.e("TextFieldVu", ex.toString());}
    }

    private void addLongClick(View v){
        // An unlocked field in query state 1 consumes the press and does nothing. Otherwise the
        // lock toggles, the Field, the icon and the enabled state follow it (unless the field is
        // in disabledFields), and the change goes to postFieldLock. Returning true means no click
        // follows the long press.
        v.setOnLongClickListener( (view) -> {
                int flsvQState = General.returnQueryState(fld);
                if( !tfr.isFieldLocked(fld.fldID, this.tableRowPK) && flsvQState == 1 )  return true;
                boolean flag = tfr.toggleLocked(fld.fldID, this.tableRowPK);
                fld.fldDisabled = General.numberWithBool( flag );
                getIconStatus();
                if( !tfr.disabledFields.contains(fld.fldID) )    setDisabled(flag);
                tfr.postFieldLock( fld, flag, this.tableRowPK, tableName, tableRow);
            return true;
        });
    }
}
