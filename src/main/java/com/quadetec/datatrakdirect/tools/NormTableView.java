/*
 * Shows a table-type form field as a grid: a header row of column titles above scrollable rows of
 * cell controls, with one control per column Field. It works inside a form-render fragment, where
 * values are entered, or inside a form-builder fragment, where the layout is edited. init(Field,
 * Fragment) sets the mode and calls loadView, which runs three steps in order. getTableData builds
 * a template row from the column definitions, makeData expands it into one row object per record,
 * fixed choice or new row in tableDataArray, and buildTable turns those row objects into views. In
 * form render, saveDataSource copies control values back into the row data before a row is added
 * or deleted, because the rebuild recreates every cell from that data. The fields ntID, ntSeq,
 * colNo and rowView are set for each row while it is filled or built, and the helpers called for
 * that row read them, so those helpers depend on that order.
 */
package com.quadetec.datatrakdirect.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.DragLinearLayout;
import com.quadetec.datatrakdirect.cviews.MaxHeightScrollView;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.NormTableEdit;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.ConditionalAction;
import com.quadetec.datatrakdirect.models.Constants;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that, in the builder, each cell view reports taps and column
 * highlighting through onTouch.
 */
public class NormTableView extends LinearLayout implements View.OnTouchListener{

    private Context mContext;
    private Field fld;
    private FormRenderFragment fr;
    private FB_Fragment fb;
    private Info info;
    /**
     * Outer container from the inflated layout; setState draws the builder's selection border and
     * fill on it.
     */
    @BindView(R.id.ll_parent) public LinearLayout ll_parent;
    @BindView(R.id.ll_tableHeader) LinearLayout ll_tableHeader;
    @BindView(R.id.ll_content) LinearLayout ll_content;
    @BindView(R.id.rl_bottom) RelativeLayout rl_bottom;
    @BindView(R.id.switchOn) Switch switchOn;
    @BindView(R.id.lblAddRow) TextView lblAddRow;
    /**
     * Vertical scroller for the rows; the builder lifts its height cap in init so every row can
     * show.
     */
    @BindView(R.id.scrollContent) MaxHeightScrollView scrollContent;
    /**
     * The content scroller moves the rows sideways, and its onScrollChanged moves the header
     * scroller to the same offset so the titles stay over their columns.
     */
    private MyHorizontalScrollView horScrlContent;
    private MyHorizontalScrollView horScrlHeader;
    /**
     * Height given to most cell fields; buildTable resets it to 22 before any cell is created.
     */
    private int colHeight;
    /**
     * Holds the header TextViews; in the builder its children become drag handles for reordering
     * columns.
     */
    private DragLinearLayout tableHeader2;
    /**
     * Created on the first buildTable and reused by later builds, which detach it, re-add it and
     * empty it.
     */
    private TableLayout tableContent;
    /**
     * The row being built: buildRow replaces it, and placeSequence, buidField and addDeleteIcon
     * add into it, so it only means something during a single buildRow call.
     */
    private TableRow rowView;
    /**
     * Existing records for form render: a list of objects with nt_id, nt_seq and, under every
     * other key, a column object with fld_id, fld_value and fld_value_decode. This class reads it
     * but never assigns it, and form render needs it non-null before loadView.
     */
    public JSONArray tableData;
    /**
     * Row objects. Index 0 is also the template, whose colArray entries hold the column Field
     * objects that every other row is copied from. Each row carries colArray, rowHeight, rowWidth,
     * ntID and ntSeq. buildTable adds rowNumber, rowView and rowNoLabel0, plus rowDeleteIcon when
     * rows are not fixed.
     */
    public ArrayList<JSONObject> tableDataArray;
    public String tableName;
    /**
     * Read from each row's rowStatus key in buildRow; nothing in this class writes that key.
     */
    public String rowStatus;
    /**
     * Set only when the table has fixed rows and its first column is a select with choices; those
     * choices then give the row count and the first-column values.
     */
    private Field fldFirstCol;
    private TableLayout.LayoutParams tblParams;
    /**
     * Id of the table's own Field. It is passed to every cell control and used as each cell view's
     * tag.
     */
    private int tableID;
    /**
     * Record id and sequence of the row being filled or built. getColDictValue and buildRow set
     * them, and the create methods and assignQueryFields read them, so their values change as each
     * row is processed.
     */
    private int ntID;
    private int ntSeq;
    private int colNo; // To compute the column index in a row. Some cell views depend on the index.
    /**
     * Set by rebuildTable so that the next posted tableAlignMents resizes the view once; a plain
     * buildTable leaves it false, so the first build from loadView does no resizing.
     */
    private boolean bFirst;
    /**
     * Taken from fldTableFixedRows, then cleared by getFirstColumnChoices when the first column
     * cannot supply rows. Fixed tables hide Add Row and leave out the delete icons.
     */
    private boolean bFixed = false;
    /**
     * Copied from the render fragment in loadView; when true it only disables the Add Row control.
     */
    private boolean bReadOnly;

    public NormTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormTableView(Context context) {
        this(context, null);
    }

    /**
     * Every constructor ends here, so the layout is inflated and the scroll views exist before
     * init(Field, Fragment) is called.
     */
    public NormTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        // The layout is inflated into this view and then bound, so every @BindView field and
        // @OnClick handler refers to children of this instance.
        View v = inflate(context, R.layout.tool_table, this);
        ButterKnife.bind(this, v);

        switchOn.setVisibility(GONE);

        mContext = context;
        // The content scroller starts by wrapping its content; buildTable sets the same wrap
        // params again after each row.
        LinearLayout.LayoutParams scrollLength = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollContent.setLayoutParams(scrollLength);

        // Must run after binding, because it adds the scrollers into ll_tableHeader and
        // scrollContent.
        initializeViews();
        // One layout-params object is shared by every TableRow added to the table.
        tblParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The fragment decides the mode: a FormRenderFragment fills fr and an FB_Fragment fills fb.
     * Any other fragment leaves both null, and reading info then fails, so the caller must pass
     * one of the two.
     */
    public void init(Field f,  Fragment frg){
        fr = frg instanceof FormRenderFragment ? (FormRenderFragment) frg : null;
        fb = frg instanceof FB_Fragment ? (FB_Fragment) frg : null;
        // In the builder the row scroller is capped at 100000 dp, which lets the table grow to
        // show all its rows.
        if(fb != null) scrollContent.setMaxHeight(Utilities.dpToPx(100000));

        fld = f;
        tableName = f.fldTableName;
        setId(f.fldID);
        setTag(f.fldID);
        // Info comes from the render fragment when there is one, otherwise from the builder; later
        // code uses it for the highlight colour, the study id and the service URL.
        info = fr != null ? fr.info : fb.getInfo();
        bFixed = General.boolWithObject(f.fldTableFixedRows);
        // Everything up to here must be set before loadView, because building rows reads fld, the
        // mode and bFixed.
        loadView();
    }

    private void initializeViews(){
        horScrlHeader = new MyHorizontalScrollView(mContext);
        horScrlContent = new MyHorizontalScrollView(mContext);
        // The tags let MyHorizontalScrollView tell the content scroller from the header scroller.
        horScrlHeader.setTag("header");
        horScrlContent.setTag("content");

        LinearLayout.LayoutParams scWlCl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        tableHeader2 = new DragLinearLayout(mContext);
        LayoutParams prms = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        prms.setMargins(0, Utilities.dpToPx(5),0,Utilities.dpToPx(5));
        horScrlHeader.addView(tableHeader2,prms);

        // The header has no scrollbar of its own; it only follows the content scroller.
        horScrlHeader.setHorizontalScrollBarEnabled(false);
        ll_tableHeader.addView(horScrlHeader, scWlCl);
        scrollContent.addView(horScrlContent, scWlCl);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addOntouchListener(View v) {

        // On down and up, the render fragment's containers are told not to intercept, so drags
        // inside the table scroll the table rather than the form. The event still goes to the
        // view's own onTouchEvent and is always reported as handled.
        v.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case android.view.MotionEvent.ACTION_DOWN:
                case android.view.MotionEvent.ACTION_UP:
                    allowInterceptTouch();
                    break;
            }
            view.onTouchEvent(motionEvent);
            return true;
        });

    }

    /**
     * Acts only in form render, asking both fragment containers not to intercept the current
     * gesture.
     */
    private void allowInterceptTouch(){
        if(fr != null){
            fr.container_parent.requestDisallowInterceptTouchEvent(true);
            fr.container_main.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Builds data before views: the template and rows come first, then the grid, the read-only
     * state, the border and the touch handling. The button label is Edit in the builder and Add
     * Row in form render.
     */
    public void loadView(){
        try {
            if(fr != null) General.makeBuilderButton(lblAddRow, fr.info.segColor);
            // buildTable reads tableDataArray, so getTableData must run first.
            getTableData();
            buildTable();

            if(fr != null) bReadOnly = fr.bReadOnly;
            if(bReadOnly) setReadOnly();

            scrollContent.setMinimumHeight(Utilities.dpToPx(35));
            General.makeTableBorder(scrollContent,  ContextCompat.getColor(getContext(), R.color.card_color), ContextCompat.getColor(getContext(), R.color.table_border_color));

            // Both scrollers get the non-intercept handler so that sideways and vertical drags
            // stay inside the table.
            addOntouchListener(horScrlContent);
            addOntouchListener(scrollContent);

            // Each load starts with the first column in view.
            horScrlContent.scrollTo(0, 0);

            if(fb != null) {
                lblAddRow.setText(getContext().getString(R.string.edit));
            }else {
                lblAddRow.setText(getContext().getString(R.string.add_row));
            }

            General.makeBuilderButton(lblAddRow, ContextCompat.getColor(getContext(), R.color.seg_color));
        }catch (JSONException e){
            Log.e("NormTable", e.toString());
        }
    }

    private void setReadOnly(){
        lblAddRow.setEnabled(false);
    }

    /**
     * Builds the template row: a column dict holding a new Field for each entry in
     * fld.fldTableFields, marked as a table field. With no column definitions, tableDataArray is
     * left as it was and no template is made. It ends with makeData, which turns the template into
     * rows.
     */
    public void getTableData(){
        tableID = fld.fldID;
        tableName = fld.fldTableName;
        JSONArray rowArray = null;
        try {
            // The template row object is created only when there is at least one column, and row 1
            // later reuses it.
            if(fld.fldTableFields.length() > 0){
                tableDataArray = new ArrayList<>();
                JSONObject jo = new JSONObject();
                rowArray = new JSONArray();
                jo.put("colArray", rowArray);
                tableDataArray.add(jo);
            }

            for (int i = 0; i < fld.fldTableFields.length(); i++) {
                JSONObject j0 = fld.fldTableFields.getJSONObject(i);

                // The Form comes from whichever fragment is set and is handed to each new column
                // Field.
                Form form = fb == null ? fr.f : fb.f ;
                Field cellField = new Field(j0, form, 0);
                cellField.tableField = true;
                // In form render with an FLSV list, the cell's fldFLSV flag is set when any
                // entry's fld_id equals the cell's id, and cleared otherwise.
                if(fr != null && fr.getFlsv() != null){
                    boolean bFLSV = false;
                    for(int fIndx=0; fIndx < fr.getFlsv().length(); fIndx++){
                        JSONObject objc = fr.getFlsv().getJSONObject(fIndx);
                        int id = General.getIntFromObject(objc, "fld_id");
                        if(id == cellField.fldID){
                            bFLSV = true;
                            break;
                        }
                    }

                    cellField.fldFLSV = General.numberWithBool(bFLSV);
                }

                JSONObject colDict = new JSONObject();
                colDict.put("field", cellField);
                if(rowArray != null) rowArray.put(colDict);
            }

            makeData();
        } catch (Exception e) {
            Log.e("NormTable", e.toString());
        }
    }

    /**
     * Chooses the row count and rebuilds the rows from the template. Form render uses the number
     * of records in tableData and the builder always uses one, and zero is raised to one so an
     * empty table still shows a blank row. With fixed rows the count is the number of first-column
     * choices and Add Row is hidden. For example, 2 records and 4 choices give rows 1 and 2 from
     * the data and rows 3 and 4 as new.
     */
    private void makeData() throws Exception{
        if(tableDataArray != null && !tableDataArray.isEmpty()) {
            int dataLength = fb == null ? tableData.length() : 1;
            if (dataLength == 0) dataLength = 1;

            lblAddRow.setVisibility(VISIBLE);
            if(bFixed) {
                getFirstColumnChoices();
                // Get the number of choices and add a row for each.
                dataLength = fldFirstCol.fldChoices.length();
                lblAddRow.setVisibility(GONE);
            }

            // Drops every row except the template so that repeated calls do not stack rows; add(1)
            // then rewrites the template's columns in place.
            if(tableDataArray.size() > 1) tableDataArray.subList(1, tableDataArray.size()).clear();
            for (int i = 1; i <= dataLength; i++) {
                add(i);
            }
        }
    }

    /**
     * A row is new when tableData exists and has fewer records than i. When tableData is null,
     * every row counts as not new and gets sample values.
     */
    private void add(int i){
        try {
            addRowToTDA(i, tableData != null && tableData.length() < i);
        } catch (Exception e) {
            Log.e("NormTable", e.toString());
        }
    }

    @OnClick(R.id.lblAddRow)
    public void addRowTapped(){
        try{
            // In the builder the button reads Edit and opens NormTableEdit on the template row;
            // its callback rebuilds the table once editing ends.
            if(fb != null) {
                if(tableDataArray != null && !tableDataArray.isEmpty()) {
                    JSONObject firstRow = tableDataArray.get(0);
                    NormTableEdit f = new NormTableEdit();
                    f.setRowObject(firstRow);
                    f.setCallBack(() -> {
                        try {
                            rebuildTable();
                        } catch (Exception e) {
                            Log.e("Noem", e.toString());
                        }
                    });
                    f.show(fb.requireActivity().getSupportFragmentManager(), null);

                }

                return;
            }

            // Form render.
            getTableFieldValues();
            // The new row number is one past the current count, so 3 rows give row 4. It is built
            // as new, so its values start blank and its ntID is -1.
            int row = tableDataArray != null ? tableDataArray.size():0;
            row += 1;
            addRowToTDA(row, true);
            if(fr != null) fr.setFormChanged(true);
            rebuildTable();
            if(fr != null) {
                fr.setFormChanged(true);
                fr.redisplayForm();
            }

        }catch (Exception e){
            Log.e("NormTable", e.toString());
        }
    }

    /**
     * Same as buildTable, but sets bFirst so that tableAlignMents sizes the view after this build.
     */
    public void rebuildTable() throws Exception{
        bFirst = true;
        buildTable();
    }

    /**
     * Creates row i, counted from 1, from the template's column Fields. Row 1 reuses the template
     * object and replaces its colArray; the Fields stay reachable because each new column dict
     * holds them. Rows after 1 become new objects appended at the end.
     */
    private void addRowToTDA(int i, boolean isNew) throws Exception{
        JSONObject jo = tableDataArray.get(0);
        JSONArray rowArray = jo.getJSONArray("colArray");
        JSONArray row = new JSONArray();
        // This loop's colNo is local and does not change the colNo field.
        for(int colNo=0; colNo<rowArray.length(); colNo++){
            JSONObject objCell = rowArray.getJSONObject(colNo);
            Field cellField = (Field) objCell.get("field");
            JSONObject column = makeColDictFromField(cellField, i, isNew);
            row.put(column);
        }

        // Don't override count-one existing record.
        if(i == 1) jo.put("colArray", row);
        if(i > 1) {
            jo = new JSONObject();
            jo.put("colArray", row);
        }

        jo.put("rowHeight", 0);
        jo.put("rowWidth", 0);
        // Existing rows in form render take the ntID and ntSeq that getColDictValue left for this
        // record. New rows and builder rows get ntID -1, and ntSeq is the next free sequence, or 0
        // for row 1.
        if(fb == null && !isNew){ // Use only in form render
            jo.put("ntID", ntID);
            jo.put("ntSeq", ntSeq);
        }else{
            jo.put("ntID", -1);
            if(i > 1){
                jo.put("ntSeq", getNextSequence());
            }else{ // For count 1, zero this
                jo.put("ntSeq", 0);
            }

        }
        if(i > 1) tableDataArray.add(jo);
    }

    /**
     * Returns the highest ntSeq among all rows plus one. For example, sequences 0, 3 and 1 give 4,
     * and an empty list gives 0.
     */
    private int getNextSequence(){
        int nextSeq = -1;
        for(JSONObject jo : tableDataArray){
            int seq = General.getIntFromObject(jo, "ntSeq");
            if(seq > nextSeq) nextSeq = seq;
        }

        nextSeq += 1;
        return nextSeq;
    }

    /**
     * Column dict for one cell: the shared Field, its name, its lower-cased type name, and a
     * value. The value comes from the record for existing rows in form render, and is a default
     * otherwise.
     */
    private JSONObject makeColDictFromField(Field cellField, int i, boolean isNew) throws Exception{
        JSONObject colDict = new JSONObject();
        colDict.put("field", cellField);
        colDict.put("field_name", cellField.fldName);
        colDict.put("field_type", cellField.fType.toString().toLowerCase());
        if(fb == null && !isNew){ // Use only in form render
            getColDictValue(cellField, i, colDict);
        }else{
            String value = addColDictValue(cellField, i, isNew);
            colDict.put("field_value", value);
        }

        return colDict;
    }

    /**
     * Fills field_value for column fl of row i from tableData. As a side effect it sets ntID and
     * ntSeq to that record's nt_id and nt_seq.
     */
    private void getColDictValue(Field fl, int i, JSONObject colDict) throws Exception{
        // In a fixed table with more choices than records, row i has no record, so ntID and ntSeq
        // become -1. The first column shows choice i-1 by value and text, and the other columns
        // get new-row defaults. The record loop below then finds no i-th record and adds nothing.
        if(bFixed && i > this.tableData.length()) {
            ntID = -1;
            ntSeq = -1;
            if(fl == this.fldFirstCol){
                JSONObject choices = fl.fldChoices.getJSONObject(i-1);
                int value = General.getIntFromObject(choices, "value");
                String display = General.getStringFromObject(choices, "text");
                colDict.put("field_value", value);
                colDict.put("field_value_decode", display);
                return;
            } else{
                String value = addColDictValue(fl, i, true);
                colDict.put("field_value", value);
            }
        }

        // Records are matched by position: j counts from 1, so i = 2 takes the second object in
        // tableData.
        int j = 1;
        for(int index=0; index < this.tableData.length(); index++) {
            JSONObject jo = this.tableData.getJSONObject(index);
            if(j == i) {
                ntID = General.getIntFromObject(jo, "nt_id");
                ntSeq = General.getIntFromObject(jo, "nt_seq");
                Iterator<String> iter = jo.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Every key other than nt_id and nt_seq holds a column object. The one whose
                    // fld_id equals the cell's id gives the value and decoded text; if none match,
                    // field_value stays unset.
                    if (!key.equals("nt_id") && !key.equals("nt_seq")) {
                        JSONObject field = jo.getJSONObject(key);
                        int fieldID = General.getIntFromObject(field, "fld_id");
                        if(fieldID == fl.fldID) {
                            Object fld_value = field.get("fld_value");
                            String display = General.getStringFromObject(field, "fld_value_decode");
                            colDict.put("field_value", fld_value);
                            colDict.put("field_value_decoded", display);
                            return;
                        }
                    }
                }

                return;
            }

            j += 1;
        }
    }

    /**
     * Default value for a cell by type. Rows that are not new get sample values built from i + 1:
     * in row 2 a TEXT cell gets its lower-cased type name followed by " - 3", and a NUMBER cell
     * gets "3". New rows get blanks, and a new SELECT gets -1, which isRowEmpty treats as empty.
     */
    private String addColDictValue(Field fl, int i, boolean isNew) throws JSONException {
        String value;
        switch (fl.fType){
            case DATETIME:
            case PARTDATE:
                value = ""; // Date should be blank.
                break;
            case TEXT:
            case EMAIL:
            case BARCODE:
                String type = fl.fType.toString().toLowerCase();
                value = String.format("%s - %s", type, i + 1);
                if(isNew) value = "";
                break;
            case NUMBER:
            case SLIDER:
                value = String.format("%s", i + 1);
                if(isNew) value = "";
                break;
            case SELECT:
                value = "1";
                if(isNew) value = "-1";

                // In a fixed table the first-column select takes the value of choice i-1, whether
                // the row is new or not.
                if(bFixed){ // Fixed rows
                    if(fldFirstCol == fl){
                        JSONObject choices = fl.fldChoices.getJSONObject(i-1);
                        value = String.valueOf(General.getIntFromObject(choices, "value"));
                    }
                }

                break;
            case RADIO:
                value = "1";
                if(isNew) value = "";
                break;
            // A checkbox starts unchecked in every case; isRowEmpty treats "0" as empty.
            case CHECK:
                value = "0";
                break;
            default:
                value = "";
                break;
        }

        return value;
    }

    /**
     * Checks a fixed table: the template's first column must be a SELECT with at least one choice.
     * Otherwise bFixed is cleared and fldFirstCol is left as it was.
     */
    private void getFirstColumnChoices() throws Exception{
        // For tables with fixed rows, 1st column is responsible for table row to display
        if(tableDataArray == null || tableDataArray.isEmpty()) {
            bFixed = false;
            return;
        }

        JSONObject objFirstRow = tableDataArray.get(0);
        JSONArray columnArray = objFirstRow.getJSONArray("colArray");
        JSONObject objColDict = columnArray.getJSONObject(0);
        Field f = (Field) objColDict.get("field");
        if(f.fType != FType.SELECT) {
            bFixed = false;
            return;
        }

        if(f.fldChoices == null || f.fldChoices.length() == 0) {
            bFixed = false;
            return;
        }

        fldFirstCol = f;
    }

    /**
     * Rebuilds every view from tableDataArray: the header first, then one TableRow per row object
     * in list order, numbered from 0.
     */
    public void buildTable() throws JSONException{
        LinearLayout.LayoutParams vLL;
        // Cell controls created during this build read this height.
        colHeight = 22;

        tableHeader2.removeAllViews();
        tableHeader2.setTag("Added");
        doHeader(); // Add header row.

        vLL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        horScrlContent.removeAllViews();
        // The TableLayout is kept between builds, so it is detached, re-added to the cleared
        // scroller and then emptied.
        if(tableContent == null){
            tableContent = new TableLayout(mContext); // Add rest of rows.
        }

        horScrlContent.addView(tableContent, vLL);
        tableContent.removeAllViews();
        addtouchListener();

        int rowNo = 0;
        if(tableDataArray != null){
            for (JSONObject jo : tableDataArray) {
                // rowNumber is stored before buildRow, which reads it for the row id, the sequence
                // label, the delete icon's tag and each cell's tableRow.
                jo.put("rowNumber", rowNo);
                buildRow(jo);
                rowView.setId(rowNo);
                tableContent.addView(rowView, tblParams);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                // The content scroller is reset to wrap its content after each row, so its height
                // follows the growing table.
                scrollContent.setLayoutParams(ll);
                rowNo += 1;
            }

            // Runs only when rows exist, since alignHeader reads the first content row.
            alignHeader();
        }

        alignTable();
    }

    /**
     * Posted so that it runs after layout, when the cell widths are known. Each header TextView
     * has its column Field's id, so the cell with the same id in the first row gives the width to
     * copy. The first header also gets a left margin equal to that cell's x position plus 5 dp,
     * which clears the row-number label at the start of each row.
     */
    private void alignHeader(){ // Readjust column widths.
        post(() -> {
            try{
                TableRow row = (TableRow) tableContent.getChildAt(0);
                int rowHeight = 0;
                for(int indxChild=0; indxChild < tableHeader2.getChildCount(); indxChild++){
                    View viewTarget = tableHeader2.getChildAt(indxChild);
                    if(viewTarget == null) continue;
                    View contentTarget = row.findViewById(viewTarget.getId());
                    if(contentTarget != null){
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentTarget.getWidth(), LayoutParams.WRAP_CONTENT);
                        int left = 0;
                        if(indxChild == 0) left = (int)contentTarget.getX() + Utilities.dpToPx(5);
                        params.setMargins(left, 0, 0, 0);
                        viewTarget.setMinimumHeight(Utilities.dpToPx(30));
                        viewTarget.setLayoutParams(params);
                        viewTarget.requestLayout();
                        // An unspecified measure gives the header's natural height, which is then
                        // compared in rowHeight.
                        viewTarget.measure(0, 0);
                        rowHeight = Math.max(rowHeight, viewTarget.getMeasuredHeight());
                    }
                }

            }catch (Exception e){
                Log.e("NormTable", e.toString());
            }
        });
    }

    /**
     * Makes one TextView per template column, titled with fldTableColHeader and given the Field's
     * id, which alignHeader uses to match it with its cells.
     */
    private void doHeader(){
        tableHeader2.setOrientation(LinearLayout.HORIZONTAL);
        try {
            int halfPadding = Utilities.dpToPx(5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            JSONArray headerArray = tableDataArray.get(0).getJSONArray("colArray");
            for (int i = 0; i < headerArray.length(); i++) {
                JSONObject headerDict = headerArray.getJSONObject(i);
                Field field = (Field) headerDict.get("field");
                TextView tv = new TextView(mContext);
                tv.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);
                tv.setMaxHeight(Utilities.dpToPx(30));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setText(field.fldTableColHeader);
                // A blank or missing title gets text size 2 instead of 12, so an empty header
                // stays nearly flat.
                int textSize = field.fldTableColHeader != null && !field.fldTableColHeader.trim().isEmpty() ? 12 : 2;
                tv.setTextSize(textSize);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
                tv.setId(field.fldID);
                tableHeader2.addView(tv, params);
            }

            // Only the builder lets the user drag headers to reorder columns.
            if(fb != null) setDraggableHeaderView();
        }catch (Exception e){
            Log.e("NormTable", e.toString());
        }
    }

    /**
     * Builds one TableRow: the row-number label, one control per column in colArray order, then a
     * delete icon unless rows are fixed. It first loads rowStatus, ntID and ntSeq from the row
     * object into fields, because assignQueryFields and the create methods read them while each
     * cell is built.
     */
    private void buildRow(JSONObject objRow) {
        try {
            JSONArray columnArray = objRow.getJSONArray("colArray");
            rowStatus = General.getStringFromObject(objRow, "rowStatus");
            int rowNo = General.getIntFromObject(objRow, "rowNumber");
            ntID = General.getIntFromObject(objRow, "ntID");
            ntSeq = General.getIntFromObject(objRow, "ntSeq");
            colNo = 0;

            // A TableRow from an earlier build is emptied and replaced by a fresh one stored under
            // rowView, where saveDataSource later finds it.
            rowView = objRow.has("rowView") ? (TableRow)  objRow.get("rowView") : null;
            if(rowView != null) rowView.removeAllViews();
            rowView = new TableRow(getContext());
            objRow.put("rowView", rowView);
            rowView.setId(rowNo);

            placeSequence(rowNo, objRow);

            for (int i = 0; i < columnArray.length(); i++) {
                JSONObject objectInRow = columnArray.getJSONObject(i);
                Field field = (Field) objectInRow.get("field");
                // Every row shares its column Field objects, so tableRow and fldView hold the row
                // being built at this moment and the last row once the build ends.
                field.tableRow = rowNo;
                buidField(field, objectInRow);
                // Disable rules are only checked in form render, where fr supplies the values and
                // the setter.
                if (fr != null) checkCellDisabled(field, columnArray);

                // colNo counts columns so that buidField can tell the first column from the
                // others.
                colNo += 1;
            }

            if(!bFixed) addDeleteIcon(rowNo, objRow);

        } catch (Exception e) {
            Log.e("NormTable", e.toString());
        }
    }

    /**
     * The label shows the row number counted from 1, so rowNumber 0 shows 1. It is kept on the row
     * object under rowNoLabel0.
     */
    private void placeSequence(int rowNo, JSONObject objRow)  throws Exception{
        TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int padding = Utilities.dpToPx(4);
        params.setMargins(padding, padding, padding, padding);

        TextView tv = new TextView(mContext);
        tv.setText(String.valueOf(rowNo + 1));
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
        rowView.addView(tv, params);
        objRow.put("rowNoLabel0", tv);
    }

    /**
     * The row number is stored as the button's tag and read back on click, so deleteRow gets the
     * row's position in tableDataArray as of the last build.
     */
    private void addDeleteIcon(int rowNo, JSONObject objRow)  throws Exception{
        TableRow.LayoutParams params = new TableRow.LayoutParams(Utilities.dpToPx(30), Utilities.dpToPx(30));
        ImageButton imageDelete = new ImageButton(mContext);
        imageDelete.setBackgroundResource(R.drawable.delete);
        imageDelete.setTag(rowNo);
        imageDelete.setOnClickListener(v -> {
            int rn = Utilities.convertStringNumber(String.valueOf(v.getTag()));
            deleteRow(rn);
        });

        rowView.addView(imageDelete, params);
        objRow.put("rowDeleteIcon", imageDelete);
    }

    /**
     * Creates the control for one cell by type, fills it from field_value and adds it to rowView.
     * Each control gets the Field's id, so saveField can find it in its row with findViewById, and
     * gets this view as touch listener for builder taps.
     */
    private void buidField(Field field, JSONObject objectInRow) throws JSONException{
        assignQueryFields(field);

        LinearLayout view = null;

        switch (field.fType){
            case DATETIME:
                DateTimeView datetime = createDatetimeControl(field);
                String val = "";
                // opt returns null when field_value is missing, which leaves the date blank.
                Object objDate = objectInRow.opt("field_value");
                if(objDate != null) val = String.valueOf(objDate);
                datetime.setDate(val);
                view = datetime;
                break;
            case PARTDATE:
                PartialDateView partDate = createPartialDatetime(field);
                String valPartDate;
                valPartDate =  General.getStringFromObject(objectInRow, "field_value");
                // Partial dates are stored as three dash-separated parts; any other shape leaves
                // the control unset.
                String[] dateParts = valPartDate.split("-");
                if (dateParts.length == 3) {
                    partDate.setDate(dateParts);
                }

                view = partDate;
                break;
            case EMAIL:
            case TEXT:
            case NUMBER:
            case MEMO:
                TextFieldView textField = createTextFieldControl(field);
                String valText =  General.getStringFromObject(objectInRow, "field_value");
                textField.setText(valText);
                view = textField;
                break;
            case BARCODE:
                BarCodeView barView = createBarcodeControl(field);
                String valBarcode;
                valBarcode =  General.getStringFromObject(objectInRow, "field_value");
                barView.setValue(valBarcode);
                view = barView;
                break;
            case SLIDER:
                NumberSliderView numSlider = createSliderView(field);
                String val_numSlider =  General.getStringFromObject(objectInRow, "field_value");
                numSlider.setValue(val_numSlider);
                view  = numSlider;
                break;
            case SELECT:
                SelectView select = createSelectControl(field);
                // In a fixed table the first column is locked and shows the choice whose position
                // equals the row number, so row 2 shows the third choice.
                if(General.boolWithNumber(fld.fldTableFixedRows.intValue()) && colNo == 0){
                    select.setDisabled(true);
                    JSONArray choices = field.fldChoices;
                    int optionRow = 0;
                    for (int index1 = 0; index1 < choices.length(); index1++) {
                        JSONObject objChoice = choices.getJSONObject(index1);
                        int valueOption = General.getIntFromObject(objChoice, "value");
                        if(optionRow == field.tableRow){
                            select.displayCurrentValue(valueOption);
                            break;
                        }
                        optionRow += 1;
                    }

                }else{
                    int currValue =  General.getIntFromObject(objectInRow, "field_value");
                    select.displayCurrentValue(currValue);
                }

                view = select;
                break;
            case RADIO:
                String valRadio =  General.getStringFromObject(objectInRow, "field_value");
                // Numbers read back as text such as "2.0" are cut to "2" before a button is
                // selected.
                if(valRadio.contains(".0")) valRadio = valRadio.replace(".0","");
                RadioView rdo = createRadioControl(field);
                rdo.setSelectedRadioButton(valRadio);
                view = rdo;
                break;
            case CHECK:
                CheckBoxView check = createCheckBoxControl(field);
                int val_check =  General.getIntFromObject(objectInRow, "field_value");
                // The box is checked only when the stored value reads as 1.
                check.setCheck(val_check == 1);
                view  =  check;
                break;
            case IMAGE:
                view  =  createImageControl(field);
                break;
            case SIGNATURE:
                view  =  createSignatureControl(field);
                break;
            case IMAGELABEL:
            case SKETCHPAD:
                view  =  createSketchpadControl(field);
                break;
        }

        field.fldView = null;
        field.fldView = view;
        field.fldView.setOnTouchListener(this);
        // The cell's tag is the table id, and its id is the column Field's id, which saveField
        // looks up within its row.
        field.fldView.setTag(tableID);
        field.fldView.setId(field.fldID);

        TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A view that already has a parent is detached first, because addView rejects a child that
        // has one.
        if(view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        rowView.addView(view, params);
        int halfPadding = Utilities.dpToPx(5);
        rowView.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * In form render, the cell's query list is reset and then set to a query whose fld_id matches
     * the cell and whose table_row_pk equals the current ntID. If several match, the last one kept
     * is used.
     */
    private void assignQueryFields(Field field) throws JSONException{
        if(fr != null) { // Queries
            field.fldQueryArray = new JSONArray(); // Query array, has 1 query object.
            for(int index=0; index < fr.getAllQueryList().length(); index++){
                JSONObject objc = fr.getAllQueryList().getJSONObject(index);
                int fldID = General.getIntFromObject(objc, "fld_id");
                int rowPK = General.getIntFromObject(objc, "table_row_pk");
                if(fldID == field.fldID && rowPK == this.ntID){
                    JSONArray array = new JSONArray();
                    array.put(objc);
                    field.fldQueryArray = array;
                }
            }
        }
    }

    /**
     * Sizes the text control before init. EMAIL gets 80 characters and width 250, NUMBER gets
     * width 60, and a zero max length becomes 10. A zero width comes from eight times the max
     * length, so 10 gives "80.0" passed through convertStringNumber.
     */
    private TextFieldView createTextFieldControl(Field field) {
        TextFieldView textField;

        field.fldHeight = colHeight;

        switch (field.fType) {
            case EMAIL:
                field.fldMaxLength = 80;
                field.fldWidth = 250;
                break;
            case NUMBER:
                field.fldWidth = 60;
                break;
        }

        if(field.fldMaxLength == 0) field.fldMaxLength = 10;
        field.fldSize = colHeight;
        if(field.fldWidth == 0){
            int width = Utilities.convertStringNumber(String.valueOf((float) (field.fldMaxLength * 8)));
            field.fldWidth = width;
        }

        textField = new TextFieldView(mContext);
        textField.setTag(field.fldID);

        // Like every create method, it passes the table id, the current ntID, ntSeq + 1 and the
        // table name, then initialises the control with whichever fragment is active.
        textField.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        textField.init(field, frg);
        return textField;
    }

    /**
     * Date cells use the shared column height and a fixed width of 60.
     */
    private DateTimeView createDatetimeControl(Field field){
        DateTimeView datetime;
        field.fldHeight = colHeight;
        field.fldWidth = 60;

        datetime = new DateTimeView(mContext);
        datetime.setTableDetails(tableID, ntID, ntSeq + 1, tableName);

        Fragment frg = fr == null ? fb : fr;
        datetime.init(field, frg);

        return datetime;
    }

    /**
     * Partial dates use a fixed 25 by 120 size instead of colHeight.
     */
    private PartialDateView createPartialDatetime(Field field){
        PartialDateView partDate;

        field.fldHeight = 25;
        field.fldWidth = 120;

        partDate = new PartialDateView(mContext);
        partDate.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        partDate.init(field, frg);
        return partDate;
    }

    /**
     * Memo size is fixed at 150 by 60 with a 1000 character limit.
     */
    private TextFieldView createMemoControl(Field field){
        TextFieldView memo;
        field.fldWidth = 150;
        field.fldHeight = 60;
        field.fldMaxLength = 1000;

        memo = new TextFieldView(mContext);
        memo.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        memo.init(field, frg);
        return memo;
    }

    /**
     * Barcode cells are 250 wide with a 20 character limit and the shared column height.
     */
    private BarCodeView createBarcodeControl(Field field){
        BarCodeView barView;
        field.fldHeight = colHeight;
        field.fldMaxLength = 20;
        field.fldWidth = 250;
        field.fldSize = colHeight;

        barView = new BarCodeView(mContext);
        barView.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        barView.init(field, frg);
        return barView;
    }

    /**
     * Checkbox and radio controls keep the size already on the Field.
     */
    private CheckBoxView createCheckBoxControl(Field field){
        CheckBoxView check;

        check = new CheckBoxView(mContext);
        check.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        check.init(field, frg);
        return check;
    }

    private RadioView createRadioControl(Field field){
        RadioView rdo;
        rdo = new RadioView(mContext);
        rdo.setTag(field.fldID);
        rdo.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        rdo.init(field, frg);
        return rdo;
    }

    /**
     * Select cells use the shared column height and a width of 100.
     */
    private SelectView createSelectControl(Field field){
        SelectView sel;

        field.fldHeight = colHeight;
        field.fldWidth = 100;

        sel = new SelectView(mContext);
        sel.setTag(field.fldID);

        sel.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        sel.init(field, frg);
        return sel;
    }
    
    /**
     * Image, sketchpad, signature and slider cells get fixed sizes larger than a text row.
     */
    private ImageCView createImageControl(Field field){
        ImageCView img;
        field.fldHeight = 300;
        field.fldWidth = 210;

        img = new ImageCView(mContext);
        img.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        img.init(field, frg);
        return img;
    }

    private SketchpadView createSketchpadControl(Field field){
        SketchpadView sk;
        field.fldHeight = 350;
        field.fldWidth = 250;

        sk = new SketchpadView(mContext);
        sk.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        sk.init(field, frg);
        return sk;
    }

    private SignatureView createSignatureControl(Field field){
        SignatureView sig;
        field.fldHeight = 350;
        field.fldWidth = 250;

        sig = new SignatureView(mContext);
        sig.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        sig.init(field, frg);
        return sig;
    }

    private NumberSliderView createSliderView(Field field){
        NumberSliderView numSlider;
        field.fldHeight = 250;
        field.fldWidth = 300;

        numSlider = new NumberSliderView(mContext);
        numSlider.setTableDetails(tableID, ntID, ntSeq + 1, tableName);
        Fragment frg = fr == null ? fb : fr;
        numSlider.init(field, frg);
        return numSlider;
    }

    /**
     * Tapping the bottom area hides the soft keyboard.
     */
    @OnClick(R.id.ll_bottom)
    public void hideKeyBoards() {
        hideKeyboard(mContext);
    }

    /**
     * The context must be an Activity, or the cast fails and the error is logged. Nothing happens
     * when no view has focus.
     */
    private void hideKeyboard(Context ctx) {
        try{
            InputMethodManager inputManager = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // check if no view has focus:
            View v = ((Activity) ctx).getCurrentFocus();
            if (inputManager != null) {
                if (v != null)
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                            0);
            }
        }catch (Exception e){
            Log.e("NormTable", e.toString());
        }

    }

    /**
     * Asks for confirmation; only the OK action passes the row index on to doDelete.
     */
    private void deleteRow(int rn){
        Utilities.customAlert(getContext(),
                getContext().getString(R.string.confirm_row_delete),
                getContext().getString(R.string.delete_row_alert),
                getContext().getString(R.string.ok),
                getContext().getString(R.string.cancel),
                () -> {
                    try{
                            doDelete(rn);
                    }catch (Exception e){
                        Log.e("NormTable", e.toString());
                    }
                },
                null);

    }

    /**
     * Public entry point that copies current control values into the row data.
     */
    public void getTableFieldValues(){
        saveDataSource();
    }

    /**
     * Walks every built row and copies current control values into its column dicts. Rows whose
     * rowView is null are skipped.
     */
    private void saveDataSource(){
        try {
            for(JSONObject objRow : tableDataArray){
                TableRow row = (TableRow) objRow.get("rowView");
                if(row == null) continue;
                saveRowData(objRow, row);
            }

        }catch (Exception e){
            Log.e("NormTable", e.toString());
        }
    }

    private void saveRowData(JSONObject objRow, TableRow row) throws Exception{
        JSONArray columnArray = objRow.getJSONArray("colArray");
        // colNo is kept in step with the column while saving, as during building.
        colNo = 0;
        for(int i = 0; i < columnArray.length(); i++){
            JSONObject objectInRow = columnArray.getJSONObject(i);
            Field field = (Field) objectInRow.get("field");
            saveField(field, objectInRow, row);
            colNo += 1;
        }
    }

    /**
     * Reads the control with the Field's id from this row, compares its value with the stored
     * field_value as text, and writes it only when different. Cells with no view, and types not
     * listed such as images, are left unchanged.
     */
    private void saveField(Field fld, JSONObject objectInRow, TableRow row) throws Exception{
        if(fld.fldView == null) return;
        switch (fld.fType){
            case DATETIME:
                DateTimeView datetime = row.findViewById(fld.fldID);
                String fv = datetime.getDate();
                String fldValue = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue.equals(fv)) saveChange(fv, objectInRow);
                break;
            case PARTDATE:
                PartialDateView partDate = row.findViewById(fld.fldID);
                String fv_partDate = partDate.getDate();
                String fldValue_PartDate = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue_PartDate.equals(fv_partDate)) saveChange(fv_partDate, objectInRow);
                break;
            case EMAIL:
            case TEXT:
            case NUMBER:
            case MEMO:
                TextFieldView tf = row.findViewById(fld.fldID);
                String fv_txt = tf.getText();
                String fldValue_Text = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue_Text.equals(fv_txt)) saveChange(fv_txt, objectInRow);
                break;
            case BARCODE:
                BarCodeView bar = row.findViewById(fld.fldID);
                String fv_bar = bar.getValue();
                String fldValue_Bar = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue_Bar.equals(fv_bar)) saveChange(fv_bar, objectInRow);
                break;
            case SLIDER:
                NumberSliderView num = row.findViewById(fld.fldID);
                String fv_num = num.getValue();
                String fldValue_num = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue_num.equals(fv_num)) saveChange(fv_num, objectInRow);
                break;
            case SELECT:
                SelectView sel = row.findViewById(fld.fldID);
                String fv_sel = String.valueOf(sel.getCurrentValue());
                String fldValue_sel = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue_sel.equals(fv_sel)) saveChange(fv_sel, objectInRow);
                break;
            case RADIO:
                RadioView radio = row.findViewById(fld.fldID);
                String fv_radio = radio.getCurrValue();
                String fldValue_radio = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue_radio.equals(fv_radio)) saveChange(fv_radio, objectInRow);
                break;
            case CHECK:
                CheckBoxView check = row.findViewById(fld.fldID);
                String fv_check = check.getValue();
                String fldValue_check = General.getStringFromObject(objectInRow, "field_value");
                if(!fldValue_check.equals(fv_check)) saveChange(fv_check, objectInRow);
                break;
        }
    }

    /**
     * In form render the form is marked changed and the column is flagged col_changed = 1; the
     * value is written in both modes.
     */
    private void saveChange(String fv, JSONObject objectInRow) throws Exception{
        if(fr != null) {
            fr.setFormChanged(true);
            objectInRow.put("col_changed", 1);
        }

        objectInRow.put("field_value", fv);
    }

    /**
     * Deletes row rn: rows not yet saved are removed locally, and saved ones through a server
     * request. When the only row is already empty, nothing happens, so the table keeps its last
     * blank row.
     */
    private void doDelete(int rn) throws Exception{
        if(tableDataArray.size() == 1) {
            if(isRowEmpty(tableDataArray.get(0))){
                return;
            }
        }

        // Save data source
        if(fr != null) getTableFieldValues();
        JSONObject objRow = tableDataArray.get(rn);
        int ntID = General.getIntFromObject(objRow, "ntID");
        // An ntID below zero means the row has no record yet. Removing it leaves the other rows;
        // if none remain, the removed object is put back and reset as a new row 1 with blank
        // values.
        if(fb  == null && ntID < 0) { // Not saved, just delete.
            tableDataArray.remove(objRow);
            if(tableDataArray.isEmpty()) {
                tableDataArray.add(objRow);
                addRowToTDA(1, true);
            }
            rebuildTable();
            if(fr != null) fr.redisplayForm();
            return;
        }

        // Delete the saved row on the server
        if(fr != null) {
            fr.activityIndicator.show();
            JSONObject postData = new JSONObject();
            postData.put("form_id", fr.form_id);
            postData.put("level_id", info.userCurrentStudyID);
            postData.put("table_id", fld.fldID);
            postData.put("nt_id", ntID);
            int verID = fr.form_ver_id;
            int ID = 0;
            int seq = 1;
            // The key sent depends on the form type: 1 uses userID, 2 site_id, 3 transID with
            // level forced to 3, 4 hostID, and 5 stID with seq taken from fr.seq. Any other type
            // uses transID.
            switch (fr.formType){
                case 1:
                    ID = fr.userID;
                    break;
                case 2:
                    ID = fr.site_id;
                    break;
                case 3:
                    ID = fr.transID;
                    fr.level = 3;
                    break;
                case 4:
                    ID = fr.hostID;
                    break;
                case 5:
                    ID = fr.stID;
                    seq = Utilities.convertStringToInt(fr.seq);
                    break;
                default:
                    ID = fr.transID;
                    break;
            }

            postData.put("level", fr.level);
            postData.put("pk_id", ID);
            postData.put("ver_id", verID);
            postData.put("seq", seq);

            JSONObject args = new JSONObject();
            args.put("ntvc", this);
            args.put("rn", rn);
            // The request is posted to /form/4 under info.wsURL, and the progress indicator is
            // dismissed on any reply.
            String url = info.wsURL.concat("/form/4");
            APIHelper request = new APIHelper(getContext(), info);
            request.jsonObjectPostRequest(url, postData, (returnParams, validResponse) -> {
                fr.activityIndicator.dismiss();
                // Only a valid response removes the row locally. fr.processDeleteTableRow then
                // gets the reply and args holding this view and the row index.
                if(validResponse){
                    try{
                        tableDataArray.remove(objRow);
                        fr.processDeleteTableRow(returnParams, args);
                    }catch (Exception e){
                        Log.e("NormTable", e.toString());
                    }
                }

            });
        }
    }

    /**
     * Returns true when every column still holds its blank value. That is empty text for dates,
     * text, email, barcode, number, slider and radio; -1 for a select; empty or 0 for a checkbox;
     * and a partial date that normalizes to 01-Jan-0001. Any other column type makes the row count
     * as filled. An exception while reading is logged, and the row is then reported empty.
     */
    public boolean isRowEmpty(JSONObject objRow){

        try {

            JSONArray columnArray = objRow.getJSONArray("colArray");
            for(int i = 0; i < columnArray.length(); i++){
                JSONObject objectInRow = columnArray.getJSONObject(i);
                Field field = (Field) objectInRow.get("field");
                String fv = General.getStringFromObject(objectInRow, "field_value");
                switch (field.fType){
                    case DATETIME:
                        if(!fv.trim().isEmpty()) return false;
                        break;
                    case PARTDATE:
                        if(!General.normalizePartialDate(fv).equals("01-Jan-0001")) return false;
                        break;
                    case EMAIL:
                    case TEXT:
                        if(!fv.trim().isEmpty()) return false;
                        break;
                    case BARCODE:
                        if(!fv.trim().isEmpty()) return false;
                        break;
                    case SLIDER:
                    case NUMBER:
                        if(!fv.trim().isEmpty()) return false;
                        break;
                    case SELECT:
                        if(!fv.equals("-1")) return false;
                        break;
                    case RADIO:
                        if(!fv.trim().isEmpty()) return false;
                        break;
                    case CHECK:
                        if(!fv.trim().isEmpty() && !fv.equals("0")) return false;
                        break;
                    default:
                        return false;
                }
            }
        }catch (Exception e){
            Log.e("NormTable", e.toString());
        }

        return true;
    }

    /**
     * Measures now and sizes after the next layout pass.
     */
    private void alignTable(){
        measure(0,0);
        post(()->tableAlignMents());
    }

    /**
     * Runs only when rebuildTable has set bFirst. In form render the table takes the smaller of
     * its measured width and fr.screenWidth, less 8 px and its x offset; 1200 measured on a 1080
     * screen at x 0 gives 1072. With RelativeLayout params it is then placed at fldX and fldY dp
     * with that width and its measured height, and bFirst is cleared. In the builder it is only
     * placed at fldX and fldY, and bFirst stays set.
     */
    private void tableAlignMents(){
        measure(0,0);
        if(!bFirst) return;
        float screenWidth = 0;
        if(fr != null) {
            screenWidth = fr.screenWidth;
            float viewWidth = getMeasuredWidth();
            if(viewWidth > screenWidth) viewWidth = screenWidth;
            screenWidth = viewWidth;
        }else if(getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) getLayoutParams();
            rl.leftMargin = Utilities.dpToPx(fld.fldX);
            rl.topMargin = Utilities.dpToPx(fld.fldY);
            setLayoutParams(rl);
            requestLayout();
            return;
        }

        int padding = 8;
        screenWidth = screenWidth - padding - Utilities.dpToPx(fld.fldX);
        fld.fldWidth = (int) screenWidth;
        if(getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) getLayoutParams();
            rl.leftMargin = Utilities.dpToPx(fld.fldX);
            rl.topMargin = Utilities.dpToPx(fld.fldY);
            rl.width = fld.fldWidth;
            rl.height = getMeasuredHeight();
            setLayoutParams(rl);
            requestLayout();
            bFirst = false;
        }
    }

    /**
     * Only the Add Row control is switched; the cells are not changed.
     */
    public void setDisabled(boolean disable){
        boolean enable = !disable;
        lblAddRow.setEnabled(enable);
    }

    /**
     * Builder entry point for a new column. It sets size defaults by type, gives select and radio
     * the placeholder choices One and Two, and titles the column New Field. It then appends the
     * column to the template's columns, creating a template row if there is none, and rebuilds the
     * rows and views. The table Field's width is set to -1 before the rebuild.
     */
    public void addField(Field fld){
        tableHeader2.setTag(null);
        try{
            fld.tableField = true;
            switch (fld.fType){
                case DATETIME:
                    fld.fldTimeType = 1;
                    break;
                case EMAIL:
                    fld.fldMaxLength = 80;
                    fld.fldWidth = 250;
                    break;
                case TEXT:
                    fld.fldMaxLength = 20;
                    fld.fldWidth = 120;
                    break;
                case SLIDER:
                    fld.fldWidth = 200;
                    fld.fldHeight = 30;
                    fld.fldX = 0;
                    break;
                case NUMBER:
                    fld.fldWidth = 60;
                    fld.fldMaxLength = 6;
                    break;
                case SELECT:
                case RADIO:
                    fld.fldChoices = General.makeChoices(new String[] {"One", "Two"});
                    fld.fldOrient = 0;
                    fld.fldSize = 20;
                    break;
                case CHECK:
                    fld.fldX = 0;
                    break;
                case MEMO:
                    fld.fldWidth = 150;
                    fld.fldHeight = 40;
                    fld.fldX =0 ;
                    break;
                case IMAGE:
                    fld.fldWidth = 180;
                    fld.fldHeight = 220;
                    fld.fldX = 0;
                    break;
                case SIGNATURE:
                case AUDIO:
                    fld.fldWidth = 260;
                    fld.fldHeight = 110;
                    fld.fldX = 0;
                    break;
                case SKETCHPAD:
                    fld.fldWidth = 200;
                    fld.fldHeight = 200;
                    fld.fldX = 0;
                    break;
                case AV:
                    fld.fldWidth = 250;
                    fld.fldHeight = 250;
                    fld.fldX = 0;
                    break;
                default:
                    fld.fldMaxLength = 15;
                    break;
            }

            fld.fldY = 0;
            fld.fldTableColHeader = "New Field";

            // Display a view in the table to receive the new field
            if(tableDataArray == null || tableDataArray.isEmpty()) {
                tableDataArray = new ArrayList<>();
                JSONObject jo = new JSONObject();
                jo.put("colArray", new JSONArray());
                tableDataArray.add(jo);
            }

            JSONArray arrFields = tableDataArray.get(0).getJSONArray("colArray");
            JSONObject objField = new JSONObject();
            objField.put("field", fld);
            arrFields.put(objField);
            this.fld.fldWidth = -1;
            makeData();
            rebuildTable();

        } catch (Exception e){
            Log.e("NormTable", e.toString());
        }
    }

    public void setState(boolean checked, int color){
        try {
            // Applies only in the builder, where the table is selected or deselected as a whole.
            if(fb == null) return;
            // When unchecked, the colour is 0, a transparent fill.
            color = !checked ? 0 : color;
            General.makeTableBorder(ll_parent, color, Color.BLACK);
            // Clears the highlight on every cell after the table border changes.
            loLightTableFields();
        } catch (JSONException e) {
            Log.e("NormTable", e.toString());
        }
    }

    /**
     * Clears the highlight on the column Field of every cell in every row, using info.hlColor.
     */
    private void loLightTableFields() throws JSONException{
        for (JSONObject objRow : tableDataArray) {
            JSONArray arrFields = objRow.getJSONArray("colArray");
            for (int i = 0; i < arrFields.length(); i++) {
                JSONObject objField = arrFields.getJSONObject(i);
                Field field = (Field) objField.get("field");
                Common.hilightFields(field, false, info.hlColor);
            }
        }
    }

    /**
     * Touch handler for cells. In form render it returns true without acting. In the builder, a
     * down or up within 200 ms of the press is a tap passed to fb.onFieldTap, and a down also
     * highlights the tapped field's column. Longer presses and moves hand interception back to fb
     * and return false so the event carries on.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(fb == null) return true;
        long timeElapsed = event.getEventTime() - event.getDownTime();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(timeElapsed < 200){
                    fb.onFieldTap(v);
                    Field f = General.getFieldFromView(General.buildPageFieldList(fb.p.pFields), v);
                    if(f != null) highlightTableColumn(f);
                    return true;
                }

                fb.requestInterceptTouchEvent();
                return false;
            case MotionEvent.ACTION_UP:
                if(timeElapsed < 200){
                    fb.onFieldTap(v);
                    return true;
                }

                fb.requestInterceptTouchEvent();
                return false;
            case MotionEvent.ACTION_MOVE:
                fb.requestInterceptTouchEvent();
                return false;
        }

        return false;
    }

    /**
     * Each header view is its own drag handle, and when a drag ends the two positions are swapped
     * in the data.
     */
    private void setDraggableHeaderView(){
        for(int i=0; i<tableHeader2.getChildCount();i++){
            View headerView = tableHeader2.getChildAt(i);
            tableHeader2.setViewDraggable(headerView, headerView);
        }

        tableHeader2.setOnDragFinished((fromPosition, toPosition) -> swapColumn(fromPosition, toPosition));
    }

    /**
     * Swaps the two column dicts in the template row's colArray, so dragging from 0 to 2 swaps the
     * first and third columns and leaves the middle one in place. Other rows are not reordered.
     * The table is then rebuilt from the data.
     */
    private void swapColumn(int fromPosition, int toPosition) {
        try{
            tableHeader2.requestLayout();
            JSONObject row = tableDataArray.get(0);
            JSONArray headerArray = row.getJSONArray("colArray");

            ArrayList<JSONObject> list = new ArrayList<>();
            for(int i=0; i<headerArray.length(); i++){
                list.add(headerArray.getJSONObject(i));
            }
            Collections.swap(list, fromPosition, toPosition);

            JSONArray jsonArray2 = new JSONArray();
            for (JSONObject item : list) {
                jsonArray2.put(item);
            }

            row.remove("colArray");
            row.put("colArray", jsonArray2);
            rebuildTable();
        }catch (Exception e){
            Log.e("NormTable", e.toString());
        }

    }

    /**
     * After confirmation, removes the column whose Field id is delFldID from each row's colArray.
     * It then regenerates the rows from the template with makeData and rebuilds.
     */
    public void deleteColumn(int delFldID) {
        Utilities.customAlert(getContext(), "Confirm Delete Column", "Do you really want to delete this column?", getContext().getString(R.string.yes), getContext().getString(R.string.no), () -> {
            try{
                for(JSONObject row : tableDataArray){
                    JSONArray headerArray = row.getJSONArray("colArray");
                    // Rows with no columns are skipped.
                    if(headerArray.length() == 0) continue;
                    for(int i =0; i< headerArray.length(); i++){
                        JSONObject objField = headerArray.getJSONObject(i);
                        Field f = (Field) objField.get("field");
                        if(f.fldID == delFldID){
                            headerArray.remove(i);
                        }
                    }
                }

                tableHeader2.setTag(null);
                makeData();
                rebuildTable();
            }catch (Exception e){
                Log.e("NormTable", e.toString());
            }
        }, null);
    }

    /**
     * Evaluates disable rules for one cell while its row is being built. The values it sees are
     * fr's destination values plus this row's stored column values as fld_id, fld_name and
     * fld_value objects. They therefore reflect the row data, not unsaved control input.
     */
    private void checkCellDisabled(Field fldCell, JSONArray rowArray) throws JSONException{
        JSONArray valueArray = new JSONArray();
        for(int destIndex =0; destIndex <fr.getDest_value_list().length(); destIndex++){
            valueArray.put(fr.getDest_value_list().getJSONObject(destIndex));
        }

        for(int indexC =0; indexC < rowArray.length(); indexC++){
            JSONObject jo = rowArray.getJSONObject(indexC);
            Field f = (Field) jo.get("field");
            JSONObject cObj = new JSONObject();
            cObj.put("fld_id", f.fldID);
            cObj.put("fld_name", f.fldName);
            // A column with no stored value is offered to the rules as an empty string.
            Object val = jo.has("field_value") ? jo.get("field_value") : "";
            cObj.put("fld_value", val);
            valueArray.put(cObj);
        }

        boolean bDisabled=false;
        // The cell starts enabled on every build, and each disable-type action's result is then
        // passed to fr.setFieldDisabled in turn.
        fldCell.fldDisabled = General.numberWithBool(bDisabled);

        if(fldCell.fldCAs.length() > 0) {
            for(int caIndex=0; caIndex < fldCell.fldCAs.length(); caIndex++) {
                Object obj =fldCell.fldCAs.get(caIndex);
                if(obj instanceof ConditionalAction) {
                    ConditionalAction ca = (ConditionalAction) obj;
                    if (ca.caType != Constants.CATYPE_DISABLED) continue;
                    bDisabled = ca.evaluateCA(valueArray);
                    fr.setFieldDisabled(bDisabled, fldCell);
                }
            }
        }
    }

    /**
     * Lets the table body take focus itself, before its cells, when touched. Returning false
     * leaves the event for the cells and scrollers.
     */
    private void addtouchListener(){
        if(tableContent != null){
            tableContent.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            tableContent.setFocusable(true);
            tableContent.setFocusableInTouchMode(true);

            tableContent.setOnTouchListener((v, event) -> {
                v.requestFocusFromTouch();
                return false;
            });
        }
    }

    /**
     * Clears all highlights, then highlights the Field in each row whose id equals f's. Rows share
     * their column Field objects, so the same Field may be highlighted once per row.
     */
    public void highlightTableColumn(Field f){
        try{
            loLightTableFields();
            Field clickedField = f;
            for (JSONObject objRow : tableDataArray) {
                JSONArray arrFields = objRow.getJSONArray("colArray");
                for (int i = 0; i < arrFields.length(); i++) {
                    JSONObject objField = arrFields.getJSONObject(i);
                    Field field = (Field) objField.get("field");
                    if(field.fldID == clickedField.fldID) highLight(field, true);
                }
            }
        }catch (Exception e){
            Log.e("Hifgh", e.toString());
        }

    }

    private void highLight(Field fld, boolean b) {
        Common.hilightFields(fld, b, info.hlColor);
    }

    /**
     * Horizontal scroller whose tag is set in initializeViews. Only the one tagged content reacts
     * to scrolling.
     */
    class MyHorizontalScrollView extends HorizontalScrollView{
        public MyHorizontalScrollView(Context context) {
            super(context);
        }

        /**
         * Moves the header scroller to the same x as the content scroller, so the titles stay
         * lined up with their columns.
         */
        protected void onScrollChanged(int l, int t, int oldl, int oldt){
            String tag = (String) getTag();
            if(tag != null){
                if(tag.equals("content")){
                    horScrlHeader.scrollTo(l, 0);
                }
            }
        }
    }

    public void updateRawFields() {

    }

}
