/*
 * Builds a case report form PDF: it loads a record's form data, queries, field audit trail and
 * events from the web service through chained asynchronous requests, then draws every page's
 * fields onto a Pdf and appends the reports that the print mode selects. loadSubjectData starts
 * one request chain per interval record and counts the open chains in loadCount, polling until all
 * have finished before it notifies the listener. loadPDFFormData is the single-record path; it
 * ends when LoadFormImages fires the CallBack. displayCRF reads the shared fields these loads fill
 * (f, field_value_list, form_table_list, the query, audit and event lists, formImages), so it must
 * run after them. It writes Reports/CaseReportForm.pdf, or IC_CRF.pdf when bIC is set.
 */
package com.quadetec.datatrakdirect.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnSuccess;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of one print job across its asynchronous loads and the drawing pass; the request
 * callbacks and the drawing code share its fields.
 */
public class PdfForm {

    /**
     * Saved values of the record; each entry carries fld_id, fld_value and fld_value_decode, and
     * getFieldData scans it by fld_id.
     */
    public JSONArray field_value_list;
    /**
     * A value of 3 sends loadPDFFormData down the subject path; any other value builds the form
     * from formData.
     */
    public int formType;

    public Form f;
    public int level;
    public int mainFormID;
    public String mainFormName;
    public int pkID;
    public JSONArray form_table_list;
    public boolean bSingle, bIC;
    /**
     * Selects what displayCRF fills in and appends: 2 draws saved values and adds query, audit and
     * event reports; 3 draws a blank form and adds the data dictionary and validation reports; 4
     * draws saved values with no extra reports.
     */
    public int printMode;
    public JSONObject pdfFormData;

    private CallBack callBack;

    private int colWidth;

    /**
     * Number of record request chains still running; loadSubjectData raises it once per interval,
     * and each chain lowers it exactly once, either where it stops or in processEA.
     */
    private int loadCount;
    private int pageno;
    private int nopages;
    private double lmargin;
    private double rmargin;
    private double tmargin;
    private double bmargin;
    private int dpi;
    private Pdf pdf;
    private int fontSize;
    private int pageWidth;
    private int subID;
    private JSONArray rptHeaders;
    private JSONArray rptData;
    private JSONArray ma;
    private int levelID;
    private String title;
    private String desc;
    private int pageHeight;
    private int maxHeight;
    private int rowHeight;
    private int yPos;
    private boolean bUseFixed;
    private JSONObject tableDict;
    private JSONArray fixedRowChoices;
    /**
     * Each finished record chain assigns these lists, so they hold the data of the chain that
     * assigned them last; displayCRF passes the query list to the Pdf as well.
     */
    private JSONArray allQueryList, allAuditList;
    private int fieldCounter;
    /**
     * Saveable fields and tables in drawing order; only drawField adds to it and only in mode 3,
     * and displayCRF resets it before each run.
     */
    private ArrayList<Field> fldReportarray;
    /**
     * Data dictionary entries that doDD and doVal look up by field_id; the caller must set it
     * before displayCRF runs in mode 3.
     */
    public JSONArray dd_list;
    private boolean bInRec;
    private int uploadCtr;
    private JSONArray fieldFileList;
    /**
     * Created in processFNS; drawImage reads its imageArray, whose entries pair a fld_id with an
     * image Bitmap.
     */
    private LoadFormImages formImages;
    private JSONObject formData;
    private JSONArray eventList;
    private OnSuccess listener;
    private int seq;
    private String headerTxt;
    private Info info;

    private AlertDialog activityIndicator;

    /**
     * A Pdf is created here so makePdf works at once; loadSubjectData and displayCRF each replace
     * it with a fresh one.
     */
    public PdfForm() {
        pdf = new Pdf();
    }

    private FragmentManager manager;
    private Context mContext;

    /**
     * Shows a progress dialog, empties the Reports folder and delegates to Pdf; when an exception
     * occurs it is only logged, and the dialog is dismissed in the catch so it never stays on
     * screen.
     */
    public void makePdf(Context ctx, JSONArray flds, JSONArray values, FragmentManager m) {
        try {
            activityIndicator = Utilities.progressDialog(ctx);
            activityIndicator.show();
            Utilities.deleteFolder(ctx, "Reports");
            pdf.makePdf(ctx, flds, values, m);
            activityIndicator.dismiss();
        } catch(Exception e) {
            Log.e("MakePDF", e.toString());
            if (activityIndicator != null) activityIndicator.dismiss();
        }
    }
    /**
     * Prepares a single-record print from outside the Records screen: mode 2 with the record id as
     * pkID and a sequence of 1, which continueWithLoad later puts into the form/2 URL.
     */
    public void initForIndependence(Context ctx, Info i, int id, int levelID) {
        bInRec = false; //- we are NOT in record mode
        info = i;
        mContext = ctx;
        printMode = 2; //- record printing
        pkID = id;
        this.levelID = levelID;
        seq = 1;
    }
    /**
     * Non-subject forms build the Form on first use and go straight to continueWithLoad. Subject
     * forms in mode 2 first fetch the subject's interval list and then continue through processLVL
     * with a transID of -1. Subject forms in other modes skip that request.
     */
    public void loadPDFFormData() {
        if (this.formType != 3) {//- NOT subject form
            loadNonSubjectFormStuff();
        } else {
            if (printMode == 2) { //- if printing from Records screen
                // subID is whatever loadSubjectData last stored, or 0 if it never ran.
                String url = String.format("%s/subject/4/%s", info.wsURL, subID);
                new APIHelper(mContext, info).jsonObjectGetRequest(url, (obj, success) -> {
                    if (success) {
                        processLVL(obj, -1);
                    }
                });
            } else {
                //- we are in the form
                continueWithLoad();
            }
        }
    }
    /**
     * The Form is built from formData only when none exists, so later calls reuse the cached form
     * and its pages.
     */
    private void loadNonSubjectFormStuff() {
        if (f == null) {
            f = new Form();
            f.initFormPDF(info, formData);
        }
        continueWithLoad();
    }
    public void setPrintMode(int i) {
        printMode = i;
    }
    public void setContext(Context c, Info i) {
        info = i;
        mContext = c;
    }
    /**
     * Resets the report lists, computes page sizes, clears the Reports folder and starts a new Pdf
     * at dpi 100, then starts one loadRecs chain per interval. With null or empty intervals no
     * chain starts, polling is never scheduled and the listener is not called.
     */
    public void loadSubjectData(JSONArray intervals, int subID, FragmentManager m) {
        manager = m;
        allAuditList = new JSONArray();
        allQueryList = new JSONArray();
        eventList = new JSONArray();
        interval_list = new JSONArray();

        //- this code loads ALL interval-Records for a sub
        this.subID = subID;
        // With dpi still 0 it becomes 72; every margin is then 18, the page width is 612 - 36 =
        // 576 and the page height is 792 - 36 = 756.
        setSize();
        try {
            Utilities.deleteFolder(mContext, "Reports"); //- delete everything in the directory
            pdf = new Pdf();
            pdf.setContext(mContext);
            pdf.configure(100, info);
            if (intervals != null && intervals.length() > 0) {
                for (int i = 0; i < intervals.length(); i++) {
                    JSONObject jobj = intervals.getJSONObject(i);
                    int id = General.getIntFromObject(jobj, "trans_id");
                    // The count rises before the request goes out, so each chain's later decrement
                    // has a matching increment and the total cannot reach zero early.
                    loadCount++;
                    loadRecs(id);
                }
                checkStudyLoadProgress();
            }
        } catch (Exception err) {
            Log.e("loadSubjectData", err.toString());
        }
    }
    private void loadRecs(int transID) {
        String url = String.format("%s/subject/4/%s", info.wsURL, subID);
        // The transID travels through the whole chain and keys the form/7, query/4, form/8 and
        // form/9 requests; a failed request ends the chain with a decrement.
        new APIHelper(mContext, info).jsonObjectLongGetRequest(url, (obj, success) -> {
            if (success) {
                processLVL(obj, transID); //- goes to processLFD
            } else {
                loadCount--;
            }
        });
    }
    /**
     * Polls on the main looper once a second until loadCount is zero. For example, three intervals
     * give a count of 3, and the listener fires on the first check after all three chains have
     * decremented. While the count stays above zero the method keeps rescheduling itself.
     */
    private void checkStudyLoadProgress() {
        if (loadCount == 0) {
            continueAfterLoad();
        } else {
            //- check again in 1 sec
            new Handler(Looper.getMainLooper()).postDelayed(PdfForm.this::checkStudyLoadProgress, 1000); // value in milliseconds
        }
    }
    private void continueAfterLoad() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private JSONArray interval_list;
    /**
     * A response with an error ends this record's chain. Otherwise the interval list is stored, so
     * processLFD can name the visit, and the record's form data is requested.
     */
    private void processLVL(JSONObject obj, int transID) {
        String err = General.getErrorFromObject(obj);
        if (err.isEmpty()) {
            interval_list = General.getJsonArrayFormObject(obj, "int_list");
            //- load the form data
            String url = String.format("%s/form/7/%s", info.wsURL, transID);
            new APIHelper(mContext, info).jsonObjectLongGetRequest(url, (obj1, success) -> {
                if (success) {
                    try {
                        // An exception in processLFD is logged and counted as the end of the
                        // chain, so polling can still finish.
                        processLFD(obj1, transID);
                    } catch(Exception e) {
                        Log.e("processLFD", e.toString());
                        loadCount--;
                    }
                } else {
                    loadCount--;
                }
            });
        } else {
            loadCount--;
        }
    }

    /**
     * Stores the record's tables, form data, PDF layout and saved values, then builds the page
     * header. The visit name is the enrollment name when enroll_form_id equals form_id, the
     * variable/unscheduled name when vee_id is positive, the matching int_name from interval_list
     * when int_id is positive, and the log form name otherwise. For example, efid 5, fid 7, intID
     * 3 and veeid 0 take the int_name of the interval whose int_id is 3.
     */
    private void processLFD(JSONObject obj, int transID) throws Exception {
        String err = General.getErrorFromObject(obj);
        if (err.isEmpty()) {
            form_table_list = General.getJsonArrayFormObject(obj, "form_table_list");
            formData = General.getJsonObjectFormObject(obj, "form_data");
            pdfFormData = General.getJsonObjectFormObject(obj, "pdf_form_data_dict");
            field_value_list = General.getJsonArrayFormObject(obj, "field_value_list");
            mainFormName = General.getStringFromObject(obj, "form_name");

            String sn = General.getStringFromObject(obj, "site_name");
            String sbj = General.getStringFromObject(obj, "sub_profile_id");
            String v = General.getStringFromObject(obj, "ver_txt");
            int efid = General.getIntFromObject(obj, "enroll_form_id");
            int fid = General.getIntFromObject(obj, "form_id");
            int intID = General.getIntFromObject(obj, "int_id");
            int veeid = General.getIntFromObject(obj, "vee_id");
            String int_name = "";
            if (efid == fid) {
                int_name = mContext.getString(R.string.enrollment_form);
            } else {
                if (intID > 0 || veeid > 0) {
                    if (veeid > 0) {
                        int_name = String.format("%s/%s", mContext.getString(R.string.variable), mContext.getString(R.string.unscheduled));
                    } else {
                        // If no interval matches intID, int_name stays empty and the header shows
                        // a blank visit.
                        for (int i1 = 0; i1 < interval_list.length(); i1++) {
                            JSONObject jobj = interval_list.getJSONObject(i1);
                            int iid = General.getIntFromObject(jobj, "int_id");
                            if (iid == intID) {
                                int_name = General.getStringFromObject(jobj, "int_name");
                                break;
                            }
                        }
                    }
                } else {
                    int_name = mContext.getString(R.string.log_form);
                }
            }
            // When this text is not blank, displayCRF puts it in the page header in place of the
            // form's tooltip.
            headerTxt = String.format("Site: %s - Subject: %s - Visit: %s - Form: %s - Version: %s", sn, sbj, int_name, mainFormName, v);

            // Only the first record to arrive builds the Form from its PDF layout; later records
            // reuse it.
            if (f == null) {
                f = new Form();
                f.initFormPDF(info, pdfFormData);
            }
            // The query, audit and event requests are keyed by this record's transID.
            String url = String.format("%s/query/4/%s", info.wsURL, transID);
            // On success the chain moves on to the query list; on failure it ends with a
            // decrement.
            new APIHelper(mContext, info).jsonObjectLongGetRequest(url, (obj1, success) -> {
                if (success) {
                    processLQ(obj1, transID);
                } else {
                    loadCount--;
                }
            });
        } else {
            loadCount--;
        }
    }

    /**
     * Stores the record's query list and requests the field change audit (form/8); an error or a
     * failed request ends the chain.
     */
    private void processLQ(JSONObject obj, int transID) {
        String err = General.getErrorFromObject(obj);
        if (err.isEmpty()) {
            allQueryList = General.getJsonArrayFormObject(obj, "form_query_list");
            String url = String.format("%s/form/8/%s", info.wsURL, transID);
            new APIHelper(mContext, info).jsonObjectLongGetRequest(url, (obj1, success) -> {
                if (success) {
                    processFCA(obj1, transID);
                } else {
                    loadCount--;
                }
            });
        } else {
            loadCount--;
        }
    }
    /**
     * Stores the audit list and requests the event list (form/9); an exception in processEA is
     * logged and ends the chain with a decrement.
     */
    private void processFCA(JSONObject obj, int transID) {
        String err = General.getErrorFromObject(obj);
        if (err.isEmpty()) {
            allAuditList = General.getJsonArrayFormObject(obj, "record_change_list");
            String url = String.format("%s/form/9/%s", info.wsURL, transID);
            new APIHelper(mContext, info).jsonObjectLongGetRequest(url, (obj1, success) -> {
                if (success) {
                    try {
                        processEA(obj1);
                    } catch(Exception e) {
                        Log.e("processEA", e.toString());
                        loadCount--;
                    }
                } else {
                    loadCount--;
                }
            });
        } else {
            loadCount--;
        }
    }
    private void processEA(JSONObject obj) throws Exception {
        String err = General.getErrorFromObject(obj);
        if (err.isEmpty()) {
            // When the response carries an error, eventList keeps its earlier contents.
            eventList = General.getJsonArrayFormObject(obj, "event_list");
        }
        // loadCount drops here at the end of one record's chain, whether the event request
        // carried an error or not, or earlier at the step where the chain stops.
        // checkStudyLoadProgress keeps polling until every record started in loadSubjectData
        // has finished.
        loadCount--;
    }
    /**
     * Requests the form/2 data for one record, built from the form's type and id, pkID, seq and
     * level. uploadCtr counts requests issued, not responses received.
     */
    private void continueWithLoad() {
        String url = String.format("%s/form/2/%s/%s/%s/%s/%s", info.wsURL, f.formType, f.formID, pkID, seq, level);
        new APIHelper(mContext, info).jsonObjectGetRequest(url, (obj, success) -> {
            if (success) {
                processFNS(obj);
            }
        });
        uploadCtr++;
    }
    /**
     * Stores the upload field list and hands the form identity to a new LoadFormImages. The
     * properties are copied before loadMM starts loading. The caller's CallBack fires only through
     * the images callback, so it signals that the images are ready.
     */
    private void processFNS(JSONObject obj) {
        fieldFileList = General.getJsonArrayFormObject(obj, "upload_field_list");

        //- load the db images
        formImages = new LoadFormImages();
        formImages.init(mContext, info, f, pkID, levelID, printMode);
        formImages.setCallBack(() -> {
            if (callBack != null) callBack.onSuccess(); //- notify the caller!
        });
        formImages.mainFormID = mainFormID;
        formImages.level = level;
        formImages.levelID = levelID;
        formImages.seq = seq;
        formImages.form_table_list = form_table_list;
        formImages.loadMM();
    }

    /**
     * Each report follows the same sequence: set up a page with title and description, set headers
     * and column widths, build one ma array per row, then call setRptData and displayReport. The
     * event report has four equal columns of 25.
     */
    private void doEventReport() throws Exception {
        String title = String.format("%s - Event Report", mainFormName);
        String desc = String.format("%s", "This report lists all events that have occurred with this record.");
        pdf.setupPDFPage(100, info, title, desc);
        JSONArray rptHeaders = new JSONArray();
        rptHeaders.put(General.makeObject("Event Date", Gravity.START));
        rptHeaders.put(General.makeObject("Event Description", Gravity.START));
        rptHeaders.put(General.makeObject("User", Gravity.START));
        rptHeaders.put(General.makeObject("Form Status", Gravity.START));
        pdf.setRptHeaders(rptHeaders);

        ArrayList list = new ArrayList(Arrays.asList(25,25,25,25));
        pdf.setColWidthArray(list);

        JSONArray rptData = new JSONArray();
        for(int i = 0; i < eventList.length(); i++){
            JSONObject jObj = eventList.getJSONObject(i);
            // ma is the shared row that addReportCol appends to, so a new array is needed before
            // each row; reusing it would pile every cell into one row.
            ma = new JSONArray();
            String txt = General.getStringFromObject(jObj, "sea_date_txt");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "sea_event_txt");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "user_name");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "form_status_txt");
            addReportCol(txt, Gravity.START);
            rptData.put(ma);
        }
        pdf.setRptData(rptData);
        pdf.displayReport();
    }
    /**
     * Appends one cell to the current ma row, with null text printed as empty; ma must already
     * hold an array.
     */
    public void addReportCol(String txt, int just) throws Exception {
        if (txt == null) txt = "";
        Object mObj = General.makeColObject(txt, just);
        ma.put(mObj);
    }
    /**
     * The seven audit columns take widths of 15, with 10 for the table column, one entry per audit
     * record.
     */
    private void doAuditReport() throws Exception {
        String title = String.format("%s - Field Change Audit", mainFormName);
        String desc = String.format("%s", "This report lists all changes made to any field on the current form.");
        pdf.setupPDFPage(100, info, title, desc);
        JSONArray rptHeaders = new JSONArray();
        rptHeaders.put(General.makeObject("Date of Change", Gravity.START));
        rptHeaders.put(General.makeObject("Field", Gravity.START));
        rptHeaders.put(General.makeObject("New Value", Gravity.START));
        rptHeaders.put(General.makeObject("Old Value", Gravity.START));
        rptHeaders.put(General.makeObject("Reason",  Gravity.START));
        rptHeaders.put(General.makeObject("User",  Gravity.START));
        rptHeaders.put(General.makeObject("Table",  Gravity.START));
        ArrayList list;
        list = new ArrayList(Arrays.asList(15,15,15,15,15,15,10));
        pdf.setColWidthArray(list);
        pdf.setRptHeaders(rptHeaders);

        JSONArray rptData = new JSONArray();
        for(int i = 0; i < allAuditList.length(); i++){
            //- spin thru every change
            JSONObject jObj = allAuditList.getJSONObject(i);
            ma = new JSONArray();
            String txt = General.getStringFromObject(jObj, "change_date");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "fld_label");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "newvalue");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "oldvalue");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "reason");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "change_user");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "table_name");
            String txt2 = General.getStringFromObject(jObj, "table_row");
            // A blank table name prints N/A; otherwise table_name "Meds" and table_row "2" print
            // as "Table: Meds" and "Row:2" on two lines.
            txt = txt.trim().isEmpty() ? "N/A" : String.format("Table: %s%nRow:%s", txt, txt2);
            addReportCol(txt, Gravity.START);
            rptData.put(ma);
        }
        pdf.setRptData(rptData);
        pdf.displayReport();
    }
    private void doQueryReport() throws Exception {
        String title = String.format("%s - Query Report", mainFormName);
        String desc = String.format("%s", "This report lists all queries and their status for the current form.");
        pdf.setupPDFPage(100, info, title, desc);
        JSONArray rptHeaders = new JSONArray();
        rptHeaders.put(General.makeObject("Ref", Gravity.START));
        rptHeaders.put(General.makeObject("ID", Gravity.START));
        rptHeaders.put(General.makeObject("Status",  Gravity.START));
        rptHeaders.put(General.makeObject("Date",  Gravity.START));
        rptHeaders.put(General.makeObject("Type",  Gravity.START));
        rptHeaders.put(General.makeObject("Field",  Gravity.START));
        rptHeaders.put(General.makeObject("Description",  Gravity.START));
        rptHeaders.put(General.makeObject("Author",  Gravity.START));
        rptHeaders.put(General.makeObject("Table",  Gravity.START));
        ArrayList list;
        // Nine widths, one for each of the nine query headers in order.
        list = new ArrayList(Arrays.asList(5,5,7,19,7,12,18,8,18));
        pdf.setColWidthArray(list);
        pdf.setRptHeaders(rptHeaders);

        //- spin thru every query
        JSONArray rptData = new JSONArray();
        for(int i = 0; i < allQueryList.length(); i++){
            JSONObject jObj = allQueryList.getJSONObject(i);
            ma = new JSONArray();
            // The Ref column is the zero-based position in the list, so the first query shows 0.
            addReportCol(String.format("%s", i), Gravity.START);
            addReportCol(General.getStringFromObject(jObj, "qu_id"), Gravity.START);
            int status = General.getIntFromObject(jObj, "qu_status"); //- 1-open, 2-closed
            // Only status 2 prints Closed; any other status prints Open.
            String txt = status == 2 ? "Closed" : "Open";
            addReportCol(txt, Gravity.START);
            String txt1 = General.getStringFromObject(jObj, "qu_date_txt");
            String txt2 = General.getStringFromObject(jObj, "qu_closedate_txt");
            // The close date goes on a second line only when it is present.
            if (!txt2.trim().isEmpty()) {
                txt1 = String.format("%s%n%s", txt1, txt2);
            }
            addReportCol(txt1, Gravity.START);
            int type = General.getIntFromObject(jObj, "qu_type");
            // Type 3 prints Field; every other type prints Form.
            txt = type == 3 ? "Field" : "Form";
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "qu_fld_name");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "qu_desc");
            addReportCol(txt, Gravity.START);
            txt = General.getStringFromObject(jObj, "qu_author_txt");
            addReportCol(txt, Gravity.START);
            String tableid = General.getStringFromObject(jObj, "qu_table_id");
            // A table id of "-1" marks a query outside any table. Otherwise the table's report
            // label is looked up and the row is shown one-based, so qu_fld_row 0 prints as Row:1;
            // an unknown table id leaves the label blank.
            if (!tableid.equals("-1")) {
                Field fld = getTableField(tableid);
                txt = String.format("Table: %s%nRow:%s", fld != null ? fld.fldReportLabel : "", General.getIntFromObject(jObj, "qu_fld_row")+1);
            } else {
                txt = "N/A";
            }
            addReportCol(txt, Gravity.START);
            rptData.put(ma);
        }
        pdf.setRptData(rptData);
        pdf.displayReport();
    }
    /**
     * Scans every page's fields and returns the first whose fldID, as a string, equals id, or null
     * when none matches.
     */
    public Field getTableField(String id) {
        for (Page page : f.pages) {
            for (Field fld : page.pFields) {
                if (String.valueOf(fld.fldID).equals(id)) { //- found matching field
                    return fld;
                }
            }
        }
        return null;
    }
    /**
     * Draws each form page with its fields, appends the reports for the print mode, writes the
     * file and notifies the listener. Any exception is logged, and then the listener is not
     * called.
     */
    public void displayCRF() {
        try {
            pdf = new Pdf();
            pdf.setContext(mContext);
            pdf.dpi = f.formDPI;
            pdf.setupPDFPage();
            pdf.fontSize = 10;
            pdf.info = info;
            pdf.rptName = mainFormName;
            pdf.headerDesc = f.formToolTip;
            if (headerTxt != null && !headerTxt.trim().isEmpty()) {
                pdf.headerDesc = headerTxt;
            }
            fldReportarray = new ArrayList<>();
            pdf.allQueryList = allQueryList;
            pdf.fo = f;
            pdf.formImages = formImages;
            pdf.nopages = f.pages.size();
            String pdfName = "CaseReportForm";
            if (bIC) pdfName = "IC_CRF";
            int y;
            // Each form page opens a new PDF page and is closed before the next, so field
            // positions are always relative to their own page.
            for(Page page : f.pages) {
                pdf.addNewPage();
                //- loop thru each field and display it
                for(Field fObj : page.pFields) {
                    y = fObj.fldY;
                    // Stored y positions do not include the top margin, so the Pdf's margin is
                    // added before drawing.
                    y += pdf.tmargin;
                    drawField(fObj, fObj.fldX, y);
                }
                pdf.closePage();
            }
            // Mode 3 appends the data dictionary and validation reports, mode 2 the query, audit
            // and event reports, and other modes none.
            if (printMode == 3) {
                doDD();
                doVal();
            } else if (printMode == 2) {
                doQueryReport();
                doAuditReport();
                doEventReport();
            }

            // From here the local f is the output File and hides the Form field of the same name.
            File f;
            f = Common.mkFile(mContext, "Reports", String.format("%s.pdf", pdfName));
            // The last report page is still open after displayReport; PdfDocument writes no open page.
            pdf.closePage();
            // The stream closes even if writeTo throws, and the exception then reaches the outer
            // catch.
            try (FileOutputStream out = new FileOutputStream(f)) {
                pdf.writeTo(out);
            }
            pdf.close();
            if (printMode != 4 && !bSingle) {
                if (!bInRec) { //- we are NOT in Records
                }
            }
            if (listener != null) listener.onSuccess();
        } catch (Exception err) {
            Log.e("DiaplyCrf", err.toString());
        }
    }
    /**
     * Lists the fields that drawField queued, with refs counting from 1 in drawing order. Each
     * table is followed by one row per column with a blank ref. For example, fields A, table T
     * with two columns, and B give refs 1, 2, blank, blank, 3.
     */
    private void doDD() throws Exception {
        String title = String.format("%s - Data Dictionary", mainFormName);
        String desc = String.format("%s", "This report lists all form fields and their Data Dictionary entry. The first col, Ref, is used to reference the data dictionary entry to the field as it resides in the CRF printout above the is report.");
        pdf.setupPDFPage(100, info, title, desc);
        JSONArray rptHeaders = new JSONArray();
        rptHeaders.put(General.makeObject("Ref", Gravity.START));
        rptHeaders.put(General.makeObject("Field Name", Gravity.START));
        rptHeaders.put(General.makeObject("Field Label", Gravity.START));
        rptHeaders.put(General.makeObject("Field ID",  Gravity.CENTER));
        rptHeaders.put(General.makeObject("Field Type",  Gravity.START));
        rptHeaders.put(General.makeObject("Maximum Length",  Gravity.START));
        rptHeaders.put(General.makeObject("Field Choices",  Gravity.START));

        ArrayList list;
        list = new ArrayList(Arrays.asList(10,20,10,10,10,10,50));
        pdf.setColWidthArray(list);
        pdf.setRptHeaders(rptHeaders);

        //- spin thru every field and use dd_list
        JSONArray rptData = new JSONArray();
        int ref = 1;
        JSONObject ffObj;
        for (Field fld : fldReportarray) {
            // The dictionary entry is matched by field_id; the row is built from whatever
            // findDictKeyNumber returns.
            ffObj = General.findDictKeyNumber(dd_list, "field_id", fld.fldID);
            ma = new JSONArray();
            addThisRow(ref, ffObj, fld.fType.toString(), fld.fldTableName);
            rptData.put(ma);
            ref++;

            if (fld.fType == FType.TABLE) {
                for (int i = 0; i < fld.fldTableFields.length(); i++) {
                    JSONObject json_downward = fld.fldTableFields.getJSONObject(i);
                    int uid = General.getIntFromObject(json_downward, "_uid_");
                    String type = General.getStringFromObject(json_downward, "type");
                    ffObj = General.findDictKeyNumber(dd_list, "field_id", uid);
                    ma = new JSONArray();
                    addThisRow(-1, ffObj, type, "");
                    rptData.put(ma);
                }
            }
        }
        pdf.setRptData(rptData);
        pdf.displayReport();
    }
    /**
     * Fills one dictionary row in header order. A positive ref is printed and other refs print
     * blank. When type is "table", the name comes from the table name and the type prints as
     * Table; otherwise both come from the dictionary entry.
     */
    private void addThisRow(int ref, JSONObject ffObj, String type, String tableName) throws Exception {
        String fldName = General.getStringFromObject(ffObj, "field_name");
        int fid = General.getIntFromObject(ffObj, "field_id");
        if (ref > 0)
            addReportCol(String.format("%s", ref), Gravity.CENTER);
        else
            addReportCol(" ", Gravity.CENTER);
        if (type.equals("table")) fldName = tableName;
        addReportCol(fldName, Gravity.START);
        String txt3 = General.getStringFromObject(ffObj, "field_label");
        addReportCol(txt3, Gravity.START);
        addReportCol(String.valueOf(fid), Gravity.CENTER);
        if (type.equals("table")) {
            type = "Table";
        } else {
            type = General.getStringFromObject(ffObj, "field_type");
        }
        addReportCol(type, Gravity.START);
        String txt4 = General.getStringFromObject(ffObj, "max_length");
        addReportCol(txt4, Gravity.START);
        txt4 = General.getStringFromObject(ffObj, "choices");
        if (!txt4.trim().isEmpty()) {
            // The choices regex removes line breaks, so "1=Yes", newline, "2=No" prints as
            // "1=Yes2=No".
            txt4 = txt4.replaceAll("\\n", "");
        }
        addReportCol(txt4, Gravity.START);
    }
    /**
     * Walks fldReportarray exactly as doDD does, so each ref here points to the same field as in
     * the data dictionary.
     */
    private void doVal() throws Exception {
        String title = String.format("%s - Validations", mainFormName);
        String desc = String.format("%s", "This report lists all Form Validation which include Conditional Actions, Required Fields and Numeric Ranges.");
        pdf.setupPDFPage(100, info, title, desc);
        JSONArray rptHeaders = new JSONArray();
        rptHeaders.put(General.makeObject("Ref", Gravity.CENTER));
        rptHeaders.put(General.makeObject("Field Name", Gravity.START));
        rptHeaders.put(General.makeObject("Required?", Gravity.START));
        rptHeaders.put(General.makeObject("Range", Gravity.START));
        rptHeaders.put(General.makeObject("Conditional Actions", Gravity.START));

        ArrayList list = new ArrayList(Arrays.asList(10,20,10,10,50));
        pdf.setColWidthArray(list);
        pdf.setRptHeaders(rptHeaders);

        JSONArray rptData = new JSONArray();
        int ref = 1;
        JSONObject ffObj;
        for (Field fld : fldReportarray) {
            ffObj = General.findDictKeyNumber(dd_list, "field_id", fld.fldID);
            ma = new JSONArray();
            addValRow(ref, ffObj);
            rptData.put(ma);
            ref++;

            if (fld.fType == FType.TABLE) {
                for (int i = 0; i < fld.fldTableFields.length(); i++) {
                    JSONObject json_downward = fld.fldTableFields.getJSONObject(i);
                    int uid = General.getIntFromObject(json_downward, "_uid_");
                    ffObj = General.findDictKeyNumber(dd_list, "field_id", uid);
                    ma = new JSONArray();
                    addValRow(-1, ffObj);
                    rptData.put(ma);
                }
            }
        }
        pdf.setRptData(rptData);
        pdf.displayReport();
    }
    /**
     * One row under doVal's five headers: the ref (blank for table columns), the field name, its
     * required flag, its range ("low - high") and its conditional actions, from the dictionary.
     */
    private void addValRow(int ref, JSONObject ffObj) throws Exception {
        addReportCol(ref > 0 ? String.valueOf(ref) : " ", Gravity.CENTER);
        addReportCol(General.getStringFromObject(ffObj, "field_name"), Gravity.START);
        addReportCol(General.getStringFromObject(ffObj, "req"), Gravity.START);
        String lr = General.getStringFromObject(ffObj, "lr");
        String hr = General.getStringFromObject(ffObj, "hr");
        // The range prints as "low - high", for example lr "0" and hr "120" give "0 - 120"; it
        // stays blank only when both ends are empty.
        addReportCol(lr.isEmpty() && hr.isEmpty() ? "" : String.format("%s - %s", lr, hr), Gravity.START);
        addReportCol(General.getStringFromObject(ffObj, "cas"), Gravity.START);
    }
    /**
     * Passes straight through to the current Pdf, which loadSubjectData or displayCRF may since
     * have replaced.
     */
    public void setupPDFPage(int dpi, Info i, String t, String d) {
        pdf.setupPDFPage(dpi, i, t, d);
    }

    /**
     * Converts inch measurements to points at the current dpi: quarter-inch margins on a letter
     * page of 8.5 by 11 inches, with any dpi below 36 forced to 72.
     */
    private void setSize() {
        if (dpi < 36) dpi = 72;
        fontSize = 12;
        pageno = 1;
        nopages = 0;
        lmargin = (dpi * .25);
        rmargin = (dpi * .25);
        tmargin = (dpi * .25);
        bmargin = (dpi * .25);
        pageWidth = (int) ((int) (8.5 * dpi) - lmargin - rmargin);
        pageHeight = (int) (11 * dpi - tmargin - bmargin);
    }
    /**
     * Saved values are read only in modes 2 and 4; other modes pass empty strings, so the form
     * prints blank. Select fields get the decoded text and all other types the raw value. Types
     * not named in the chain below draw nothing here.
     */
    private void drawField(Field f, int x, int y) throws Exception {
        String fdata = "";
        String odata = "";
        if (printMode == 2 || printMode == 4) {
            fdata = getFieldData(f, false);  //- get raw data
            odata = getFieldData(f, true);  //- get decoded data
        }
        // In data dictionary mode (3) each field a record saves, and each table, is queued in
        // fldReportarray, which doDD and doVal walk in drawing order. Only this method adds to that list.
        if (printMode == 3 && (General.saveableField(f) || f.fType == FType.TABLE)) {
            fieldCounter++;
            fldReportarray.add(f);
        }
        if (f.fType == FType.LABEL) {
            drawLabel(f, x, y);
        } else if (f.fType == FType.RADIO) {
            drawRadio(f, x, y, fdata);
        } else if (f.fType == FType.DATETIME || f.fType == FType.PARTDATE) {
            drawDateTime(f, x, y, fdata);
        } else if (f.fType == FType.TEXT || f.fType == FType.NUMBER || f.fType == FType.EMAIL || f.fType == FType.BARCODE) {
            drawText(f, x, y, fdata);
        } else if (f.fType == FType.IMAGELABEL) {
            drawImageLabel(f, x, y);
        } else if (f.fType == FType.SIGNATURE || f.fType == FType.SKETCHPAD) {
            drawSignature(f, x, y);
        } else if (f.fType == FType.MEMO) {
            drawMemo(f, x, y, fdata);
        } else if (f.fType == FType.SELECT) {
            drawSelect(f, x, y, odata);
        }
    }
    private void drawVSlider(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldSize);
        int h = f.fldHeight;
        int w = f.fldWidth;
    }
    private void drawTable(Field f, int x, int y) throws Exception {
        if (printMode == 2) { //- record mode
            //- look for this table in the table list
            for (int i=0;i< form_table_list.length();i++){
                JSONObject jObj = form_table_list.getJSONObject(i);
                int tableid = General.getIntFromObject(jObj,"table_id");
                if (tableid == f.fldID){
                    break;
                }
            }
        }
    }
    private void drawPainScale(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, 25);
        int h = f.fldHeight;
        int w = f.fldWidth;
    }
    /**
     * A failure is printed and swallowed, so one bad label does not stop the rest of the page.
     */
    private void drawLabel(Field f, int x, int y) {
        try {
            pdf.drawAttributedStringInRectWithColor(f.fldAttText, x, y, f.fldWidth, f);
        } catch(Exception err) {
            err.printStackTrace();
        }
    }
    private void drawSlider(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldHeight);
    }
    /**
     * Fields with fldSpecial 1 take their choices from the interval list, using int_id as value
     * and int_name as text. The selected value is the saved data only in modes 2 and 4; otherwise
     * it is -1. Data that is not an integer makes parseInt throw, which ends displayCRF in its
     * catch without writing the file.
     */
    private void drawRadio(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldHeight);
        JSONArray ch = f.fldChoices;
        if (f.fldSpecial == 1) { //- Time intervals
            ch = new JSONArray();
            for (int i = 0; i < interval_list.length(); i++) {
                JSONObject jobj = interval_list.getJSONObject(i);
                String val = General.getStringFromObject(jobj, "int_id");
                String txt = General.getStringFromObject(jobj, "int_name");
                JSONObject j = new JSONObject();
                j.put("value", val);
                j.put("text", txt);
                ch.put(j);
            }
        }
        boolean bFilter = (printMode == 2 || printMode == 4);
        String val = "-1";
        if (data != null && !data.trim().isEmpty()) val = data;
        if (!bFilter) val = "-1";
        // Orientation 1 is passed through; any other value is drawn as 0.
        int orient = f.fldOrient == 1 ? 1 : 0;
        pdf.drawRadio(x, y, orient, Integer.parseInt(val), ch);
    }
    private void drawImageLabel(Field f, int x, int y) {
        drawImage(f, x, y);
    }
    private void drawSignature(Field f, int x, int y) {
        drawImage(f, x, y);
    }
    /**
     * Uses the first loaded image whose fld_id matches the field and draws it scaled into the
     * field's width and height. A field with no image is left empty, and errors are logged rather
     * than thrown.
     */
    private void drawImage(Field f, int x, int y) {
        try {
            int h = f.fldHeight;
            int w = f.fldWidth;
            Bitmap img = null;
            for (int i = 0; i < formImages.imageArray.length(); i++) {
                JSONObject rObj = formImages.imageArray.getJSONObject(i);
                int fid = General.getIntFromObject(rObj, "fld_id");
                if (f.fldID == fid) {
                    img = (Bitmap) rObj.get("image");
                    break;
                }
            }
            //- no image for this field
            if (img == null) return;
            pdf.drawSignature(x, y, w, h, img);
        } catch (Exception err) {
            Log.e("DramSig", err.toString());
        }
    }
    private void drawMemo(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldSize);
        int h = f.fldHeight;
        int w = f.fldWidth;
        // The memo is drawn with the field's width only; its height is not passed to the Pdf.
        pdf.drawMemo(x, y, w, data);
    }
    private void drawSep(Field f, int x) {
        int h = f.fldHeight;
    }
    /**
     * Outside mode 2 it returns x at once. In mode 2 it scans the field's queries up to the first
     * one whose status is not closed. In every case x is returned as given.
     */
    private int checkQuery(Field f, int x, int y, int size) throws Exception {
        if (printMode != 2) {
            return x;
        }
        if (f.fldQueryArray != null && f.fldQueryArray.length() != 0) {
            for (int i = 0; i < f.fldQueryArray.length(); i++) {
                JSONObject rObj = f.fldQueryArray.getJSONObject(i);
                int status = General.getIntFromObject(rObj, "qu_status"); //- 1-open, 2-closed
                if (status != 2) { //- stop at the first open query
                    break;
                }
            }
        }
        return x;
    }
    private void drawDateTime(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldHeight);
        int h = f.fldHeight;
        int w = f.fldWidth;
        // Dates are drawn from the raw stored value as plain text, at the field's width.
        pdf.drawText(x, y, w, data);
    }
    private void drawText(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldHeight);
        int h = f.fldHeight;
        int w = f.fldWidth;
        pdf.drawText(x, y, w, data);
    }
    private void drawSelect(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldHeight);
        int h = f.fldHeight;
        int w = f.fldWidth;
        // drawField passes the decoded value here, so the choice text prints instead of the stored
        // code.
        pdf.drawText(x, y, w, data);
    }
    private void drawCheck(Field f, int x, int y, String data) throws Exception {
        x = checkQuery(f, x, y, f.fldHeight);
        String txt = null;
        if (f.fldCBText != null) txt = f.fldCBText;

        if (printMode != 2) {
            data = "0";
        } else {
            if (data.equals("1")) {
                data = "1";
            } else {
                data = "0";
            }
        }
    }
    /**
     * Finds the first saved value with this field's id, returning "" when none exists. Time-slot
     * fields (fldSpecial 1) always return the raw value, since drawRadio parses it as an int_id.
     * Other fields return fld_value_decode when bDecode is set and fld_value when it is not.
     */
    private String getFieldData(Field f, boolean bDecode) throws Exception {
        String ff = "";
        int id = f.fldID;
        boolean bSkip = true;
        JSONObject obj = null;
        for (int i = 0; i < field_value_list.length(); i++) {
            obj = field_value_list.getJSONObject(i);
            int fid = General.getIntFromObject(obj, "fld_id");
            if (fid == id) {
                bSkip = false;
                break;
            }
        }
        if (bSkip) return ff;
        if (f.fldSpecial == 1) { //- time slot
            ff = General.getStringFromObject(obj, "fld_value");
        } else {
            if (bDecode) {
                ff = General.getStringFromObject(obj, "fld_value_decode");
            } else {
                ff = General.getStringFromObject(obj, "fld_value");
            }
        }
        return ff;
    }
    private void drawTableField(Field f, int x, int y, JSONObject table) throws Exception {
        tableDict = table;

        if (f.fldTableFixedRows == 1) {
            bUseFixed = true;
            JSONObject jObj = f.fldTableFields.getJSONObject(0);
            fixedRowChoices = General.getJsonArrayFormObject(jObj, "choices");
        }else {
            bUseFixed = false;
        }
        drawTable2(f, x, y);
    }
    private JSONObject getTableColValue(JSONObject fObj, JSONObject rObj) {
        //- this method return a json object with the proper row/col data based on an object and the passed in rObj
        String name = General.getStringFromObject(fObj, "fname");
        return General.getJsonObjectFormObject(rObj, name);
    }
    private void setFieldQueries(Field f) {

    }

    private void drawTable2(Field f, int x, int y){

    }
    /**
     * Fired once the form images have loaded after loadPDFFormData's single-record path.
     */
    public interface CallBack {
        void onSuccess();
    }
    public void setCallBack(CallBack cb){
        callBack = cb;
    }
    /**
     * The listener fires when all record chains from loadSubjectData have finished and again when
     * displayCRF has written the file.
     */
    public void setListener(OnSuccess listener) {
        this.listener = listener;
    }
}
