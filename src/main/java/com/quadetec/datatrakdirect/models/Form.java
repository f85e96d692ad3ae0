/*
 * Holds one form definition read from JSON. init or initFormPDF stores the info and JSON object,
 * then parseForm copies the form-level settings into fields, filling in defaults for several of
 * them. It then builds a Page for each entry of "pages", and each Page builds its own fields.
 * recreateFormData does the reverse: it writes those fields into a new JSON object and has each
 * Page serialize itself. The fragment given to init adds behaviour: a FormRenderFragment widens
 * the form to the screen, and an FB_Fragment exchanges the component-id and field-id counters with
 * the form.
 */
package com.quadetec.datatrakdirect.models;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.General;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Form {
    public  Info info;
    /**
     * Kept so parseForm can read it after init or initFormPDF; recreateFormData never reads it and
     * builds a new object from the fields instead.
     */
    private JSONObject formData; //this is all data of a form
    public  ArrayList<Page> pages;
    /**
     * At most one of fbf and frf is set, chosen by the fragment's type in init; both stay null
     * after initFormPDF.
     */
    private FB_Fragment fbf =null;
    FormRenderFragment frf = null;
    public JSONArray  selectedFields;

    /**
     * The "pages" array, read at the end of parseForm and consumed by parsePages.
     */
    private JSONArray   formPages;

    public int formOrigin;
    public int formID;
    public String formName;
    public String formTypeTxt;
    public String formStatusTxt;
    public String formParent;
    public int formType;
    public Integer formStudyType;
    private int formDevice;
    public int formSeq;
    public int formIDE;
    public int formSVOW;
    public int formVDField;
    public int formOME;
    public int formEPRO;
    public int formSaveDraft;
    public int formPreserve;
    public int formDDE;
    public int formAdjudicate;
    public int formRequireSignature;
    public String formSubBtnText;
    public String formToolTip;
    public int formWidth;
    public int formHeight;

    public int formBuildTarget;

    public int formRecordRelation;
    public int formOneToOneLocation;
    public int formDateGran;

    public  int formLog;
    public  String formFieldPrefix;
    public  int formOmitLevel1;
    public  int formOmitLevel2;
    public  int formOmitLevel3;
    public  int formOmitLevel4;
    public  int formOmitLevel5;
    public  int formDPI;
    public  int formVersion;
    public int formStatus;
    /**
     * Defaults to Constants.STATUS_HEIGHT when the JSON value is zero.
     */
    private double formStatusHeight;

    public JSONArray formCond;

    public int formLineHeight;

    public int formAdjRole;
    public int formAdjForm;
    public int formAdjLevel;

    public int formModRole;

    public int formAdjudicator;
    public JSONArray formAdjChoices;

    public  String formFooter;
    public  int formCommentType;
    public  String formAdjText;
    public  boolean iconsOn;

    /**
     * Falls back to "#000000" when the JSON value is blank.
     */
    private String formTextColor;

    /**
     * A fragment of any other type leaves both fbf and frf null, so parsing then works as in
     * initFormPDF.
     */
    public void init(Info info, JSONObject formData, Fragment fragment){
        this.formData = formData;
        this.info = info;
        if (fragment instanceof FormRenderFragment)
            frf = (FormRenderFragment) fragment;
        else if (fragment instanceof FB_Fragment)
            fbf = (FB_Fragment) fragment;

        // Must run after the fragment fields are assigned, because parseForm reads frf for the
        // width and fbf for the last component id.
        parseForm();
    }

    /**
     * With no fragment, the width is never widened to a screen and no builder counter is set, so
     * the values come straight from the JSON.
     */
    public void initFormPDF(Info info, JSONObject formData){
        this.formData = formData;
        this.info = info;
        parseForm();
    }

    private void parseForm(){
        try {
            // A missing "origin" key means 1, while recreateFormData always writes 2, so a
            // re-parsed form reports origin 2.
            if (!formData.has("origin"))
                formOrigin = 1;
            else
                formOrigin = General.getIntFromObject(formData, "origin");

            formID = General.getIntFromObject(formData,"formid");
            // A form id of 0 is stored as -1.
            if (formID == 0)
                formID = -1;

            formName = General.getStringFromObject(formData, "name");
            formType        = General.getIntFromObject(formData, "form_type");
            formStudyType   =   General.getIntFromObject(formData, "form_study_type");
            formDevice      = General.getIntFromObject(formData, "form_device");
            formSeq         = General.getIntFromObject(formData, "seq");
            formIDE      = General.getIntFromObject(formData, "ientry");
            formSVOW  = General.getIntFromObject(formData, "svow");
            formVDField     = General.getIntFromObject(formData, "vd_field");
            formOME         = General.getIntFromObject(formData, "ome");
            formEPRO        = General.getIntFromObject(formData, "eproform");
            formSaveDraft   = General.getIntFromObject(formData, "savedraftandnext");
            formPreserve    = General.getIntFromObject(formData, "preserve_deleted");
            formDDE      = General.getIntFromObject(formData, "multientry");
            formSeq         = General.getIntFromObject(formData, "seq");
            formSubBtnText  = General.getStringFromObject(formData, "sub_btn_text");
            formToolTip     = General.getStringFromObject(formData, "tooltip");

            formTextColor   = General.getStringFromObject(formData, "textcolor");
            // Whitespace-only colors count as blank, so "  " also becomes black.
            if (formTextColor.trim().isEmpty())
                formTextColor = "#000000";

            formWidth  = General.getIntFromObject(formData, "width_px");
            formBuildTarget = General.getIntFromObject(formData, "build_target");
            // Widens only and never narrows, and only when rendering: a 800 px form on a 1080 px
            // screen becomes 1080, while a 1200 px form stays 1200.
            if (frf != null && formWidth < frf.screenWidth)
                formWidth = frf.screenWidth;

            formHeight=  General.getIntFromObject(formData, "height_px");

            formRecordRelation  = General.getIntFromObject(formData, "relation");
            formOneToOneLocation = General.getIntFromObject(formData, "location");
            formDateGran  = General.getIntFromObject(formData, "dategran");
            // Both -1 and 0 mean "unset" and map to granularity 4; any other value is kept.
            if (formDateGran == -1 || formDateGran == 0)
                formDateGran = 4;

            formLog         = General.getIntFromObject(formData, "log");
            formFieldPrefix = General.getStringFromObject(formData, "form_prefix");
            formStatusHeight = General.getDoubleFromObject(formData, "STATUS_HEIGHT");
            if (formStatusHeight == 0)
                formStatusHeight = Constants.STATUS_HEIGHT;

            formOmitLevel1  = General.getIntFromObject(formData, "form_review_1");
            formOmitLevel2  = General.getIntFromObject(formData, "form_review_2");
            formOmitLevel3  = General.getIntFromObject(formData, "form_review_3");
            formOmitLevel4  = General.getIntFromObject(formData, "form_review_4");
            formOmitLevel5  = General.getIntFromObject(formData, "form_review_5");
            formDPI = General.getIntFromObject(formData, "dpi");

            // An absent "cond" becomes an empty array, so formCond is non-null from here on.
            formCond = formData.has("cond") ? formData.getJSONArray("cond") : new JSONArray();

            //line heights below 30 fall back to 25
            int high = General.getIntFromObject(formData, "line_height");
            // For example, 29 becomes 25 while 30 stays 30.
            formLineHeight = high < 30 ? 25 : high;

            formAdjRole = General.getIntFromObject(formData, "adj_role");
            formModRole = General.getIntFromObject(formData, "mod_role");
            formAdjLevel = General.getIntFromObject(formData, "adj_level");
            formAdjForm = General.getIntFromObject(formData, "adj_form");
            formAdjudicate = General.getIntFromObject(formData, "adjudicate");
            formAdjChoices = formData.has("adjchoices") ? formData.getJSONArray("adjchoices") : new JSONArray();
            formAdjudicator = General.getIntFromObject(formData, "adjudicator");

            formFooter = General.getStringFromObject(formData, "form_footer");
            formCommentType = General.getIntFromObject(formData, "comment_type");
            formRequireSignature = General.getIntFromObject(formData, "require_sig");
            formAdjText = General.getStringFromObject(formData, "adjudication_text");

            if (fbf != null) {
                // The builder's component-id counter resumes from the saved "_last_cid_"; a value
                // of 0 or below starts it at 1000.
                int lastID = General.getIntFromObject(formData, "_last_cid_");
                if (lastID <= 0)
                    lastID = 1000;
                fbf.setLastcaid(lastID);
            }

           // getJSONArray throws when "pages" is missing, so the catch below is reached and pages
           // stays unset.
           formPages = formData.getJSONArray("pages");
           parsePages();

        }catch (JSONException je){
            // Only logged. Fields assigned before the failing call keep their parsed values, and
            // the rest keep whatever they held before.
            Log.e("ParseForm", je.toString());
        }

    }

    /**
     * The page numbering starts at 1 and goes up by one per array entry; Page uses it for
     * "[page_no]" in titles. If an entry is not an object, the exception leaves the pages built so
     * far in the list.
     */
    private void parsePages() throws JSONException{
        JSONObject pg;
        Page apage;
        pages = new ArrayList<>();
        for (int i = 0, seq = 1; i < formPages.length(); i++, seq++){
            pg = formPages.getJSONObject(i);
            apage = new Page(pg, this, seq);
            pages.add(apage);
        }
    }

    /**
     * Produces the same key names that parseForm reads, so the output can be fed back through
     * init. Any exception is logged and the partly filled object is still returned.
     */
    public JSONObject recreateFormData(){
        JSONObject result = new JSONObject();
        try {
            int id = -1;
            if(fbf!=null) {
                // Saves one less than the value fbf.makeFieldID() returns.
                id = fbf.makeFieldID() - 1;
            }
            // Zero or below, which includes the -1 used without a builder, is written as 1; for
            // example makeFieldID() returning 1 gives 0, which is saved as 1.
            result.put("_last_uid_",id<=0 ? 1 : id);
            // Without a builder fragment this is -1; parsing that back inside a builder resets the
            // counter to 1000.
            result.put("_last_cid_",fbf !=null ? fbf.getLastcaid() : -1);
            // Marks the data as re-created, which overrides whatever origin was parsed.
            result.put("origin",2);

            result.put("formid",formID);
            result.put("name",formName);
            result.put("form_type",formType);
            result.put("form_study_type",formStudyType);
            result.put("form_device",formDevice);
            result.put("seq",formSeq);
            result.put("sub_btn_text",formSubBtnText);
            result.put("tooltip",formToolTip);
            result.put("width_px",formWidth);
            result.put("height_px",formHeight);
            result.put("relation",formRecordRelation);
            result.put("build_target",formBuildTarget);
            result.put("location",formOneToOneLocation);
            result.put("dategran",formDateGran);
            result.put("line_height",formLineHeight);
            result.put("dpi",formDPI);
            result.put("log",formLog);
            result.put("form_prefix",formFieldPrefix);
            result.put("form_review_1",formOmitLevel1);
            result.put("form_review_2",formOmitLevel2);
            result.put("form_review_3",formOmitLevel3);
            result.put("form_review_4",formOmitLevel4);
            result.put("form_review_5",formOmitLevel5);
            result.put("multientry", formDDE);
            result.put("ientry",formIDE);
            result.put("svow",formSVOW);
            result.put("ome",formOME);
            result.put("eproform",formEPRO);
            result.put("savedraftandnext",formSaveDraft);
            result.put("preserve_deleted",formPreserve);
            result.put("adjudicate",formAdjudicate);
            result.put("adjudicator",formAdjudicator);
            result.put("require_sig",formRequireSignature);
            result.put("adj_role",formAdjRole);
            result.put("adj_form",formAdjForm);
            result.put("adj_level",formAdjLevel);
            result.put("mod_role",formModRole);
            result.put("adjchoices",formAdjChoices);
            result.put("textcolor",formTextColor);
            result.put("comment_type",formCommentType);
            result.put("adjudication_text",formAdjText);
            result.put("form_footer",formFooter);
            result.put("STATUS_HEIGHT",formStatusHeight);
            result.put("vd_field",formVDField);
            // formCond is a public field, so it is checked before writing; when it is null, the
            // "cond" key is omitted.
            if (formCond != null)
                result.put("cond", formCond);

            JSONArray temp = new JSONArray();
            // Pages are written in list order, and each one serializes its own fields.
            for (Page page : pages)
                temp.put(page.recreateFormData());

            result.put("pages", temp);

        }catch (Exception o){
            Log.e("Form", o.toString());
        }

            return result;
    }

}
