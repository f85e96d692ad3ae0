/*
 * Builds PDF reports on Android's PdfDocument and shows the result in a PdfViewer dialog. One path
 * is synchronous: setupPDFPage sets the page geometry, then makePdf draws a header block and a
 * paginated table, writes a file named after the title in the Reports folder and opens the viewer.
 * The other path, loadSubjectData, starts one chain of five web requests per report row
 * (intervals, form data, queries, audit trail, events); each step stores its response in shared
 * fields and issues the next request. loadCount counts the chains still running, and a one-second
 * poll waits for zero before the file is written and shown. Pages come from getPage, which
 * finishes any open page first, and every drawing step advances the shared yPos cursor.
 */
package com.quadetec.datatrakdirect.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import androidx.fragment.app.FragmentManager;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.PdfViewer;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PdfDocument so the helpers call startPage, finishPage, writeTo and close on the instance
 * itself; after close no new page can be started, so each instance writes a single file.
 */
public class Pdf extends PdfDocument {

    /**
     * Context for the logo, strings and display density and for the request helpers; set by
     * makePdf or loadSubjectData.
     */
    private Context mContext;
    //USER INFO
    private Info info;

    /**
     * Page open for drawing; getPage and continueAfterLoad finish it before a new page is started
     * or the file is written.
     */
    private PdfDocument.Page currPage;
    private int pageno;
    private int nopages;
    /**
     * Margins, each a quarter of dpi after setSize (18 at 72 dpi); lmargin and tmargin also serve
     * as the left x offset and the top y offset.
     */
    private double lmargin;
    private double rmargin;
    private double tmargin;
    private double bmargin;
    /**
     * Usable width and height once setSize has subtracted the margins, in the units passed to
     * Utilities.dpToPx when a page is created.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Dots per inch used by setSize; values under 36 are replaced by 72.
     */
    private int dpi;
    /**
     * Vertical drawing cursor shared by all drawing methods: each draws at yPos and then moves it
     * down by what it drew plus spacing. The reports set it to 0 and a page break sets it to
     * tmargin.
     */
    private int yPos;
    private String title;
    private String desc;
    private int fontSize;
    private String headerTxt;
    private String mainFormName;
    private int pkID;
    private int subID;
    /**
     * Compared with FieldMode.SHOWDATA and FieldMode.PRINTDATA to decide whether stored values and
     * queries are read and whether radio fields are collected.
     */
    private int printMode;
    private JSONArray fldReportarray;
    private JSONObject tableDict;
    private boolean bUseFixed; //use for fields with fixed rows!
    private JSONArray fixedRowChoices;

    private JSONObject pdfFormData;
    /**
     * Stored values of the form, one entry per field; getFieldData matches entries by fld_id.
     */
    private JSONArray field_value_list;
    /**
     * Tables of the form; drawTable searches it by table_id.
     */
    private JSONArray form_table_list;
    /**
     * Intervals from the subject request, shared by all rows; used for visit captions and for
     * interval-based radio choices.
     */
    private JSONArray interval_list;
    private JSONArray allQueryList;
    private JSONArray allAuditList;
    private JSONArray eventList;
    /**
     * Number of request chains still running: each row adds one before its first request, a chain
     * takes one off where it ends or fails, and checkStudyLoadProgress waits for zero.
     */
    private int loadCount; //to load the actual form!

    //lets store the form data in a dict
    private JSONObject formData;
    /**
     * Fragment manager for the viewer after asynchronous loading; when it is null the file is
     * still written but nothing is shown.
     */
    private FragmentManager manager;

    /**
     * Page geometry stays zero until setupPDFPage or loadSubjectData calls setSize.
     */
    public Pdf() {

    }

    /**
     * Synchronous report path; setupPDFPage must run first, since the column width, first page and
     * header use the title, info and page size it sets. vHeaderArray holds objects with
     * header_text and vReportData holds one array per row of objects with col_text.
     */
    public void makePdf(Context vContext, JSONArray vHeaderArray, JSONArray vReportData, FragmentManager pageManager) {
        try {
            //get the col width
            int totalCol = vHeaderArray.length();
            // The usable width is split evenly between the columns: at 72 dpi pageWidth is 576, so
            // 576 - 2 * 18 = 540 and four columns get 135 each.
            double pageW = pageWidth - lmargin * 2;
            colWidth = (int) (pageW / totalCol);

            mContext = vContext;
            rptHeaders = vHeaderArray;
            rptData = vReportData;

            //create pdf - get first page
            currPage = getPage();
            Canvas page_canvas = currPage.getCanvas();
            Paint paint = new Paint();

            doHeader(title, desc);

            //add report data now
            addReportData(page_canvas, paint);

            // writeTo rejects a document that still has a page open, so the last page is finished
            // first.
            finishPage(currPage);

            // Common.mkFile supplies the output file in the Reports folder, named from the title.
            File fileout = Common.mkFile(mContext, "Reports", String.format("%s.pdf", title));
            try (FileOutputStream fos = new FileOutputStream(fileout)) {
                writeTo(fos);
            }
            // close releases the document; this instance cannot start pages after it.
            close();

            // The viewer gets the title as both its title and its fileName, the file name without
            // the .pdf extension.
            Bundle vPageArgs = new Bundle();
            vPageArgs.putString("title", title);
            vPageArgs.putString("fileName", title);

            PdfViewer pageFrag = new PdfViewer();
            pageFrag.setArguments(vPageArgs);
            pageFrag.show(pageManager, null);

        } catch (Exception e) {
            // Any failure here, JSON or write errors included, is only logged and no viewer is
            // shown.
            Log.e("MakePDF", e.toString());
        }
    }

    /**
     * Polls once a second until every request chain has ended. After that it writes
     * the file and shows the viewer.
     */
    private void checkStudyLoadProgress() {
        Log.e("LoadCounts", "" + loadCount);
        // Zero means every chain has ended, whether it succeeded or not.
        if (loadCount == 0) {
            continueAfterLoad();
        } else {
            // new Handler() binds to the calling thread's looper, so the poll repeats on the
            // thread that started it, once a second and with no limit on attempts.
            new Handler().postDelayed(this::checkStudyLoadProgress, 1000);
        }
    }

    /**
     * Asynchronous path: each rptData row carries a trans_id and gets its own chain, while vSubID
     * goes into the subject URL. The lists are reset so an earlier run does not carry over, and
     * setSize uses the current dpi, which becomes 72 when it was never set.
     */
    public void loadSubjectData(Context vContent, Info vInfo, JSONArray rptData, int vSubID, FragmentManager pageManager) {
        manager = pageManager;
        info = vInfo;
        mContext = vContent;
        allAuditList = new JSONArray();
        allQueryList = new JSONArray();
        eventList = new JSONArray();
        interval_list = new JSONArray();
        subID = vSubID;//required for the log forms - there is no enroll form id
        setSize();

        try {
            // With null or empty rptData no request is made and no poll starts, so no file is
            // written.
            if (rptData != null) {
                if (rptData.length() > 0) {
                    for (int i = 0; i < rptData.length(); i++) {
                        JSONObject rptRow = rptData.getJSONObject(i);
                        int transID = General.getIntFromObject(rptRow, "trans_id");
                        // Incremented before the request is issued, so the count is already above
                        // 0 when polling starts. It is decremented where the chain ends: in
                        // processEA, or at the step that fails.
                        loadCount++;//get the LVL object
                        APIHelper wsLVL = new APIHelper(mContext, info);
                        // The URL depends only on subID, so every row asks for the same subject's
                        // interval list.
                        String url = String.format("%s/subject/4/%s", info.wsURL, subID);
                        wsLVL.jsonObjectLongGetRequest(url, (jsonObject, success) -> {
                            if (success) {
                                processLVL(jsonObject, transID);
                            } else {
                                loadCount--;
                            }
                        });
                    }
                    //check the load before continuing!
                    checkStudyLoadProgress();
                }
            }
        } catch (Exception e) {
            Log.e("loadSubjectData", e.toString());
        }
    }

    private void continueAfterLoad() {
        if (currPage != null) {
            finishPage(currPage);
        }

        File fileout = Common.mkFile(mContext, "Reports", String.format("%s.pdf", title));

        try {
            try (FileOutputStream fos = new FileOutputStream(fileout)) {
                writeTo(fos);
            }
            close();

            Bundle vPageArgs = new Bundle();
            vPageArgs.putString("title", title);
            vPageArgs.putString("fileName", title);

            PdfViewer pageFrag = new PdfViewer();
            pageFrag.setArguments(vPageArgs);

            if (manager == null) {
                return;
            }
            pageFrag.show(manager, null);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of a chain: stores the interval list and then asks for the form record of
     * transID. interval_list is overwritten by each row's response.
     */
    private void processLVL(JSONObject loadObject, int transID) {
        String rsp_error = General.getErrorFromObject(loadObject);
        // An error text in the response ends the chain here, so the count drops.
        if (!rsp_error.isEmpty()) {
            loadCount--;
            return;
        }

        JSONArray lvlList = General.getJsonArrayFormObject(loadObject, "int_list");
        // processLFD reads this list to find the visit caption, so it must be stored before the
        // form request is issued.
        interval_list = lvlList;

        //now load the form
        APIHelper wsProcessLFD = new APIHelper(mContext, info);
        String url = String.format("%s/form/7/%s", info.wsURL, transID);
        wsProcessLFD.jsonObjectLongGetRequest(url, (jsonObject, success) -> {
            if(success) {
                try {
                    processLFD(jsonObject, transID);
                } catch (Exception e) {
                    // The exception comes before the query request is issued, so the chain ends
                    // here and the count drops.
                    Log.e("processLFD", e.toString());
                    loadCount--;
                }
            } else {
                loadCount--;
            }
        });
    }

    /**
     * Stores the form's tables, data, values and name, derives the visit caption and the page
     * header text, then starts the query request. Each row's response replaces these shared
     * fields.
     */
    private void processLFD(JSONObject loadObject, int transID) throws Exception {
        String rsp_error = General.getErrorFromObject(loadObject);
        if(!rsp_error.isEmpty()) { loadCount--; return; }

        String visitName = "";
        form_table_list = General.getJsonArrayFormObject(loadObject, "form_table_list");
        formData = General.getJsonObjectFormObject(loadObject, "form_data");
        pdfFormData = General.getJsonObjectFormObject(loadObject, "pdf_form_data_dict");
        field_value_list = General.getJsonArrayFormObject(loadObject, "field_value_list");
        mainFormName = General.getStringFromObject(loadObject, "form_name");
        String vSite = General.getStringFromObject(loadObject, "site_name");
        String vSub = General.getStringFromObject(loadObject, "sub_profile_id");
        String vVer = General.getStringFromObject(loadObject, "ver_txt");
        int vEnrollID = General.getIntFromObject(loadObject, "enroll_form_id");
        int formID = General.getIntFromObject(loadObject, "form_id");
        int intID = General.getIntFromObject(loadObject, "int_id");
        int veeID = General.getIntFromObject(loadObject, "vee_id");
        // Caption choice: enrollment when enroll_form_id equals form_id; else variable/unscheduled
        // when vee_id is positive; else the matching interval's int_name when int_id is positive,
        // empty if none matches; else the log form caption. Example: int_id 5, vee_id 0 and an
        // interval with int_id 5 named Week 2 gives Week 2.
        if (vEnrollID == formID) {
            visitName = mContext.getString(R.string.enrollment_form);
        } else {
            if (intID > 0 || veeID > 0) {
                if (veeID > 0) {
                    visitName = String.format("%s/%s", mContext.getString(R.string.variable), mContext.getString(R.string.unscheduled));
                } else {
                    //get the display caption!
                    for (int i = 0; i < interval_list.length(); i++) {
                        JSONObject intObject = interval_list.getJSONObject(i);
                        int vIntID = General.getIntFromObject(intObject, "int_id");
                        if (vIntID == intID) {
                            visitName = General.getStringFromObject(intObject, "int_name");
                            break;
                        }
                    }
                }
            } else {
                visitName = mContext.getString(R.string.log_form);
            }
        }

        // The text combines site, subject profile id, visit caption, form name and version text
        // from this response.
        headerTxt = String.format("Site: %s - Subject: %s - Visit: %s - Form: %s - Version: %s",
                vSite, vSub, visitName, mainFormName, vVer);

        // transID and the form name travel as arguments because mainFormName is shared by all
        // chains running at once.
        continueWithLoad(transID, mainFormName);
    }

    /**
     * Third request of the chain: the queries raised on this transaction.
     */
    private void continueWithLoad(int transID, String formName) {
        APIHelper wsProcessLQ = new APIHelper(mContext, info);
        String url = String.format("%s/query/4/%s", info.wsURL, transID);
        wsProcessLQ.jsonObjectLongGetRequest(url, (queryObj, success) -> {
            if (success) {
                processLQ(queryObj, transID, formName);
            } else {
                loadCount--;
            }
        });
    }

    /**
     * Stores the form's query list, then requests the audit trail of the same transaction.
     */
    private void processLQ(JSONObject queryObj, int transID, String formName) {
        String rsp_error = General.getErrorFromObject(queryObj);
        if (!rsp_error.isEmpty()) {
            loadCount--;
            return;
        }
        // Replaced by each row's response, like the other shared lists.
        allQueryList = General.getJsonArrayFormObject(queryObj, "form_query_list");

        //now get the audit trails
        APIHelper wsProcessFCA = new APIHelper(mContext, info);
        String url = String.format("%s/form/8/%s", info.wsURL, transID);
        wsProcessFCA.jsonObjectLongGetRequest(url, (jsonObject, success) -> {
            if(success) {
                processFCA(jsonObject, transID, formName);
            } else {
                loadCount--;
            }
        });
    }

    /**
     * Stores the field change list and requests the event list, the last step of the chain.
     */
    private void processFCA(JSONObject changeObj, int transID, String formName) {
        String rsp_error = General.getErrorFromObject(changeObj);
        if(!rsp_error.isEmpty()) { loadCount--; return; }

        //all audit trail
        allAuditList = General.getJsonArrayFormObject(changeObj, "record_change_list");

        APIHelper wsProcessEA = new APIHelper(mContext, info);
        String url = String.format("%s/form/9/%s", info.wsURL, transID);
        wsProcessEA.jsonObjectLongGetRequest(url, (jsonObject, success) -> {
            if(success) {
                try {
                    mainFormName = formName; //the other rows' chains may have replaced it meanwhile
                    processEA(jsonObject);
                } catch (Exception e) {
                    // processEA has already lowered loadCount on entry, so a failure here is only
                    // logged.
                    Log.e("processEA", e.toString());
                }
            } else {
                loadCount--;
            }
        });
    }

    /**
     * An error response ends the chain with no pages for this row; otherwise three pages are
     * added, in event, audit and query order.
     */
    private void processEA(JSONObject eventObject) throws Exception {
        // Decremented first, so the count drops even when the response holds an error or a report
        // throws. Each report below opens its own page.
        loadCount--;
        String rsp_error = General.getErrorFromObject(eventObject);
        if(!rsp_error.isEmpty()) { return; }

        //got the event list
        eventList = General.getJsonArrayFormObject(eventObject, "event_list");

        //load the events
        doEventReport();
        //load the field audits
        doAuditReport();
        //load the queries
        doQueryReport();
    }

    //for the records section
    private void doEventReport() throws Exception {
        // getPage finishes the previous page, so each report begins on a fresh page with the
        // cursor at the top.
        currPage = getPage();
        yPos = 0;

        // processFCA restored mainFormName to this chain's form name just before this runs.
        String head_txt = String.format("%s - Event Report", mainFormName);
        String desc_txt = String.format("%s", "This report lists all events that have occurred with this record.");
        doHeader(head_txt, desc_txt);

        //event report headers
        JSONArray rptHeaders = new JSONArray();
        // Column descriptions in the header_alignment and header_text shape of makePdf's header
        // array, held in a local array separate from the rptHeaders field.
        JSONObject hObj;
        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Event Date");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Event Description");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "User");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Form Status");
        rptHeaders.put(hObj);
    }

    private void doAuditReport() throws Exception {
        // Same page start as the event report: the previous page is finished and the cursor reset.
        currPage = getPage();
        yPos = 0;

        String head_txt = String.format("%s - Field Change Audit", mainFormName);
        String desc_txt = String.format("%s", "This report lists all changes made to any field on the current form.");
        doHeader(head_txt, desc_txt);

        //field change audit headers
        JSONArray rptHeaders = new JSONArray();
        // Seven column descriptions, each aligned to the start.
        JSONObject hObj;
        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Date of Change");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Field");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "New Value");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Old Value");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Reason");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "User");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Field");
        rptHeaders.put(hObj);
    }

    /**
     * Declares only JSONException, since the JSON puts are the only checked calls here.
     */
    private void doQueryReport() throws JSONException {
        currPage = getPage();
        yPos = 0;

        String head_txt = String.format("%s - Query Report", mainFormName);
        String desc_txt = String.format("%s", "This report lists all queries and their status for the current form.");
        doHeader(head_txt, desc_txt);

        //query report - everything is in the Query List!
        JSONArray rptHeaders = new JSONArray();
        // Nine column descriptions, each aligned to the start.
        JSONObject hObj;
        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Ref");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "ID");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Status");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Date");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Type");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Field");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Description");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Author");
        rptHeaders.put(hObj);

        hObj = new JSONObject();
        hObj.put("header_alignment", Gravity.START);
        hObj.put("header_text", "Table");
        rptHeaders.put(hObj);
    }

    /**
     * Draws the header row, then each data row, and moves to a new page with repeated headers when
     * the next row would pass the bottom of the page.
     */
    private void addReportData(Canvas page_canvas, Paint paint) throws Exception {

        addReportHeaders(page_canvas, paint);

        // A 4-unit gap under the header rule before the first data row.
        yPos = yPos + Utilities.dpToPx(4);
        // Replaced by the new page's canvas after a break, so later rows draw on the page that is
        // open.
        Canvas tempCanvas = page_canvas;

        for (int r = 0; r < rptData.length(); r++) {
            //data
            JSONArray rArray = rptData.getJSONArray(r);
            //check the Y pos before adding the row!
            //get the max row height! - bypass almost the same code as drawing it
            maxHeight = getMaxRowHeight(rArray, false);
            // The row's bottom plus tmargin is converted back with pxToDp and compared with
            // pageHeight; at 72 dpi, where pageHeight is 756, a value of 760 starts a new page.
            int totalY = yPos + maxHeight + (int) tmargin;

            if(Utilities.pxToDp(totalY) > pageHeight) {
                try {
                    // Content on a continuation page starts at tmargin rather than at 0.
                    yPos = (int) tmargin;
                    //getPage finishes the current page
                    currPage = getPage();
                    tempCanvas = currPage.getCanvas();
                    addReportHeaders(tempCanvas, paint);

                } catch (Exception e) {
                    Log.e("Addreport", e.toString());
                }
            }
            // drawColumn raises rowHeight to the tallest cell, so it is cleared before each row.
            rowHeight = 0;
            // Cells start 5 units right of the left margin and step by colWidth; the x is
            // converted with dpToPx when drawn.
            int cellX = (int)lmargin + 5;
            for (int rc = 0; rc < rArray.length(); rc++) {
                JSONObject rObj = rArray.getJSONObject(rc);
                //for word wrapping!
                String cellText = General.getStringFromObject(rObj, "col_text");
                drawColumn(tempCanvas, cellText, Utilities.dpToPx(cellX));
                cellX += colWidth;
            }
            //increase Y depending on the height of row!
            yPos = yPos + rowHeight + Utilities.dpToPx(2);
        }
    }

    /**
     * Finishes the open page, if any, and starts one sized from pageWidth and pageHeight through
     * dpToPx, always with page number 1. The caller must store the result in currPage, because the
     * next call finishes whatever currPage holds.
     */
    private PdfDocument.Page getPage() {

        if(currPage != null) { finishPage(currPage); }

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(Utilities.dpToPx(pageWidth), Utilities.dpToPx(pageHeight), 1).create();
        return startPage(pageInfo);
    }

    /**
     * Draws a rule in info.segColor, the header cells of rptHeaders and a second rule under them,
     * moving yPos past all three.
     */
    private void addReportHeaders(Canvas page_canvas, Paint paint) throws Exception {

        //HEADERS
        paint.setColor(info.segColor);
        // The rule is 3 units thick and yPos moves 2 units below it before the header text.
        int lineHeight = 3; //3dp
        paint.setStrokeWidth(Utilities.dpToPx(lineHeight));
        page_canvas.drawLine((float)lmargin, yPos,
                Utilities.dpToPx((int) (pageWidth - lmargin)), yPos, paint);
        //white space
        yPos = yPos + Utilities.dpToPx(lineHeight-1);
        //headers
        maxHeight = getMaxRowHeight(rptHeaders, true);
        rowHeight = 0;
        int cellX = (int)lmargin + 5;
        for(int c = 0; c < rptHeaders.length(); c++) {
            JSONObject hObj = rptHeaders.getJSONObject(c);
            String headerText = General.getStringFromObject(hObj, "header_text");
            drawColumn(page_canvas, headerText, Utilities.dpToPx(cellX));
            cellX += colWidth;
        }
        yPos = yPos + rowHeight + Utilities.dpToPx(2);

        page_canvas.drawLine((float)lmargin,
                yPos,
                Utilities.dpToPx((int) (pageWidth- rmargin -3.0)), yPos, paint);
    }

    /**
     * Draws one line of text centred across the canvas clip bounds and moves yPos below it by the
     * text height plus tmargin. The colour picks the size: green text, used for the date, is 11,
     * anything else 15.
     */
    private void drawCenter(Canvas canvas, Paint paint, String text, int color) {
        paint.setTextAlign(Paint.Align.LEFT);
        int fontSize = 15;
        if (color == Color.GREEN) { fontSize = 11; }
        paint.setTextSize(Utilities.dpToPx(fontSize));
        paint.setColor(color);

        Rect bounds = canvas.getClipBounds();
        RectF r = new RectF(bounds);

        // r.right first holds the text width, then r.left moves in by half the spare width: a
        // 200-wide text on a 600-wide clip starts 200 in.
        r.right = paint.measureText(text, 0, text.length());
        r.bottom = paint.descent() - paint.ascent();
        r.left += (bounds.width() - r.right) / 2.0f;
        // ascent is negative, so yPos - ascent puts the baseline one ascent below yPos and the
        // tops of the glyphs at yPos.
        canvas.drawText(text, r.left, yPos - paint.ascent(), paint);
        yPos = (int)(yPos + r.bottom + tmargin);
    }

    /**
     * Height of the tallest cell drawn in the current row; reset to 0 before each row.
     */
    private int rowHeight;
    /**
     * Width of one column, set in makePdf from the number of headers.
     */
    private int colWidth;
    /**
     * Tallest cell height of the row about to be drawn, from getMaxRowHeight; drawColumn pads
     * shorter cells toward it.
     */
    private int maxHeight;

    /**
     * Wraps the text to the column width with a centred StaticLayout and draws it at x and yPos,
     * padded down so it sits midway in a row of height maxHeight. Its paint and width match
     * getMaxRowHeight, so the measured and drawn heights agree.
     */
    private void drawColumn(Canvas canvas, String text, int x) {

        float fontPixelSize = mContext.getResources().getDisplayMetrics().density;
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(61, 61, 61));
        // 14 scaled by the display density, so the text size follows the device density.
        textPaint.setTextSize((int)(14 * fontPixelSize));
        textPaint.setShadowLayer(1, 0, 1, Color.WHITE);

        int colW = colWidth;

        int columnWidth = Utilities.dpToPx(colW);
        //how much space in height?
        StaticLayout staticLayout = new StaticLayout(text, textPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, (float) 1, (float) 0,false);
        int rHeight = staticLayout.getHeight();
        this.rowHeight = (this.rowHeight == 0) ? rHeight : this.rowHeight;
        //the rowHeight is the max of height! Since width is the same, we only get max height for the entire row!
        this.rowHeight = Math.max(this.rowHeight, rHeight);

        int extraHeight = 0;
        // Example: maxHeight 60 and a 20-high cell leave 40 spare, giving a yPad of 20.
        if (maxHeight > rHeight) { extraHeight = (maxHeight - rHeight); }
        int yPad = extraHeight;
        if (extraHeight > 0) {
            yPad = extraHeight / 2;
        }
        // save and restore undo the translate, so the next cell starts from the unshifted canvas.
        canvas.save();
        int xPos = x;
        canvas.translate(xPos, yPos + yPad);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Measures each cell with the same paint and width as drawColumn and returns the tallest
     * layout height; an empty array gives 0. bHeader selects header_text or col_text.
     */
    private int getMaxRowHeight(JSONArray rArray, boolean bHeader) throws Exception {
        int maxHeight = 0;
        for (int rc = 0; rc < rArray.length(); rc++) {
            JSONObject rObj = rArray.getJSONObject(rc);
            String fString = (bHeader) ? "header_text" : "col_text";
            //for word wrapping!
            String cellText = General.getStringFromObject(rObj, fString);

            float fontPixelSize = mContext.getResources().getDisplayMetrics().density;
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.rgb(61, 61, 61));
            textPaint.setTextSize((int)(14 * fontPixelSize));
            textPaint.setShadowLayer(1, 0, 1, Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            int colW = colWidth;

            int columnWidth = Utilities.dpToPx(colW);
            //how much space in height?
            StaticLayout staticLayout = new StaticLayout(cellText, textPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, (float) 1, (float) 0,false);
            int rHeight = staticLayout.getHeight();
            maxHeight = (maxHeight == 0) ? rHeight : maxHeight;
            maxHeight = Math.max(maxHeight, rHeight);
        }
        return maxHeight;
    }

    /**
     * Wraps a text that may be long to the canvas width less 16 density-scaled units, draws it
     * centred from lmargin at yPos, then moves yPos below it plus tmargin.
     */
    private void drawCenter2(Canvas canvas, Paint paint, String text) {
        float fontPixelSize = mContext.getResources().getDisplayMetrics().density;
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(61, 61, 61));
        textPaint.setTextSize((int)(14 * fontPixelSize));
        textPaint.setShadowLayer(1, 0, 1, Color.WHITE);
        //width is the canvas width minus padding
        int paddingPx = (int) (16 * fontPixelSize);

        // The canvas width in pixels is used here, not the pageWidth field.
        int pageWidth = canvas.getWidth();

        int columnWidth = pageWidth - paddingPx;
        //how much space in height?
        StaticLayout staticLayout = new StaticLayout(text, textPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, (float) 1, (float) 0,false);
        int rowHeight = staticLayout.getHeight();
        canvas.save();
        canvas.translate((float) lmargin, yPos);
        staticLayout.draw(canvas);
        canvas.restore();
        yPos = ((int)(yPos + rowHeight + tmargin));
    }

    /**
     * Stores title, description, info and dpi, then derives the page geometry; must be called
     * before makePdf.
     */
    public void setupPDFPage(int vDpi, Info vInfo, String vTitle, String vDesc) {
        info = vInfo;
        this.title = vTitle;
        this.desc = vDesc;
        dpi = vDpi;

        setSize();
    }

    /**
     * Letter page of 8.5 by 11 inches at dpi, with quarter-inch margins taken from both axes. At
     * 72 dpi: margins 18, width 612 - 36 = 576, height 792 - 36 = 756.
     */
    private void setSize() {
        if (dpi < 36) { dpi = 72;} // if DPI < 36, we need to default to 72
        fontSize = 12;
        pageno = 1;
        nopages = 0;
        lmargin = dpi * 0.25;
        rmargin = dpi * 0.25;
        tmargin = dpi * 0.25;
        bmargin = dpi * 0.25;
        pageWidth = (int) (8.5 * dpi);
        pageHeight = 11 * dpi;
        pageWidth = (int) (pageWidth - lmargin - rmargin);
        pageHeight = (int) (pageHeight - tmargin - bmargin);
    }

    /**
     * Draws the page header at yPos on currPage, which must be open: a 100-unit logo centred
     * horizontally, the bold heading, the current date and time, and the wrapped description.
     */
    private void doHeader(String vHeaderText, String vDesc) {
        Canvas page_canvas = currPage.getCanvas();
        // The pattern joins info's date and time formats with a space and is applied in the device
        // locale.
        String pattern = String.format("%s %s", info.dateFmtX,
                info.timeFmtX);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        String dateAdded = sdf.format(new Date());

        int logoSize = 100;
        // Centres a 100-wide square: at pageWidth 576 the x is 288 - 50 = 238, converted with
        // dpToPx when drawn.
        int xPos = (pageWidth / 2) - (logoSize / 2);
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo),
                Utilities.dpToPx(logoSize), Utilities.dpToPx(logoSize), false);
        page_canvas.drawBitmap(bitmap, Utilities.dpToPx(xPos), yPos, null);

        // yPos gains the logo height plus its own earlier value; from 0 the heading starts right
        // under the logo.
        yPos = yPos + Utilities.dpToPx(logoSize) + yPos;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        //print heading
        drawCenter(page_canvas, paint, vHeaderText, Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setColor(Color.GREEN);
        drawCenter(page_canvas, paint, dateAdded, Color.GREEN);
        paint.setColor(Color.BLACK);
        drawCenter2(page_canvas, paint, vDesc);
    }

    /**
     * Header descriptions (header_text) given to makePdf, read by addReportHeaders and
     * getMaxRowHeight.
     */
    private JSONArray rptHeaders;
    /**
     * Row arrays of col_text objects given to makePdf and drawn by addReportData.
     */
    private JSONArray rptData;
    /**
     * Number of radio fields collected in PRINTDATA mode.
     */
    private int fieldCounter;

    /**
     * Dispatches one form field to the drawer for its type. In SHOWDATA mode the raw value and its
     * decoded caption are looked up first; select fields get the caption, the other value types
     * the raw value, and label, image, signature, separator and table fields none. Types not
     * listed draw nothing.
     */
    private void drawField(Field field_desc, int i_tran, int pk_id) throws Exception {

        String valueField = "";
        String valueCaption = "";

        if (printMode == FieldMode.SHOWDATA) {
            valueField = getFieldData(field_desc, false);
            valueCaption = getFieldData(field_desc, true);
        }

        if (field_desc.fType == FType.LABEL) {
            drawLabel(field_desc, i_tran, pk_id);

        } else if (field_desc.fType == FType.RADIO) {
            drawRadio(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.DATETIME || field_desc.fType == FType.PARTDATE) {
            drawDateTime(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.TEXT || field_desc.fType == FType.NUMBER
                || field_desc.fType == FType.EMAIL || field_desc.fType == FType.BARCODE) {
            drawText(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.CHECK) {
            drawCheck(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.IMAGELABEL) {
            drawImageLabel(field_desc, i_tran, pk_id);

        } else if (field_desc.fType == FType.SIGNATURE || field_desc.fType == FType.SKETCHPAD) {
            drawSignature(field_desc, i_tran, pk_id);

        } else if (field_desc.fType == FType.IMAGE) {
            drawImage(field_desc, i_tran, pk_id);

        } else if (field_desc.fType == FType.MEMO) {
            drawMemo(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.SEP) {
            drawSep(field_desc, pk_id);

        } else if (field_desc.fType == FType.SLIDER) {
            drawSlider(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.PAINSCALE) {
            drawPainScale(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.VSLIDER) {
            drawVSlider(field_desc, i_tran, pk_id, valueField);

        } else if (field_desc.fType == FType.TABLE) {
            drawTable(field_desc, i_tran, pk_id);

        } else if (field_desc.fType == FType.SELECT) {
            drawSelect(field_desc, i_tran, pk_id, valueCaption);
        }
    }

    private void drawVSlider(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {
        int x = pk_id;
        // checkQuery returns i_tran, so x holds i_tran from here on.
        x = checkQuery(field_desc, i_tran, x, field_desc.fldSize);

        int frameHeight = field_desc.fldHeight; //height of page
        int sliderWidth = field_desc.fldWidth;
    }

    /**
     * In SHOWDATA mode scans form_table_list for the entry whose table_id equals the field's
     * fldID, stopping at the first match.
     */
    private void drawTable(Field field_desc, int i_tran, int pk_id) throws Exception {
        if (printMode == FieldMode.SHOWDATA) {
            for (int i = 0; i < form_table_list.length(); i++) {

                int table_id = General.getIntFromObject(form_table_list.getJSONObject(i), "table_id");

                if (table_id == field_desc.fldID) {
                    break;
                }
            }
        }
    }

    private void drawPainScale(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {
        int x = pk_id;
        x = checkQuery(field_desc, i_tran, x, 25);

        int imgHeight = field_desc.fldHeight;
        int imgWidth = field_desc.fldWidth;
    }

    private void drawSlider(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {

        int x = pk_id;
        int sliderWidth = field_desc.fldHeight;
        x = checkQuery(field_desc, i_tran, x, sliderWidth);
    }

    /**
     * Values of printMode: SHOWDATA turns on value lookup and query scanning, and PRINTDATA makes
     * drawRadio collect the field.
     */
    class FieldMode {
        public final static int SHOWDATA = 2;
        public final static int PRINTDATA = 3;
    }

    /**
     * Builds the choice list; in SHOWDATA mode it returns early for an unanswered radio, and in
     * PRINTDATA mode it counts the field and appends it to fldReportarray.
     */
    private void drawRadio(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {

        int calcY = pk_id;
        int x = pk_id;
        calcY = x + field_desc.fldHeight;
        x = checkQuery(field_desc, i_tran, x, field_desc.fldHeight);

        JSONArray choiceArray = field_desc.fldChoices;
        // fldSpecial 1 replaces the field's own choices with one per interval, value int_id and
        // text int_name, such as value 5 with text Week 2.
        if (field_desc.fldSpecial == 1) {
            //use the interval list
            choiceArray = new JSONArray();
            for (int i = 0; i < interval_list.length(); i++) {
                JSONObject iObj = interval_list.getJSONObject(i);
                String iValue = General.getStringFromObject(iObj, "int_id");
                String iText = General.getStringFromObject(iObj, "int_name");
                JSONObject rObj = new JSONObject();
                rObj.put("value", iValue);
                rObj.put("text", iText);
                choiceArray.put(rObj);
            }
        }

        int colHeight = 0;
        if (printMode == FieldMode.SHOWDATA) {
            // A null value is treated as empty, and an empty or blank answer stops here.
            if (valueField == null) { valueField = ""; }
            if (valueField.trim().isEmpty()) {
                return;
            }
        }

        if (printMode == FieldMode.PRINTDATA) {
            calcY = 4 + field_desc.fldHeight;
            colHeight = field_desc.fldHeight;
            x = field_desc.fldWidth;
            fieldCounter = fieldCounter + 1;

            fldReportarray.put(field_desc);
        }
    }

    /**
     * Image labels go through the same handling as images.
     */
    private void drawImageLabel(Field field_desc, int i_tran, int pk_id) {
        drawImage(field_desc, i_tran, pk_id);
    }

    /**
     * Signature and sketchpad fields both reach this and are handled like images.
     */
    private void drawSignature(Field field_desc, int i_tran, int pk_id) {
        drawImage(field_desc, i_tran, pk_id);
    }

    private void drawImage(Field field_desc, int i_tran, int pk_id) {
        int imgHeight = field_desc.fldHeight;
        int imgWidth = field_desc.fldWidth;
    }

    private void drawMemo(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {

        int calcY = pk_id;
        int x = pk_id;
        calcY = x + field_desc.fldSize;
        x = checkQuery(field_desc, i_tran, x, field_desc.fldSize);

        int memoHeight = field_desc.fldHeight;
        int memoWidth = field_desc.fldWidth;
    }

    private void drawSep(Field field_desc, int y) {
        int sepHeight = field_desc.fldHeight;
    }

    /**
     * In SHOWDATA mode walks the field's queries until the first whose qu_status is not 2. It
     * returns i_tran whatever x and fieldHeight are, so callers that assign the result to x get
     * i_tran.
     */
    private int checkQuery(Field field_desc, int i_tran, int x, int fieldHeight) throws Exception {

        if (printMode == FieldMode.SHOWDATA) {
            if (field_desc.fldQueryArray != null) {
                if (field_desc.fldQueryArray.length() != 0) {
                    //stop at the first query whose status is not 2
                    for (int i = 0; i < field_desc.fldQueryArray.length(); i++) {

                        JSONObject queryObject = field_desc.fldQueryArray.getJSONObject(i);

                        int status = General.getIntFromObject(queryObject, "qu_status");
                        if (status != 2) {
                            break;
                        }
                    }
                }
            }
        }

        return i_tran;

    }

    private void drawDateTime(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {

        int calcY = pk_id;
        int x = pk_id;
        calcY = x + field_desc.fldHeight;
        x = checkQuery(field_desc, i_tran, x, field_desc.fldHeight);

        int fieldHeight = field_desc.fldHeight;
        int fieldWidth = field_desc.fldWidth;

        if (printMode == FieldMode.SHOWDATA) {
            // In SHOWDATA mode valueField must not be null, since trim is called on it.
            boolean bEmpty = valueField.trim().isEmpty();
        }
    }

    private void drawText(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {

        int calcY = pk_id;
        int x = pk_id;
        calcY = x + field_desc.fldHeight;
        x = checkQuery(field_desc, i_tran, x, field_desc.fldHeight);

        int fieldHeight = field_desc.fldHeight;
        int fieldWidth = field_desc.fldWidth;
    }

    private void drawSelect(Field field_desc, int i_tran, int pk_id, String valueCaption) throws Exception {

        int calcY = pk_id;
        int x = pk_id;
        calcY = x + field_desc.fldHeight;

        x = checkQuery(field_desc, i_tran, x, field_desc.fldHeight);

        int height = field_desc.fldHeight;
        int width = field_desc.fldWidth;
    }

    private void drawCheck(Field field_desc, int i_tran, int pk_id, String valueField) throws Exception {

        int calcY = pk_id;
        int x = pk_id;
        calcY = x + field_desc.fldHeight;
        x = checkQuery(field_desc, i_tran, x, field_desc.fldHeight);

        String fieldLabel = "";
        // A missing checkbox caption becomes empty text.
        if (field_desc.fldCBText != null) {
            fieldLabel = field_desc.fldCBText;
        }

        if (printMode == FieldMode.SHOWDATA) {
            // Only a stored value of exactly 1 counts as checked; any other text does not.
            boolean bChecked = valueField.equals("1");
        }
    }

    /**
     * Returns fld_value, or fld_value_decode when bAddCaption is set, from the first
     * field_value_list entry whose fld_id equals the field's fldID; fields with fldSpecial 1
     * always return fld_value. No match returns empty. Example: fldID 12 with an entry whose
     * fld_value is 2 and fld_value_decode is Yes gives Yes for a caption and 2 otherwise.
     */
    private String getFieldData(Field field_desc, boolean bAddCaption) throws Exception {

        String value = "";
        for (int i = 0; i < field_value_list.length(); i++) {
            JSONObject fieldValue = field_value_list.getJSONObject(i);
            //check if the field is the same as the record id
            int fldID = General.getIntFromObject(fieldValue, "fld_id");
            if (fldID == field_desc.fldID) {
                //check the valueField
                if (field_desc.fldSpecial == 1) {
                    //its the lf_id in value
                    value = General.getStringFromObject(fieldValue, "fld_value");
                } else {
                    value = (bAddCaption) ? General.getStringFromObject(fieldValue, "fld_value_decode")
                            : General.getStringFromObject(fieldValue, "fld_value");
                }
                break;
            }
        }
        return value;
    }

    /**
     * Records the table dictionary and whether rows are fixed, then hands over to drawTable2. With
     * fixed rows the row choices come from the first column's choices, so fldTableFields must hold
     * at least one entry or getJSONObject(0) throws.
     */
    private void drawTableField(Field field_desc, int i_tran, int pk_id, JSONObject tDictObject) throws Exception {

        tableDict = tDictObject; //given the __tableDict! we can get the table record to be drawn!

        if (field_desc.fldTableFixedRows == 1) {
            bUseFixed = true; //there is an entry for each fixed row item!
            //really use the lf choices
            JSONObject firstItemObject = field_desc.fldTableFields.getJSONObject(0);
            JSONArray choiceArray = General.getJsonArrayFormObject(firstItemObject, "choices");
            fixedRowChoices = choiceArray;

        } else {
            bUseFixed = false; //determined by the number of site records per session
        }

        drawTable2(field_desc, i_tran, pk_id);
    }

    private void drawTable2(Field field_desc, int i_tran, int pk_id) {

    }

    /**
     * Uses the column's fname as a key into the field value object and returns the object stored
     * under it.
     */
    private JSONObject getTableColValue(JSONObject mainColObj, JSONObject fr_fieldvalueObject) {
        String fieldName = General.getStringFromObject(mainColObj, "fname");
        return General.getJsonObjectFormObject(fr_fieldvalueObject, fieldName);
    }

    private void drawLabel(Field field_desc, int i_tran, int pk_id) {

    }


}
