/*
 * Property card for an image or drawing field in the form builder. The view inflates its layout
 * when it is built. init(FB_Fragment) then reads the fragment's current field, fills the controls,
 * fetches the background image list from the web service and appends the shared PropertyMain
 * panel. Edits are not applied as they are made. saveProperties runs when the card is detached: it
 * copies a changed brush size, colour or background image back to the Field, updates its
 * SketchpadView, flags the fragment for saving and records an undo step.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ColorPicker;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.SketchpadView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageProperty extends CardView {
    @BindView(R.id.ll_Property)
    LinearLayout ll_Property;

    @BindView(R.id.lblImageLib)
    TextView lblImageLib;
    @BindView(R.id.lblBgImage)
    TextView lblBgImage;
    @BindView(R.id.lblDrawingAtt)
    TextView lblDrawingAtt;
    @BindView(R.id.lblBrushSize)
    TextView lblBrushSize;
    @BindView(R.id.lblBrushColor)
    TextView lblBrushColor;

    @BindView(R.id.ddBgImage)
    CustomDD ddBgImage;
    @BindView(R.id.txtBrushSize)
    EditText txtBrushSize;
    @BindView(R.id.clrPicker)
    ColorPicker colorPicker;

    /**
     * Set by init(FB_Fragment), and read by every later method apart from the constructors.
     */
    private FB_Fragment fb;
    private Info info;

    /**
     * Set when a new background image is chosen, so that rebuildField reloads the image instead of
     * only resizing the sketchpad.
     */
    private boolean bLoadImage;
    /**
     * Stays null when the fragment had no current field at init, and saveProperties then does
     * nothing.
     */
    private Field f;

    public ImageProperty(Context context) {
        this(context, null);
    }

    public ImageProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageProperty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View child = inflate(context, R.layout.prop_image, this);
        ButterKnife.bind(this, child);

        // The elevation is given in dp and converted to pixels, so the card's shadow looks the
        // same across screen densities.
        setElevation(Utilities.dpToPx(8));
        this.setClickable(true);
    }

    public void init(FB_Fragment fb) {
        this.fb = fb;
        this.info = fb.getInfo();

        // Without a current field the controls keep their layout defaults, and only the main panel
        // is added.
        if (fb.currField != null)
            setUpFields();

        addMainProperty();
    }

    private void addMainProperty() {
        PropertyMain p = new PropertyMain(getContext());
        p.init(fb);
        ll_Property.addView(p);
    }

    public void setUpFields() {
        this.f = fb.currField;

        // For an image label the library and background controls show and the drawing controls
        // hide. For any other type the library controls hide and the drawing controls keep the
        // visibility set in the layout.
        boolean imgLabel = f.fType == FType.IMAGELABEL;
        lblImageLib.setVisibility(imgLabel ? View.VISIBLE : View.GONE);
        lblBgImage.setVisibility(imgLabel ? View.VISIBLE : View.GONE);
        ddBgImage.setVisibility(imgLabel ? View.VISIBLE : View.GONE);

        if (imgLabel) {
            lblDrawingAtt.setVisibility(View.GONE);
            lblBrushSize.setVisibility(View.GONE);
            lblBrushColor.setVisibility(View.GONE);
            txtBrushSize.setVisibility(View.GONE);
            colorPicker.setVisibility(View.GONE);
        }

        doColors();
        getImages();
    }

    private void getImages() {
        // The request is asynchronous, so the dropdown and the brush size box stay empty until the
        // response arrives. A failed request leaves them empty, and a malformed reply is only
        // logged.
        String sURL = info.wsURL.concat("/image/1/1");

        APIHelper api = new APIHelper(getContext(), info);
        api.jsonObjectGetRequest(sURL, (object, success) -> {
            if (success) {
                try {
                    processImages(object);
                } catch (JSONException e) {
                    Log.e("ImageProp", e.toString());
                }
            }
        });
    }

    private void processImages(JSONObject obj) throws JSONException {
        // A reply carrying an error key shows that message to the user and fills nothing.
        if (obj.has("error")) {
            Utilities.showWsError(getContext(), "Error", obj.getString("error"));
            return;
        }

        JSONArray imgList = obj.getJSONArray("image_list");
        // Each image becomes a choice whose text is img_desc and whose value is img_id, and the
        // field's current fldImgID is preselected.
        JSONArray vals = General.makeFieldChoices(imgList, "img_desc", "img_id");
        ddBgImage.setFieldValue(vals, f.fldImgID);

        txtBrushSize.setText(String.valueOf(fb.currField.fldBrushSize.intValue()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveProperties();
    }

    public void saveProperties() {
        // Skipped while the fragment is closing and when no field was loaded.
        if (fb.bExiting || f == null) return;

        SketchpadView sv = (SketchpadView) f.fldView;
        boolean changed = false;

        int ibrushsize = Utilities.convertStringNumber(txtBrushSize.getText().toString().trim());
        // Only sizes from 1 to 19 are stored. For example, "12" replaces a stored 8, while "0" or
        // "25" leaves the old size untouched and shows no message.
        if (ibrushsize > 0 && ibrushsize < 20 && f.fldBrushSize != ibrushsize) {
            changed = true;
            f.fldBrushSize = ibrushsize;
            sv.txtBrushSize.setText(txtBrushSize.getText().toString().trim());
            fb.saveNeeded = true;
        }

        String colorCode = colorPicker.getColorCode();
        // The picker's code is compared as text, so any difference in the string counts as a
        // change.
        if (!f.fldColor.equals(colorCode)) {
            changed = true;
            f.fldColor = colorCode;
            fb.saveNeeded = true;
            sv.txtBrushColor.setText(f.fldColor);
        }

        // A new background image sets bLoadImage and changed, so it marks saveNeeded and an undo
        // step.
        int imgID = ddBgImage.getCurrentValue();
        if (imgID != f.fldImgID) {
            bLoadImage = true;
            changed = true;
            f.fldImgID = imgID;
            fb.saveNeeded = true;
        }

        // Called on every save, whether or not anything changed, and before the sketchpad is
        // rebuilt.
        sv.setState(true, info.hlColor);
        rebuildField(f);

        // An undo entry is added only for a size, colour or background image change, after the
        // field has been rebuilt.
        if (changed)
            fb.addUndo();
    }

    private void rebuildField(Field f) {
        SketchpadView sv = (SketchpadView) f.fldView;
        sv.buildFieldDimensions();

        // If the image id is anything other than -1, the image is downloaded and the method
        // returns early, so that path skips the highlight. With -1 the sketchpad carries on
        // loading without a download.
        if (bLoadImage) {
            if (f.fldImgID != -1) {
                sv.downloadImage();
                return;
            }
            sv.continueLoadAfterStaticImageLoad();
        }

        // Fields inside a table are not highlighted.
        if (!f.tableField)
            fb.highlightField(f);
    }

    private void doColors() {
        lblBgImage.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        lblBrushSize.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        lblBrushColor.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        txtBrushSize.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));

        lblDrawingAtt.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
        lblImageLib.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
    }

    @OnClick(R.id.btnClose)
    public void dismiss() {
        // Does nothing if the card was never initialised with a fragment.
        if (fb != null)
            fb.removeExternalViews();
    }

}
