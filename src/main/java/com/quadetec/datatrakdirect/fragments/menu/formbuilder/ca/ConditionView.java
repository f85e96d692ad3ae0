/*
 * Edits a condition, a tree of And/Or comparison lines and parenthesized blocks, inside a card
 * that holds a RecyclerView. init flattens the nested JSONArray into btList, one JSONObject per
 * row tagged by ITEMTYPE (block start, condition or block end). CaAdapter renders each row with
 * dropdowns for the logical operator, criterion 1, the comparison operator and criterion 2, and
 * their listeners write the choices back into the row's EXPRESSION_LINE. Tapping rows sets the
 * inclusive startRow..endRow selection, which the insert buttons use to add new condition lines or
 * empty blocks in the mode chosen by the Condition/Block toggle. Calculation criteria open a
 * FormulaView overlay whose result is stored into the row, and Save folds btList back into the
 * nested JSONArray and hands it to the CallBack.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.CAViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionView extends CardView {
    /**
     * Bound from view_build_ca by ButterKnife in the constructor; lblSave also starts the save
     * path in cancelTapped.
     */
    @BindView(R.id.lblSave)             TextView     lblSave;
    @BindView(R.id.lblCancel)           TextView     lblCancel;
    @BindView(R.id.lblDelete)           TextView     lblDelete;
    @BindView(R.id.lblTitle)            TextView     lblTitle;
    
    @BindView(R.id.rl_content)          RelativeLayout rl_content;
    
    @BindView(R.id.lblCondition)        TextView     lblCondition;
    @BindView(R.id.lblBlock)            TextView     lblBlock;
    /**
     * Shows btList through CaAdapter; saveOperators, saveCriteria and addDirectFields look up a
     * row's holder here by adapter position, which equals the row's btList index.
     */
    @BindView(R.id.tableBuilder)        RecyclerView     tableBuilder;
    @BindView(R.id.btnInsertAbove)      ImageButton  btnInsertAbove;
    @BindView(R.id.btnInsertBelow)      ImageButton  btnInsertBelow;
    @BindView(R.id.btnInsertInto)       ImageButton  btnInsertInto;
    @BindView(R.id.btnInsertLast)       ImageButton  btnInsertLast;

    /**
     * Condition/Block toggle values held in buildMode; in block mode, Above, Below and Last insert
     * an empty block instead of a condition line.
     */
    private final int                   BUILD_CONDITION = 1;
    private final int                   BUILD_BLOCK = 2;
    /**
     * Where addExpressionLineToExpression places a new condition line; the chosen value is kept in
     * insMode.
     */
    private final int                   INSERT_ABOVE = 1;
    private final int                   INSERT_BELOW = 2;
    private final int                   INSERT_INTO = 3;
    private final int                   INSERT_LAST = 4;
    /**
     * Criterion selector passed to saveCriteria, editTapped and criteriaValue; criterion 2 is
     * always passed as the literal 2.
     */
    private final int                   EDIT_CRITERIA_1 = 1;
    /**
     * ITEMTYPE values of btList rows, also returned as RecyclerView view types; rows with ITEMTYPE
     * 1 are laid out hidden.
     */
    private final int                   CV_BLOCK_START = 2;
    private final int                   CV_CONDITION = 3;
    private final int                   CV_BLOCK_END = 4;

    private Info                        info;
    private int                         buildMode = BUILD_CONDITION;
    private int                         insMode;

    /**
     * Receives cancel and save; each tap is ignored while it is null.
     */
    private CallBack                    callBack;
    /**
     * Created in handleBuilderTable; the insert methods call notifyDataSetChanged on it, so they
     * need init to have run first.
     */
    private CaAdapter
            caAdapter;

    /**
     * Form fields offered in the criteria dropdowns; never null after init.
     */
    private ArrayList<Field>            masterFields;
    /**
     * omitTypes lists field types left out of criterion 1; fieldIncludeTypes, constIncludeTypes
     * and extraFieldList are rebuilt by makeIncludeLists from the criterion 1 choice and filter
     * what criterion 2 offers.
     */
    private ArrayList<String>           errorList, omitTypes, fieldIncludeTypes, constIncludeTypes, extraFieldList;
    /**
     * btList is the flat row list behind the table: block start and end rows share a BLOCKID, and
     * condition rows carry a ROWID and their EXPRESSION_LINE. choiceList holds the choices
     * criterion 2 may compare against.
     */
    private ArrayList<JSONObject>       btList, choiceList;
    private String []                   typeDesc;
    /**
     * Inclusive selection: one row for a selected condition, or a block's start and end rows for a
     * selected block. Both start at 0, so row 0 is highlighted at first.
     */
    private int                         startRow = 0, endRow = 0;
    private int                         recursionDepth;
    /**
     * Whether the row being inserted or built shows the And/Or field; set by whichever caller ran
     * last.
     */
    private boolean                     logOperator;
    private int
            itemNo;
    /**
     * criteriaFormula1 and criteriaFormula2 hold the formula of criterion 1 and 2 for the row
     * built or edited last; saveCurrentFormula copies one of them into the row named by
     * formulaRow.
     */
    private JSONArray
            mainFormula,
            criteriaFormula1,
            criteriaFormula2;
    /**
     * bigRowCounter is the shared read cursor of parseBTList's recursion. currBlockID and
     * currRowID receive the free IDs found by getBlockID and getRowID, and highlightBlock reuses
     * currBlockID as the block to select.
     */
    private int
            bigRowCounter,
            currBlockID,
            currRowID;
    /**
     * Expression line of the row being built, or null for block rows. The build helpers read it to
     * restore saved selections, so rebuilds started from saveCriteria or saveOperators see the
     * line of the row bound most recently.
     */
    private JSONObject
            expLineDict;
    /**
     * The row and criterion (1 or 2) whose formula FormulaView has just returned; -1 when none is
     * waiting to be written.
     */
    private int
            formulaRow = -1,
            formulaCriteria;

    /**
     * Inflates the builder layout into this card and binds the fields; init must follow before the
     * card is shown, since colors, dropdowns and the adapter all need info and btList.
     */
    public ConditionView(Context context) {
        super(context);

        View view = inflate(context, R.layout.view_build_ca, this);
        ButterKnife.bind(this, view);
    }

    

    /**
     * Defaults a null field list to empty, paints the card and the toggle, then loads the
     * condition. An exception while loading is only logged and leaves no adapter attached.
     * omitTypes is set before loading because every row bind reads it in buildCriteria1.
     */
    public void init(Info info, ArrayList<Field> fieldList, JSONArray condition) {
        this.info = info;
        this.masterFields = fieldList == null ? new ArrayList<Field>() : fieldList;

        setColors();
        displayBuilderButtons();

        // Field types left out of criterion 1, compared against each field's lowercased type.
        omitTypes = new ArrayList<>(Arrays.asList(getContext().getString(R.string.label), "imagelabel", "table"));

        try {
            handleBuilderTable(condition);
        }
        catch (Exception e) {
            Log.e("CView_init", e.toString());
        }
    }

    private void setColors() {
        General.makeWhiteButton(lblSave);
        applyBg();
    }

    /**
     * Rounded card background with 7dp corners, filled with info.bgColor and bordered by a 1dp
     * line in info.segColor.
     */
    private void applyBg() {
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setCornerRadius(Utilities.dpToPx(7));
        mDrawable.setColor(info.bgColor);
        mDrawable.setStroke(Utilities.dpToPx(1), info.segColor);
        setBackground(mDrawable);
    }





    /**
     * Switches between Condition and Block mode; tapping the mode that is already active returns
     * early without repainting. setBuilderButtons then disables Insert Above on row 0 and Insert
     * Into for a one-row selection.
     */
    @OnClick({R.id.lblCondition, R.id.lblBlock})
    void conditionTapped(View view) {
        if (view.getId() == R.id.lblCondition) {
            if (buildMode == BUILD_CONDITION)
                return;

            buildMode = BUILD_CONDITION;
        }
        else {
            if (buildMode == BUILD_BLOCK)
                return;

            buildMode = BUILD_BLOCK;
        }

        displayBuilderButtons();
        setBuilderButtons();
    }

    /**
     * All four inserts run under one catch, so a failing insert is logged instead of escaping the
     * tap handler; the default branch is Insert Last.
     */
    @OnClick({R.id.btnInsertAbove, R.id.btnInsertBelow, R.id.btnInsertInto, R.id.btnInsertLast})
    public void insertTapped(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnInsertAbove:
                    insertAbove();
                    break;

                case R.id.btnInsertBelow:
                    insertBelow();
                    break;

                case R.id.btnInsertInto:
                    insertInto();
                    break;

                default:
                    insertLast();
                    break;
            }
        }
        catch (Exception e) {
            Log.e("CA_insertTapped", e.toString());
        }
    }

    /**
     * In block mode an empty block is inserted at startRow, pushing the selected rows down. In
     * condition mode the And/Or field is wanted when the row above the selection is a condition or
     * a block end, and endRow is collapsed so the new line, placed at startRow, becomes the single
     * selected row.
     */
    public void insertAbove() throws Exception {
        insMode = INSERT_ABOVE;

        if (buildMode == BUILD_BLOCK) {
            insertBlock(startRow);
            caAdapter.notifyDataSetChanged();
        }
        else {
            logOperator = setLogOperatorNeeded(startRow - 1);
            expLineDict = null;
            getRowID();
            endRow = startRow;
            addExpressionLineToExpression();
        }
    }

    /**
     * Block mode puts an empty block right after endRow. Condition mode collapses startRow onto
     * endRow and places the line at endRow + 1, so the selection stays on the old row.
     */
    public void insertBelow() throws Exception {
        insMode = INSERT_BELOW;

        if (buildMode == BUILD_BLOCK) {
            insertBlock(endRow + 1);
            caAdapter.notifyDataSetChanged();
        }
        else {
            expLineDict = null;
            getRowID();
            startRow = endRow;
            addExpressionLineToExpression();
        }
    }

    /**
     * Adds a start row at rw and its end row at rw + 1, sharing a fresh BLOCKID and with no
     * logical operator ("-1"), then selects the pair. Example: with 3 rows and endRow 2,
     * insertBlock(3) fills rows 3 and 4 and sets startRow 3 and endRow 4.
     */
    private void insertBlock(int rw) throws Exception {
        getBlockID();

        JSONObject blockDict1 = new JSONObject();
        blockDict1.put("BLOCKID", currBlockID);
        blockDict1.put("BlockLogicalOperator", "-1");
        blockDict1.put("BlockStart", "(");
        blockDict1.put("ITEMTYPE", CV_BLOCK_START);
        btList.add(rw, blockDict1);

        JSONObject blockDict2 = new JSONObject();
        blockDict2.put("BLOCKID", currBlockID);
        blockDict2.put("BlockEnd", ")");
        blockDict2.put("ITEMTYPE", CV_BLOCK_END);
        btList.add(rw + 1, blockDict2);

        startRow = rw;
        endRow = rw + 1;
    }

    /**
     * Builds an empty condition line (logop and compop -1, empty value and cvalue) under the ROWID
     * that getRowID just found, and places it according to insMode.
     */
    private void addExpressionLineToExpression() throws Exception {
        // Flushes any formula still waiting for formulaRow before the insert shifts row indexes,
        // so it lands in the row it was edited for.
        saveCurrentFormula();

        JSONObject leftValue = new JSONObject();
        JSONObject rightValue = new JSONObject();
        JSONObject expressionLineDict = new JSONObject();
        expressionLineDict.put("logop", -1);
        expressionLineDict.put("value", leftValue);
        expressionLineDict.put("compop", -1);
        expressionLineDict.put("cvalue", rightValue);

        JSONObject expressionDict2 = new JSONObject();
        expressionDict2.put("EXPRESSION_LINE", expressionLineDict);
        expressionDict2.put("ROWID", currRowID);
        expressionDict2.put("ITEMTYPE", CV_CONDITION);

        // With a single row the line goes right after it. Otherwise Above and Into insert at
        // startRow, which insertInto has moved onto the block's end row, so the line lands just
        // inside the closing parenthesis. Example: with block rows 2..5 selected, the line goes to
        // 5 and the end row moves to 6.
        if (btList.size() == 1)
            btList.add(1, expressionDict2);
        else if (insMode == INSERT_ABOVE || insMode == INSERT_INTO)
            btList.add(startRow, expressionDict2);
        else if (insMode == INSERT_BELOW)
            btList.add(endRow + 1, expressionDict2);
        else if (insMode == INSERT_LAST)
            btList.add(expressionDict2);

        // Rebinds every row, which also rebuilds each row's dropdowns from its stored expression
        // line.
        caAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a condition as the last line inside the selected block: startRow moves onto the block's
     * end row, where addExpressionLineToExpression inserts the line.
     */
    public void insertInto() throws Exception {
        insMode = INSERT_INTO;
        logOperator = false;
        expLineDict = null;
        getRowID();
        startRow = endRow;
        addExpressionLineToExpression();
    }

    /**
     * Condition mode appends the line after the last row and wants an And/Or field when the
     * selected end row is a condition or a block end. Block mode inserts an empty block right
     * after endRow.
     */
    public void insertLast() throws Exception {
        insMode = INSERT_LAST;

        if (buildMode == BUILD_BLOCK) {
            insertBlock(endRow + 1);
            caAdapter.notifyDataSetChanged();
        }
        else {
            logOperator = setLogOperatorNeeded(endRow);
            expLineDict = null;
            getRowID();
            startRow = endRow;
            addExpressionLineToExpression();
        }
    }

    /**
     * Paints the toggle so that only the label of the active mode is filled.
     */
    private void displayBuilderButtons() {
        makeBuilderButton(lblBlock, buildMode == BUILD_BLOCK);
        makeBuilderButton(lblCondition, buildMode == BUILD_CONDITION);
    }

    /**
     * Active label: segColor fill with light text; inactive label: light fill with segColor text.
     */
    private void makeBuilderButton(TextView lbl, boolean state) {
        General.makeBuilderButton(lbl, state ? info.segColor : Color.parseColor("#eeeeee"));
        lbl.setTextColor(state ? Color.parseColor("#eeeeee") : info.segColor);
    }

    /**
     * btnClose only reports cancel. lblSave rebuilds the nested condition from btList and passes
     * it to saveTapped; a parse failure is logged and saveTapped is not called.
     */
    @OnClick({R.id.btnClose, R.id.lblSave})
    void cancelTapped(View view) {
        if (view.getId() == R.id.btnClose) {
            if (callBack != null)
                callBack.cancelTapped();
            return;
        }

        if (callBack != null) {
            // parseBTList reads btList through this shared cursor across its recursion; without
            // the reset, a second save would start past the last row and return an empty array.
            bigRowCounter = 0;

            try {
                JSONArray condition = parseBTList();
                callBack.saveTapped(condition);
            }
            catch (Exception e) {
                Log.e("CA_cancelTapped", e.toString());
            }
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }





    /**
     * btList must exist before loadThisCA, since getRowID and getBlockID scan it while rows are
     * added. Insert Into starts enabled only when the first row is a condition, and an empty
     * condition leaves the button as the layout set it.
     */
    private void handleBuilderTable(JSONArray condition) throws Exception {
        btList = new ArrayList<>();
        loadThisCA(condition);

        if (!btList.isEmpty() && btList.get(0).has("ITEMTYPE"))
            setInsertIntoState(General.getIntFromObject(btList.get(0), "ITEMTYPE") == CV_CONDITION);

        caAdapter = new CaAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableBuilder, caAdapter);
    }

    /**
     * Flattens depth-first: each item with block == 1 becomes a start row, then its items
     * (recursively), then an end row with the same BLOCKID; every other item is wrapped as a
     * condition row. Example: [A, {block:1, logop:2, items:[B]}] gives rows A (ROWID 0), start
     * "Or" (BLOCKID 0), B (ROWID 1), end (BLOCKID 0).
     */
    private void loadThisCA(JSONArray condition) throws JSONException {
        for (int i = 0; i < condition.length(); ++i) {
            JSONObject itemDict = condition.getJSONObject(i);

            if (General.getIntFromObject(itemDict, "block") == 1) { //It's a block
                int blockID = addBlockStart(itemDict);
                loadThisCA(itemDict.getJSONArray("items"));
                addBlockEnd(blockID);
            }
            else { //It's a line item
                JSONObject newItemDict = new JSONObject();
                newItemDict.put("EXPRESSION_LINE", itemDict);
                getRowID();
                newItemDict.put("ROWID", currRowID);
                newItemDict.put("ITEMTYPE", CV_CONDITION);
                btList.add(newItemDict);
            }
        }
    }

    /**
     * Maps the stored logop 1 to "And", 2 to "Or" and anything else to "-1" (startBlock maps them
     * back), and returns the block's fresh ID so the matching end row can reuse it.
     */
    private int addBlockStart(JSONObject itemDict) throws JSONException {
        getBlockID();
        int blockID = currBlockID;
        JSONObject blockStartDict = new JSONObject();
        blockStartDict.put("BLOCKID", blockID);

        int logop = General.getIntFromObject(itemDict, "logop");

        if (logop == 1)
            blockStartDict.put("BlockLogicalOperator", "And");
        else if (logop == 2)
            blockStartDict.put("BlockLogicalOperator", "Or");
        else
            blockStartDict.put("BlockLogicalOperator", "-1");

        blockStartDict.put("BlockStart", "(");
        blockStartDict.put("ITEMTYPE", CV_BLOCK_START);
        btList.add(blockStartDict);
        return blockID;
    }

    private void addBlockEnd(int blockID) throws JSONException {
        JSONObject blockEndDict = new JSONObject();
        blockEndDict.put("BLOCKID", blockID);
        blockEndDict.put("BlockEnd", ")");
        blockEndDict.put("ITEMTYPE", CV_BLOCK_END);
        btList.add(blockEndDict);
    }

    /**
     * Finds the smallest non-negative ROWID not yet in btList: each match bumps the candidate and
     * restarts the scan. Example: with ROWIDs 0, 2, 1 the candidate goes 0→1 at the first row, 1→2
     * at the third, 2→3 at the second, and a pass with no match then leaves 3. An empty list gives
     * 0.
     */
    private void getRowID() throws JSONException {
        boolean earlier = false;
        currRowID = 0;

        do {
            for (int i = 0; i < btList.size(); ++i) {
                JSONObject thisItem = btList.get(i);
                Number rowID = null;

                // Rows without a ROWID, which are block rows, never match.
                if (thisItem.has("ROWID"))
                    rowID = (Number) thisItem.get("ROWID");

                if (rowID != null && rowID.intValue() == currRowID) {
                    ++currRowID;
                    earlier = true;
                    break;
                }

                // Cleared for each non-matching row, so the do-while ends only after a full pass
                // finds no match.
                earlier = false;
            }
        }
        while (earlier);
    }

    /**
     * Same search as getRowID over BLOCKID; a block's start and end rows share one ID, so each
     * block uses one value.
     */
    private void getBlockID() throws JSONException {
        boolean earlier = false;
        currBlockID = 0;

        do {
            for (int i = 0; i < btList.size(); ++i) {
                JSONObject thisItem = btList.get(i);
                Number blockID = null;

                if (thisItem.has("BLOCKID"))
                    blockID = (Number) thisItem.get("BLOCKID");

                if (blockID != null && blockID.intValue() == currBlockID) {
                    ++currBlockID;
                    earlier = true;
                    break;
                }

                earlier = false;
            }
        }
        while (earlier);
    }

    /**
     * Sets up one row: takes its expression line, hides the parts its kind does not use, then
     * builds the line controls for every kind, block rows included. Rows with ITEMTYPE 1 are
     * hidden whole.
     */
    private void buildCARow(JSONObject rowDict, CAViewHolder holder, int rowNum) throws Exception {
        if (rowDict == null)
            return;

        int rowItemType = General.getIntFromObject(rowDict, "ITEMTYPE");
        expLineDict = rowDict.has("EXPRESSION_LINE") ? rowDict.getJSONObject("EXPRESSION_LINE") : null;

        if (rowItemType == 1)
            holder.row.setVisibility(View.GONE);

        else
            switch (rowItemType) {
                case CV_CONDITION:
                    // A condition wants an And/Or field when the row before it is a condition or a
                    // block end; row 0 keeps logOperator as it was, and onBindViewHolder hides the
                    // field there.
                    if (rowNum > 0)
                        logOperator = setLogOperatorNeeded(rowNum - 1);

                    holder.lblOpenParam.setVisibility(View.GONE);
                    holder.ddBlockLogop.setVisibility(View.GONE);
                    holder.lblCloseParam.setVisibility(View.GONE);
                    break;

                case CV_BLOCK_START:
                    holder.ll_block.setVisibility(View.GONE);
                    holder.lblCloseParam.setVisibility(View.GONE);
                    displayLogopForBlock(rowNum, holder);
                    break;

                case CV_BLOCK_END:
                    holder.ddBlockLogop.setVisibility(View.GONE);
                    holder.lblOpenParam.setVisibility(View.GONE);
                    holder.ll_block.setVisibility(View.GONE);
                    break;
            }

        makeNewLineControls(holder);
    }

    /**
     * Shows the block's And/Or dropdown and selects 1 for a stored "And" and 2 for anything else,
     * including an unset "-1".
     */
    private void displayLogopForBlock(int rw, CAViewHolder holder) {
        JSONObject thisItem = btList.get(rw);
        String logop = General.getStringFromObject(thisItem, "BlockLogicalOperator");
        holder.ddBlockLogop.setVisibility(View.VISIBLE);
        JSONArray logOps = General.makeFieldChoicesStringArr(new String[] {"And", "Or"});

        holder.ddBlockLogop.setFieldValueCA(logOps, -1);
        holder.ddBlockLogop.setEventListener((custDD, thisItem1, rw1) -> {
            String tagStr = custDD.getTag() != null ? custDD.getTag().toString() : "";
            Utilities.showAlert(getContext(), "Pos", tagStr);
        });
        holder.ddBlockLogop.setSelection(logop.equals("And") ? 1 : 2);
    }

    /**
     * Order matters: criterion 1 must be built and its saved choice restored first, since
     * makeIncludeLists and buildOperatorField read its selected item, and the operator's value
     * then decides whether criterion 2 is built at all.
     */
    private void makeNewLineControls(CAViewHolder holder) throws Exception {
        if (logOperator)
            buildLogicalOperatorField(holder); //build the logical operator field

        holder.ddLogOperator.setVisibility(logOperator ? View.VISIBLE : View.GONE);
        buildCriteria1(holder); //This is where all the fields are

        //This includes and excludes fields based on what is in criteria 1
        makeIncludeLists(holder);

        //builds the operator field and sets it to the correct value if any.
        buildOperatorField(holder);

        //determine what to do with criteria 2
        int selectedItem = holder.ddOperator.getCurrentValue();
        // 7 to 10 are the values given to blank, not blank, checked and not checked, which take no
        // second operand, so the stale criterion 2 formula is dropped along with the field.
        if (selectedItem >= 7 && selectedItem <= 10) { //This field needs to go away
            holder.ddCriteria2.setVisibility(View.GONE);
            criteriaFormula2 = null;
        }
        else
            buildCriteria2(holder); //This is where all the fields are
    }

    /**
     * Fills the And/Or dropdown, sends changes to saveOperators as the row's logop through the
     * dropdown's tag, and reselects the saved logop.
     */
    private void buildLogicalOperatorField(CAViewHolder holder) {
        JSONArray ar = General.makeFieldChoicesStringArr(new String[] {"And", "Or"});
        holder.ddLogOperator.setFieldValueCA(ar, -1);
        holder.ddLogOperator.setEventListener((custDD, value, text) -> {
            String tagStr = custDD.getTag() != null ? String.valueOf(custDD.getTag()) : "-1";
            saveOperators(tagStr, "logop", value);
        });

        if (expLineDict != null) {
            int logop = General.getIntFromObject(expLineDict, "logop");
            holder.ddLogOperator.setSelection(logop);
        }
    }

    /**
     * Writes the chosen logop or compop into the tagged row's expression line. A compop change
     * also toggles criterion 2: 7 to 10 hide it, and anything else shows it and rebuilds its list
     * from the current criterion 1. Rows with no laid-out holder only get the stored value.
     */
    private void saveOperators(String tag, String key, int value) {
        try {
            int row = Utilities.convertStringNumber(tag);

            // No row to update, so nothing is stored.
            if (row == -1)
                return;

            JSONObject thisItem = btList.get(row);
            JSONObject expLine = thisItem.has("EXPRESSION_LINE") ? thisItem.getJSONObject("EXPRESSION_LINE") : null;

            if (expLine != null)
                expLine.put(key, value);

            // A logical operator does not affect the other fields, so nothing is rebuilt.
            if (key.equals("logop"))
                return;

            CAViewHolder holder;
            holder = (CAViewHolder) tableBuilder.findViewHolderForAdapterPosition(row);

            if (holder != null) {
                if (value >= 7 && value <= 10)
                    holder.ddCriteria2.setVisibility(View.GONE);
                else {
                    holder.ddCriteria2.setVisibility(View.VISIBLE);

                    //This includes and excludes fields based on what is in criteria 1
                    makeIncludeLists(holder);
                    buildCriteria2(holder); //Refreshes the criteria 2 field
                }
            }
        }
        catch (Exception e) {
            Log.e("CA_saveOperators", e.toString());
        }
    }

    /**
     * Stores the chosen item's typenum as type and its value as value in the row's value
     * (criterion 1) or cvalue (criterion 2); missing keys store -1. Criterion 2 then only adjusts
     * its direct-entry controls, while criterion 1 rebuilds the operator and criterion 2 lists,
     * since both depend on its type.
     */
    private void saveCriteria(String tag, int crNum, JSONObject selItem) {
        try {
            int row = Utilities.convertStringNumber(tag);

            if (row == -1)
                return;

            JSONObject thisItem = btList.get(row);
            JSONObject expLine = thisItem.has("EXPRESSION_LINE") ? thisItem.getJSONObject("EXPRESSION_LINE") : null;
            boolean isCriteria1 = crNum == EDIT_CRITERIA_1;
            String valueKey = isCriteria1 ? "value" : "cvalue";
            JSONObject critValue = null;

            if (expLine != null && expLine.has(valueKey))
                critValue = expLine.getJSONObject(valueKey);

            // Block rows, and lines lacking the key, have nothing to store into.
            if (critValue == null)
                return;

            int typeNum = selItem.has("typenum") ? selItem.getInt("typenum") : -1;
            int value = selItem.has("value") ? selItem.getInt("value") : -1;
            critValue.put("type", typeNum);
            critValue.put("value", value);

            if (!isCriteria1) {
                addDirectFields(row, selItem);
                return;
            }

            CAViewHolder holder = (CAViewHolder) tableBuilder.findViewHolderForAdapterPosition(row);
            // typenum 4 and 5 are the Number and Date/Time Calculation entries, whose formula is
            // edited through btnEditCri1.
            boolean isCalculation = typeNum == 4 || typeNum == 5;
            holder.btnEditCri1.setVisibility(isCalculation ? View.VISIBLE : View.GONE);

            //Criteria 1 changed, so the operator and criteria 2 fields are rebuilt
            buildOperatorField(holder);
            makeIncludeLists(holder);
            buildCriteria2(holder);
        }
        catch (Exception e) {
            Log.e("CA_saveOperators", e.toString());
        }
    }

    /**
     * Runs after a criterion 2 choice: the edit button shows for calculations. A direct Text or
     * Number choice shows the text box, and a direct Date, Time or Date/Time choice shows
     * dtDirect; other direct entries, such as the calculation ones, leave both as they were.
     */
    private void addDirectFields(int row, JSONObject selItem) throws Exception {
        CAViewHolder holder = (CAViewHolder) tableBuilder.findViewHolderForAdapterPosition(row);
        String type = General.getStringFromObject(selItem, "type");
        int typeNum = selItem.has("typenum") ? selItem.getInt("typenum") : -1;
        boolean isCalculation = typeNum == 4 || typeNum == 5;
        holder.btnEditCri2.setVisibility(isCalculation ? View.VISIBLE : View.GONE);

        if (type.equals("direct")) {
            String text = General.getStringFromObject(selItem, "text");

            if (text.equals("Text") || text.equals("Number")) {
                holder.tfDirect.setVisibility(View.VISIBLE);
                holder.dtDirect.setVisibility(View.GONE);
            }
            else if (text.equals("Date") || text.equals("Time") || text.equals("Date/Time")) {
                holder.dtDirect.setVisibility(View.VISIBLE);
                holder.tfDirect.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the lists, then fills them from the criterion 1 selection: constants by their ftype,
     * calculations by typenum, and everything else (fields, externals, the placeholder) by field
     * ftype. An ftype that no case matches leaves them empty, so criterion 2 offers only its
     * section headers.
     */
    private void makeIncludeLists(CAViewHolder holder) throws Exception {
        JSONObject criteria1 = holder.ddCriteria1.getSelItem();
        constIncludeTypes = new ArrayList<>();
        fieldIncludeTypes = new ArrayList<>();
        extraFieldList = new ArrayList<>();
        choiceList = new ArrayList<>();
        String type = General.getStringFromObject(criteria1, "type");

        if (type.equals("constant"))
            buildConstantIncludeList(criteria1);
        else if (type.equals("calculation"))
            buildCalculationIncludeList(criteria1);
        else
            buildFieldIncludeList(criteria1);
    }

    /**
     * Maps the constant's ftype to an index and fills the lists; for example, a number constant
     * allows number constants, direct Number and Text, and number or slider fields. A code
     * constant copies its const_choice array into choiceList, and getJSONArray throws if the
     * constant lacks that array.
     */
    private void buildConstantIncludeList(JSONObject criteria1) throws Exception {
        String type = General.getStringFromObject(criteria1, "ftype");
        int intType;

        switch (type) {
            case "number":
                intType = 1;
                break;

            case "code":
                intType = 2;
                break;

            case "date":
                intType = 3;
                break;

            case "text":
                intType = 0;
                break;

            default:
                intType = -1;
                break;
        }

        switch (intType) {
            case 0: //text
                constIncludeTypes.add("text");
                extraFieldList.add("Text");
                fieldIncludeTypes.add("text");
                fieldIncludeTypes.add("memo");
                fieldIncludeTypes.add("email");
                fieldIncludeTypes.add("barcode");
                break;

            case 1: //number
                constIncludeTypes.add("number");
                extraFieldList.add("Number");
                extraFieldList.add("Text");
                fieldIncludeTypes.add("number");
                fieldIncludeTypes.add("slider");
                break;

            case 2: //code
                constIncludeTypes.add("code");
                fieldIncludeTypes.add("select");
                fieldIncludeTypes.add("radio");

                JSONArray ar = criteria1.getJSONArray("const_choice");

                for (int i = 0; i < ar.length(); ++i)
                    choiceList.add(ar.getJSONObject(i));

                break;

            case 3: //date
                constIncludeTypes.add("date");
                extraFieldList.add("Date");
                extraFieldList.add("Time");
                extraFieldList.add("Date/Time");
                extraFieldList.add("Date/Time Calculation");
                fieldIncludeTypes.add("datetime");
                break;
        }
    }

    /**
     * typenum "4" gets the same lists as a number field and "5" the same as a datetime field; any
     * other value leaves them empty.
     */
    private void buildCalculationIncludeList(JSONObject criteria1) {
        String thisVal = General.getStringFromObject(criteria1, "typenum");

        if (thisVal.equals("4")) {
            constIncludeTypes.add("number");
            extraFieldList.add("Number");
            extraFieldList.add("Number Calculation");
            fieldIncludeTypes.add("number");
            fieldIncludeTypes.add("slider");
        }
        else if (thisVal.equals("5")) {
            constIncludeTypes.add("date");
            extraFieldList.add("Date");
            extraFieldList.add("Time");
            extraFieldList.add("Date/Time");
            extraFieldList.add("Date/Time Calculation");
            fieldIncludeTypes.add("datetime");
        }
    }

    /**
     * Comparable types by field type: text-like fields match each other, number matches slider,
     * select and radio match and bring the field's choices, partdate allows only direct Date plus
     * datetime and partdate fields, and check matches only check.
     */
    private void buildFieldIncludeList(JSONObject criteria1) throws Exception {
        String ftype = General.getStringFromObject(criteria1, "ftype");

        switch (ftype) {
            case "text":
            case "memo":
            case "email":
            case "barcode":
                constIncludeTypes.add("text");
                extraFieldList.add("Text");
                fieldIncludeTypes.add("text");
                fieldIncludeTypes.add("memo");
                fieldIncludeTypes.add("email");
                fieldIncludeTypes.add("barcode");
                break;

            case "number":
            case "slider":
                constIncludeTypes.add("number");
                extraFieldList.add("Number");
                extraFieldList.add("Number Calculation");
                fieldIncludeTypes.add("number");
                fieldIncludeTypes.add("slider");
                break;

            case "select":
            case "radio":
                constIncludeTypes.add("code");
                fieldIncludeTypes.add("select");
                fieldIncludeTypes.add("radio");

                // Fields and externals carry their choices under "choices", copied in
                // buildCriteria1; a select or radio item without them makes getJSONArray throw.
                JSONArray ar = criteria1.getJSONArray("choices");

                for (int i = 0; i < ar.length(); ++i)
                    choiceList.add(ar.getJSONObject(i));

                break;

            case "datetime":
                constIncludeTypes.add("date");
                extraFieldList.add("Date");
                extraFieldList.add("Time");
                extraFieldList.add("Date/Time");
                extraFieldList.add("Date/Time Calculation");
                fieldIncludeTypes.add("datetime");
                break;

            case "partdate":
                constIncludeTypes.add("date");
                extraFieldList.add("Date");
                fieldIncludeTypes.add("datetime");
                fieldIncludeTypes.add("partdate");
                break;

            case "check":
                constIncludeTypes.add("check");
                fieldIncludeTypes.add("check");
                break;
        }
    }

    /**
     * Picks comparison operators from criterion 1's effective type: for constants, code counts as
     * select and date or partdate as datetime; calculations 4 and 5 count as number and datetime.
     * With no selection or an unlisted type the dropdown is empty. Changes go to saveOperators as
     * compop, and any saved compop is reselected.
     */
    private void buildOperatorField(CAViewHolder holder) {
        JSONObject criteria1 = holder.ddCriteria1.getSelItem();
        JSONArray ar = new JSONArray();

        if (criteria1 != null) {
            String type = General.getStringFromObject(criteria1, "type");
            String ftype = General.getStringFromObject(criteria1, "ftype");

            if (type.equals("constant")) {
                if (ftype.equals("code"))
                    ftype = "select";

                else if (ftype.equals("date") || ftype.equals("partdate"))
                    ftype = "datetime";
            }
            else if (type.equals("calculation")) {
                String typeStr = General.getStringFromObject(criteria1, "typenum");

                if (typeStr.equals("4"))
                    ftype = "number";

                else if (typeStr.equals("5"))
                    ftype = "datetime";
            }

            switch (ftype) {
                case "text":
                case "memo":
                case "email":
                case "barcode":
                case "select":
                case "radio":
                    // Text-like and choice types compare only for equality or blankness, tagged 1,
                    // 2, 7 and 8.
                    ar = General.makeChoicesWithValues(new String[] {"equal", "not equal", "blank", "not blank"},
                            new int[] {1, 2, 7, 8});
                    break;

                case "check":
                    ar = General.makeChoicesWithValues(new String[] {"equal", "not equal", "checked", "not checked", "10"},
                            new int[] {1, 2, 9, 10});
                    break;

                case "datetime":
                case "number":
                case "slider":
                case "partdate":
                    ar = General.makeFieldChoicesStringArr(new String[] {"equal", "not equal", "greater than",
                            "greater than or equal", "less than", "less than or equal", "blank", "not blank"});
                    break;

                case "image":
                case "audio":
                case "av":
                case "signature":
                case "sketchpad":
                    // Media types can only be tested for blankness.
                    ar = General.makeChoicesWithValues(new String[] {"blank", "not blank"}, new int[] {7, 8});
                    break;
            }
        }

        holder.ddOperator.setFieldValueCA(ar, -1);
        holder.ddOperator.setEventListener((custDD, value, text) -> {
            String tagStr = custDD.getTag() != null ? String.valueOf(custDD.getTag()) : "-1";
            saveOperators(tagStr, "compop", value);
        });

        if (expLineDict != null) {
            int compop = General.getIntFromObject(expLineDict, "compop");
            holder.ddOperator.setSelection(compop);
        }
    }

    private String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    /**
     * True when the row at rw is a condition or a block end, so a line following it needs an
     * And/Or; false after a block start, and for row 0 of an empty list.
     */
    private boolean setLogOperatorNeeded(int rw) {
        if ((rw == 0) && btList.isEmpty())
            return false;

        JSONObject thisItem = btList.get(rw);
        int itemType = General.getIntFromObject(thisItem, "ITEMTYPE");
        return (itemType == CV_CONDITION || itemType == CV_BLOCK_END);
    }

    /**
     * Builds criterion 1's list: a hidden placeholder, then sections of calculations (typenum 4
     * and 5), every constant (7), every external (9) and every field not in omitTypes (8).
     * Constants keep const_choice and externals keep their choices as "choices", so
     * makeIncludeLists can read them from the selection. It then restores the saved value and
     * picks up its formula if it is a calculation.
     */
    private void buildCriteria1(CAViewHolder holder) throws Exception {
        JSONArray ar = new JSONArray();

        JSONObject placeholder = new JSONObject();
        placeholder.put("text", "Criteria1");
        placeholder.put("value", -1);
        placeholder.put("visible", false);
        ar.put(placeholder);

        JSONObject calcSection = new JSONObject();
        calcSection.put("type", "section");
        calcSection.put("name", "Calculations");
        calcSection.put("number", 1);
        ar.put(calcSection);

        JSONObject numberCalc = new JSONObject();
        numberCalc.put("text", "Number Calculation");
        numberCalc.put("value", 4);
        numberCalc.put("type", "calculation");
        numberCalc.put("typenum", 4);
        ar.put(numberCalc);

        JSONObject dateCalc = new JSONObject();
        dateCalc.put("text", "Date/Time Calculation");
        dateCalc.put("value", 5);
        dateCalc.put("type", "calculation");
        dateCalc.put("typenum", 5);
        ar.put(dateCalc);

        JSONObject constSection = new JSONObject();
        constSection.put("type", "section");
        constSection.put("name", "Constants");
        constSection.put("number", 7);
        ar.put(constSection);

        for (int i = 0; i < info.constantList.length(); ++i) {
            JSONObject constant = info.constantList.getJSONObject(i);
            JSONObject constItem = new JSONObject();
            constItem.put("text", General.getStringFromObject(constant, "const_name"));
            constItem.put("value", General.getIntFromObject(constant, "const_id"));
            constItem.put("ftype", General.getStringFromObject(constant, "const_type"));
            constItem.put("type", "constant");
            constItem.put("typenum", 7);

            JSONArray constChoices = constant.has("const_choice") ? constant.getJSONArray("const_choice") : null;

            if (constChoices != null)
                constItem.put("const_choice", constChoices);

            ar.put(constItem);
        }

        JSONObject externSection = new JSONObject();
        externSection.put("type", "section");
        externSection.put("name", "External Fields");
        externSection.put("number", 9);
        ar.put(externSection);

        for (int i = 0; i < info.externList.length(); ++i) {
            JSONObject extern = info.externList.getJSONObject(i);
            JSONObject externItem = new JSONObject();
            externItem.put("text", General.getStringFromObject(extern, "ext_name"));
            externItem.put("value", General.getIntFromObject(extern, "ext_id"));
            externItem.put("ftype", General.getStringFromObject(extern, "ext_type"));
            externItem.put("typenum", 9);
            externItem.put("type", "external");

            JSONArray extChoices = extern.has("ext_choices") ? extern.getJSONArray("ext_choices") : null;

            if (extChoices != null)
                externItem.put("choices", extChoices);

            ar.put(externItem);
        }

        JSONObject fieldSection = new JSONObject();
        fieldSection.put("type", "section");
        fieldSection.put("name", "Fields");
        fieldSection.put("number", 8);
        ar.put(fieldSection);

        for (Field field : masterFields) {
            // Lowercased before both the omitTypes check and the ftype stored on the item.
            String ftype = field.fType.toString().toLowerCase();

            if (omitTypes.contains(ftype))
                continue;

            JSONObject fieldItem = new JSONObject();
            fieldItem.put("text", field.fldName);
            fieldItem.put("value", field.fldID);
            fieldItem.put("ftype", ftype);
            fieldItem.put("type", "field");
            fieldItem.put("typenum", 8);

            if (field.fldChoices != null)
                fieldItem.put("choices", field.fldChoices);

            ar.put(fieldItem);
        }

        holder.ddCriteria1.setFieldValueJSON(ar, -1);
        holder.ddCriteria1.setEventListener((custDD, selItem) -> {
            String tagStr = custDD.getTag() != null ? String.valueOf(custDD.getTag()) : "-1";
            saveCriteria(tagStr, EDIT_CRITERIA_1, selItem);
        });

        JSONObject leftValue = expLineDict != null && expLineDict.has("value") ? expLineDict.getJSONObject("value") : null;
        setCurrentDDValue(holder.ddCriteria1, leftValue);

        int type = General.getIntFromObject(leftValue, "type");
        boolean isCalculation = type == 4 || type == 5;
        holder.btnEditCri1.setVisibility(isCalculation ? View.VISIBLE : View.GONE);

        // A saved calculation keeps its formula array as value; a plain integer value leaves
        // criteriaFormula1 null.
        if (isCalculation)
            criteriaFormula1 = leftValue != null && leftValue.has("value")
                    && leftValue.get("value") instanceof JSONArray ? leftValue.getJSONArray("value") : null;
        else
            criteriaFormula1 = null;
    }

    /**
     * Selects the choice matching a stored value or cvalue. Direct and calculation kinds (types 1,
     * 2, 3, 10, 4, 5, 11) need only the same typenum, since their stored value is typed text, a
     * formula or a shared constant; other kinds also need the same value. Example: {type:7,
     * value:12} selects the entry with typenum 7 and value 12. The first match wins, and no match
     * leaves the dropdown unchanged.
     */
    private void setCurrentDDValue(CustomDD dd, JSONObject critValue) throws Exception {
        // Block rows have no expression line to restore.
        if (expLineDict == null)
            return;

        int type = General.getIntFromObject(critValue, "type");

        //Direct and calculation entries are matched by their type only
        ArrayList<String> typeOnlyList = new ArrayList<>(Arrays.asList("1", "2", "3", "10", "4", "5", "11"));
        boolean matchTypeOnly = typeOnlyList.contains(String.valueOf(type));
        Integer critVal = matchTypeOnly ? null : General.getIntFromObject(critValue, "value");

        for (int i = 0; i < dd.getArrChsJson().length(); ++i) {
            JSONObject choice = dd.getArrChsJson().getJSONObject(i);
            int typeNum = General.getIntFromObject(choice, "typenum");
            int value = General.getIntFromObject(choice, "value");
            String text = General.getStringFromObject(choice, "text");
            boolean sameValue = critVal != null && value == critVal;

            if (typeNum == type && (sameValue || matchTypeOnly)) {
                dd.setSelectionStrVal(text);
                break;
            }
        }
    }

    /**
     * Builds criterion 2 from what makeIncludeLists left: direct entries from extraFieldList, the
     * choices in choiceList, constants whose const_type is in constIncludeTypes, and externals and
     * fields whose type is in fieldIncludeTypes. Example: a number field as criterion 1 offers
     * direct Number and Number Calculation, number constants, and number or slider externals and
     * fields.
     */
    private void buildCriteria2(CAViewHolder holder) throws Exception {
        JSONArray ar = new JSONArray();

        JSONObject placeholder = new JSONObject();
        placeholder.put("text", "Criteria2");
        placeholder.put("value", -1);
        placeholder.put("visible", false);
        ar.put(placeholder);

        JSONObject directSection = new JSONObject();
        directSection.put("type", "section");
        directSection.put("name", "Direct");
        directSection.put("number", 1);
        ar.put(directSection);

        for (String extraField : extraFieldList) {
            JSONObject directItem = new JSONObject();
            directItem.put("text", extraField);
            // Every direct entry has value 1 and only its typenum tells them apart, which is why
            // setCurrentDDValue matches direct kinds by type only.
            directItem.put("value", 1);
            directItem.put("type", "direct");

            switch (extraField) {
                case "Date":
                    directItem.put("typenum", 3);
                    break;

                case "Date/Time":
                    directItem.put("typenum", 11);
                    break;

                case "Time":
                    directItem.put("typenum", 10);
                    break;

                case "Date/Time Calculation":
                    directItem.put("typenum", 5);
                    break;

                case "Number":
                    directItem.put("typenum", 2);
                    break;

                case "Number Calculation":
                    directItem.put("typenum", 4);
                    break;

                case "Text":
                    directItem.put("typenum", 1);
                    break;
            }

            ar.put(directItem);
        }

        JSONObject choiceSection = new JSONObject();
        choiceSection.put("type", "section");
        choiceSection.put("name", "Choices");
        choiceSection.put("number", 2);
        ar.put(choiceSection);

        for (int i = 0; i < choiceList.size(); ++i) {
            JSONObject choice = choiceList.get(i);
            JSONObject choiceItem = new JSONObject();
            choiceItem.put("text", General.getStringFromObject(choice, "text"));
            choiceItem.put("value", General.getIntFromObject(choice, "value"));
            choiceItem.put("type", "choice");
            choiceItem.put("typenum", 6);
            ar.put(choiceItem);
        }

        JSONObject constSection = new JSONObject();
        constSection.put("type", "section");
        constSection.put("name", "Constants");
        constSection.put("number", 3);
        ar.put(constSection);

        for (int i = 0; i < info.constantList.length(); ++i) {
            JSONObject constant = info.constantList.getJSONObject(i);
            String constType = General.getStringFromObject(constant, "const_type");

            if (!constIncludeTypes.contains(constType))
                continue;

            JSONObject constItem = new JSONObject();
            constItem.put("text", General.getStringFromObject(constant, "const_name"));
            constItem.put("value", General.getStringFromObject(constant, "const_id"));
            constItem.put("ftype", General.getIntFromObject(constant, "const_type"));
            constItem.put("typenum", 7);
            constItem.put("type", "constant");

            JSONArray constChoices = constant.has("const_choice") ? constant.getJSONArray("const_choice") : null;

            if (constChoices != null)
                constItem.put("const_choice", constChoices);

            ar.put(constItem);
        }

        JSONObject externSection = new JSONObject();
        externSection.put("type", "section");
        externSection.put("name", "External Fields");
        externSection.put("number", 4);
        ar.put(externSection);

        // Covers a build before makeIncludeLists has ever run.
        if (fieldIncludeTypes == null)
            fieldIncludeTypes = new ArrayList<>();

        for (int i = 0; i < info.externList.length(); ++i) {
            JSONObject extern = info.externList.getJSONObject(i);
            String extType = General.getStringFromObject(extern, "ext_type");

            if (!fieldIncludeTypes.contains(extType))
                continue;

            JSONObject externItem = new JSONObject();
            externItem.put("text", General.getStringFromObject(extern, "ext_name"));
            externItem.put("value", General.getStringFromObject(extern, "ext_id"));
            externItem.put("ftype", General.getStringFromObject(extern, "ext_type"));
            externItem.put("typenum", 9);
            externItem.put("type", "external");
            ar.put(externItem);
        }

        JSONObject fieldSection = new JSONObject();
        fieldSection.put("type", "section");
        fieldSection.put("name", "Fields");
        fieldSection.put("number", 5);
        ar.put(fieldSection);

        for (Field field : masterFields) {
            String ftype = field.fType.toString().toLowerCase();

            if (!fieldIncludeTypes.contains(ftype))
                continue;

            JSONObject fieldItem = new JSONObject();
            // Field names are shown lowercased here, unlike in criterion 1.
            fieldItem.put("text", field.fldName.toLowerCase());
            fieldItem.put("value", field.fldID);
            fieldItem.put("ftype", ftype);
            fieldItem.put("type", "field");
            fieldItem.put("typenum", 8);
            ar.put(fieldItem);
        }

        holder.ddCriteria2.setFieldValueJSON(ar, -1);
        holder.ddCriteria2.setEventListener((custDD, selItem) -> {
            String tagStr = custDD.getTag() != null ? String.valueOf(custDD.getTag()) : "-1";
            saveCriteria(tagStr, 2, selItem);
        });

        // Restores the saved criterion 2 the same way buildCriteria1 restores criterion 1.
        JSONObject rightValue = expLineDict != null && expLineDict.has("cvalue") ? expLineDict.getJSONObject("cvalue") : null;
        setCurrentDDValue(holder.ddCriteria2, rightValue);

        int type = General.getIntFromObject(rightValue, "type");
        boolean isCalculation = type == 4 || type == 5;
        holder.btnEditCri2.setVisibility(isCalculation ? View.VISIBLE : View.GONE);

        // A direct Text (1) or Number (2) value is typed into tfDirect and kept as the value.
        boolean isDirect = type == 1 || type == 2;
        holder.tfDirect.setVisibility(isDirect ? View.VISIBLE : View.GONE);
        if (isDirect)
            holder.tfDirect.setText(General.getStringFromObject(rightValue, "value"));

        if (isCalculation)
            criteriaFormula2 = rightValue != null && rightValue.has("value")
                    && rightValue.get("value") instanceof JSONArray ? rightValue.getJSONArray("value") : null;
        else
            criteriaFormula2 = null;
    }
    
    /**
     * Adapter over btList; the adapter position is the btList index throughout, and row tags, view
     * IDs and captured positions all rely on that.
     */
    private class CaAdapter extends RecyclerView.Adapter<CAViewHolder> {
        @NonNull
        @Override
        public CAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.row_condition, parent, false);

            // Hides layout parts by row kind, the same parts buildCARow hides on bind; view type
            // 0, returned when the lookup fails, keeps the full layout.
            switch (viewType) {
                case 1:
                    v.findViewById(R.id.ll_content).setVisibility(GONE);
                    break;

                case CV_CONDITION:
                    v.findViewById(R.id.lblOpenParam).setVisibility(GONE);
                    v.findViewById(R.id.ddBlockLogop).setVisibility(GONE);
                    v.findViewById(R.id.lblCloseParam).setVisibility(GONE);
                    break;

                case CV_BLOCK_START:
                    v.findViewById(R.id.ll_block).setVisibility(GONE);
                    v.findViewById(R.id.lblCloseParam).setVisibility(GONE);
                    break;

                case CV_BLOCK_END:
                    v.findViewById(R.id.lblOpenParam).setVisibility(GONE);
                    v.findViewById(R.id.ddBlockLogop).setVisibility(GONE);
                    v.findViewById(R.id.ll_block).setVisibility(GONE);
                    break;
            }

            return new CAViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CAViewHolder holder, final int position) {
            try {
                JSONObject itemSet = btList.get(position);
                // The listeners below and in the build helpers read the row index back from view
                // tags.
                holder.setTag(position);

                // Indent grows by 20dp for each enclosing block.
                int indent = getRowXCoordinate(position);
                holder.row.setPadding(Utilities.dpToPx(indent), 0, 0, 0);
                buildCARow(itemSet, holder, position);
                // A non-recyclable holder is not handed to other positions, so the listeners added
                // below, which capture this position, stay with their row.
                holder.setIsRecyclable(false);
                // Each edit in the direct box is stored into this row's cvalue when its type is
                // direct Text or Number.
                holder.tfDirect.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        saveDirectValue(position, s.toString());
                    }
                });

                // The first row has nothing before it to join, so its And/Or field is hidden
                // whatever buildCARow decided.
                if (position == 0)
                    holder.ddLogOperator.setVisibility(GONE);

                // The row's view ID doubles as its btList index for didSelect.
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> didSelect(view.getId()));

                // Rows inside the inclusive selection get info.hlColor; the rest are cleared to
                // transparent.
                boolean highlightIt = position >= startRow && position <= endRow;
                holder.row.setBackgroundColor(highlightIt ? info.hlColor : 0);
                // The calculation edit buttons open FormulaView for criterion 1 or 2 of the tagged
                // row.
                holder.btnEditCri1.setOnClickListener(view -> {
                    String sTag = view.getTag() != null ? String.valueOf(view.getTag()) : "-1";
                    editTapped(sTag, EDIT_CRITERIA_1);
                });
                holder.btnEditCri2.setOnClickListener(view -> {
                    String sTag = view.getTag() != null ? String.valueOf(view.getTag()) : "-1";
                    editTapped(sTag, 2);
                });
            }
            catch (Exception e) {
                Log.e("ConditionView", e.toString());
            }
        }

        /**
         * Walks rows 0..row while tracking nesting depth: a block start takes the current depth
         * and then deepens it, a block end shallows first so it lines up with its start, and a
         * condition sits at depth × 20. Example: rows start, condition, end give 0, 20 and 0. Rows
         * with ITEMTYPE 1 get 8.
         */
        private int getRowXCoordinate(int row) {
            int xCoord = 8, depth = 0, currRow = 0;

            for (int i = 0; i < btList.size(); ++i) {
                JSONObject thisItem = btList.get(i);
                int itemType = General.getIntFromObject(thisItem, "ITEMTYPE");

                switch (itemType) {
                    case 1:
                        xCoord = 8;
                        break;

                    case CV_CONDITION: //condition row
                        xCoord = depth * 20;
                        break;

                    case CV_BLOCK_START: //block start
                        xCoord = depth * 20;
                        ++depth;
                        break;

                    case CV_BLOCK_END: //block end
                        --depth;
                        xCoord = depth * 20;
                        break;
                }

                // Stops once the requested row has been processed, so its own depth change is
                // included.
                if (currRow == row)
                    break;

                ++currRow;
            }

            return xCoord;
        }

        /**
         * The row's ITEMTYPE is its view type, so onCreateViewHolder can hide parts per kind; a
         * failed lookup gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            int itemType = 0;

            try {
                JSONObject rowDict = btList.get(position);
                itemType = General.getIntFromObject(rowDict, "ITEMTYPE");
            }
            catch (Exception e) {
                Log.e("CA_getItemViewType", e.toString());
                itemType = 0;
            }

            return itemType;
        }

        @Override
        public int getItemCount() {
            return btList != null ? btList.size() : 0;
        }

        /**
         * Tapping a condition selects just that row and disables Insert Into; tapping a block's
         * start or end row selects the whole block and enables it. All rows then rebind to repaint
         * the highlight.
         */
        private void didSelect(int rw) {
            try {
                JSONObject thisItem = btList.get(rw);
                int itemType = General.getIntFromObject(thisItem, "ITEMTYPE");

                switch (itemType) {
                    case CV_CONDITION:
                        setInsertIntoState(false);
                        startRow = endRow = rw;
                        break;

                    case CV_BLOCK_START:
                        setInsertIntoState(true);
                        highlightBlock(rw);
                        break;

                    case CV_BLOCK_END:
                        setInsertIntoState(true);
                        highlightBlock(rw);
                        break;
                }

                notifyDataSetChanged();
            }
            catch (Exception e) {
                Log.e("CV_didSelect", e.toString());
            }
        }

        /**
         * Covers the grandparent with a dimmed, clickable layer, which keeps taps from reaching
         * the views beneath, holding a FormulaView seeded with the row's saved formula. Does
         * nothing when the grandparent is not a RelativeLayout. Cancel only removes the layer;
         * save stores the formula for its criterion and writes it into the row at once.
         */
        private void editTapped(String tag, int crNum) {
            //The formula overlay is placed in the grandparent view
            ViewGroup v = (ViewGroup) getParent().getParent();

            if (v instanceof RelativeLayout) {
                RelativeLayout rlParent = (RelativeLayout) v;
                RelativeLayout layout = new RelativeLayout(getContext());
                layout.setClickable(true);
                // #99000000 is black at about 60% opacity.
                layout.setBackgroundColor(Color.parseColor("#99000000"));
                rlParent.addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                int row = Utilities.convertStringNumber(tag);
                FormulaView formulaView = new FormulaView(getContext());
                formulaView.init(info, null, masterFields, rowFormula(row, crNum));
                formulaView.setCallBack(new FormulaView.CallBack() {
                    @Override
                    public void cancelTapped() {
                        rlParent.removeView(layout);
                    }

                    @Override
                    public void saveTapped(JSONArray theFormula) {
                        rlParent.removeView(layout);
                        if (crNum == EDIT_CRITERIA_1)
                            criteriaFormula1 = theFormula;
                        else
                            criteriaFormula2 = theFormula;
                        // saveCurrentFormula reads the target row and criterion from these fields.
                        formulaRow = row;
                        formulaCriteria = crNum;
                        try {
                            saveCurrentFormula();
                        }
                        catch (JSONException e) {
                            Log.e("CV_formula", e.toString());
                        }
                    }
                });

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(Utilities.dpToPx(5), 0, Utilities.dpToPx(5), 0);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(formulaView, layoutParams);
                // Brought to the front so the overlay draws above its siblings in the parent.
                layout.bringToFront();
            }
        }
    }

    /**
     * Writes the formula FormulaView last returned into the "value" (criteria 1) or "cvalue"
     * (criteria 2) of the row it was edited for.
     */
    private void saveCurrentFormula() throws JSONException {
        // A row of -1, or one outside btList, means nothing is pending.
        if (formulaRow < 0 || formulaRow >= btList.size())
            return;

        // A block row yields null and the formula is not written.
        JSONObject critValue = criteriaValue(formulaRow, formulaCriteria);

        if (critValue != null)
            critValue.put("value", formulaCriteria == EDIT_CRITERIA_1 ? criteriaFormula1 : criteriaFormula2);

        // Cleared so a later flush, such as the one before an insert, does not write the same
        // formula again.
        formulaRow = -1;
    }

    /**
     * The row's "value" (criterion 1) or "cvalue" (criterion 2), or null for a block row.
     */
    private JSONObject criteriaValue(int row, int crNum) {
        if (row < 0 || row >= btList.size())
            return null;

        // optJSONObject gives null for block rows and for a missing or non-object value.
        JSONObject expLine = btList.get(row).optJSONObject("EXPRESSION_LINE");
        return expLine == null ? null : expLine.optJSONObject(crNum == EDIT_CRITERIA_1 ? "value" : "cvalue");
    }

    /**
     * The formula saved for the row's criterion, or null when it holds none yet.
     */
    private JSONArray rowFormula(int row, int crNum) {
        JSONObject critValue = criteriaValue(row, crNum);
        // A value that is not an array, such as a plain ID, also gives null, so FormulaView
        // receives no formula.
        return critValue == null ? null : critValue.optJSONArray("value");
    }

    /**
     * Keeps a typed direct Text or Number value as the row's criteria 2 value.
     */
    private void saveDirectValue(int row, String text) {
        try {
            JSONObject critValue = criteriaValue(row, 2);
            int type = General.getIntFromObject(critValue, "type");

            // Only direct Text (1) and Number (2) take typed text; other kinds hold IDs or
            // formulas, which the text box leaves untouched.
            if (critValue != null && (type == 1 || type == 2))
                critValue.put("value", text);
        }
        catch (JSONException e) {
            Log.e("CV_direct", e.toString());
        }
    }

    /**
     * Above is disabled on row 0 and Into for a one-row selection; Below and Last stay enabled.
     */
    private void setBuilderButtons() {
        btnInsertAbove.setEnabled(startRow != 0);
        btnInsertBelow.setEnabled(true);
        btnInsertInto.setEnabled(startRow != endRow);
        btnInsertLast.setEnabled(true);
    }

    /**
     * The disabled state is also shown by half opacity.
     */
    private void setInsertIntoState(boolean state) {
        btnInsertInto.setEnabled(state);
        btnInsertInto.setAlpha(state ? 1.0f : 0.5f);
    }

    /**
     * Takes the BLOCKID of the tapped start or end row and selects the whole block; a row without
     * one yields -1.
     */
    private void highlightBlock(int row) throws Exception {
        JSONObject thisItem = btList.get(row);
        currBlockID = thisItem.has("BLOCKID") ? thisItem.getInt("BLOCKID") : -1;
        setBlockRange();
    }

    /**
     * Scans from the top for the start row with currBlockID, then stops at its end row, setting
     * startRow and endRow. Example: block 1 at rows 2 and 5 gives startRow 2 and endRow 5. If no
     * end row is found, endRow keeps its old value.
     */
    private void setBlockRange() {
        int i = 0;

        while (i < btList.size()) {
            JSONObject thisItem = btList.get(i);

            if (General.getIntFromObject(thisItem, "BLOCKID") == currBlockID) {
                int itemType = General.getIntFromObject(thisItem, "ITEMTYPE");

                if (itemType == CV_BLOCK_START)
                    startRow = i;

                else if (itemType == CV_BLOCK_END) {
                    endRow = i;
                    break;
                }
            }

            ++i;
        }
    }

    /**
     * Rebuilds the nested condition from btList, starting at bigRowCounter: a condition adds its
     * expression line, a block start recurses for its items until the matching end row returns,
     * and other kinds are skipped. Example: rows A, start "And", B, end, C become [A, {logop:1,
     * block:1, items:[B]}, C].
     */
    private JSONArray parseBTList() throws Exception {
        JSONArray retArr = new JSONArray();

        while (bigRowCounter < btList.size()) {
            JSONObject thisItem = btList.get(bigRowCounter);
            int itemType = General.getIntFromObject(thisItem, "ITEMTYPE");

            switch (itemType) {
                case CV_CONDITION:
                    retArr.put(thisItem.getJSONObject("EXPRESSION_LINE"));
                    ++bigRowCounter;
                    break;

                case CV_BLOCK_START:
                    // The cursor moves past the start row before recursing, so the nested call
                    // begins at the block's first item and leaves the cursor just after its end
                    // row.
                    ++bigRowCounter;
                    JSONObject blockDict = startBlock(thisItem);
                    JSONArray subArr = parseBTList();

                    blockDict.put("items", subArr);
                    retArr.put(blockDict);
                    break;

                case CV_BLOCK_END:
                    // Ends this nesting level and hands the collected items back to the caller
                    // that met the block start.
                    ++bigRowCounter;
                    return retArr;

                default:
                    ++bigRowCounter;
                    break;
            }
        }

        return retArr;
    }

    /**
     * Reverses addBlockStart's mapping: "And" gives 1, "Or" gives 2 and anything else -1. block is
     * set to 1 so loadThisCA reads the entry back as a block.
     */
    private JSONObject startBlock(JSONObject btDict) throws Exception {
        String logop = General.getStringFromObject(btDict, "BlockLogicalOperator");
        JSONObject newBlockDict = new JSONObject();

        if (logop.equals("And"))
            newBlockDict.put("logop", 1);
        else if (logop.equals("Or"))
            newBlockDict.put("logop", 2);
        else
            newBlockDict.put("logop", -1);

        newBlockDict.put("block", 1);
        return newBlockDict;
    }

    /**
     * Implemented by the host; saveTapped receives the nested condition in the same form init
     * accepts.
     */
    public interface CallBack {
        public void cancelTapped();
        public void saveTapped(JSONArray condition);
    }
}
