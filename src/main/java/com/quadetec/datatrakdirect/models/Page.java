/*
 * Builds one form page from its JSON. The constructor stores the page object, its owning Form and
 * its 1-based position, then parseFields reads the id, title and "objects" array and creates a
 * Field for each object. Each Field is given the previous field's yExpand, so vertical expansion
 * carries down the page. recreateFormData writes the id, title and each Field's own data back out.
 */
package com.quadetec.datatrakdirect.models;

import android.util.Log;
import android.widget.RadioButton;

import com.quadetec.datatrakdirect.helpers.General;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page {
    public Form form;
    private JSONObject formPage;
    public  JSONArray pageFields;
    public int pageID;
    private int pageSeq;
    public String pageTitle;
    public ArrayList<Field> pFields;
    public RadioButton pageBtn;

    /**
     * Leaves every field unset, including pFields, which recreateFormData iterates.
     */
    public Page(){
    }

    public Page(JSONObject jpage, Form formx, int seq){
        formPage =jpage;
        form = formx;
        pageSeq  = seq;
        try {
            parseFields();
        }catch (Exception e){
            Log.e("Page", e.toString());
        }
    }

    private void parseFields() throws JSONException{
        Field afield;
        JSONObject field;
        float expY = 0.0f;
        pFields      = new ArrayList<>();
        pageFields   = formPage.getJSONArray("objects");
        pageID       = General.getIntFromObject(formPage,"_uid_");
        pageTitle    = General.getStringFromObject(formPage,"title");
        fixTitle();
        for (int i = 0; i < pageFields.length(); i++) {
            field = pageFields.getJSONObject(i);
            afield = new Field(field, form, expY);
            pFields.add(afield);
            // The first field gets 0, and each later field gets the value its predecessor
            // produced.
            expY = afield.yExpand;
        }
    }

    private void fixTitle(){
        // For example, "Page [page_no]" on the third page becomes "Page 3". Because
        // recreateFormData writes this substituted title, the placeholder does not survive a round
        // trip.
        pageTitle = pageTitle.replace("[page_no]", String.valueOf(pageSeq));
    }

    /**
     * Writes the "_uid_", "title" and "objects" keys that parseFields reads.
     */
    JSONObject recreateFormData() throws JSONException{
        JSONObject result = new JSONObject();

        result.put("_uid_",pageID);
        result.put("title",pageTitle);
        JSONArray fields = new JSONArray();
        for (Field field : pFields){
            fields.put(field.recreateFormData());
        }
        result.put("objects",fields);
        return result;
    }


}
