/*
 * A form-field widget that shows an image the user can take with the camera or pick from the
 * gallery, with an optional query icon beside it. The constructors inflate the layout and bind its
 * child views; init(Field, Fragment) then stores the field and host and sizes the view from the
 * field's dp geometry. Capture and pick start activities on the host Activity with request codes 0
 * and 1. The Activity has to pass those results to onActivityResult, which decodes the bitmap into
 * img, flags the field and form as changed, and displays it. Query taps and long-press locking
 * work only when the host is a FormRenderFragment.
 */
package com.quadetec.datatrakdirect.tools;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ShowMultimediaFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;

import org.json.JSONObject;

public class ImageCView extends LinearLayout {
    private static final String TAG = "ImageCView";

    private int fldId;
    /**
     * Non-null only with a FormRenderFragment host. Picking, result handling, image viewing and
     * the query icon all depend on it.
     */
    private FormRenderFragment ifr;
    private FB_Fragment ifb;
    public Field fld;
    public Bitmap img;
    /**
     * A value of -1 means the field is not in a table; setTableDetails fills in real values.
     */
    private int tableID = -1;
    private int tableRowPK = -1;
    private int tableRow = -1;
    private String tableName;
    /**
     * The MediaStore entry created before a camera capture; the camera writes into it, and the
     * capture result reads it back.
     */
    Uri imageUri;

    /**
     * These view fields are filled by ButterKnife.bind during construction and set to null again
     * when the binding is undone.
     */
    @BindView(R.id.btnQuery)
    ImageButton btnQuery;

    @BindView(R.id.btnCaptureImage)
    ImageButton btnCaptureImage;

    @BindView(R.id.btnChooseImage)
    ImageButton btnChooseImage;

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.rl_image)
    RelativeLayout rlImage;

    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;

    @BindView(R.id.ll_captureImage)
    LinearLayout llCaptureImage;

    @BindView(R.id.ll_chooseImage)
    LinearLayout llChooseImage;


    public ImageCView(Context context) {
        // Each constructor chains to the three-argument one, so inflation and binding happen once
        // whichever is used.
        this(context, null);
    }

    public ImageCView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Call this before init(Field, Fragment). init sizes the view through getIconStatus, which
     * already reads tableID and tableRowPK.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String label)
    {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = label;
    }


    private void init(Context context)
    {
        View view = inflate(context, R.layout.tool_image, this);

        // Bind Views
        ButterKnife.bind(this, view);

        this.btnCaptureImage.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.seg_color));
        this.btnChooseImage.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.seg_color));
        // The query button starts hidden; buildFieldDimensions shows it again when getIconStatus
        // reports an icon.
        this.btnQuery.setVisibility(GONE);
    }


    /**
     * The field must be non-null, since its ID is read straight away.
     */
    public void init(Field fld, Fragment fragment)
    {
        // Fill in Our Global Values
        this.ifr = (fragment instanceof FormRenderFragment) ? (FormRenderFragment)fragment : null;
        this.ifb = (fragment instanceof FB_Fragment) ? (FB_Fragment) fragment : null;

        this.fld = fld;
        this.fldId = fld.fldID;

        // Load the View
        this.loadView();
    }


    private void loadView() {
        // Set id, tag
        this.setId(this.fld.fldID);
        this.setTag(this.fldId);

        // Size
        buildFieldDimensions();
    }


    // - Method is used by Form Builder:  Instantly resets the Sizes (space) of the TextView which is displayed
    public void buildFieldDimensions()
    {
        // Outside the builder and outside tables, the image is padded by a 4dp offset and 8dp of
        // extra height. In the builder or in a table cell, both are 0.
        float imageDiff = this.ifb != null || this.fld.tableField ? 0 : 4f;
        float borderHeight = this.ifb != null || this.fld.tableField ? 0 : 8f;
        boolean showIcon = getIconStatus();


        if(showIcon)
        {
            this.btnQuery.setVisibility(VISIBLE);
        }
        else
        {
            this.btnQuery.setVisibility(GONE);
        }

        float imageHeight = this.fld.fldHeight + borderHeight;
        // The query icon takes 34dp (30dp button plus 4dp spacing)
        float imageWidth = this.fld.fldWidth + ((showIcon) ? 34f + imageDiff : imageDiff);
        float imageLeft = this.fld.fldX - imageDiff;
        float imageTop = this.fld.fldY - imageDiff;

        // Convert sizes and margins to pixels
        float layoutWidth = Utilities.dpToPx((int) (imageWidth + imageDiff));
        float layoutHeight = Utilities.dpToPx((int) (imageHeight));
        float marginLeft = Utilities.dpToPx((int) (imageLeft));
        float marginTop = Utilities.dpToPx((int) (imageTop));

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                (int) layoutWidth,
                (int) layoutHeight
        );

        rl.setMargins((int) marginLeft,(int) marginTop,0,0);
        this.setLayoutParams(rl);

        if(showIcon)
        {
            int diffInPx = Utilities.dpToPx(2);
            int size = Utilities.dpToPx(30);
            RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(size, size);
            rl2.setMargins(0,0,diffInPx,0);
            btnQuery.setLayoutParams(rl2);
            // The 30dp-square button, with its 2dp right margin, is also stored on the field as
            // fldQueryIcon.
            this.fld.fldQueryIcon = btnQuery;
        }

        // getLayoutParams returns the params just set, so this narrows the final width to
        // dpToPx(imageWidth); in the example that is 138dp.
        getLayoutParams().width = Utilities.dpToPx((int) (imageWidth));

        // Long-press locking is wired only in review mode, for an FLSV field, and for a reviewer
        // or a user with the unlock right. Each flag is a number turned into a boolean.
        if(this.ifr != null && General.boolWithNumber(ifr.in_flsv_review)
                && General.boolWithNumber(fld.fldFLSV)
                && (this.ifr.isReviewer || General.boolWithNumber(this.ifr.fieldUnlockRight))) {
            addLongClick(btnQuery);
        }

    }


    @OnClick(R.id.ll_captureImage)
    public void captureImage()
    {
        try {
            // The context is cast to Activity. A failed cast, like any other exception in this
            // method, is only logged.
            Activity activity = (Activity) getContext();

            if (hasCamera(getContext())) {
                if (hasPermissionCamera(activity)) {
                    // Records this field on the render fragment as the one waiting for a capture
                    // result.
                    ifr.selMMField = fld;

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    // Creates an empty MediaStore entry for the camera to write the full-size
                    // photo into, through EXTRA_OUTPUT.
                    imageUri = this.getContext().getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 0 selects the capture branch of onActivityResult.
                    activity.startActivityForResult(intent, 0);
                }
                else {
                    // Camera permission uses request code 101, the same code as the storage
                    // permission request below.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 101);
                }
            }
        } catch (Exception e) {
            Log.e("IMGCview", e.toString());
        }
    }


    @OnClick(R.id.ll_chooseImage)
    public void chooseImage()
    {
        Activity activity = (Activity)getContext();
        if(hasPermissionGallery(activity))
        {
            // The render host is checked only after the permission test, so permission can still
            // be requested without one.
            if (ifr == null) return;
            ifr.selMMField = fld;
            // Request code 1 selects the gallery branch of onActivityResult.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
        else
        {
            // Activity Context (Not getContext)
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 101);
        }
    }


    /**
     * Views get no activity-result callback from Android, so this runs only when host code calls
     * it with the forwarded results. Any other request code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 0)
        {
            // Capture Image
            if(resultCode == Activity.RESULT_OK)
            {
                try {
                    // Reads back the full image the camera wrote to imageUri.
                    Bitmap imgBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);

                    if(fld != null)
                    {
                        this.fld.bChanged = true;
                        ifr.setFormChanged(true);
                        img = imgBitmap;
                        this.imageView.setImageBitmap(img);
                    }

                }catch(Exception e)
                {
                    Log.e("IMGVCapture",e.toString());
                }
            }
            else if (imageUri != null)
            {
                // Remove the empty entry left by a cancelled or failed capture.
                getContext().getContentResolver().delete(imageUri, null, null);
            }
        }
        else if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Uri selected = data.getData();

                if(fld != null)
                {
                    // When decoding fails, img becomes null and the image view is cleared, but the
                    // field is still flagged as changed.
                    Bitmap imgBitmap = uriToBitmap(selected);

                    // Compress the Bitmap as JPEG
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The quality is 60 on JPEG's 0–100 scale; a null bitmap skips compression.
                    if(imgBitmap != null) imgBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);

                    this.fld.bChanged = true;
                    ifr.setFormChanged(true);
                    img = imgBitmap;

                    // Display Image
                    this.imageView.setImageBitmap(img);
                }
            }
        }
    }// End onActivityResult


    /**
     * Opens the URI read-only through the content resolver and decodes straight from its file
     * descriptor. It returns null when there is no context or resolver, no descriptor, or an
     * IOException.
     */
    private Bitmap uriToBitmap(Uri uri)
    {
        try {

            // Check if we have context
            if(this.getContext() != null && this.getContext().getContentResolver() != null)
            {
                ParcelFileDescriptor parcelFileDescriptor = this.getContext().getContentResolver().openFileDescriptor(uri, "r");

                if(parcelFileDescriptor != null)
                {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    Bitmap imgBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();

                    return imgBitmap;
                }
            }
        }
        catch(IOException ex)
        {
            Log.e(TAG, ex.toString());
        }

        return null;
    }


    /**
     * Only the displayed image changes. img stays as it was, and tapping the image depends on img.
     */
    public void setImage(Bitmap bmp) {
        imageView.setImageBitmap(bmp);
    }

    /**
     * Returns the bitmap currently shown, which after setImage can differ from img, or null when
     * there is no drawable.
     */
    public Bitmap getImage() {
        if (imageView.getDrawable() == null) return null;
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }


    // OnClick for the Image
    @OnClick(R.id.imageView)
    public void imgTapped()
    {
        // Cannot View the Image if we are in the Builder
        if (ifr != null) {
            // Only a captured or picked bitmap held in img opens the viewer.
            if (img != null) this.showFullImage();
        }
    }


    /**
     * Opens a ShowMultimediaFragment dialog in "image" mode showing img, through the render
     * fragment's parent fragment manager.
     */
    private void showFullImage()
    {
        if(getContext() instanceof Activity && this.ifr != null)
        {
            FragmentManager fm = this.ifr.getParentFragmentManager();

            if(fm != null)
            {
                FragmentTransaction ft = fm.beginTransaction();
                ShowMultimediaFragment smmf = new ShowMultimediaFragment();

                // Attach and show
                smmf.type = "image";
                smmf.image = img;
                smmf.show(ft, "dialog");
            }
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In the builder with preview off, this view takes every touch, so its buttons and image
        // get none. Everywhere else, children receive touches normally.
        return ifb != null && !this.ifb.previewOn;
    }


    /**
     * The query button is not disabled here, so a disabled image field can still be queried.
     */
    public void setDisabled(boolean disabled) {
        this.llCaptureImage.setEnabled(!disabled);
        this.llChooseImage.setEnabled(!disabled);
        this.imageView.setEnabled(!disabled);
        this.rlParent.setAlpha(disabled ? 0.3f : 1f);
    }


    private static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY counts any camera, whether front, back or external.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }


    private static boolean hasPermissionGallery(Activity activity) {
        return ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }


    private static boolean hasPermissionCamera(Activity activity) {
        return ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }


    /**
     * In the builder, icons switched on show the button without changing its background. In render
     * mode, the lower-cased icon name from General.getIconImage becomes the button background.
     * Returns false when neither applies.
     */
    private boolean getIconStatus()
    {
        // If we are coming from the Form Builder
        if(this.ifb != null)
        {
            if(this.ifb.f.iconsOn){
                return true;
            }
        }

        if(this.ifr != null)
        {
            // Default the row key when inside a table without a row
            if(this.tableID != -1 && this.tableRowPK == -1){
                // This change to tableRowPK persists. For example, tableID 5 with tableRowPK -1
                // leaves it at 0 for later query and lock calls, while a non-table field keeps -1.
                this.tableRowPK = 0;
            }

            // Load Icon if we're in Form Render with an Icon String
            String iconImage = General.getIconImage(this.ifr, fld, tableRowPK);

            if(iconImage != null)
            {
                btnQuery.setBackground(Common.getDrawable(getContext(), iconImage.toLowerCase()));
                return true;
            }
        }

        return false;
    }


    /**
     * Checks run in order: handoff or patient mode opens the query window, and RBM mode goes to
     * the RBM handler. Query state 3 stops here when the field is locked or query creation is off.
     * Anything else opens the query view, and exceptions are only logged.
     */
    @OnClick(R.id.btnQuery)
    public void queryTapped()
    {
        if(this.ifr != null)
        {
            try
            {
                // Handoff support
                if(this.ifr.info.bHandoff || this.ifr.info.bPatient)
                {
                    ifr.displayQueryWindow(fld.fldID);
                    return;
                }// end Handoff

                // RBM mode
                if (ifr.bDefineRBMMode) {
                    General.processRBMTapped(getContext(), fld, btnQuery, ifr.getRbmFLSV());
                    return;
                }

                boolean isLocked = this.ifr.isFieldLocked(this.fld.fldID, this.tableRowPK);
                int queryState = General.returnQueryState(this.fld);

                if (isLocked && queryState == 3)
                {
                    return;
                }

                // Determine if we are allowed to add a query, or if we are simply viewing the one that exists and closed
                if (!General.boolWithNumber(this.ifr.createQuery)
                        && queryState == 3)
                {
                    return;
                }

                JSONObject fld_image = new JSONObject();

                // Have Table Information
                if (tableID > 0) {
                    fld_image.put("fld_value", "Image");
                    fld_image.put("fld_value_decode", "Image");
                }

                // Open the query view
                this.ifr.navigateToQuery(this.fld, this.tableID, this.tableRowPK, this.tableRow, this.tableName, fld_image, isLocked);
            }
            catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }


    /**
     * Toggles the field lock for this row, copies the result into fldDisabled, refreshes the icon,
     * and posts the change. The view itself is disabled only when the field is not already in the
     * fragment's disabledFields.
     */
    private void addLongClick(View view) {
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int queryState = General.returnQueryState(fld);

                if (!ifr.isFieldLocked(fld.fldID, tableRowPK) && queryState == 1) {
                    // An unlocked field in query state 1 is left alone, but returning true still
                    // consumes the long press.
                    return true;
                }

                boolean toggleLock = ifr.toggleLocked(fld.fldID, tableRowPK);
                fld.fldDisabled = General.numberWithBool(toggleLock);
                // The result is ignored; the call is made to reset the query button's background
                // for the new lock state.
                getIconStatus();

                if (!ifr.disabledFields.contains(fld.fldID)) {
                    setDisabled(toggleLock);
                }

                ifr.postFieldLock(fld, toggleLock, tableRowPK, tableName, tableRow);
                return true;
            }
        });
    }


    /**
     * Clears both img and the displayed bitmap, so neither the viewer nor getImage still sees the
     * old picture.
     */
    public void clearField() {
        this.img = null;
        this.imageView.setImageBitmap(null);
    }


    public void setState(boolean active, int color)
    {
        this.rlImage.setBackgroundColor(active ? color : Color.TRANSPARENT);

        if(this.img == null)
        {
            // With no image, the empty area shows light grey.
            this.imageView.setBackgroundColor(Color.LTGRAY);
        }

        // The border uses the highlight colour when active and is transparent otherwise, with
        // black as the second colour.
        General.makeTableBorder(this.rlParent, active ? color : Color.TRANSPARENT, Color.BLACK);
    }

}
