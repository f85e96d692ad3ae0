/*
 * A form field widget that lets the user pick files from the device, copies each into the app's
 * private files directory and lists them in one of two lists, new files or existing files,
 * switched by two segment labels. The constructor inflates and binds the layout; init(Field,
 * Fragment) must then run before buildFieldDimensions, because it sets the field, the fragment
 * references and both lists. buildFieldDimensions sizes and places the view from the field's
 * geometry, sets up the query icon and picks the first list to show. The browse tap starts a
 * picker with request code 7. onActivityResult is not a View callback, so the result arrives only
 * if the host passes it on; the files are then copied through getFile and the table is redrawn.
 * fileList is shared by doMode, the picker handlers and FileAdapter, which always reads whichever
 * list it points at.
 */
package com.quadetec.datatrakdirect.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadView extends LinearLayout {

    @BindView(R.id.btnQuery)
    ImageButton btnQuery;
    /**
     * getFile appends each copied file to nfileList; efileList is shown when mode is 2.
     */
    public ArrayList<JSONObject> nfileList, efileList;
    /**
     * An alias for the list the table shows, reassigned by doMode, so FileAdapter reads the
     * current list at bind time.
     */
    private ArrayList<JSONObject> fileList;
    @BindView(R.id.lblNFiles)
    TextView lblNFiles;
    @BindView(R.id.lblEFiles)
    TextView lblEFiles;
    @BindView(R.id.tableFiles)
    RecyclerView tableFiles;
    @BindView(R.id.llBrowse)
    LinearLayout llBrowse;
    /**
     * doMode treats 1 as the new-files list and any other value as the existing-files list.
     */
    public int mode;
    public Field fld;
    /**
     * Set to true when the icon image name is exactly "RedFlag".
     */
    public boolean bReasonNeeded;
    private FormRenderFragment fr;
    private FB_Fragment fb;
    private String tableName;
    /**
     * A value of -1 means not set; getIconStatus and the long-press lock calls read these values.
     */
    private int tableID = -1, tableRowPK = -1, tableRow = -1;

    public UploadView(Context context) {
        this(context, null);
    }

    public UploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Call this before buildFieldDimensions, because getIconStatus reads tableID and tableRowPK
     * there.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    private void init(Context context) {
        ButterKnife.bind(this, inflate(context, R.layout.tool_upload, this));
        // The query button stays hidden until buildFieldDimensions decides whether an icon
        // applies.
        btnQuery.setVisibility(View.GONE);
    }

    public void init(Field fld, Fragment f) {

        // fr and fb are both null when the fragment is neither type, and they are never both set;
        // setId makes the view's id match the field id.
        this.fr = (f instanceof FormRenderFragment) ? (FormRenderFragment) f : null;
        this.fb = (f instanceof FB_Fragment) ? (FB_Fragment) f : null;
        this.fld = fld;
        setId(fld.fldID);
        nfileList = new ArrayList();
        efileList = new ArrayList();
        mode = 1;
    }

    public void buildFieldDimensions() {

        // A free-standing field on a rendered form gets a 4 dp margin and 8 dp padding, while
        // form-builder and table fields get none.
        float margin = fb != null || fld.tableField ? 0 : 4;
        float padding = fb != null || fld.tableField ? 0 : 8;

        // getIconStatus also sets the button background and can change tableRowPK, so it runs
        // before any lock handling.
        boolean iconStatus = getIconStatus();

        btnQuery.setVisibility(iconStatus ? View.VISIBLE : View.GONE);
        float newHeight = fld.fldHeight + padding;
        float newWidth = fld.fldWidth;
        float newX = fld.fldX - margin;
        float newY = fld.fldY - margin;

        // Example: with a free-standing field of 200x40 at (10,20) and the icon on, the height is
        // 48, the width is 200+34+4=238 and the origin is (6,16).
        newWidth += (iconStatus ? 34 : 0);
        newWidth += margin;

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(Utilities.dpToPx((int) (newWidth + margin)), Utilities.dpToPx((int) newHeight));
        mainParams.setMargins(Utilities.dpToPx((int) newX), Utilities.dpToPx((int) newY), 0, 0);

        int pd = Utilities.dpToPx(3);
        setPadding(pd, pd, pd, pd);
        setLayoutParams(mainParams);

        if (iconStatus) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utilities.dpToPx(30), Utilities.dpToPx(30));
            params.setMargins(0, 0, Utilities.dpToPx(2), 0);
            btnQuery.setLayoutParams(params);

            fld.fldQueryIcon = btnQuery;
        }

        // This overrides the width set above, so the final width keeps only one margin (238 dp in
        // the example).
        getLayoutParams().width = Utilities.dpToPx((int) newWidth);

        // The lock toggle is wired only on a rendered form in FLSV review, for a field flagged
        // FLSV, when the user is a reviewer or has the unlock right.
        if (fr != null && General.boolWithNumber(fr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV) && (fr.isReviewer || General.boolWithNumber(fr.fieldUnlockRight))) {
            addLongClick(btnQuery);
        }

        // Start on the existing-files list when nothing new has been picked but existing files are
        // present.
        if (nfileList.size() == 0 && efileList.size() > 0) {
            mode = 2;
        }

        doMode();
    }

    /**
     * On a long press, an unlocked field whose query state is 1 is left unchanged. Any other field
     * has its lock toggled, the new state stored in fldDisabled and the icon refreshed. The state
     * is applied with setDisabled unless the fragment lists the field as disabled, and the lock is
     * then posted. Returning true consumes the press, so no click follows it.
     */
    private void addLongClick(View v) {

        v.setOnLongClickListener(view -> {
            int queryStatus = General.returnQueryState(fld);
            if ((!fr.isFieldLocked(fld.fldID, tableRowPK)) && (queryStatus == 1)) {
                return true;
            }

            boolean b = fr.toggleLocked(fld.fldID, tableRowPK);
            fld.fldDisabled = General.numberWithBool(b);
            // The result is ignored; the call only refreshes the icon background for the new lock
            // state.
            getIconStatus();

            if (!fr.disabledFields.contains(fld.fldID)) {
                setDisabled(b);
            }

            fr.postFieldLock(fld, b, tableRowPK, tableName, tableRow);
            return true;
        });
    }

    public void setDisabled(boolean b) {

    }

    /**
     * Returns true without touching the background when the form builder has icons on, and false
     * with no rendered form. Otherwise it returns false when General.getIconImage gives null, and
     * true after setting the drawable named by the lowercased image name.
     */
    private boolean getIconStatus() {

        if (fb != null && fb.f.iconsOn) {
            return true;
        }

        if (fr == null) {
            return false;
        } else {

            // A table field with no row key is looked up as row 0; the field itself is changed, so
            // later lock calls also use 0.
            if (tableID != -1 && tableRowPK == -1) {
                tableRowPK = 0;
            }

            String img = General.getIconImage(fr, fld, tableRowPK);

            if (img == null) {
                return false;
            }

            bReasonNeeded = img.equals("RedFlag");

            btnQuery.setBackground(Common.getDrawable(getContext(), img.toLowerCase()));
        }

        return true;
    }

    @OnClick(R.id.llBrowse)
    public void browseTapped() {

        try {

            // The table reads this empty list until a picker result switches it back to nfileList;
            // the field is recorded on the form fragment as selMMField.
            fileList = new ArrayList<>();
            fr.selMMField = fld;

            Activity currentActivity = (Activity) getContext();

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // Multiple selection is allowed; the same code 7 is matched in onActivityResult, and
            // any exception here is only logged.
            currentActivity.startActivityForResult(intent, 7);
        } catch (Exception ex) {
            Log.e("browseTapped", ex.toString());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent i) {

        // Other request codes and cancelled picks are ignored.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {

            try {

                // Several picked files come in the clip data; a single one comes as the data Uri.
                if (i.getClipData() != null) {
                    // Files are copied one by one, so if a later copy throws, the earlier ones
                    // stay in nfileList while the form is not marked changed.
                    for (int k = 0; k < i.getClipData().getItemCount(); k++) {
                        getFile(i.getClipData().getItemAt(k).getUri());
                    }
                } else {
                    getFile(i.getData());
                }

                // After a successful pick, the new-files list is shown and both the field and the
                // form are marked changed.
                fileList = nfileList;
                fld.bChanged = true;
                fr.setFormChanged(true);
                mode = 1;
                doMode();
                loadTable();
            } catch (Exception e) {
                Log.e("IMGVCapture", e.toString());
            }
        }
    }

    /*
     * Copies the content of the given Uri into app storage and adds it to the new files list.
     */
    public File getFile(Uri uri) throws Exception {

        // getName() strips any directory parts from the provider's display name, so "a/b.pdf"
        // becomes "b.pdf" in filesDir. A name such as ".." still resolves outside that directory
        // and fails the canonical-parent check. A null name becomes the file "null". Picking the
        // same name twice overwrites the copy and adds a second entry.
        String fileName = queryName(getContext(), uri);
        File baseDir = getContext().getFilesDir();
        File file = new File(baseDir, new File(String.valueOf(fileName)).getName());
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(baseDir.getCanonicalFile())) {
            throw new IOException("Invalid file name: " + fileName);
        }

        // A copy failure is logged and rethrown, so no entry is added below.
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
            createFileFromStream(inputStream, file);
        } catch (Exception e) {
            Log.e("Save File", e.getMessage());
            throw e;
        }

        // The adapter reads fileName, while URI and path record the source and the copy.
        JSONObject json = new JSONObject();
        json.put("fileName", fileName);
        json.put("URI", uri);
        json.put("path", file.getPath());
        nfileList.add(json);

        return file;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 or 0. On any failure, the partial
     * destination file is deleted and the error is rethrown unchecked, which getFile logs and
     * rethrows.
     */
    public static void createFileFromStream(InputStream ins, File destination) {
        try (OutputStream os = new FileOutputStream(destination)) {

            byte[] buffer = new byte[4096];
            int length;

            while ((length = ins.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
        } catch (Exception ex) {
            Log.e("Save File", ex.getMessage());
            ex.printStackTrace();
            destination.delete();
            throw new RuntimeException(ex);
        }
    }


    /**
     * Takes DISPLAY_NAME from the first row of the provider's query; try-with-resources closes the
     * cursor.
     */
    private static String queryName(Context context, Uri uri) {
        try (Cursor returnCursor =
                context.getContentResolver().query(uri, null, null, null, null)) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        }
    }

    private void loadTable() {

        // A new adapter is built on every call, so the table always reflects the list fileList
        // points at now.
        FileAdapter adapter = new FileAdapter();
        CommonFunctions.decorateTable(this.getContext(), 0, tableFiles, adapter);
    }

    //Both labels use this method and the mode is set depending on the label that has been tapped
    @OnClick({R.id.lblNFiles, R.id.lblEFiles})
    public void filesTapped(View v) {
        mode = (v.getId() == R.id.lblEFiles) ? 2 : 1;
        doMode();
    }

    /**
     * The selected label gets white text on seg_color and the other gets black text on hl_color,
     * then fileList is switched and the table rebuilt.
     */
    public void doMode() {

        if (mode == 1) {
            lblNFiles.setTextColor(Color.WHITE);
            lblEFiles.setTextColor(Color.BLACK);
            makeBg(lblNFiles, ContextCompat.getColor(getContext(), R.color.seg_color));
            makeBg(lblEFiles, ContextCompat.getColor(getContext(), R.color.hl_color));
            fileList = nfileList;
            loadTable();
        } else {
            lblNFiles.setTextColor(Color.BLACK);
            lblEFiles.setTextColor(Color.WHITE);
            makeBg(lblNFiles, ContextCompat.getColor(getContext(), R.color.hl_color));
            makeBg(lblEFiles, ContextCompat.getColor(getContext(), R.color.seg_color));
            fileList = efileList;
            loadTable();
        }
    }

    public void makeBg(TextView l, int bgColor) {

        // Horizontal padding is 15 dp on tablets and 10 dp otherwise; vertical padding is 10 dp on
        // tablets and 5 dp otherwise.
        int padding = Utilities.dpToPx(Utilities.isTablet(l.getContext()) ? 15 : 10);
        int paddingHeight = Utilities.dpToPx(!Utilities.isTablet(l.getContext()) ? 5 : 10);

        // measure(0,0) uses unspecified specs, so a height exists even before layout; half of it
        // is used as the corner radius for a pill shape.
        l.measure(0, 0);
        int l_height = l.getMeasuredHeight() / 2;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(Utilities.dpToPx(l_height));
        bg.setStroke(1, Color.WHITE);
        l.setBackground(bg);
        l.setPadding(padding, paddingHeight, padding, paddingHeight);
    }

    /**
     * Rows reuse the card_subjects layout, showing only the file name and hiding the detail,
     * disclosure and status views.
     */
    private class FileAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {


        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {

            try {
                JSONObject jo = fileList.get(position);
                holder.lblTitle.setText(General.getStringFromObject(jo, "fileName"));
                holder.lblDetail.setVisibility(View.GONE);
                holder.btnDisclosure.setVisibility(View.GONE);
                holder.btnStatus.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e("TAG", ex.toString());
            }
        }


        @Override
        public int getItemCount() {
            // The count follows fileList, which changes when the mode or the picker result
            // changes.
            return fileList.size();
        }

    }
}
