/*
 * Builds and edits an arithmetic formula as a row of tokens: labels for operators and parentheses,
 * number boxes, and drop-downs for fields, constants, externals and functions. A saved formula
 * arrives in init as a nested JSONArray, and displayFormula flattens it into the `formula` list of
 * tag objects, each holding a type, its view, "fldtype" and a "formula_id". Key presses from the
 * custom keyboard insert tokens at the cursor `formPlace`, and each change is pushed to the drag
 * container for display. On save, the tag order is read back from the container and
 * getFormulaItems rebuilds the nested JSONArray, recursing at each open parenthesis, before it is
 * handed to the CallBack. init must run before any key press, because token building reads `info`
 * and `masterFields`.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.DragLinearLayout;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts.DragContainerLayout;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts.DropDown;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own keyboard listener, so presses on the embedded KeyboardView reach onKey; the
 * TextWatcher methods have empty bodies.
 */
public class FormulaView extends CardView implements KeyboardView.OnKeyboardActionListener, TextWatcher {
    /**
     * Converted from dp to pixels once, when the view is constructed.
     */
    private final int cardElevation = Utilities.dpToPx(5);
    private KeyboardView mKeyboardView;
    private CallBack callBack;
    @BindView(R.id.ll_formula)
    DragLinearLayout ll_formula;
    @BindView(R.id.dragContainer)
    DragContainerLayout dragContainer;
    @BindView(R.id.rl_formula)
    RelativeLayout rl_formula;
    @BindView(R.id.rl_content)
    RelativeLayout rl_content;
    /**
     * Supplies the colours and the constant and external lists that the drop-downs are built from;
     * it is null until init runs.
     */
    private Info info;
    private Field currField;
    /**
     * Source of the field drop-down choices; it must be set before a saved formula is displayed.
     */
    private ArrayList<Field> masterFields;
    /**
     * Flat token list in display order; a parenthesised group is held as separate open and close
     * tokens rather than nested. Token "type" values are internal names such as "plus" or
     * "constant", not the saved names.
     */
    private ArrayList<JSONObject> formula;
    /**
     * Insertion cursor: new tokens go in at this index, and the token just before it is the one
     * that Delete removes and that gets highlighted.
     */
    private int formPlace = 0;
    /**
     * Rebuilt by getFormulaItems with one message per blank or non-numeric token, numbered by the
     * token's 1-based position.
     */
    private ArrayList<String> errorList;
    /**
     * Read position shared by the nested getFormulaItems calls, so that a call for an inner group
     * can tell its caller where the group ended.
     */
    private int itemNo2;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblCancel)
    TextView lblCancel;
    @BindView(R.id.lblSave)
    TextView lblSave;
    private JSONArray mainFormula;

    /**
     * The layout is inflated and bound before the keyboard is set up, because initializeKeyBoard
     * looks up the keyboard view inside it. Colours wait for init because they come from `info`.
     */
    public FormulaView(Context context) {
        super(context);
        View v = inflate(context, R.layout.view_build_formula, this);
        ButterKnife.bind(this, v);
        setCardElevation(cardElevation);
        initializeKeyBoard();
    }

    //region ---Initilaization---
    public void init(Info info, Field currField, ArrayList<Field> masterFields, JSONArray mainFormula) {
        this.info = info;
        this.currField = currField;
        this.mainFormula = mainFormula;
        setColors();
        this.masterFields = masterFields;
        displayFormula(mainFormula);
    }

    /**
     * Loads the key layout from XML; the key codes defined there are what keyTapped switches on.
     */
    private void initializeKeyBoard() {
        Keyboard mKeyboard = new Keyboard(getContext(), R.xml.formula_keyboard);
        mKeyboardView = findViewById(R.id.keyboardview);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setOnKeyboardActionListener(this);
        mKeyboardView.setVisibility(VISIBLE);
        mKeyboardView.setEnabled(true);
    }

    private void setColors() {
        General.makeWhiteButton(lblSave);
        General.makeBuilderButton(lblCancel, info.segColor);
        applyBg();
    }

    /**
     * Rounded card background: 7dp corners, filled with the background colour and edged with a 1dp
     * stroke in the segment colour.
     */
    private void applyBg() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utilities.dpToPx(7));
        gradientDrawable.setColor(info.bgColor);
        gradientDrawable.setStroke(Utilities.dpToPx(1), info.segColor);
        setBackground(gradientDrawable);
    }
    //endregion

    //region ---CallBack---
    @OnClick({R.id.btnClose, R.id.lblSave})
    void cancelTapped(View view) {
        try {
            if (callBack == null)
                return;
            if (view.getId() == R.id.btnClose) {
                callBack.cancelTapped();
            } else {
                if (dragContainer == null)
                    return;
                // Re-reads the tokens from the container so the saved order matches any reordering
                // done by dragging.
                formula = dragContainer.getmTags();
                // The conversion starts at the first token; a value left over from an earlier save
                // would skip tokens.
                itemNo2 = 0;
                JSONArray retArray = getFormulaItems();
                callBack.saveTapped(retArray);
            }
        } catch (Exception ex) {
            Log.e("FV_cancelTapped", ex.toString());
        }
    }
    //endregion

    //region ---DisplayFormula---
    private void displayFormula(JSONArray formulaItems) {
        try {
            formula = new ArrayList<>();
            if (formulaItems == null || formulaItems.length() == 0)
                return;
            ArrayList<JSONObject> formulaList = convertAsArrayList(formulaItems);
            readFormulaItems(formulaList);
            if (formula.isEmpty()) {
                return;
            }
            // Not reached if reading throws part-way, so a partly read formula is never shown.
            dragContainer.setTags(formula);
        } catch (Exception ex) {
            Log.e("DC_displayFormula", ex.toString());
        }
    }

    /**
     * Each saved item is appended, since formPlace is set to the list size first. A "()" group
     * becomes an open label, its items read recursively, then a close label. For example
     * {"type":"()","items":[field, "+", value]} becomes five tokens: openparen, field, plus, text,
     * closeparen. Types not listed are skipped silently, and a "()" with no "items" throws.
     */
    private void readFormulaItems(ArrayList<JSONObject> itemsList) throws Exception {
        for (JSONObject obj : itemsList) {
            String type = General.getStringFromObject(obj, "type");
            formPlace = formula.size();
            switch (type) {
                case "field":
                    placeFieldDD(obj);
                    break;
                case "func":
                    placeFunctionDD(obj);
                    break;
                case "const":
                    placeConstantDD(obj);
                    break;
                case "extern":
                    placeExternalDD(obj);
                    break;
                case "type_value":
                case "value":
                    // Both saved value types come back as the same editable number box.
                    placeEditText(obj);
                    break;
                case "()":
                    placeLabel("(", "openparen");
                    ArrayList<JSONObject> subFormulaList = convertAsArrayList(obj.getJSONArray("items"));
                    readFormulaItems(subFormulaList);
                    formPlace = formula.size();
                    placeLabel(")", "closeparen");
                    break;
                case "+":
                    placeLabel("+", "plus");
                    break;
                case "-":
                    placeLabel("-", "minus");
                    break;
                case "*":
                    placeLabel("*", "times");
                    break;
                case "/":
                    placeLabel("/", "divide");
                    break;
                case "(":
                    placeLabel("(", "openparen");
                    break;
                case ")":
                    placeLabel(")", "closeparen");
                    break;
                case ",":
                    placeLabel(",", "comma");
                    break;
            }
        }
    }

    /**
     * Stops at the first element that is not a JSON object and returns the objects read before it,
     * so later items are dropped rather than failing the whole load.
     */
    private ArrayList<JSONObject> convertAsArrayList(JSONArray formulaItems) {
        ArrayList<JSONObject> formulaList = new ArrayList<>();
        try {
            for (int i = 0; i < formulaItems.length(); i++) {
                formulaList.add(formulaItems.getJSONObject(i));
            }
        } catch (Exception ex) {
            Log.e("FW_convertAsArrayList", ex.toString());
        }
        return formulaList;
    }

    /**
     * The second argument is the internal type that getFormulaItems later maps back to a saved
     * type.
     */
    private void placeLabel(String text, String type) throws Exception {
        TextView lblItem = new TextView(getContext());
        lblItem.setText(text);
        lblItem.setGravity(Gravity.CENTER);
        lblItem.setMinHeight(Utilities.dpToPx(25));
        lblItem.setMinWidth(Utilities.dpToPx(15));
        JSONObject obj = new JSONObject();
        obj.put("type", type);
        obj.put("view", lblItem);
        obj.put("fldtype", "button");
        obj.put("formula_id", getNewFormulaID());
        placeInFormula(obj);
    }

    /**
     * The start value is the saved object's "value", or empty for a new box from the keyboard.
     */
    private void placeEditText(JSONObject givenObj) throws Exception {
        String value = "";
        if (givenObj != null) {
            value = General.getStringFromObject(givenObj, "value");
        }
        EditText edtItem = new EditText(getContext());
        edtItem.setTextSize(14f);
        edtItem.setMinimumWidth(Utilities.dpToPx(100));
        edtItem.setMinimumHeight(Utilities.dpToPx(25));
        edtItem.setMaxLines(1);
        edtItem.setText(value);
        // Enter hides the soft keyboard and drops focus. Returning true consumes the key, so no
        // newline or other action follows.
        edtItem.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                edtItem.setFocusable(false);
                edtItem.setFocusableInTouchMode(true);
                return true;
            }
            return false;
        });
        edtItem.setGravity(Gravity.CENTER_VERTICAL);
        edtItem.setPadding(Utilities.dpToPx(2), Utilities.dpToPx(2),
                Utilities.dpToPx(2), Utilities.dpToPx(2));
        edtItem.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Only digits and the point can be typed, so a minus sign cannot be entered here; negation
        // has to come from the minus token.
        edtItem.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        edtItem.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_box));
        JSONObject obj = new JSONObject();
        // Every box built here is tagged "text", whichever saved type it came from.
        obj.put("type", "text");
        obj.put("view", edtItem);
        obj.put("fldtype", "button");
        obj.put("formula_id", getNewFormulaID());
        placeInFormula(obj);
    }

    /**
     * Choices are a blank entry with value -1, then every master field except labels and image
     * labels. A saved selection is applied only for an ID above 0, so a missing or invalid ID
     * leaves the blank chosen.
     */
    private void placeFieldDD(JSONObject givenObj) throws Exception {
        int id = -1;
        JSONArray choices = new JSONArray();
        choices.put(General.makeChoice("", -1, false));
        for (Field fld : masterFields) {
            if (fld.fType == FType.LABEL || fld.fType == FType.IMAGELABEL)
                continue;
            choices.put(General.makeChoice(fld.fldName, fld.fldID, true));
        }
        if (givenObj != null) {
            id = General.getIntFromObject(givenObj, "field");
        }
        DropDown fieldDD = new DropDown(getContext());
        fieldDD.setFieldValue(choices, -1);
        // The listener has no body; the choice is read only at save time, through getCurrentValue.
        fieldDD.setEventListener((prevID, newID, newText) -> {
        });
        if (id > 0) {
            fieldDD.setSelection(id);
        }
        JSONObject obj = new JSONObject();
        obj.put("type", "field");
        obj.put("view", fieldDD);
        obj.put("fldtype", "button");
        obj.put("formula_id", getNewFormulaID());
        placeInFormula(obj);
    }

    /**
     * Same pattern as the field list, with choices taken from the constant list by name and ID.
     * The token type is "constant", while the saved key is "const".
     */
    private void placeConstantDD(JSONObject givenObj) throws Exception {
        int id = -1;
        JSONArray choices = new JSONArray();
        choices.put(General.makeChoice("", -1, false));
        for (int i = 0; i < info.constantList.length(); i++) {
            JSONObject inner = info.constantList.getJSONObject(i);
            choices.put(General.makeChoice(General.getStringFromObject(inner, "const_name"),
                    General.getIntFromObject(inner, "const_id"), true));
        }
        if (givenObj != null) {
            id = General.getIntFromObject(givenObj, "const");
        }
        DropDown fieldDD = new DropDown(getContext());
        fieldDD.setFieldValue(choices, -1);
        fieldDD.setEventListener((prevID, newID, newText) -> {
        });
        if (id > 0) {
            fieldDD.setSelection(id);
        }
        JSONObject obj = new JSONObject();
        obj.put("type", "constant");
        obj.put("view", fieldDD);
        obj.put("fldtype", "button");
        obj.put("formula_id", getNewFormulaID());
        placeInFormula(obj);
    }

    /**
     * Same pattern again, using the external list; the token type is "external", while the saved
     * type and key are "extern".
     */
    private void placeExternalDD(JSONObject givenObj) throws Exception {
        int id = -1;
        JSONArray choices = new JSONArray();
        choices.put(General.makeChoice("", -1, false));
        for (int i = 0; i < info.externList.length(); i++) {
            JSONObject inner = info.externList.getJSONObject(i);
            choices.put(General.makeChoice(General.getStringFromObject(inner, "ext_name"),
                    General.getIntFromObject(inner, "ext_id"), true));
        }
        if (givenObj != null) {
            id = General.getIntFromObject(givenObj, "extern");
        }
        DropDown fieldDD = new DropDown(getContext());
        fieldDD.setFieldValue(choices, -1);
        fieldDD.setEventListener((prevID, newID, newText) -> {
        });
        if (id > 0) {
            fieldDD.setSelection(id);
        }
        JSONObject obj = new JSONObject();
        obj.put("type", "external");
        obj.put("view", fieldDD);
        obj.put("fldtype", "button");
        obj.put("formula_id", getNewFormulaID());
        placeInFormula(obj);
    }

    /**
     * Function choices come from this fixed name list rather than from info. A saved function is
     * held by its name, so it is found again by its place in the list.
     */
    private void placeFunctionDD(JSONObject givenObj) throws Exception {
        int id = -1;
        String[] arr = new String[]{
                "SQR", "SIN", "COS", "ATAN", "SINH", "COSH", "COTAN", "TAN", "EXP", "LN", "LOG",
                "SQRT", "ABS", "SIGN", "TRUNC", "CEIL", "FLOOR", "INTPOW", "POW", "LOGN",
                "MIN", "MAX", "RND", "SUM", "IF"};
        JSONArray choices = General.makeFieldChoicesStringArr(arr);
        if (givenObj != null) {
            // The saved name's index plus one gives the selection, so "COS" at index 2 gives 3. A
            // name not in the list gives -1 + 1 = 0 and leaves nothing selected.
            id = Arrays.asList(arr).indexOf(General.getStringFromObject(givenObj, "func")) + 1;
        }
        DropDown fieldDD = new DropDown(getContext());
        fieldDD.setFieldValue(choices, -1);
        fieldDD.setEventListener((prevID, newID, newText) -> {
        });
        if (id > 0) {
            fieldDD.setSelection(id);
        }
        JSONObject obj = new JSONObject();
        obj.put("type", "function");
        obj.put("view", fieldDD);
        obj.put("fldtype", "button");
        obj.put("formula_id", getNewFormulaID());
        placeInFormula(obj);
    }

    /**
     * The token is appended when the cursor is at the end, or else inserted so that later tokens
     * shift right. The cursor then moves past it. For example, with [A,B,C] and cursor 1, adding X
     * gives [A,X,B,C] and cursor 2.
     */
    private void placeInFormula(JSONObject obj) {
        if (formPlace == formula.size())
            formula.add(obj);
        else
            formula.add(formPlace, obj);
        formPlace++;
    }

    // Smallest formula_id starting from 1 that no item uses yet
    private int getNewFormulaID() {
        // The search begins at 1 and restarts its scan of all tokens each time the candidate is
        // taken. With IDs {1,2,4} in use it tries 1, then 2, then 3, and returns 3. IDs freed by
        // Delete or Clear all can be reused.
        boolean uniqueID = false;
        int newID = 1;
        search:
        while (!uniqueID) {
            for (JSONObject obj : formula) {
                if (General.getIntFromObject(obj, "formula_id") == newID) {
                    newID++;
                    uniqueID = false;
                    continue search;
                }
            }
            uniqueID = true;
        }
        return newID;
    }
    //endregion

    //region ---Custom Keyboard---
    public void setCallBack(CallBack callBackListener) {
        callBack = callBackListener;
    }

    /**
     * Shows the custom keyboard and hides the system soft keyboard, using the tapped view's window
     * token.
     */
    @OnClick(R.id.table_keyboard)
    void openKeyBoard(View view) {
        mKeyboardView.setVisibility(VISIBLE);
        mKeyboardView.setEnabled(true);
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // KeyBoard Functionalities
    private void keyTapped(int primaryCode) throws Exception {
        switch (primaryCode) {
            case 1: //(
                placeLabel("(", "openparan");
                break;
            case 2: //)
                placeLabel(")", "closeparan");
                break;
            case 3: //Constants
                placeConstantDD(null);
                break;
            case 4: //External
                placeExternalDD(null);
                break;
            case 5:
                placeEditText(null);
                break;
            case 6: //+
                placeLabel("+", "plus");
                break;
            case 7: //-
                placeLabel("-", "minus");
                break;
            case 8:
                placeEditText(null);
                break;
            case 9: //Fields
                placeFieldDD(null);
                break;
            case 10: //Functions
                placeFunctionDD(null);
                break;
            case 11: //*
                placeLabel("*", "times");
                break;
            case 12: //Divide
                placeLabel("/", "divide");
                break;

            case 13: //,
                placeLabel(",", "comma");
                break;

            case 16: //Delete
                // Removes the token before the cursor, only when the cursor is past the start and
                // within the list. For example, with [A,B,C] and cursor 3, C is removed and the
                // cursor becomes 2.
                if (formula != null && formPlace > 0 && formula.size() >= formPlace) {
                    formula.remove(formPlace - 1);
                    formPlace--;
                    dragContainer.setTags(formula);
                    highLight();
                }
                break;

            case 17: //Clear all
                formula = new ArrayList<>();
                formPlace = 0;
                dragContainer.setTags(formula);
                break;
        }

        // Every key ends with a redraw and a highlight of the token before the cursor, including
        // keys that changed nothing.
        dragContainer.setTags(formula);
        highLight();
    }

    private void highLight() {
        // findViewWithTag matches by equals on the boxed index. At cursor 0 it looks for -1, and
        // when no view matches nothing is highlighted.
        View lastView = dragContainer.findViewWithTag(formPlace - 1);
        if (lastView != null)
            lastView.setBackgroundColor(info.hlColor);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Exceptions from building tokens are logged here, so a failed key press leaves the
        // formula as it was instead of crashing.
        try {
            keyTapped(primaryCode);
        } catch (Exception ex) {
            Log.e("Formula_onKey", ex.toString());
        }
    }

    /**
     * This and the following overrides are required by the two interfaces and have empty bodies;
     * among the keyboard callbacks only onKey acts.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Turns the flat token list back into the saved nested form. Each token maps from its internal
     * type to its saved type, and a blank drop-down or bad number adds a message to errorList and
     * saves "". An open parenthesis starts a nested call for its group. For [ (, field, ), +,
     * number box ] the result is [ {"type":"()","items":[field]}, {"type":"+"},
     * {"type":"type_value"} ]. errorList is replaced at the start of each call, nested calls
     * included.
     */
    private JSONArray getFormulaItems() throws Exception {
        errorList = new ArrayList<>();
        JSONArray tagsArray = new JSONArray();
        // The loop variable shadows the field: it starts from the shared position and is written
        // back through this.itemNo2 around nested groups.
        for (int itemNo2 = this.itemNo2; itemNo2 < formula.size(); itemNo2++) {
            JSONObject tagsO = formula.get(itemNo2);
            JSONObject retObj;

            retObj = new JSONObject();
            switch (General.getStringFromObject(tagsO, "type")) {
                case "field":
                    retObj.put("type", "field");
                    DropDown fieldDD = (DropDown) tagsO.get("view");
                    if (fieldDD != null) {
                        // -1 is the blank first choice that every drop-down builder adds.
                        if (fieldDD.getCurrentValue() == -1) {
                            errorList.add(String.format("%s: Field is blank, select a field", itemNo2 + 1));
                            retObj.put("field", "");
                        } else {
                            retObj.put("field", fieldDD.getCurrentValue());
                        }
                    }
                    break;
                case "function":
                    retObj.put("type", "func");
                    DropDown functionDD = (DropDown) tagsO.get("view");
                    if (functionDD != null) {
                        if (functionDD.getCurrentValue() == -1) {
                            errorList.add(String.format("%s: Function is blank, select a function", itemNo2 + 1));
                            retObj.put("func", "");
                        } else {
                            // Functions are saved by their shown name, which is how
                            // placeFunctionDD finds them again.
                            retObj.put("func", functionDD.getCurrentText());
                        }
                    }
                    break;
                case "external":
                    retObj.put("type", "extern");
                    DropDown externalDD = (DropDown) tagsO.get("view");
                    if (externalDD != null) {
                        if (externalDD.getCurrentValue() == -1) {
                            errorList.add(String.format("%s: External is blank, select an External", itemNo2 + 1));
                            retObj.put("extern", "");
                        } else {
                            retObj.put("extern", externalDD.getCurrentValue());
                        }
                    }
                    break;
                case "constant":
                    retObj.put("type", "const");
                    DropDown constantDD = (DropDown) tagsO.get("view");
                    if (constantDD != null) {
                        if (constantDD.getCurrentValue() == -1) {
                            errorList.add(String.format("%s: Constant is blank, select a constant", itemNo2 + 1));
                            retObj.put("const", "");
                        } else {
                            retObj.put("const", constantDD.getCurrentValue());
                        }
                    }
                    break;
                case "plus":
                    retObj.put("type", "+");
                    break;
                case "minus":
                    retObj.put("type", "-");
                    break;
                case "times":
                    retObj.put("type", "*");
                    break;
                case "divide":
                    retObj.put("type", "/");
                    break;
                case "comma":
                    retObj.put("type", ",");
                    break;
                case "number":
                    retObj.put("type", "value");
                    EditText numberEdit = (EditText) tagsO.get("view");
                    // Empty input passes without an error and is saved as an empty value; only
                    // non-empty text that is not numeric is flagged.
                    if (numberEdit.getText() != null && !numberEdit.getText().toString().trim().isEmpty()) {
                        if (!General.isStringNumeric(numberEdit.getText().toString())) {
                            errorList.add(String.format("%s: Number is either blank or not numeric", itemNo2 + 1));
                            retObj.put("value", "");
                            // This break leaves the switch, not the loop, so the object with its
                            // empty value is still added.
                            break;
                        }
                    }
                    retObj.put("value", numberEdit.getText().toString());
                    break;
                case "text":
                    // Saved under the type "type_value" with the key "value", which
                    // readFormulaItems reads back into a number box.
                    retObj.put("type", "type_value");
                    String textVal = "";
                    EditText textEdit = null;
                    if (tagsO.has("view")) {
                        textEdit = (EditText) tagsO.get("view");
                    }
                    if (textEdit != null) {
                        if (textEdit.getText() != null && !textEdit.getText().toString().trim().isEmpty()) {
                            if (!General.isStringNumeric(textEdit.getText().toString())) {
                                errorList.add(String.format("%s: Text is either blank or not numeric", itemNo2 + 1));
                                retObj.put("value", "");
                                break;
                            }
                        }
                        textVal = textEdit.getText().toString();
                    }
                    retObj.put("value", textVal);
                    break;
                case "type_value":
                    FType fType = null;
                    if (currField != null) {
                        fType = currField.fType;
                    }
                    // The kind of input read depends on the current field's type: a date picker
                    // for DATETIME, a drop-down's value for CHECK, SELECT and RADIO, and an edit
                    // box otherwise. With no current field the edit box branch is taken.
                    if (fType == FType.DATETIME || fType == FType.CHECK || fType == FType.SELECT || fType == FType.RADIO) {
                        if (fType == FType.DATETIME) {
                            retObj.put("type", "type_value");
                            CustomDate typeDD = (CustomDate) tagsO.get("view");
                            if (typeDD.getText().trim().isEmpty()) {
                                errorList.add(String.format("%s: Date is blank", itemNo2 + 1));
                                retObj.put("type_value", "");
                            } else {
                                retObj.put("type_value", typeDD.getText());
                            }
                        } else if (fType == FType.CHECK || fType == FType.SELECT || fType == FType.RADIO) {
                            retObj.put("type", "type_value");
                            DropDown typeDD = (DropDown) tagsO.get("view");
                            retObj.put("type_value", typeDD.getCurrentValue());
                        }
                    } else {
                        retObj.put("type", "type_value");
                        EditText typeEdit = (EditText) tagsO.get("view");
                        if (typeEdit.getText().toString().trim().isEmpty()) {
                            errorList.add(String.format("%s: Text is blank", itemNo2 + 1));
                            retObj.put("type_value", "");
                        } else {
                            retObj.put("type_value", typeEdit.getText().toString());
                        }
                    }
                    break;
                case "openparan":
                case "openparen":
                    retObj.put("type", "()");
                    // The nested call starts at the first token inside the group. On reaching the
                    // matching close, it stores that close token's index in the shared position,
                    // and the loop resumes from there; the loop increment then steps past the
                    // close.
                    this.itemNo2 = itemNo2 + 1;
                    JSONArray insideArr = getFormulaItems();
                    retObj.put("items", insideArr);
                    itemNo2 = this.itemNo2;
                    break;
                // Ends this group's array. At the top level this stops the walk, and tokens after
                // an unmatched close are not returned.
                case "closeparan":
                case "closeparen":
                    this.itemNo2 = itemNo2;
                    return tagsArray;
            }
            tagsArray.put(retObj);
        }
        // Reached when the tokens run out, for example with an unclosed group. Setting the shared
        // position to the size makes each enclosing call's loop end as soon as it resumes.
        this.itemNo2 = formula.size();
        return tagsArray;
    }
    //endregion

    public interface CallBack {
        void cancelTapped();

        void saveTapped(JSONArray formula);
    }
}
