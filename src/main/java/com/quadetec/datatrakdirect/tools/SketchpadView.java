/*
 * Hosts one drawing field on a form: a SignPad for freehand sketches, an ImageView for image-label
 * fields, brush colour and size inputs, a clear button, an activation switch and a query icon.
 * Callers build the view, may call setTableDetails, then call init(Field, Fragment), which finds
 * the host fragment (form renderer, form builder or neither), sets the pen colour, sizes and
 * places the view from the field's coordinates, and loads a saved bitmap or a remote static image.
 * Drawing marks the view as changed, and under the form renderer it also marks the field and form;
 * onSigned stores the latest bitmap in displayImage. Query taps and long-press locking go through
 * the form renderer and do nothing without it.
 */
package com.quadetec.datatrakdirect.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.ShowMultimediaFragment;
import com.quadetec.datatrakdirect.cviews.signpad.view.SignPad;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;

public class SketchpadView extends LinearLayout {

    @BindView(R.id.btnQuery)
    ImageButton btnQuery;
    @BindView(R.id.btnClear)
    ImageButton btnClear;
    @BindView(R.id.txtBrushColor)
    public EditText txtBrushColor;
    @BindView(R.id.txtBrushSize)
    public EditText txtBrushSize;
    @BindView(R.id.rl_sketchpad)
    RelativeLayout rlSketchpad;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.ll_tool)
    LinearLayout llTool;
    @BindView(R.id.skPad)
    SignPad skPad;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.swActivate)
    CustomSwitch swActivate;

    /**
     * Set once the user starts drawing; nothing in this class resets it.
     */
    public boolean bChanged;
    /**
     * Latest bitmap from the pad, set by setImage or by onSigned; continueLoadAfterStaticImageLoad
     * reads it to decide whether to show the static image.
     */
    public Bitmap displayImage;
    public Field fld;

    /**
     * Exactly one of skfr and skfb is non-null when the host is a form renderer or a form builder;
     * both are null for any other host.
     */
    private FormRenderFragment skfr;
    private FB_Fragment skfb;
    private Info info;

    private int fldId;
    private FType fldType;

    /**
     * A value of -1 means the field is not inside a table; getIconStatus changes tableRowPK from
     * -1 to 0 when tableID is set.
     */
    private int tableID = -1, tableRowPK = -1, tableRow = -1;
    private String tableName;
    /**
     * Set when the query icon is "RedFlag"; nothing else in this class reads it.
     */
    private boolean bReasonNeeded;

    public SketchpadView(Context context) {
        this(context, null);
    }

    public SketchpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SketchpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this view and binds the annotated fields, so every bound view
        // is non-null from here on.
        View view = inflate(context, R.layout.tool_sketchpad, this);
        ButterKnife.bind(this, view);

        // The query icon stays hidden until buildFieldDimensions finds an icon to show.
        btnQuery.setVisibility(View.GONE);

        addWatcher(txtBrushColor);
        addWatcher(txtBrushSize);

        // The switch turns drawing on and off; init(Field, Fragment) disables the pad at first
        // whenever a host fragment exists.
        swActivate.setCallBack((isActivated) -> skPad.setPadEnabled(isActivated));

        skPad.setPenColor(ContextCompat.getColor(getContext(), R.color.text_color));
    }

    /**
     * Call this before init(Field, Fragment): getIconStatus reads tableID and tableRowPK during
     * that call, so values set later do not change the first icon.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName) {
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    /**
     * One watcher serves both inputs and tells them apart by identity, so each edit sends the
     * trimmed colour or size text straight to the pad.
     */
    private void addWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.equals(txtBrushColor)) {
                    skPad.setPenColor(txtBrushColor.getText().toString().trim());
                } else {
                    skPad.setPenSize(txtBrushSize.getText().toString().trim());
                }
            }
        });
    }

    /**
     * skfr and skfb must be set first, because loadView, buildFieldDimensions and getIconStatus
     * all branch on them.
     */
    public void init(Field fld, Fragment f) {
        skfr = f instanceof FormRenderFragment ? (FormRenderFragment) f : null;
        skfb = f instanceof FB_Fragment ? (FB_Fragment) f : null;

        info = skfr != null ? skfr.info : skfb != null ? skfb.getInfo() : null;
        this.fld = fld;
        fldId = fld.fldID;
        fldType = fld.fType;

        if (this.fld.fldColor != null) {
            // Strips any '#' from the field colour before passing the string to the pad.
            String fldColor = this.fld.fldColor.replace("#", "");
            skPad.setPenColor(fldColor);
        } else {
            skPad.setPenColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }

        try {
            loadView();

            // With no image id (null or -1) the saved drawing is kept; otherwise the static image
            // is fetched and shown in its place once the download succeeds.
            if (this.fld.fldImgID == null || this.fld.fldImgID == -1) {
                continueLoadAfterStaticImageLoad();
            } else {
                downloadImage();
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        // With no host fragment the switch is hidden and drawing is on; under either fragment
        // drawing waits until the switch is turned on.
        if (skfb == null && skfr == null) {
            swActivate.setVisibility(View.GONE);
            skPad.setPadEnabled(true);
        } else {
            skPad.setPadEnabled(false);
        }
    }

    /**
     * Shows the static image only when displayImage is fully blank: it compares against a new
     * empty bitmap of the same size and config. A null displayImage skips this step.
     */
    public void continueLoadAfterStaticImageLoad() {
        if (displayImage == null) return;

        Bitmap b = Bitmap.createBitmap(displayImage.getWidth(), displayImage.getHeight(), displayImage.getConfig());

        // an image identical to a blank bitmap means nothing was drawn yet
        if (displayImage.sameAs(b)) {
            skPad.setSignatureBitmap(fld.fldStaticImg);
        }
    }

    public void downloadImage() {

        // Builds the URL as the web service base, "/image/", the image id, then "/1/1"; for image
        // id 7 that gives "<wsURL>/image/7/1/1".
        String imageURL = String.format("%s/image/%s/1/1", info.wsURL, fld.fldImgID);
        // Cleared first, so until the download succeeds clearField wipes the pad and imageTapped
        // shows no image.
        fld.fldStaticImg = null;

        new APIHelper(getContext(), info).downLoadMediaFile(imageURL, (b, isSuccessful) -> {
            // A failed or empty download leaves fldStaticImg null and the view unchanged.
            if (isSuccessful && b != null) {
                try {
                    fld.fldStaticImg = b;

                    // Image-label fields show the bitmap in the ImageView; every other type draws
                    // it onto the pad as its content.
                    if (fld.fType == FType.IMAGELABEL) {
                        imageView.setImageBitmap(b);
                    } else {
                        skPad.setSignatureBitmap(b);
                    }
                } catch (Exception e) {
                    Log.e("downloadImage", e.toString());
                }

            }
        });
    }

    private void loadView() {
        // The field id serves as both view id and tag, so the form can look this view up by id.
        setId(fldId);
        setTag(fldId);

        // The brush tools appear only for SKETCHPAD, and image-label fields swap the pad, switch
        // and clear button for the plain ImageView.
        llTool.setVisibility(fldType == FType.SKETCHPAD ? VISIBLE : GONE);
        swActivate.setVisibility(fldType == FType.IMAGELABEL ? GONE : VISIBLE);
        btnClear.setVisibility(fldType == FType.IMAGELABEL ? GONE : VISIBLE);
        skPad.setVisibility(fldType == FType.IMAGELABEL ? GONE : VISIBLE);
        imageView.setVisibility(fldType == FType.IMAGELABEL ? VISIBLE : GONE);

        skPad.setOnSignedListener(new SignPad.OnSignedListener() {

            @Override
            public void onStartSigning() {
                bChanged = true;

                // Only the form renderer tracks unsaved changes, so under the builder just
                // bChanged is set.
                if (skfr != null) {
                    skfr.setFormChanged(true);
                    fld.bChanged = true;
                    fld.fldObjectChanged = true;
                }
            }

            @Override
            public void onSigned() {
                displayImage = skPad.getSignatureBitmap();
            }

            @Override
            public void onClear() {
                // Nothing to do here
            }
        });

        if (fld.fldImg != null) {
            setImage(fld.fldImg);
        }

        buildFieldDimensions();
    }

    /**
     * Sizes and places this view in its RelativeLayout parent from the field's dp values. Outside
     * the builder, for non-table fields, it adds a 4 dp left inset and 8 dp of height.
     */
    public void buildFieldDimensions() {
        float iconLeftMargin = skfb == null && !fld.tableField ? 4 : 0,
            iconTopMargin = skfb == null && !fld.tableField ? 8 : 0;

        boolean isIconSet = getIconStatus();
        btnQuery.setVisibility(isIconSet ? VISIBLE : GONE);

        // Both left and top are moved back by iconLeftMargin; for fldX 50, fldY 20 outside the
        // builder that gives left 46 and top 16.
        float height = fld.fldHeight, width = fld.fldWidth, left = fld.fldX - iconLeftMargin, top = fld.fldY - iconLeftMargin;

        height += iconTopMargin;

        if (isIconSet) {
            // The extra 34 dp makes room for the 30 dp query icon and its 2 dp right margin.
            width += (34 + iconLeftMargin);
        } else {
            width += iconLeftMargin;
        }

        width += iconLeftMargin;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            Utilities.dpToPx((int) width),
            Utilities.dpToPx((int) height)
        );
        params.setMargins(Utilities.dpToPx((int) left), Utilities.dpToPx((int) top), 0, 0);
        setLayoutParams(params);

        if (isIconSet) {
            RelativeLayout.LayoutParams Iparams = new RelativeLayout.LayoutParams(
                Utilities.dpToPx((int) 30.0f),
                Utilities.dpToPx((int) 30.0f)
            );
            Iparams.setMargins(0, 0, Utilities.dpToPx(2), 0);

            btnQuery.setLayoutParams(Iparams);

            fld.fldQueryIcon = btnQuery;
        }

        // Replaces the width set above with the field width plus one inset and any icon room:
        // fldWidth 100 with an icon gives 4 + 34 + 100 = 138 dp, rather than the 142 dp summed
        // above.
        getLayoutParams().width = Utilities.dpToPx((int) ((isIconSet ? iconLeftMargin + 34 : iconLeftMargin) + fld.fldWidth));

        if (skfr != null) {

            // Long-press locking is added only during field-level review, for fields flagged for
            // it, and for reviewers or users who hold the unlock right.
            if (General.boolWithNumber(skfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV)) {
                if (skfr.isReviewer || General.boolWithNumber(skfr.fieldUnlockRight)) {
                    addLongClick(btnQuery);
                }
            }
        }
    }

    @OnClick(R.id.btnClear)
    public void clearTapped() {
        clearField();
    }

    /**
     * Greys the content to 30% alpha and blocks the brush inputs and clear button; the pad's own
     * enabled state is left to the switch.
     */
    public void setDisabled(boolean disabled) {
        txtBrushColor.setEnabled(!disabled);
        txtBrushSize.setEnabled(!disabled);
        btnClear.setEnabled(!disabled);

        rlContent.setAlpha(disabled ? 0.3f : 1.0f);
    }

    public void setImage(Bitmap image) {
        displayImage = image;
        skPad.setSignatureBitmap(image);
    }

    /**
     * Reads from the pad rather than displayImage, so strokes still in progress are included.
     */
    public Bitmap getImage() {
        return skPad.getSignatureBitmap();
    }

    private boolean getIconStatus() {
        if (skfb != null && skfb.f.iconsOn) return true;
        if (skfr == null) return false;

        // Table rows without a primary key are looked up with key 0; this change persists into
        // later query and lock calls.
        if (tableID != -1 && tableRowPK == -1) {
            tableRowPK = 0;
        }

        String imageStr = General.getIconImage(skfr, fld, tableRowPK);

        if (imageStr == null) {
            return false;
        } else {
            bReasonNeeded = imageStr.equals("RedFlag");

            // The icon name is lowercased to find the drawable resource.
            Drawable drawable = Common.getDrawable(getContext(), imageStr.toLowerCase());
            btnQuery.setBackground(drawable);

            return true;
        }
    }

    @OnClick(R.id.btnQuery)
    public void queryTapped() {
        if (skfr == null) return;

        try {
            // Handoff and patient sessions go straight to the query window and skip the lock and
            // state checks.
            if (skfr.info.bHandoff || skfr.info.bPatient) {
                skfr.displayQueryWindow(fld.fldID);
                return;
            }

            if (skfr.bDefineRBMMode) {
                General.processRBMTapped(getContext(), fld, btnQuery, skfr.getRbmFLSV());
                return;
            } else {
                boolean isLocked = skfr.isFieldLocked(fld.fldID, tableRowPK);
                int queryState = General.returnQueryState(fld);

                // The query screen opens unless the field is locked and in query state 3; in state
                // 3 it also needs the create-query right. For example, unlocked in state 3 without
                // that right, nothing opens.
                if (!isLocked || queryState != 3) {
                    if (General.boolWithNumber(skfr.createQuery) || queryState != 3) {

                        JSONObject logData = new JSONObject();

                        // Table fields record the literal "Sketchpad" as both the value and the
                        // decoded value in the log data.
                        if (tableID > 0) {
                            logData.put("fld_value", "Sketchpad");
                            logData.put("fld_value_decode", "Sketchpad");
                        }

                        skfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, logData, isLocked);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SketchPad", e.toString());
        }
    }

    private void getReason() {
    }

    private void addLongClick(View button) {
        button.setOnLongClickListener((view) -> {
            int queryState = General.returnQueryState(fld);
            boolean isLocked = skfr.isFieldLocked(fld.fldID, tableRowPK);

            // An unlocked field in query state 1 cannot be locked; returning true still uses up
            // the long press.
            if (!isLocked && queryState == 1) {
                return true;
            }

            isLocked = skfr.toggleLocked(fld.fldID, tableRowPK);

            // The new lock state is stored on the field, and the icon is refreshed to match it.
            fld.fldDisabled = General.numberWithBool(isLocked);

            getIconStatus();

            // Fields that the form disabled on its own stay disabled whatever the lock state.
            if (!skfr.disabledFields.contains(fld.fldID)) {
                setDisabled(isLocked);
            }

            skfr.postFieldLock(fld, isLocked, tableRowPK, tableName, tableRow);

            // Returning true uses up the long press, so the click handler does not also fire.
            return true;
        });
    }

    public void clearField() {
        // For sketchpads with a static image, clearing brings back that image instead of leaving a
        // blank pad.
        if (fldType == FType.SKETCHPAD && fld.fldStaticImg != null) {
            skPad.setSignatureBitmap(fld.fldStaticImg);
        } else {
            skPad.clear();
        }
    }

    public void setState(boolean hasFocus, int color) {
        // Colour 0 is fully transparent, so an unfocused field has no background tint and a white
        // border.
        rlSketchpad.setBackgroundColor(hasFocus ? color : 0);
        General.makeTableBorder(rlContent, hasFocus == false ? Color.WHITE : color, Color.BLACK);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes every touch away from the children, so while the form builder is
        // not in preview the pad and buttons get no touches.
        return skfb != null && !skfb.previewOn;
    }

    @OnClick(R.id.imageView)
    void imageTapped() {
        // The full-size image dialog is offered only under the form renderer and shows the
        // downloaded static image, which may still be null.
        if (getContext() instanceof Activity && skfr != null) {
            FragmentTransaction ft = skfr.getParentFragmentManager().beginTransaction();
            ShowMultimediaFragment scfrag = new ShowMultimediaFragment();
            scfrag.type = "image";
            scfrag.image = fld.fldStaticImg;
            scfrag.show(ft, "dialog");
        }
    }
}
