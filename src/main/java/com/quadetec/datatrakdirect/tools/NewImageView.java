/*
 * Lets a form field collect images and files: it inflates a row layout, shows picked bitmaps in a
 * grid, and launches gallery, camera or file-chooser activities through its host Activity. The
 * host must call init(Field, Fragment) after construction, because LoadView and most handlers read
 * fld and the fragment references. Results arrive only when the host forwards onActivityResult:
 * request code 11 leads to copying a chosen file, while 12 and 13 lead to decoding bitmaps.
 * Bitmaps are held in fldImages and redrawn by displayImages, a chosen file's path is kept in
 * fld.fldUrl, and query and lock actions go to the FormRenderFragment.
 */
package com.quadetec.datatrakdirect.tools;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.GridAdapter;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.ImagesFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONObject;

public class NewImageView extends LinearLayout {

    @BindView(R.id.rl_image)
    RelativeLayout rlImage;
    @BindView(R.id.btnQuery)
    ImageButton btnQuery;
    @BindView(R.id.btnImage)
    ImageButton btnImage;
    @BindView(R.id.btnDelete)
    ImageButton btnDelete;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    @BindView(R.id.ll_chooseImage)
    LinearLayout llChooseImage;
    @BindView(R.id.ll_fileLocation)
    RelativeLayout llFileLocation;
    @BindView(R.id.layoutFileMenu)
    CardView layoutFileMenu;
    @BindView(R.id.gridView)
    GridView gridView;

    /**
     * A value of -1 means there is no table context. getIconStatus changes tableRowPK from -1 to 0
     * when tableID is set, and that change stays for later query and lock calls.
     */
    private int tableID = -1, tableRowPK = -1, tableRow = -1;

    /**
     * init sets these two from the fragment's runtime type, so at most one is non-null. Both stay
     * null for any other fragment type.
     */
    private FB_Fragment nifb;
    private FormRenderFragment nifr;
    private Field fld;
    private int fldId;
    private String tableName;
    /**
     * Stays null until the first image is added. It is replaced outright by the ImagesFragment
     * result and is reset to an empty list whenever a file is chosen.
     */
    public ArrayList<Bitmap> fldImages;
    /**
     * Set to true only when the icon name is exactly "RedFlag".
     */
    private boolean bReasonNeeded;

    public NewImageView(Context context) {
        this(context, null);
    }

    /**
     * Call this before any query or lock tap that should carry table context; otherwise those
     * calls pass -1 and a null table name.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    public NewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        // Inflating with this view as root attaches the row layout to this view. ButterKnife then
        // binds the @BindView fields and @OnClick methods, so those fields are null before this
        // line.
        ButterKnife.bind(this, inflate(context, R.layout.row_strans_audit, this));
        btnQuery.setVisibility(GONE);
    }

    /**
     * Both fragment checks use instanceof, so a null fragment leaves nifr and nifb null. field
     * must not be null, because fldID is read here at once.
     */
    public void init(Field field, Fragment fragment) {
        this.nifr = fragment instanceof FormRenderFragment ? (FormRenderFragment) fragment : null;
        this.nifb = fragment instanceof FB_Fragment ? (FB_Fragment) fragment : null;
        this.fld = field;
        this.fldId = fld.fldID;
        LoadView();
    }

    private void LoadView() {
        // Both the view id and the tag hold the field id, so the host can find this view by field.
        setId(fld.fldID);
        setTag(fldId);

        displayImages();
        llFileLocation.setVisibility(GONE);
        buildFieldDimensions();

        // Every cell, whatever its index, opens the same bottom sheet with the whole image list.
        // The list the sheet hands back replaces fldImages and redraws the grid, and nothing
        // happens unless the context is an Activity.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Context context = getContext();
                if (context instanceof Activity) {
                    ImagesFragment bottomSheet = new ImagesFragment();
                    bottomSheet.setTargetFragment(nifr, 101);
                    bottomSheet.setCancelable(false);
                    bottomSheet.fldImages = fldImages;

                    bottomSheet.setDialogResult(new ImagesFragment.OnMyDialogResult() {
                        public void finish(ArrayList<Bitmap> result) {
                            // now you can use the result
                            fldImages = result;
                            displayImages();
                        }
                    });

                    bottomSheet.show(((HomeActivity) getContext()).getSupportFragmentManager(),
                            "BottomSheet");
                }
            }
        });
    }

    /**
     * Shows the source menu card. Choosing gallery or camera hides it again; choosing upload
     * leaves it visible.
     */
    @OnClick(R.id.btnImage)
    public void captureImage() {
        layoutFileMenu.setVisibility(VISIBLE);
    }

    @OnClick(R.id.uploadFF)
    public void uploadFileTapped() {
        openFileManager("*/*");
    }

    @OnClick(R.id.galleryFF)
    public void galleryTapped() {
        layoutFileMenu.setVisibility(GONE);
        openGallery();
    }

    /**
     * With storage permission, it records the target field in nifr.selMMField and starts a
     * multi-select pick under request code 12, which onActivityResult maps to addImages. Without
     * permission it only asks for it under code 101, so the pick does not start in this call.
     */
    private void openGallery() {
        Activity activity = ((Activity) getContext());
        boolean hasPermission = hasPermissionGallery(activity);
        if (hasPermission) {
            if (nifr != null) nifr.selMMField = fld;
            Intent pintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pintent.setType("image/*");
            pintent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(pintent, 12);
        } else {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            int permsRequestCode = 101;
            ActivityCompat.requestPermissions(activity, perms, permsRequestCode);
        }
    }

    /**
     * Despite its name, this starts a camera capture under request code 13. With no intent output
     * location, the camera app returns a small bitmap in the "data" extra, which addImages reads.
     * On a device with no camera nothing is launched, but the menu still closes.
     */
    @OnClick(R.id.explorerFF)
    public void explorerTapped() {
        if (nifr != null) nifr.selMMField = fld;
        Activity activity = ((Activity) getContext());
        boolean hasCam = hasCamera(getContext());
        if (hasCam) {
            boolean hasPermission = hasPermissionCamera(activity);
            if (hasPermission) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                activity.startActivityForResult(intent, 13);
            } else {
                String[] perms = {Manifest.permission.CAMERA};
                int permsRequestCode = 101;
                ActivityCompat.requestPermissions(activity, perms, permsRequestCode);
            }
        }
        layoutFileMenu.setVisibility(GONE);
    }


    public void buildFieldDimensions() {
    }


    /**
     * Builds a new adapter over the current fldImages on every call, so any replacement of the
     * list shows after the next call.
     */
    public void displayImages() {
        GridAdapter adapter = new GridAdapter(fldImages);
        gridView.setAdapter(adapter);
    }


    /**
     * true disables the chooser row and dims the row to 30 percent opacity; false restores full
     * opacity.
     */
    public void setDisabled(boolean status) {
        llChooseImage.setEnabled(!status);
        rlParent.setAlpha(status ? 0.3f : 1.0f);

    }


    /**
     * Static and uses the application context, so only the activity's context is needed, not this
     * view.
     */
    private static boolean hasPermissionGallery(Activity activity) {
        int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true at once when the form builder has icons on, and false when there is no render
     * fragment or General.getIconImage returns null. Otherwise the name sets the query button's
     * background, lowercased as a drawable name: "RedFlag" selects the "redflag" drawable and sets
     * bReasonNeeded to true.
     */
    private boolean getIconStatus() {
        /* Check if icons are on: skip check */
        if (nifb != null && nifb.f.iconsOn) return true;
        /* No form render fragment: don't show indicator */
        if (nifr == null) return false;
        // A row inside a table with no primary key yet is treated as key 0. The field keeps 0 from
        // then on.
        if (tableID != -1 && tableRowPK == -1) {
            tableRowPK = 0;
        }
        /* Work out if to show icon and which */
        String iconImg = General.getIconImage(nifr, fld, tableRowPK);
        if (iconImg == null) return false;

        bReasonNeeded = (iconImg.equals("RedFlag"));
        btnQuery.setBackground(Common.getDrawable(getContext(), iconImg.toLowerCase()));

        return true;
    }


    /**
     * Acts only in render mode. The checks run in a set order: handoff or patient mode first, then
     * RBM mode, then the lock and query-state checks, and only then navigation. Any exception,
     * including a JSONException from put, is logged and the tap is dropped.
     */
    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        if (nifr != null) {
            try {
                /* In handoff or patient mode, show the query window */
                if (nifr.info.bHandoff || nifr.info.bPatient) {
                    nifr.displayQueryWindow(fld.fldID);
                /* If we are in RBM monitoring mode, process taps */
                } else if (nifr.bDefineRBMMode) {
                    General.processRBMTapped(getContext(), fld, btnQuery, nifr.getRbmFLSV());
                } else {
                    /* Find out if field is disabled */
                    boolean isLocked = nifr.isFieldLocked(fld.fldID, tableRowPK);
                    /* If field is locked (disabled) and its query is disabled, return */
                    int state = General.returnQueryState(fld);
                    if (isLocked && state == 3) return;
                    /* If queries may not be created and the query is disabled, return */
                    if (!General.boolWithNumber((nifr.createQuery)) && state == 3)
                        return;

                    JSONObject l_JSONObj = new JSONObject();

                    // Only a positive tableID adds the placeholder values, so tableID -1 or 0
                    // passes an empty JSON object.
                    if (tableID > 0) {
                        l_JSONObj.put("fld_value", "Image");
                        l_JSONObj.put("fld_value_decode", "Image");
                    }

                    nifr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, l_JSONObj, isLocked);
                }
            } catch (Exception e) {
                Log.e("NewImageView", e.toString());
            }
        }
    }

    private void getReason() {

    }

    /**
     * A long press is always consumed. It returns early when the field is unlocked and its query
     * state is 1. Otherwise it toggles the lock in the fragment, copies the new state into
     * fld.fldDisabled, refreshes the icon, dims the row, and posts the lock change, in that order.
     */
    private void addLongClick(View view) {
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int state = General.returnQueryState(fld);
                boolean isLocked = nifr.isFieldLocked(fld.fldID, tableRowPK);
                /* Check if the field is NOT dis-/en-abled */
                if (!isLocked && state == 1) return true;
                /* If the field is dis-/en-abled or has a locking state */
                boolean status = nifr.toggleLocked(fld.fldID, tableRowPK);
                fld.fldDisabled = General.numberWithBool(status);
                getIconStatus();
                // Fields in the fragment's disabledFields list keep their current look, so only
                // the lock state changes for them.
                if (!nifr.disabledFields.contains(fld.fldID)) setDisabled(status);
                nifr.postFieldLock(fld, status, tableRowPK, tableName, tableRow);

                return true;
            }
        });
    }

    @OnClick(R.id.btnOpen)
    public void openFile() {
        if (fld.fldUrl != null)
            open_file(fld.fldUrl);
    }

    /**
     * A missing file is ignored without a message. The FileProvider authority is the package name
     * plus a fixed suffix, and it must match a provider declared in the manifest, or getUriForFile
     * throws.
     */
    public void open_file(String path) {
        File file = new File(path);

        if (!file.exists())
            return;

        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".my.package.name.provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // validate that the intent will resolve to an activity
        if (!getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            getContext().startActivity(intent);
        }
    }

    /********* onActivityResult *******
     * Handle cases where an image or file is returned               */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the launches: 11 comes from openFileManager, 12 from the gallery
        // pick and 13 from the camera. Any result other than RESULT_OK is ignored.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            saveFileChoosen(data);
        } else if ((requestCode == 12 || requestCode == 13) && resultCode == Activity.RESULT_OK) {
            addImages(data, requestCode);
        }
    }

    /**
     * A gallery result holds either a ClipData list or a single data Uri, and each Uri is decoded
     * at full size by uriToBitmap. A camera result holds a thumbnail bitmap in its extras. In
     * every case the grid is redrawn at the end, even when nothing was added.
     */
    private void addImages(Intent data, int requestCode) {
        if (requestCode == 12) {
            // Picking several images fills ClipData. For example, three selected photos give count
            // 3, and three bitmaps are appended in order.
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    Bitmap yourSelectedImage = uriToBitmap(uri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if (yourSelectedImage != null)
                        yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                    if (fldImages == null) fldImages = new ArrayList<>();
                    fldImages.add(yourSelectedImage);
                }
                nifr.setFormChanged(true);
            } else if (data.getData() != null) {
                Uri uri = data.getData();
                Bitmap yourSelectedImage = uriToBitmap(uri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (yourSelectedImage != null)
                    yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 30, stream);

                if (fldImages == null) fldImages = new ArrayList<>();
                fldImages.add(yourSelectedImage);
                nifr.setFormChanged(true);
            }
        } else {
            if (data.getExtras() != null) {
                Bitmap bp = (Bitmap) data.getExtras().get("data");
                if (bp != null) {
                    if (fldImages == null) fldImages = new ArrayList<>();
                    fldImages.add(bp);
                    // Only this camera branch checks nifr before marking the form as changed.
                    if (nifr != null) nifr.setFormChanged(true);
                }
            }
        }
        displayImages();
    }

    /**
     * The saved name is "AND_" plus the field id plus the extended name. For example, field id 42
     * with "report.pdf" gives "AND_42report.pdf". On success the view switches to file mode; any
     * exception is logged and leaves the view unchanged.
     */
    private void saveFileChoosen(Intent data) {
        llFileLocation.setVisibility(GONE);
        try {
            if (data.getData() != null) {
                Uri uri = data.getData();

                // The Uri path is first tried as a plain file path. When opening it fails,
                // copyFile reads the content through the content resolver instead.
                String path = uri.getPath();
                File source = new File(path);
                String ffullName = Common.getFileName(uri, getContext());
                String ftype = getMimeType(uri);
                String fname = Common.getExtnFileName(ffullName, ftype);
                copyFile(source, String.format("AND_%s%s", fldId, fname), uri, fld);


                displayImages(fld);
            }
        } catch (Exception e) {
            Log.e("NewImageView", e.toString());
        }
    }

    /**
     * Opens the Uri read-only and decodes the bitmap from its descriptor. It returns null when the
     * context or resolver is missing, when no descriptor is returned, or on an IOException such as
     * FileNotFoundException. BitmapFactory also returns null for data it cannot decode.
     */
    private Bitmap uriToBitmap(Uri selectedFileUri) {

        ParcelFileDescriptor parcelFileDescriptor;
        try {
            if (getContext() != null && getContext().getContentResolver() != null) {
                parcelFileDescriptor = getContext().getContentResolver().
                        openFileDescriptor(selectedFileUri, "r");
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                    return image;
                }
            }

        } catch (IOException e) {
            Log.e("NewImageView", e.toString());

        }


        return null;
    }

    /**
     * content Uris get their type from the resolver; other schemes get it from the extension in
     * the Uri string, lowercased. A null scheme throws inside the try, so this returns null after
     * logging.
     */
    public String getMimeType(Uri uri) {
        String ftype = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = getContext().getContentResolver();
                ftype = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                ftype = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        } catch (Exception e) {
            Log.e("NewImageView", e.toString());
        }
        return ftype;
    }

    /**
     * The target is TK-AV/<fname> under external storage. The previously stored file, or the
     * target itself if none is stored, is deleted first, so choosing again replaces the old file.
     * A direct channel copy is tried first, and the content-resolver read is the fallback.
     */
    private void copyFile(File sourceFile, String fname, Uri uri, Field fld) throws Exception {
        String filePath = String.format("%s/TK-AV/%s",
                Environment.getExternalStorageDirectory().getAbsolutePath(), fname);

        File dFile = new File(filePath);
        if (fld.fldUrl != null)
            dFile = new File(fld.fldUrl);

        if (dFile.exists())
            dFile.delete();

        File destFile = new File(filePath);
        try {
            try (FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
                 FileChannel outChannel = new FileOutputStream(destFile).getChannel()) {
                // transferTo copies the whole source size starting at offset 0; try-with-resources
                // closes both channels even when the copy throws.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
        } catch (Exception e) {
            /* Direct copy failed: read the content through the content resolver */
            InputStream iStream = null;
            try {
                iStream = getContext().getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException ex) {
                Log.e("NewImageView", ex.toString());
            }
            // An unopenable or empty stream writes nothing here, so only the finally block decides
            // fldUrl.
            byte[] inputData = iStream != null ? Common.getBytes(iStream) : null;
            if (inputData != null && inputData.length > 0) {
                General.createFile(fname, inputData);

                fld.fldUrl = filePath;
                fldImages = new ArrayList<>();
            }
            // Logs the error from the direct copy, even when the fallback write worked.
            Log.e("NewImageView", e.toString());
        } finally {
            // The finally block records the target path and clears the image list when the
            // target file exists after either copy; a previous file already deleted is forgotten.
            if (destFile.exists()) {
                fld.fldUrl = filePath;
                fldImages = new ArrayList<>();
            } else if (!dFile.exists()) fld.fldUrl = null;
        }
    }

    /**
     * Asks for confirmation first. fldUrl is cleared and the location row hidden only when the
     * delete succeeds. A path whose file is already gone stays set, and cancelling does nothing.
     */
    @OnClick(R.id.deleteFile)
    public void deleteFile() {
        Utilities.customAlert(getContext(), "Delete File", "Are you sure to delete the file?", getContext().getString(R.string.ok), getContext().getString(R.string.cancel), () -> {
            String file = fld.fldUrl;
            if (file != null) {
                File delFile = new File(file);
                if (delFile.exists()) {
                    if (delFile.delete()) {
                        llFileLocation.setVisibility(GONE);
                        fld.fldUrl = null;
                    }
                }
            }
        }, null);

    }


    /**
     * Switches the view to file mode: it empties the image list, shows the file row and hides the
     * grid. The icon is picked by a case-sensitive suffix, so "AND_42report.pdf" gets the PDF
     * icon, while ".xlsx" or ".docx" fall through to the generic document icon.
     */
    private void displayImages(Field fld) {
        try {
            fldImages = new ArrayList<>();
            llFileLocation.setVisibility(VISIBLE);
            gridView.setVisibility(GONE);

            if (btnImage != null && fld.fldUrl != null) {
                btnImage.setVisibility(VISIBLE);
                int extResource;
                if (fld.fldUrl.endsWith(".pdf")) {
                    extResource = R.drawable.pdfreports;
                } else if (fld.fldUrl.endsWith(".xls")) {
                    extResource = R.drawable.vic_excel;
                } else if (fld.fldUrl.endsWith(".doc")) {
                    extResource = R.drawable.vic_word;
                } else {
                    extResource = R.drawable.vic_document;
                }

                btnImage.setBackgroundResource(extResource);
            }
        } catch (Exception e) {
            Log.e("NewImageView", e.toString());
        }
    }


    /**
     * Builds a standard GET_CONTENT intent limited to openable content of the given MIME type.
     * When a handler resolves for the custom pick action, that intent leads the chooser and the
     * standard one is offered as an extra option; otherwise only the standard one is offered.
     * Results come back under request code 11.
     */
    public void openFileManager(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent intentSamsung = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        intentSamsung.putExtra("CONTENT_TYPE", mimeType);
        intentSamsung.addCategory(Intent.CATEGORY_DEFAULT);
        boolean isFileManagerSupported = getContext().getPackageManager().resolveActivity(intentSamsung, 0) != null;

        Intent chooser = null;
        if (isFileManagerSupported) {
            chooser = Intent.createChooser(intentSamsung, "Open file");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        } else {
            chooser = Intent.createChooser(intent, "Open file");
        }

        try {
            ((Activity) getContext()).startActivityForResult(chooser, 11);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean hasPermissionCamera(Activity activity) {
        int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * FEATURE_CAMERA_ANY counts front, back or external cameras.
     */
    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * In the form builder with preview off, this view intercepts every touch, so the grid and
     * buttons receive none. In render mode, where nifb is null, children get touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return nifb != null && !nifb.previewOn;
    }

    public void clearField(){}
}
