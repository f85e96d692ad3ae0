package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.fragment.app.Fragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.ImageCView;
import com.quadetec.datatrakdirect.tools.NormTableView;
import com.quadetec.datatrakdirect.tools.SignatureView;
import com.quadetec.datatrakdirect.tools.SketchpadView;
import com.quadetec.datatrakdirect.tools.UploadView;
import com.quadetec.datatrakdirect.tools.VideoCView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders one form transaction and moves its media (images, sketches, signatures, uploads, audio,
 * video) to and from the server. Each media request raises a counter and its callback lowers it
 * again. A main-thread handler polls the counters until they reach zero and then starts the next
 * stage: scalar fields first, then table cells, then finishing.
 */
public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed {

    public Dialog activityIndicator;

    public int                    transID;
    public int                    form_id;
    public int                    level;
    private String                formName;
    public Info                   info;
    public ArrayList<Field>       masterFields;
    public ArrayList<Integer>     hiddenFields;
    public boolean                bReadOnly;
    public String                 seq;
    /**
     * Entries are matched to fields by "fld_id".
     */
    private JSONArray             dest_value_list; // form data
    private JSONArray             allQueryList;
    private JSONArray             form_table_list;

    /**
     * Outstanding scalar media uploads; saveMM resets it, checkMM waits for it to reach zero or
     * below.
     */
    private int                   mm_save_counter;
    private int                   mm_load_counter;
    /**
     * Outstanding table-cell image uploads; saveTableMM resets it, checkMMTableProgress waits on
     * it.
     */
    private int                   mm_table_save_counter;
    private int                   mm_table_load_counter;

    /**
     * Review records with "fld_id", "reviewed", "table", "trans_id" and "row_pk"; numeric flags
     * are read through General.boolWithNumber.
     */
    private JSONArray             flsv;

    // Returns the nt_id of the row with the given sequence in the given table, or -1 if there is none

    private int getTableRowPK(int table_id, int seq) throws JSONException {
        // Only the first table with a matching id and the first row with a matching nt_seq count;
        // later duplicates are never reached.
        for (int index = 0; index < form_table_list.length(); index++) {
            JSONObject tableObject = form_table_list.getJSONObject(index);
            int tbl_id = General.getIntFromObject(tableObject,"table_id");
            if (tbl_id == table_id) {
                JSONArray tableDataList = tableObject.getJSONArray("table_data");
                for (int tdIndex = 0; tdIndex < tableDataList.length(); tdIndex++) {
                    JSONObject tableData = tableDataList.getJSONObject(tdIndex);
                    int tableSeq = General.getIntFromObject(tableData,"nt_seq");
                    if (tableSeq == seq) {
                        return General.getIntFromObject(tableData,"nt_id");
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Returns false as soon as one signature field is required, visible and not yet changed by the
     * user. Hidden required signatures do not block.
     */
    private boolean checkRequiredSignature() {
        for (Field field : masterFields) {
            if (field.fType == FType.SIGNATURE) {
                if (General.boolWithNumber(field.fldReq) && !field.bChanged) {
                    if (!General.boolWithNumber(field.fldHidden)) { //check fld not hidden
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Two passes: scalar review records first, then every cell of every table row. Returns false
     * on the first unreviewed item found.
     */
    public boolean allFieldsVerified() {
        try {
            boolean fDone = true;
            for (int index = 0; index < flsv.length(); index++) { //first check scalar fields
                JSONObject jdo = flsv.getJSONObject(index);
                int fld_id = General.getIntFromObject(jdo, "fld_id");
                ArrayList<Integer> hiddenFields = this.hiddenFields;
                int reviewed = General.getIntFromObject(jdo, "reviewed");
                int fld_table = General.getIntFromObject(jdo,"table");
                // Records flagged as table fields are skipped here and checked by the table pass.
                if (!General.boolWithNumber(fld_table)) {
                    // A field is skipped if it is in hiddenFields, if its own fldHidden flag is
                    // set, or if it is missing from masterFields. It blocks only when fldFLSV is
                    // set and reviewed is not.
                    if (!hiddenFields.contains(fld_id) && !General.boolWithNumber(reviewed)) {
                        Field field = General.getFieldFromID(masterFields, fld_id);
                        if (field != null) {
                            if (!General.boolWithNumber(field.fldHidden)) {
                                if (General.boolWithNumber(field.fldFLSV)) {
                                    fDone = false;
                                    // Ends the scalar scan at the first unreviewed field.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (!fDone) {
                return false;
            }

            //now check table fields

            for (int index = 0; index < form_table_list.length(); index++) {
                JSONObject tableObject = form_table_list.getJSONObject(index);
                JSONArray table_data = tableObject.getJSONArray("table_data");
                for (int tbIndex = 0; tbIndex < table_data.length(); tbIndex++) {
                    JSONObject trowData = table_data.getJSONObject(tbIndex);
                    int rowID = General.getIntFromObject(trowData, "nt_id");
                    Iterator<String> keys = trowData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every row key other than these three names one column's field data
                        // object.
                        if (!(key.equals("nt_id") || key.equals("nt_seq") || key.equals("title_button"))) {
                            JSONObject fldData = trowData.getJSONObject(key);
                            int fld_id = General.getIntFromObject(fldData,"fld_id");
                            // Any record for this fld_id, in any row or transaction, puts the
                            // column under review. Each row of it then needs its own reviewed
                            // record.
                            if (fieldUsedFLSV(fld_id)) {
                                //now check flsv record in flsv list
                                int found = 0;
                                for (int flsvIndex = 0; flsvIndex < flsv.length(); flsvIndex++) {
                                    JSONObject flsvData = flsv.getJSONObject(flsvIndex);
                                    int trans_id = General.getIntFromObject(flsvData,"trans_id");
                                    int flsv_fld_id = General.getIntFromObject(flsvData,"fld_id");
                                    int nt_id = General.getIntFromObject(flsvData,"row_pk");
                                    int reviewed = General.getIntFromObject(flsvData,"reviewed");

                                    // A record counts only if transaction, field and row all
                                    // match. For example, row nt_id 12 of field 7 needs a reviewed
                                    // record with trans_id equal to transID, fld_id 7 and row_pk
                                    // 12.
                                    if (trans_id == transID && flsv_fld_id == fld_id && rowID == nt_id) {
                                        if (General.boolWithNumber(reviewed)) {
                                            found = 1;
                                            break;
                                        }
                                    }
                                }

                                if (found == 0) { //table field is not reviewed
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            return true;

        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
            return true;
        }
    }

    /**
     * Matches on field id alone; row and transaction are ignored.
     */
    private boolean fieldUsedFLSV(int fld_id) throws JSONException {
        for (int index = 0; index < flsv.length(); index++) {
            JSONObject obj = flsv.getJSONObject(index);
            int fldid = General.getIntFromObject(obj,"fld_id");
            if (fldid == fld_id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Malformed entries are logged and skipped, so one bad record cannot hide a later open query.
     */
    public boolean openQuery() {
        for (int index = 0; index < allQueryList.length(); index++) {
            try {
                JSONObject jdo = allQueryList.getJSONObject(index);
                boolean open = General.getBooleanFromObject(jdo,"open");
                if (open) {
                    return true;
                }
            } catch (JSONException je) {
                Log.e("FormRenderFrag", je.toString());
            }
        }

        return false;
    }

    /**
     * An explicit tableFieldData wins. Otherwise the field's entry in dest_value_list is used.
     * queryType 3 marks a field-level query; navigateToFormQuery uses 2 for the whole form.
     */
    public void navigateToQuery(Field field, int tableId, int tableRowPK, int tableRow, String tableName, JSONObject tableFieldData, boolean bReadOnly) {
        JSONObject fldData = tableFieldData == null ? getFieldDataObject(field) : tableFieldData;
        Bundle bdl = queryBundle();
        bdl.putInt("fld_id",field.fldID);
        bdl.putString("fld_name",field.fldName);
        bdl.putInt("tableRowPK",tableRowPK);
        bdl.putString("tableName",tableName);
        bdl.putInt("tableID",tableId);
        bdl.putInt("tableRow",tableRow);
        bdl.putInt("queryType",3);
        bdl.putString("fldValueDict",fldData.toString());
        bdl.putBoolean("bReadOnly", bReadOnly);
        moveToQueryView(bdl, field);
    }

    private void moveToQueryView(Bundle bundle, Field field) {
        NewQueryViewFragment dialogFragment = new NewQueryViewFragment();
        if (field != null) {
            dialogFragment.setField(field);
        }
        dialogFragment.setArguments(bundle);
        // Request code 100 routes the dialog's result back to this fragment.
        dialogFragment.setTargetFragment(FormRenderFragment.this,100);
        dialogFragment.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Keys every query view receives. The query list goes in as a JSON string because a Bundle
     * cannot carry a JSONArray.
     */
    private Bundle queryBundle() {
        Bundle bdl = new Bundle();
        bdl.putParcelable("Info", info);
        bdl.putString("allQueryList", allQueryList.toString());
        bdl.putString("formName", formName);
        bdl.putInt("formID", form_id);
        bdl.putInt("transID", transID);
        return bdl;
    }

    public void navigateToFormQuery() {
        Bundle bdl = queryBundle();
        bdl.putInt("queryType",2);
        bdl.putBoolean("bReadOnly", bReadOnly);
        moveToQueryView(bdl, null);
    }

    private JSONObject getFieldDataObject(Field field) {
        try {
            for (int pos = 0; pos < dest_value_list.length(); pos++) {
                JSONObject obj = dest_value_list.getJSONObject(pos);
                int fld_id = General.getIntFromObject(obj,"fld_id");
                if (fld_id == field.fldID) {
                    return obj;
                }
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }

        return null;
    }

    /**
     * Saves changed scalar media with rowId -1. Table media and finishSave follow only after every
     * upload has called back.
     */
    private void saveMM() throws Exception {
        mm_save_counter = 0;

        for (Field field : masterFields) { //first save these fields that have been modified with actual value
            switch (field.fType) {
                case AUDIO:
                    if (field.bChanged) {
                        mm_save_counter += 1;
                        saveAVField(field, ".m4a", -1);
                    }
                    break;
                case AV:
                    if (field.bChanged) {
                        mm_save_counter += 1;
                        saveAVField(field, ".mp4", -1);
                    }
                    break;
                case IMAGE:
                case SKETCHPAD:
                case SIGNATURE:
                    if (field.bChanged) {
                        mm_save_counter += 1;
                        saveImageField(field, -1);
                    }
                    break;
                case UPLOAD:
                    if (field.bChanged) {
                        mm_save_counter += 1;
                        UploadView view = (UploadView) field.fldView;
                        // An upload field whose new-file list is empty sends nothing.
                        if (view.nfileList.size() > 0) {
                            uploadFiles(field, -1);
                        }
                    }
                    break;
            }
        }

        // With nothing to upload, table media are saved at once instead of polling.
        if (mm_save_counter > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                checkMM();
            }, 1000); //1 secs
        } else {
            saveTableMM();
        }
    }

    private void uploadFiles(Field field, int rowId) throws Exception {
        UploadView view = (UploadView) field.fldView;
        for (JSONObject data : view.nfileList) {
            String filename = data.getString("fileName");
            String fpath = data.getString("path");
            doFileUpload(field, filename, fpath, rowId);
        }

        // Sent files join the existing list and the new list is emptied, so the next save does not
        // send them again.
        view.efileList.addAll(view.nfileList); //now write the list to existing file list
        view.nfileList = new ArrayList<>();

    }

    private void doFileUpload(Field field, String filename, String fpath, int rowId) {
        int pkid = getPkID();
        // This path always carries seq. For example, level 2, form 15, field 7, pk 30, row -1 and
        // seq "1" give the path /image/2/15/7/30/-1/1.
        String url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pkid, rowId, seq);
        File file = new File(fpath);
        try {
            byte[] data = getBytesFromFile(file);
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.saveMMField(url, filename, data, (msg, success) -> {
                // rowId -1 marks a scalar field, so the scalar counter is lowered; any other value
                // is a table row.
                if (rowId == -1) {
                    mm_save_counter -= 1;
                } else {
                    mm_table_save_counter -= 1;
                }
            });
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    /**
     * Uploads whichever image the view holds, but only if an image exists and bChanged is set. The
     * callback lowers the scalar or the table counter according to rowId.
     */
    private void saveImageField(Field field, int rowId) {
        try {
            Bitmap image = null;
            if (field.fldView instanceof ImageCView) {
                ImageCView view = (ImageCView) field.fldView;
                image = view.getImage();
            } else if (field.fldView instanceof SketchpadView) {
                SketchpadView view = (SketchpadView) field.fldView;
                image = view.displayImage;
            } else if (field.fldView instanceof SignatureView) {
                SignatureView view = (SignatureView) field.fldView;
                image = view.getDisplayImage();
            }

            int pk_id = getPkID();
            String url = String.format("%s/image/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId);
            // seq "-1" means no sequence, and the last path segment is dropped.
            if (!seq.equals("-1")) {
                url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId, seq);
            }

            if (image != null && field.bChanged) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps JPEG loss as small as the format allows.
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] data = stream.toByteArray();

                // For example, field 42 is sent as "AND_42.jpg".
                String filename = String.format("AND_%s.jpg", field.fldID);
                APIHelper apiHelper = new APIHelper(requireContext(), info);
                apiHelper.saveMMField(url, filename, data, (msg, success) -> {
                    if (rowId == -1) {
                        mm_save_counter -= 1;
                    } else {
                        mm_table_save_counter -= 1;
                    }
                });
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    /**
     * fileExt chooses the view type: ".mp4" reads a VideoCView, anything else an AudioView.
     */
    private void saveAVField(Field field, String fileExt, int rowId) {
        String URL;
        if (fileExt.equals(".mp4")) {
            VideoCView view = (VideoCView) field.fldView;
            URL = view.videoURL;
        } else {
            AudioView view = (AudioView) field.fldView;
            URL = view.getAudioURL();
        }
        if (URL != null) {
            File file = new File(URL);
            // A missing or empty recording is not sent.
            if (!file.exists()) {
                return;
            }
            if (file.exists() && file.length() == 0) {
                return;
            }
            int pk_id = getPkID();
            String url = String.format("%s/image/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId);
            if (!seq.equals("-1")) {
                url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId, seq);
            }

            if (field.bChanged) {
                byte[] data = new byte[(int) file.length()];
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    //read file into bytes[]
                    inputStream.read(data);

                    // For example, audio of field 42 becomes "AND_42.m4a".
                    String filename = String.format("AND_%s%s", field.fldID, fileExt);
                    APIHelper apiHelper = new APIHelper(requireContext(), info);
                    apiHelper.saveMMField(url, filename, data, (msg, success) -> {
                        mm_save_counter -= 1;
                    });
                } catch (IOException e) {
                    Log.e("FormRenderFrag", e.toString());
                }
            }
        }
    }

    /**
     * Runs only after scalar uploads are done. tableDict is shared across all tables, and its
     * table_id and nt_id are overwritten for each table and row.
     */
    private void saveTableMM() throws Exception {
        mm_table_save_counter = 0;
        JSONObject tableDict = new JSONObject();
        tableDict.put("form_id", form_id);
        tableDict.put("pk_id", transID);
        tableDict.put("level_id", info.userCurrentStudyID);

        for (Field field : masterFields) {
            if (field.fType == FType.TABLE) {
                saveThisTableMM(field, tableDict);
            }
        }

        if (mm_table_save_counter > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkMMTableProgress, 1000); //1 secs
        } else {
            finishSave();
        }
    }

    /**
     * Rows here carry their id under "ntID", unlike "nt_id" in form_table_list. That id becomes
     * rowId in the image URL.
     */
    private void saveThisTableMM(Field field, JSONObject tableDict) throws Exception {
        NormTableView view = (NormTableView) field.fldView;
        tableDict.put("table_id", field.fldID);
        for (JSONObject object : view.tableDataArray) {
            int rowID = General.getIntFromObject(object, "ntID");
            tableDict.put("nt_id", rowID);
            JSONArray colArray = object.getJSONArray("colArray");
            for (int index = 0; index < colArray.length(); index++) {
                JSONObject colDict = colArray.getJSONObject(index);
                Field tableField = (Field) colDict.get("field");
                boolean fldObjectChanged = tableField.fldObjectChanged;
                // Only cells whose fldObjectChanged is set and whose view currently holds an image
                // are counted and uploaded.
                if (tableField.fType == FType.IMAGE && fldObjectChanged) {
                    ImageCView tView = (ImageCView) tableField.fldView;
                    if (tView.getImage() != null) {
                        mm_table_save_counter += 1;
                        saveImageField(tableField, rowID);
                    }
                } else if (fldObjectChanged && tableField.fType == FType.SKETCHPAD) {
                    SketchpadView tView = (SketchpadView) tableField.fldView;
                    if (tView.getImage() != null) {
                        mm_table_save_counter += 1;
                        saveImageField(tableField, rowID);
                    }
                } else if (fldObjectChanged && tableField.fType == FType.SIGNATURE) {
                    SignatureView tView = (SignatureView) tableField.fldView;
                    if (tView.getImage() != null) {
                        mm_table_save_counter += 1;
                        saveImageField(tableField, rowID);
                    }
                }
            }
        }
    }

    /**
     * Polls every second until every scalar upload has called back, and only then starts table
     * uploads.
     */
    private void checkMM() {
        try {
            if (mm_save_counter <= 0) {
                saveTableMM();
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(this::checkMM, 1000); //1 secs
            }
        } catch (Exception e) {
            Log.e("CheckMM", e.toString());
        }
    }

    private void checkMMTableProgress() {
        try {
            // Once table uploads are done the save is finished. Images are pushed back into the
            // views a second later.
            if (mm_table_save_counter <= 0) {
                finishSave();

                //display images in table
                new Handler(Looper.getMainLooper()).postDelayed(this::displayMM, 1000); //1 secs
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(this::checkMMTableProgress, 1000); //1 secs
            }
        } catch (Exception e) {
            Log.e("checkMMTableProgress", e.toString());
        }
    }

    /**
     * Downloads every scalar media field with rowId -1 while the activity indicator is shown. Each
     * counter is raised before its request starts, so the poll cannot see zero while that request
     * is still out.
     */
    private void loadMM() {
        mm_load_counter = 0;
        activityIndicator.show();

        for (Field field : masterFields) {
            switch (field.fType) {
                case SIGNATURE:
                case IMAGE:
                case SKETCHPAD:
                // For IMAGELABEL, setImageToField stores the downloaded image only in
                // field.fldImg.
                case IMAGELABEL:
                    mm_load_counter++;
                    loadImageField(false, field, -1);
                    break;
                case UPLOAD:
                    mm_load_counter++;
                    loadUploadField(field, -1);
                    break;
                case AV:
                    mm_load_counter++;
                    loadAVField(field);
                    break;
                case AUDIO:
                    mm_load_counter++;
                    loadAudioField(field);
                    break;
            }
        }

        // With no scalar media, tables load straight away.
        if (mm_load_counter > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkloadMM, 1000); //1 secs
        } else {
           loadTableMM();
        }
    }

    /**
     * Polls every half second until all scalar downloads have called back.
     */
    private void checkloadMM() {
        if (mm_load_counter <= 0) {
            displayMM();
            loadTableMM();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkloadMM, 500); //0.5 secs
        }
    }

    /**
     * Counts and downloads every image, sketch and signature cell of each table. Tables are
     * located through form_table_list and their views through masterFields.
     */
    private void loadTableMM() {
        mm_table_load_counter = 0;
        try {
            for (int index = 0; index < form_table_list.length(); index++) {
                JSONObject tableObject = form_table_list.getJSONObject(index);
                int table_id = General.getIntFromObject(tableObject,"table_id");
                // A table id with no matching master field, or a view that is not a NormTableView,
                // throws here. The error is logged and the remaining tables are not scanned.
                Field fld = General.getFieldFromID(masterFields,table_id);
                NormTableView view = (NormTableView) fld.fldView;
                for (JSONObject tdObject : view.tableDataArray) {
                    JSONArray colArray = tdObject.getJSONArray("colArray");
                    int rowID = General.getIntFromObject(tdObject, "ntID");
                    for (int colIndex = 0; colIndex < colArray.length(); colIndex++) {
                        JSONObject colObj = colArray.getJSONObject(colIndex);
                        Field colField = (Field) colObj.get("field");
                        switch (colField.fType) {
                            case IMAGE:
                            case SKETCHPAD:
                            case SIGNATURE:
                                mm_table_load_counter++;
                                loadImageField(true, colField, rowID);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }

        if (mm_table_load_counter > 0) {
            checkMMTableLoadProgress();
        } else {
            // With no table images the indicator is closed here, and displayForm is not called.
            activityIndicator.dismiss();
        }
    }

    private void loadImageField(boolean inTable, Field field, int rowId) {
        int pk_id = getPkID();
        String url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId, seq);
        APIHelper apiHelper = new APIHelper(requireContext(),info);
        // The counter is lowered whether or not the download succeeded. A failed or empty result
        // leaves the field unchanged.
        apiHelper.downLoadMediaFile(url, (fldImg,success) -> {
            if (inTable) {
                mm_table_load_counter -= 1;
            } else {
                mm_load_counter -= 1;
            }
            if (success && fldImg != null) {
                setImageToField(field, fldImg);
            }
        });
    }

    /**
     * Stores the image on the field and on its view. For sketchpads it also fills displayImage,
     * which saveImageField and displayMM read later.
     */
    private void setImageToField(Field field, Bitmap fldImg) {
        field.fldImg = fldImg;
        if (field.fldView != null) {
            if (field.fType == FType.IMAGE) {
                ImageCView iview = (ImageCView) field.fldView;
                iview.img = fldImg;
                iview.setImage(fldImg);
            }
            else if (field.fType == FType.SKETCHPAD) {
                SketchpadView sview = (SketchpadView) field.fldView;
                sview.setImage(fldImg);
                sview.displayImage = fldImg;
            }
            else if (field.fType == FType.SIGNATURE) {
                SignatureView sView = (SignatureView) field.fldView;
                sView.setImage(fldImg);
            }
        }
    }

    private void checkMMTableLoadProgress() {
        if (mm_table_load_counter <= 0) {
            activityIndicator.dismiss();
            displayForm();
        } else {
            // Polls every 100 ms; the form is displayed only after the last table image arrives.
            new Handler(Looper.getMainLooper()).postDelayed(this::checkMMTableLoadProgress, 100);
        }
    }

    /**
     * Re-applies images the views already hold and skips views that are null. It ends by loading
     * table media.
     */
    private void displayMM() {
        try {
            for (Field field : masterFields) {
                switch (field.fType) {
                    case SIGNATURE: {
                        SignatureView sView = (SignatureView) field.fldView;
                        if (sView != null) {
                            if (sView.getDisplayImage() != null) {
                                sView.setImage(sView.getDisplayImage());
                            }
                        }
                    }
                    break;
                    case IMAGE: {
                        ImageCView iView = (ImageCView) field.fldView;
                        if (iView != null && iView.img != null) {
                            iView.setImage(iView.img);
                        }
                    }
                    break;
                    case SKETCHPAD: {
                        SketchpadView dView = (SketchpadView) field.fldView;
                        if (dView != null) {
                            if (dView.displayImage != null) {
                                dView.setImage(dView.displayImage);
                            }
                        }
                    }
                    break;
                }
            }
            //load table fields
            loadTableMM();
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    private void loadAudioField(Field field) {
        int pk_id = getPkID();
        // Audio is always form-level: rowId -1, with seq.
        String url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, -1, seq);
        APIHelper apiHelper = new APIHelper(requireContext(),info);
        apiHelper.downLoadFile(url, (fData,success) -> {
            mm_load_counter -= 1;
            // Saved locally as "<fldID>.m4a"; for example, field 42 becomes "42.m4a". A failed or
            // empty download writes no file.
            if (success && fData != null && fData.length > 0) {
                String filename = String.format("%s.m4a",field.fldID);
                Common.createFile(getContext(),filename,fData);
            }
        });
    }

}
