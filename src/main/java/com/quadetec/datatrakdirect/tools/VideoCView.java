/*
 * A form-field widget that records, stores and replays one video clip for a single form field,
 * placed at that field's position and size. The constructors inflate the layout and bind the child
 * views. After that, init(Field, Fragment) must be called: it sets the field, the hosting fragment
 * and the clip path, and through loadView it sizes the widget, sets the query icon and shows a
 * thumbnail. The capture button starts the camera through the activity, and the activity hands the
 * result back to onActivityResult. That method copies the clip to the field's path, marks the
 * field changed and loads it paused. The query icon and its long press send query, lock and review
 * actions to the data-entry fragment.
 */
package com.quadetec.datatrakdirect.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ShowMultimediaFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class VideoCView extends LinearLayout {

    /**
     * Built in init by passing "<fldId>.mp4" to Common.getPath; every read, write, delete and
     * thumbnail of the clip goes through this path.
     */
    public String videoURL;
    @BindView(R.id.btnQuery)
    ImageButton btnQuery;
    @BindView(R.id.videoView)
    public VideoView videoView;
    @BindView(R.id.btnExpand)
    ImageButton btnExpand;
    @BindView(R.id.btnCaptureVideo)
    ImageButton btnCaptureVideo;
    @BindView(R.id.btnPlayVideo)
    ImageButton btnPlayVideo;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.rl_parent)
    RelativeLayout rlParent;
    @BindView(R.id.imgThumbNail)
    ImageView imgThumbNail;
    /**
     * Table context for fields inside a table row, where -1 means unset. getIconStatus turns a -1
     * row key into 0 once a table id is set, and the query and lock calls then use that value.
     */
    private int tableID = -1;
    private int tableRowPK = -1;
    private int tableRow = -1;
    private String tableName;

    private int fldId;
    /**
     * FileProvider content URI of the clip. It is set only when playVideoClip finds the file, and
     * expandTapped hands it to the full-screen viewer, so it stays null until a clip has been
     * loaded.
     */
    private Uri videoUri;
    private Field fld;
    /**
     * At most one of these is non-null, chosen by the fragment type given to init: vfr marks data
     * entry and vfb marks the form builder. Both stay null if the fragment is neither type.
     */
    private FormRenderFragment vfr;
    private FB_Fragment vfb;
    private boolean bReasonNeeded;

    public VideoCView(Context context) {
        this(context, null);
    }

    public VideoCView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views are inflated and bound before any call to
     * init(Field, Fragment).
     */
    public VideoCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Call this before init(Field, Fragment) for table fields, because init already reads tableID
     * and tableRowPK through getIconStatus.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    private void init(Context context) {
        View.inflate(context, R.layout.tool_video, this);
        // Binding needs the inflated children, since each bound view is looked up by id inside
        // this layout.
        ButterKnife.bind(this);

        btnCaptureVideo.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.seg_color));

        // Both buttons start hidden. buildFieldDimensions shows the query icon when one applies,
        // and the prepared-playback listener shows the expand button.
        btnQuery.setVisibility(View.GONE);
        btnExpand.setVisibility(View.GONE);
    }

    public void init(Field fld, Fragment f) {
        this.vfr = f instanceof FormRenderFragment ? (FormRenderFragment) f : null;
        this.vfb = f instanceof FB_Fragment ? (FB_Fragment) f : null;
        this.fld = fld;
        this.fldId = fld.fldID;
        videoURL = Common.getPath(getContext(), String.format("%s.mp4", fldId));

        // In the form builder the clip controls are disabled before layout, so the widget only
        // shows the field.
        if (this.vfb != null) {
            setFocusFalse();
        }
        loadView();
    }

    private void loadView() {
        this.setId(fldId);
        this.setTag(fldId);
        buildFieldDimensions();
    }

    /**
     * Places the widget from the field's dp geometry, then converts to pixels. Plain form fields
     * get a 4 dp inset and 8 dp of extra height; builder and table fields get neither. A visible
     * icon reserves 34 dp. For example, with width 200, x 50, no icon and a plain field, the first
     * width is 208 dp and the left margin is 46 dp.
     */
    public void buildFieldDimensions() {

        int topMargin = 0;
        float offSet = 4;
        if (vfb != null || fld.tableField) {
            offSet = 0;
        }
        else {
            topMargin = 8;
        }

        float iWidth = 0;
        boolean iconOn = getIconStatus();
        if (!iconOn) {
            btnQuery.setVisibility(View.GONE);
        }
        else {
            btnQuery.setVisibility(View.VISIBLE);
            iWidth = 30 + 4;
        }

        float height = fld.fldHeight + topMargin;
        float width = fld.fldWidth + offSet + iWidth + offSet;
        float pLeft = (int) (fld.fldX - offSet);
        float pTop = (int) (fld.fldY - offSet);

        // dpToPx takes an int, so fractional dp sizes are truncated before conversion.
        width = Utilities.dpToPx((int) width);
        height = Utilities.dpToPx((int) height);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        lp.setMargins(Utilities.dpToPx((int) pLeft), Utilities.dpToPx((int) pTop), 0, 0);
        this.setLayoutParams(lp);

        if (iconOn) {
            int size = 30;
            width = Utilities.dpToPx(size);
            height = Utilities.dpToPx(size);

            RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams((int) width, (int) height);
            lpIcon.setMargins(0, 0, Utilities.dpToPx(2), 0);
            btnQuery.setLayoutParams(lpIcon);
            offSet += iWidth;
            fld.fldQueryIcon = btnQuery;
        }
        // The width is recomputed here and replaces the earlier value. In the example it becomes 4
        // + 200 = 204 dp. With the icon on it becomes 38 + 200 = 238 dp rather than 242. In the
        // builder it is just fldWidth, plus 34 dp when the icon is shown.
        width = offSet + fld.fldWidth;
        this.getLayoutParams().width = Utilities.dpToPx((int) width);

        // The long-press lock toggle is attached only in data entry, when in_flsv_review and the
        // field's fldFLSV flag are both set and the user is a reviewer or holds fieldUnlockRight.
        if (vfr != null &&
                General.boolWithNumber(vfr.in_flsv_review) &&
                General.boolWithNumber(fld.fldFLSV) &&
                (vfr.isReviewer || General.boolWithNumber(vfr.fieldUnlockRight))) {
            addLongClick(btnQuery);
        }
        showThumbnail();
    }

    /**
     * Does nothing outside data entry. Otherwise it draws a micro-size frame of the stored clip,
     * when present, into the thumbnail. Any failure is only logged, and the image is left as it
     * was.
     */
    private void showThumbnail() {
        if(vfr == null){
            return;
        }
        try{
            File videoFile = new File(videoURL);
            if(videoFile.exists()){
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                imgThumbNail.setImageBitmap(thumb);
            }
        }
        catch (Exception e){
            Log.e("Thumbnail",e.toString());
        }

    }

    //Checks to see we need to show the icon and returns the status
    private boolean getIconStatus() {
        // The builder shows the icon whenever its form has icons turned on. Without a data-entry
        // fragment, no icon is shown.
        if (vfb != null && vfb.f.iconsOn) {
            return true;
        } else if (vfr == null) {
            return false;
        } else {
            String imgName;
            // A table field with no row key yet is looked up with key 0, and the field keeps that
            // 0 for later query and lock calls.
            if (tableID != -1 && tableRowPK == -1)
                tableRowPK = 0;
            // A null name means this field has no icon. Otherwise the lowercased name picks the
            // drawable.
            imgName = General.getIconImage(vfr, fld, tableRowPK);
            if (imgName == null)
                return false;
            else {
                bReasonNeeded = imgName.equals("RedFlag");
                btnQuery.setBackground(Common.getDrawable(getContext(), imgName.toLowerCase()));
            }
            return true;
        }
    }

    public void setDisabled(boolean disabled) {
        // The video view itself stays enabled here, unlike in setFocusFalse, and the whole frame
        // is dimmed to 30% opacity.
        btnCaptureVideo.setEnabled(!disabled);
        btnExpand.setEnabled(!disabled);
        btnPlayVideo.setEnabled(!disabled);

        rlParent.setAlpha(disabled ? .3f : 1);
    }

    //If in form builder, disable touching any data on the tool
    private void setFocusFalse() {
        videoView.setFocusable(false);
        videoView.setEnabled(false);
        btnCaptureVideo.setEnabled(false);
        btnExpand.setEnabled(false);
        btnPlayVideo.setEnabled(false);
    }

    //Consume touches on the video view
    @OnTouch(R.id.videoView)
    public boolean selectField() {
        // Returning true keeps every touch from reaching the VideoView's own handling, so playback
        // is driven only through the buttons.
        return true;
    }

    @OnClick(R.id.btnPlayVideo)
    public void playVideo() {
        imgThumbNail.setVisibility(GONE);
        playVideoClip(false);
    }

    /**
     * Points the video view at the stored clip and starts it once prepared. With pause set, a task
     * posted 1 ms later pauses the clip and shows the play button again. If the file is missing,
     * an alert is shown instead. The media controller is attached but hidden.
     */
    public void playVideoClip(boolean pause){
        File videoFile = new File(videoURL);
        if (videoFile.exists()) {

            long file_size = videoFile.length() / 1024 / 1024;

            // The authority must match a provider declared for the app, or getUriForFile throws
            // IllegalArgumentException.
            videoUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".my.package.name.provider", videoFile);

            MediaController mediaController = new MediaController(getContext());
            mediaController.setVisibility(GONE);
            videoView.setMediaController(mediaController);
            // The playback area is fixed at 330 by 330 dp, whatever the field's own size.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.dpToPx(330), Utilities.dpToPx(330));
            videoView.setVideoURI(videoUri);
            videoView.setLayoutParams(lp);
            videoView.setOnPreparedListener(mp -> {
                videoView.start();
                if(pause){
                    Looper looper = Looper.getMainLooper();
                    Handler handler = new Handler(looper);
                    handler.postDelayed(() -> {
                        videoView.pause();
                        btnPlayVideo.setVisibility(VISIBLE);
                    }, 1);
                }
                // These run right after start and before the delayed pause. So in pause mode the
                // play button is hidden here and then shown again by the posted task.
                btnPlayVideo.setVisibility(INVISIBLE);
                imgThumbNail.setVisibility(GONE);
                btnExpand.setVisibility(VISIBLE);
            });

            videoView.setOnCompletionListener(mp ->{
                btnPlayVideo.setVisibility(VISIBLE);
                imgThumbNail.setVisibility(GONE);
                btnExpand.setVisibility(GONE);
            });
        } else {
            Utilities.showAlert(getContext(), "Alert!", "Video file not available.");
        }
    }

    @OnClick(R.id.btnCaptureVideo)
    public void captureVideo() {
        // Casts the context to an Activity and writes to vfr, so this needs an Activity context
        // and a data-entry fragment. The field is stored in vfr.selMMField before launch, and the
        // result must come back to onActivityResult with request code 6.
        Activity ac = (Activity) getContext();
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        vfr.selMMField = fld;

        // A value of 0 for EXTRA_VIDEO_QUALITY asks the camera for low quality.
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        ac.startActivityForResult(takeVideoIntent, 6);
    }

    /**
     * Handles two request codes. Code 105 only marks the field changed and loads the existing file
     * paused. Code 6 copies the clip at the returned content URI over the field's file in 1 KB
     * chunks, then does the same. An IOException shows a toast, and bChanged is not set.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 105){
            fld.bChanged = true;
            playVideoClip(true);
        }
        else if (requestCode == 6) {
            try (FileInputStream inputStream = getContext().getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream()) {
                File videoFile = new File(videoURL);
                if (videoFile.exists()) {
                    videoFile.delete();
                    videoFile = new File(videoURL);
                }
                try (FileOutputStream out = new FileOutputStream(videoFile)) {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, and the loop also stops on a zero-length
                    // read.
                    while ((len = inputStream.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                fld.bChanged = true;
                playVideoClip(true);
            } catch (IOException ex) {
                Toast.makeText(getContext(), "Oops!, Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        if (vfr != null) {
            try {
                //Let's check to see if we are trying to query this field if not in data entry
                if (vfr.info.bHandoff || vfr.info.bPatient) {
                    vfr.displayQueryWindow(fld.fldID);
                    return;
                }
                if (vfr.bDefineRBMMode) {
                    General.processRBMTapped(getContext(), fld, btnQuery,vfr.getRbmFLSV());
                    return;
                }

                boolean fieldLocked = vfr.isFieldLocked(fld.fldID, tableRowPK);
                int queryState = General.returnQueryState(fld);

                if (fieldLocked && queryState == 3)
                    return;

                if (General.boolWithNumber(vfr.createQuery) || queryState != 3) {
                    JSONObject obj = new JSONObject();
                    // Table fields send a fixed "Audio/Video" string as both the field value and
                    // its decoded value.
                    if (tableID > 0) {
                        obj.put("fld_value", "Audio/Video");
                        obj.put("fld_value_decode", "Audio/Video");
                    }
                    vfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, obj, fieldLocked);
                }
            } catch (Exception e) {
                Log.e("VideoView", e.toString());
            }
        }
    }

    /**
     * An unlocked field with query state 1 is left alone. In every other case the lock is flipped
     * and stored on the field, the icon is refreshed, the widget is enabled or dimmed, and the
     * change is posted. Every branch returns true, so the long press is consumed.
     */
    private void addLongClick(View v) {
        v.setOnLongClickListener(view -> {
            int queryState = General.returnQueryState(fld);
            boolean fieldLocked;

            if (!vfr.isFieldLocked(fld.fldID, tableRowPK) && queryState == 1)
                return true;
            fieldLocked = vfr.toggleLocked(fld.fldID, tableRowPK);
            fld.fldDisabled = General.numberWithBool(fieldLocked);

            //Let's just make sure the correct icon showing
            getIconStatus();

            //Leave fields that the form itself disabled untouched
            if (!vfr.disabledFields.contains(fld.fldID))
                setDisabled(fieldLocked);

            vfr.postFieldLock(fld, fieldLocked, tableRowPK, tableName, tableRow);
            return true;
        });
    }

    @OnClick(R.id.btnExpand)
    public void expandTapped() {
        if (getContext() instanceof Activity && vfr != null) {
            FragmentManager manager = vfr.getParentFragmentManager();
            if (manager == null) return;
            FragmentTransaction ft = manager.beginTransaction();
            ShowMultimediaFragment fragment = new ShowMultimediaFragment();
            fragment.type = "video";

            fragment.videoUri = videoUri;
            //Show fragment as a dialog
            fragment.show(ft, "dialog");
        }
    }

    /**
     * Deletes the stored clip if there is one. bChanged ends false whether or not the file existed
     * or the delete succeeded, unless an exception is thrown first.
     */
    public void clearField() {
        File videoFile;
        try {
            videoFile = new File(videoURL);
            if (videoFile.exists()) {
                boolean del = videoFile.delete();
                if (del) {
                    fld.bChanged = false;
                }
            }
            fld.bChanged = false;
        } catch (Exception e) {
            Log.e("VideoView", e.toString());
        }
    }

    /**
     * A selected field takes the given color as its background and border. An unselected one gets
     * a transparent background and a white border.
     */
    public void setState(boolean selected, int color) {
        rlVideo.setBackgroundColor(selected ? color : Color.TRANSPARENT);
        General.makeTableBorder(rlParent, selected ? color : Color.WHITE, Color.BLACK);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return vfb != null && !vfb.previewOn;
    }

    private void getReason() {
    }
}
