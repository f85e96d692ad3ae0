/*
 * Turns one field entry of a form page's JSON into a model of the field's layout, type and
 * behaviour, and can write that model back out in the same JSON shape. The constructor stores the
 * entry, the owning Form and a vertical offset, then runs parseField. parseField reads keys
 * through General helpers, shifts and scales coordinates, applies per-type defaults and sizes, and
 * refines fType from the "special" code. When the form has frf set, parseCAs wraps each condition
 * in a ConditionalAction. recreateFormData writes current values back, folding refined types such
 * as BARCODE, SLIDER or SIGNATURE into their stored type and special code.
 */
package com.quadetec.datatrakdirect.models;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain public-field model; everything is filled by parseField or by callers assigning fields
 * directly, and recreateFormData reads these same fields back.
 */
public class Field {
    public View fldView;
    public boolean fldObjectChanged;
    public JSONArray fldCAs;
    public int fldSize;
    public int fldID;
    public int fldX;
    /**
     * Set three times in parseField: to the stored y, again after the yExpand shift, and finally
     * after enlargement scaling, so it ends equal to the scaled fldY.
     */
    public int fldOriginalY;
    public int fldY;
    public int fldWidth;
    /**
     * Read from "hidden" twice during parsing; the second read at the same key gives the same
     * value.
     */
    public int fldHidden;
    public int fldHeight;
    /**
     * When true, recreateFormData also writes fldTableColHeader under "label".
     */
    public boolean tableField;
    public String fldName;
    public String fldToolTip;
    public String fldMask;
    public JSONArray fldQueryArray;
    public JSONArray fldChoices;
    public String fldLabel;
    public String fldReportLabel;
    public int fldOrient;
    public Bitmap fldImg;
    public Bitmap fldStaticImg;
    public int tableRow;
    public Form form;
    public JSONArray fldTableFields;
    public String fldTableName;
    public Integer fldTableFixedRows;
    public Number fldTableMaxRows;
    public String fldTableColHeader;
    public String fldText;
    public String fldAttText;
    public Integer fldAdjFinal;
    public int fldBold;
    public int fldAsIs;
    public int fldItalic;
    /**
     * 1 when a label's stored width value is a JSON number, 0 when it is some other value; a
     * "label_wrap" key, when present, overrides both.
     */
    public int fldLabelWrapText;
    public int fldPVTrigger;
    public int fldTrigger;
    public boolean bEmailMaskOn;
    public String fldColor;
    /**
     * Holds special minus 1000 for text fields whose special exceeds 1000, -1 for other text
     * fields with a special code, and null otherwise.
     */
    public Number fldRandAutoFillID;
    public int fldMaskEmail;
    public int fldPaperConsent;

    public int fldbUnderline = -1;
    public int fldFLSV;
    public int fldMaxLength;
    /**
     * Starts as Common.getType of the stored type string and may be replaced by a more specific
     * type (SEP, BARCODE, SLIDER, PAINSCALE, PARTDATE, upload kinds, TABLE) during parsing.
     */
    public FType fType;
    private boolean fldPain;
    public RelativeLayout.LayoutParams fldFrame;
    public JSONObject fldRange;
    public ImageButton fldQueryIcon;
    public String fldCBText;
    public int fldReq;
    private Number fldTableRows;
    public int fldLogCol;
    public int fldRelatedID;
    public int fldFontSize = -1;
    public int fldStyle = 0;
    /**
     * -1 when "special" is absent or blank, otherwise the stored integer; it selects sub-kinds of
     * text, email, number and upload fields.
     */
    public int fldSpecial;
    public Number fldEraser;
    public Number fldSepType;
    public String fldSepTitle;
    public Number fldBarCode;
    public Number fldMeddraCode;
    public Number fldMeddraTerm;
    public Number fldWhoCode;
    public Number fldWhoTerm;
    public Number fldHelpWindowSize;
    public String fldHelpURL;
    public String fldQuickHelpText;
    public Integer fldDisplayConsent;
    public Number fldSlider;
    public Integer fldHideScoreBox;
    public String fldUrl;
    public Number fldBarcodeType;
    public Number fldULType;   //0:Image, 1:Signature, 2:Audio, 3:AV
    public Integer fldTimeType;
    public Integer fldDecimalPlaces;
    public Integer fldBrushSize;
    public Integer fldImgID;
    public int fldDisabled;
    public Number fldBoxWidth;
    public int fldTickMajorWidth;
    public int fldTickMajorHeight;
    public int fldTickMinorWidth;
    public int fldTickMinorHeight;
    public int fldNumberMinorTicks;
    public int fldSpaceBetweenTicks;
    public int fldBallSize;
    public String fldUpperDescriptor;
    public String fldLowerDescriptor;
    public int fldNumberSteps;
    public int fldStepIncrement;
    public int fldStartStep;
    public String fldScoreLabelTitle;
    public String fldValue;
    public boolean bChanged;
    public Number fldSubjectEmail;
    public Number fldComputed;
    public int fldDynaHidden;
    /**
     * Vertical offset added to y before scaling; some upload and table branches raise it
     * afterwards by the growth in height, which no longer changes fldY at that point.
     */
    float yExpand;
    /**
     * Final width after all parse adjustments, recorded as the last step of parseField.
     */
    private float fldOWidth;
    /**
     * The raw entry this field was built from; only parseField and parseCAs read it.
     */
    private JSONObject pageField;
    /**
     * Raw "cond" array kept for parseCAs, which must run after it is assigned.
     */
    private JSONArray fldCond;

    /**
     * Leaves every field at its Java default; callers must fill what recreateFormData reads.
     */
    public Field()
    {
    }

    /**
     * With a null entry nothing is stored and all fields stay at defaults; a JSONException during
     * parsing is logged and the object keeps whatever was set before the failure.
     */
    public Field(JSONObject field, Form f, float ye)
    {
        if (field != null) {
            pageField = field;
            form = f;
            yExpand = ye;
            try {
                parseField();
            } catch (JSONException e) {
                Log.e("FieldModel", e.toString());
            }
        }
    }

    /**
     * Order matters: y is shifted by yExpand before scaling, width and height are floored before
     * scaling, and per-type sizes are applied after scaling so they are not enlarged.
     */
    private void parseField() throws JSONException
    {
        String type = General.getStringFromObject(pageField, "type");
        fType = Common.getType(type);
        Log.e("TYPES", fType.toString());

        General.getStringFromObject(pageField, "fname").equals("ROM_POINT");

        fldX = General.getIntFromObject(pageField, "x");
        fldY = General.getIntFromObject(pageField, "y");
        fldOriginalY = fldY;
        // A "sep" entry always becomes SEP whatever Common.getType returned, and gets its title
        // and style read here.
        if (type.equals("sep")) {
            fType = FType.SEP;
            fldSepTitle = General.getStringFromObject(pageField, "sep_title");
            fldSepType = General.getIntFromObject(pageField, "sep_style");
        }
        // Offset applied before scaling and truncated to int, for example y 100 with yExpand 12.5
        // gives 112.
        fldY = (int)(fldY + yExpand);
        fldOriginalY = fldY;
        fldQueryArray = new JSONArray();


        fldEraser = General.getIntFromObject(pageField, "eraser");
        JSONObject jso;
        // Width may come as an object with a "value" member; otherwise the plain "owidth" key is
        // used.
        if (pageField.has("width")) {
            jso = pageField.getJSONObject("width");
        } else {
            jso = null;
        }
        if (jso != null) {

            Object obj = jso.get("value");
            if (obj instanceof Double || obj instanceof Integer || obj instanceof Float) {
                // Numeric values are truncated to int, for example 150.7 becomes 150, and mark a
                // label as wrapping.
                fldWidth = ((obj instanceof Double) ? (Integer)((Double)obj).intValue() : ((obj instanceof Float)) ? (Integer)((Float)obj).intValue() : (Integer)obj);
                if (type.equals("label")) {
                    fldLabelWrapText = 1;
                }
            } else {
                // Non-numeric values go through General.getIntFromObject and mark a label as not
                // wrapping.
                fldWidth = General.getIntFromObject(jso, "value");
                if (type.equals("label")) {
                    fldLabelWrapText = 0;
                }
            }

        } else {
            fldWidth = General.getIntFromObject(pageField, "owidth");
        }
        // A width of zero or less from the object falls back to "owidth".
        if (fldWidth <= 0) {
            fldWidth = General.getIntFromObject(pageField, "owidth");
        }
        fldHeight = General.getIntFromObject(pageField, "oheight");
        fldSize = General.getIntFromObject(pageField, "size");
        // A missing or zero size defaults to 20.
        if (fldSize == 0) {
            fldSize = 20;
        }
        fldTableColHeader = General.getStringFromObject(pageField, "label");
        // Forms of origin 1 use fixed 17 by 17 checkboxes and size 17 radios, applied before the
        // minimum-size defaults below.
        if (form != null && form.formOrigin == 1 && type.equals("check")) {
            fldWidth = 17;
            fldHeight = 17;
        }
        if (form != null && form.formOrigin == 1 && type.equals("radio")) {
            fldSize = 17;
        }
        // Heights of 1 or less become 20 and widths of 1 or less become 100, so a field always has
        // a usable box before scaling.
        if (fldHeight <= 1) {
            fldHeight = 20;
        }
        if (fldWidth <= 1) {
            fldWidth = 100;
        }
        fldName = General.getStringFromObject(pageField, "fname");
        fldID = General.getIntFromObject(pageField, "_uid_");
        fldToolTip = General.getStringFromObject(pageField, "tooltip");
        fldReportLabel = General.getStringFromObject(pageField, "rpt_label");
        fldHidden = General.getIntFromObject(pageField, "hidden");
        fldAdjFinal = General.getIntFromObject(pageField, "adj_final");
        fldPaperConsent = General.getIntFromObject(pageField, "paper_consent");
        // A blank "special" is kept as -1 so the switch below can tell "no special code" apart
        // from code 0.
        if (General.getStringFromObject(pageField, "special").equals("")) {
            fldSpecial = -1;
        } else {
            fldSpecial = General.getIntFromObject(pageField, "special");
        }
        fldText = General.getStringFromObject(pageField, "text");
        fldColor = General.getStringFromObject(pageField, "color");
        // Runs after fldText and fldColor are read, so both are already set on this field when it
        // is passed in.
        if (type.equals("label")) {
            General.makeHTMLAttributed(this, form);
        }
        fldRelatedID = General.getIntFromObject(pageField, "field");
        fldBold = General.getIntFromObject(pageField, "bold");
        fldAsIs = General.getIntFromObject(pageField, "asis");
        fldItalic = General.getIntFromObject(pageField, "italic");
        fldReq = General.getIntFromObject(pageField, "req");
        fldLogCol = General.getIntFromObject(pageField, "logcol");
        fldMaxLength = General.getIntFromObject(pageField, "maxlength");
        fldChoices = (pageField.has("choices")) ? pageField.getJSONArray("choices") : new JSONArray();
        fldOrient = General.getIntFromObject(pageField, "orient");
        fldTimeType = General.getIntFromObject(pageField, "timetype");
        if (type.equals("number")) {
            fldDecimalPlaces = General.getIntFromObject(pageField, "decimal");
            // A decimal count of -1 is stored as 0 places.
            if (fldDecimalPlaces.intValue() == -1) {
                fldDecimalPlaces = 0;
            }
        }
        fldRange = new JSONObject();
        fldTableName = General.getStringFromObject(pageField, "norm_rpt_name");
        fldTableFixedRows = General.getIntFromObject(pageField, "norm_fixed_rows");
        fldTableMaxRows = General.getIntFromObject(pageField, "maxrows");
        fldTableFields = new JSONArray();

        // An explicit "label_wrap" key overrides the wrap flag derived from the width value above.
        if (pageField.has("label_wrap")) {
            pageField.get("label_wrap");
            fldLabelWrapText = General.getIntFromObject(pageField, "label_wrap");
        }

        fldImgID = General.getIntFromObject(pageField, "img_id");
        fldHidden = General.getIntFromObject(pageField, "hidden");
        fldFLSV = General.getIntFromObject(pageField, "flsv");
        fldCond = (pageField.has("cond")) ? pageField.getJSONArray("cond") : new JSONArray();
        // Without a form or without form.frf the conditions are copied as raw JSONObjects;
        // otherwise parseCAs builds ConditionalAction objects, so fldCAs can hold either kind.
        if (form == null || form.frf == null) {
            fldCAs = new JSONArray();
            JSONArray ca = pageField.has("cond") ? pageField.getJSONArray("cond") : new JSONArray();
            for (int i = 0; i < ca.length(); i++) {
                JSONObject t = ca.getJSONObject(i);
                fldCAs.put(t);
            }
        } else {
            parseCAs();
        }

        // now adjust dims
        double enlarge = form.info.deviceEnlarge;
        // Forms of origin 2 are never enlarged; all others scale by form.info.deviceEnlarge, which
        // requires form to be non-null here.
        if (form.formOrigin == 2) {
            enlarge = 1;
        }
        // Compound assignment truncates the double product, for example x 51 with enlarge 1.5
        // gives 76.
        fldX *= enlarge;
        fldY *= enlarge;
        fldOriginalY = fldY;
        // Width and height are scaled as doubles and passed through Utilities.convertStringNumber
        // as text such as "150.0".
        fldWidth = Utilities.convertStringNumber(String.valueOf(fldWidth * enlarge));
        fldHeight = Utilities.convertStringNumber(String.valueOf(fldHeight * enlarge));
        fldMask = General.getStringFromObject(pageField, "mask");

        // here set some other attributes
        switch (type) {
            case "text":
                if (fldMaxLength <= 0) {
                    fldMaxLength = 10;
                }
                // Exactly one flag is set per special code; recreateFormData turns each flag back
                // into its special value.
                if (fldSpecial != -1) {
                    fldBarCode = 0;
                    fldMeddraCode = 0;
                    fldMeddraTerm = 0;
                    fldWhoCode = 0;
                    fldWhoTerm = 0;
                    fldRandAutoFillID = -1;
                    int special = fldSpecial;
                    if (fldSpecial == 3) {
                        fldBarCode = 1;
                        fType = FType.BARCODE;
                        fldText = "";
                        fldBarcodeType = General.getIntFromObject(pageField, "barcode_type");
                    } else if (fldSpecial == 1) {
                        fldMeddraCode = 1;
                    } else if (fldSpecial == 5) {
                        fldMeddraTerm = 1;
                    } else if (fldSpecial == 2) {
                        fldWhoCode = 1;
                    } else if (fldSpecial == 4) {
                        fldWhoTerm = 1;
                    } else if (fldSpecial > 1000) {
                        // Codes above 1000 carry an auto-fill id, for example special 1004 stores
                        // 4, and recreateFormData adds 1000 back to write 1004.
                        special = fldSpecial - 1000;
                        fldRandAutoFillID = special;
                    }
                }
                break;
            case "memo":
                // Only an exact zero gets the memo default of 100 characters; negative values are
                // kept.
                if (fldMaxLength == 0) {
                    fldMaxLength = 100;
                }
                break;
            case "email":
                // Email fields always get a length of 100, regardless of any stored maxlength.
                fldMaxLength = 100;
                fldMaskEmail = General.getIntFromObject(pageField, "mask_email");
                bEmailMaskOn = General.boolWithNumber(fldMaskEmail);
                // Special 7 marks the subject's email; any other special code clears the email
                // mask value (bEmailMaskOn was already computed above and keeps its value).
                if (fldSpecial != -1) {
                    if (fldSpecial == 7) {
                        fldSubjectEmail = 1;
                    } else {
                        fldSubjectEmail = 0;
                        fldMaskEmail = 0;
                    }
                }
                break;
            case "number":
                // A number field must carry a "range" object, or getJSONObject throws and parsing
                // stops here.
                fldRange = pageField.getJSONObject("range");
                String min = General.getStringFromObject(fldRange, "min");
                String max = General.getStringFromObject(fldRange, "max");
                // A blank min or max is written back with the string just read, so the key exists
                // in fldRange.
                if (min.trim().isEmpty()) {
                    fldRange.put("min", min);
                }
                if (max.trim().isEmpty()) {
                    fldRange.put("max", max);
                }
                if (fldMaxLength <= 0) {
                    fldMaxLength = 6;
                }
                if (fldSpecial != -1) {
                    // fldSlider and fldPain are set only when a special code is present; without
                    // one both stay unset.
                    if (fldSpecial == 0) {  //Fancy slider
                        fldSlider = 1;
                        fType = FType.SLIDER;
                        // Narrow sliders, under 200 after scaling, are widened to 320 by 30; wider
                        // ones keep their size.
                        if (fldWidth < 200) {
                            fldWidth = 320;
                            fldHeight = 30;
                        }
                        fldText = "";
                        fldHideScoreBox = General.numberWithBool(General.getBooleanFromObject(pageField, "hidescorebox"));
                    } else {
                        fldSlider = General.numberWithBool(false);
                    }
                    if (fldSpecial == 1) {  // Fancy pain scale
                        fldPain = true;
                        fType = FType.PAINSCALE;
                        // The pain scale keeps widths of 300 or more, widens smaller ones to 340,
                        // and always uses height 60.
                        if (fldWidth < 300) {
                            fldWidth = 340;
                        }
                        fldHeight = 60;
                        fldText = "";
                    } else {
                        fldPain = false;
                    }
                }
                break;
            case "slider":
                fldRange = pageField.getJSONObject("range");
                fldHideScoreBox = General.numberWithBool(General.getBooleanFromObject(pageField, "hidescorebox"));
                break;
            case "vslider":
                // Each tick and step setting is read as a double and truncated to int; box width
                // is kept as the double.
                fldTickMajorWidth = (int) General.getDoubleFromObject(pageField, "tickmajorwidth");
                fldTickMajorHeight = (int) General.getDoubleFromObject(pageField, "tickmajorheight");
                fldTickMinorWidth = (int) General.getDoubleFromObject(pageField, "tickminorwidth");
                fldTickMinorHeight = (int) General.getDoubleFromObject(pageField, "tickminorheight");
                fldNumberMinorTicks = (int) General.getDoubleFromObject(pageField, "numberminorticks");
                fldSpaceBetweenTicks = (int) General.getDoubleFromObject(pageField, "spacebetweenticks");
                fldBallSize = (int) General.getDoubleFromObject(pageField, "ballsize");

                fldUpperDescriptor = General.getStringFromObject(pageField, "upperdescriptor");
                fldLowerDescriptor = General.getStringFromObject(pageField, "lowerdescriptor");
                fldNumberSteps = (int) General.getDoubleFromObject(pageField, "numbersteps");
                fldStepIncrement = (int) General.getDoubleFromObject(pageField, "stepincrement");
                fldStartStep = (int) General.getDoubleFromObject(pageField, "startstep");
                fldBoxWidth = General.getDoubleFromObject(pageField, "boxwidth");
                fldScoreLabelTitle = General.getStringFromObject(pageField, "scorelabeltitle");
                fldHideScoreBox = General.numberWithBool(General.getBooleanFromObject(pageField, "hidescorebox"));
                break;
            case "helpbutton":
                fldHelpWindowSize = General.getIntFromObject(pageField, "window_size");
                fldHelpURL = General.getStringFromObject(pageField, "website_url");
                fldQuickHelpText = General.getStringFromObject(pageField, "quickhelp_text");
                fldDisplayConsent = General.getIntFromObject(pageField, "hb_consent");
                break;
            case "check":
                fldCBText = General.getStringFromObject(pageField, "cbtext");
                break;
            case "datetime":
                // Time type 5 is modelled as PARTDATE; recreateFormData writes it back as datetime
                // with timetype "5".
                if (fldTimeType != null && fldTimeType.intValue() == 5) {  // Partial date
                    fType = FType.PARTDATE;
                }
                break;
            case "sketchpad":
                fldImgID = General.getIntFromObject(pageField, "img_id");
                fldBrushSize = General.getIntFromObject(pageField, "img_brushsize");
                // A stored brush size of -1 becomes 2, and an empty colour becomes black.
                if (fldBrushSize.intValue() == -1) {
                    fldBrushSize = 2;
                }
                fldColor = General.getStringFromObject(pageField, "img_color");
                if (fldColor.equals("")) {
                    fldColor = "#000000";
                }
                break;
            case "imagelabel":
                fldImgID = General.getIntFromObject(pageField, "img_id");
                break;
            case "barcode":
                fldBarcodeType = General.getIntFromObject(pageField, "barcode_type");
                // Stand-alone barcode entries are given special 3, the same code a barcode text
                // field carries.
                fldSpecial = 3;
                break;
            case "upload":
                if (fldColor.equals("")) {
                    fldColor = "#000000";
                }
                // The special code picks the upload kind and its fixed or minimum box; sizes set
                // here are not scaled by the device enlargement.
                if (fldSpecial == 1) {  // Signature field
                    fType = FType.SIGNATURE;
                    fldImgID = General.getIntFromObject(pageField, "img_id");
                    fldBrushSize = General.getIntFromObject(pageField, "img_brushsize");
                    if (fldBrushSize.intValue() == -1 || fldBrushSize.intValue() == 0) {
                        fldBrushSize = 2;
                    }
                    fldColor = General.getStringFromObject(pageField, "img_color");
                    if (fldColor.equals("")) {
                        fldColor = "#000000";
                    }

                    if (fldWidth < 400) {
                        fldWidth = 400;
                    }
                    // When a signature is under 100 high, yExpand grows by the added height, for
                    // example 80 high gives 70 more and height 150.
                    if (fldHeight < 100) {
                        yExpand = yExpand + 150 - fldHeight;
                        fldHeight = 150;
                    }

                    fldULType = 1;
                    fldText = "";
                } else if (fldSpecial == 2) {  // Audio field
                    fldULType = 2;
                    fType = FType.AUDIO;
                    // Audio is always 260 by 110, and yExpand changes by 110 minus the previous
                    // height, which can be negative.
                    yExpand = yExpand + 110 - fldHeight;
                    fldWidth = 260;
                    fldHeight = 110;
                    fldText = "";
                } else if (fldSpecial == 0) {  // Image field
                    fldULType = 0;
                    fType = FType.IMAGE;
                    fldText = "";
                    // Forms of origin 2 keep their layout for images, only raising a height under
                    // 30 to 200; other forms force 200 by 200.
                    if (form.formOrigin != 2) {
                        yExpand = yExpand + 200 - fldHeight;
                        fldWidth = 200;
                        fldHeight = 200;
                    } else {
                        if (fldHeight < 30) {
                            fldHeight = 200;
                        }
                    }
                } else if (fldSpecial == 3) {  // AV field
                    fldULType = 3;
                    fType = FType.AV;
                    fldText = "";
                    yExpand = yExpand + 397 - fldHeight;
                    fldWidth = 354;
                    fldHeight = 397;
                } else {
                    fldULType = -1;
                    fType = FType.UPLOAD;
                    fldText = "";
                    // Generic uploads keep their size on forms of origin 2 and become 330 by 220
                    // elsewhere.
                    if (form.formOrigin != 2) {
                        fldWidth = 330;
                        fldHeight = 220;
                    }
                }
                break;
            case "norm":
                fldTableFields = pageField.has("fields") ? pageField.getJSONArray("fields") : new JSONArray();
                fldTableRows = General.getIntFromObject(pageField, "norm_table_rows");
                fldTableFixedRows = General.getIntFromObject(pageField, "norm_fixed_rows");
                fldTableName = General.getStringFromObject(pageField, "norm_rpt_name");
                // The report label of a table is replaced by its table name, which
                // recreateFormData writes back under "norm_rpt_name".
                fldReportLabel = fldTableName;
                fldTableMaxRows = General.getIntFromObject(pageField, "maxrows");
                fType = FType.TABLE;
                fldText = "";
                if (form.formOrigin != 2) {
                    // yExpand grows as if the table were 300 high while the height itself becomes
                    // 200, for example 120 high adds 180 to yExpand.
                    yExpand = yExpand + 300 - fldHeight;
                    fldHeight = 200;
                    fldWidth = 650;
                }
                break;
        }
        // Input-like types get at least 20 in height and sliders at least 35, applied after the
        // per-type sizes above.
        if (fType == FType.DATETIME || fType == FType.SELECT || fType == FType.TEXT || fType == FType.NUMBER || fType == FType.BARCODE) {
            fldHeight = Math.max(fldHeight, 20);
        } else if (fType == FType.SLIDER) {
            fldHeight = Math.max(fldHeight, 35);
        }
        fldOWidth = fldWidth;
    }

    /**
     * Each non-null condition object becomes a ConditionalAction built with this field and the
     * form's frf and info, and is built before being stored; requires form and form.frf to be set.
     */
    private void parseCAs() throws JSONException
    {
        fldCAs = new JSONArray();
        if (fldCond != null) {
            for (int i = 0; i < fldCond.length(); i++) {
                JSONObject fc = fldCond.getJSONObject(i);
                if (fc != null) {
                    ConditionalAction ca = new ConditionalAction(fc, this, form, form.frf, form.info);
                    ca.builCA();
                    fldCAs.put(ca);
                }
            }
        }
    }

    /**
     * Starts from the lowercased fType name as "type" and then overrides type and special for
     * refined types, so later puts win over earlier ones for the same key.
     */
    JSONObject recreateFormData() throws JSONException
    {
        JSONObject fieldObject = new JSONObject();
        fieldObject.put("type", fType.toString().toLowerCase());
        fieldObject.put("x", fldX);
        fieldObject.put("y", fldY);
        fieldObject.put("owidth", fldWidth);
        fieldObject.put("eraser", fldEraser);
        // A null hide-score flag becomes 0 both in this object and in the written JSON.
        if (fldHideScoreBox == null) {
            fldHideScoreBox = 0;
        }
        // wrapped labels and date fields carry no explicit width
        if (!(fType == FType.LABEL && fldLabelWrapText != 0) && fType != FType.DATETIME) {
            JSONObject index = new JSONObject();
            index.put("unit", "px");
            index.put("value", fldWidth);
            fieldObject.put("width", index);
        }
        fieldObject.put("oheight", fldHeight);
        fieldObject.put("_uid_", fldID);
        fieldObject.put("tooltip", fldToolTip);
        // Writes fldCAs as it stands, which may hold ConditionalAction objects rather than raw
        // JSON.
        if (fldCAs != null) {
            fieldObject.put("cond", fldCAs);
        } else {
            fieldObject.put("cond", new JSONArray());
        }
        // Naming, reporting and validation keys are written only for data-entry types; LABEL, SEP,
        // TABLE and IMAGELABEL skip this whole block.
        if (fType != FType.LABEL && fType != FType.SEP && fType != FType.TABLE && fType != FType.IMAGELABEL) {
            // Field names are always written in upper case, and this requires fldName to be
            // non-null.
            fieldObject.put("fname", fldName.toUpperCase());
            fieldObject.put("hidden", fldHidden);
            fieldObject.put("rpt_label",fldReportLabel);
            fieldObject.put("req", fldReq);
            fieldObject.put("logcol", fldLogCol);
            if (fType == FType.TEXT) {
                fieldObject.put("mask", fldMask != null ? fldMask : "");
            }
            if (fType == FType.VSLIDER) {
                fieldObject.put("tickmajorwidth", fldTickMajorWidth);
                fieldObject.put("tickmajorheight", fldTickMajorHeight);
                fieldObject.put("tickminorwidth", fldTickMinorWidth);
                fieldObject.put("tickminorheight", fldTickMinorHeight);
                fieldObject.put("numberminorticks", fldNumberMinorTicks);
                fieldObject.put("spacebetweenticks", fldSpaceBetweenTicks);
                fieldObject.put("ballsize", fldBallSize);
                fieldObject.put("upperdescriptor", fldUpperDescriptor);
                fieldObject.put("lowerdescriptor", fldLowerDescriptor);
                fieldObject.put("numbersteps", fldNumberSteps);
                fieldObject.put("stepincrement", fldStepIncrement);
                fieldObject.put("startstep", fldStartStep);
                fieldObject.put("boxwidth", fldBoxWidth);
                fieldObject.put("scorelabeltitle", fldScoreLabelTitle);
                fieldObject.put("hidescorebox", fldHideScoreBox);
            }
            if (fType == FType.HELPBUTTON) {
                fieldObject.put("website_url", fldHelpURL != null ? fldHelpURL : "");
                fieldObject.put("window_size", fldHelpWindowSize != null ? fldHelpWindowSize : -1);
                fieldObject.put("quickhelp_text", fldQuickHelpText != null ? fldQuickHelpText: "");
                fieldObject.put("hb_consent", fldDisplayConsent != null ? fldDisplayConsent : 0);
                fieldObject.put("rpt_label", fldReportLabel);
            }
            if (fType == FType.CHECK) {
                fieldObject.put("cbtext", fldCBText != null ? fldCBText : "");
                // Rewrites fldPaperConsent through boolWithNumber and numberWithBool, so it holds
                // whatever General.numberWithBool yields for true or false before being written.
                if (General.boolWithNumber(fldPaperConsent)) {
                    fldPaperConsent = General.numberWithBool(true);
                } else {
                    fldPaperConsent = General.numberWithBool(false);
                }
                fieldObject.put("paper_consent", fldPaperConsent);
            }
            // A length of exactly -1 gets a per-type default here: memo 100, text 15, barcode 50
            // and number 10.
            if (fType == FType.MEMO && fldMaxLength == -1) {
                fldMaxLength = 100;
            } else if (fType == FType.TEXT && fldMaxLength == -1) {
                fldMaxLength = 15;
            } else if (fType == FType.BARCODE && fldMaxLength == -1) {
                fldMaxLength = 50;
            } else if (fType == FType.NUMBER && fldMaxLength == -1) {
                fldMaxLength = 10;
            }
            fieldObject.put("maxlength", fldMaxLength);
            // The raw special code is written first; the refined-type and flag branches below
            // overwrite it where they apply.
            if (fldSpecial != -1) {
                fieldObject.put("special", fldSpecial);
            }
            if ((fType == FType.RADIO || fType == FType.SELECT || fType == FType.MULTISELECT) && fldChoices != null) {
                fieldObject.put("choices", fldChoices);
                // A null adj_final is written as 1.
                fieldObject.put("adj_final", fldAdjFinal == null ? 1 : fldAdjFinal);
            }
            if (fType == FType.RADIO) {
                fieldObject.put("orient",fldOrient);
                // Radio sizes are capped at 20, for example a stored size of 24 is written as 20.
                fieldObject.put("size", Math.min(fldSize, 20));
            }
            if (fType == FType.MEMO) {
                fieldObject.put("size", fldSize);
            }
            if (fType == FType.DATETIME) {
                fieldObject.put("timetype",fldTimeType);
            }
            if (fType == FType.NUMBER) {
                fieldObject.put("decimal", fldDecimalPlaces);
            }
            fieldObject.put("range", fldRange);
            fieldObject.put("flsv", fldFLSV);
            // A BARCODE is written back as a text field with special "3", matching the mapping
            // made during parsing.
            if (fType == FType.BARCODE) {
                fieldObject.put("barcode_type", fldBarcodeType != null ? fldBarcodeType : -1);
                fieldObject.put("special", "3");
                fieldObject.put("type", "text");
            }
            // A SLIDER is written back as a number with special "0".
            if (fType == FType.SLIDER) {
                fieldObject.put("special", "0");
                fieldObject.put("type", "number");
                fieldObject.put("hidescorebox", fldHideScoreBox);
            }
            // Upload kinds always carry an explicit pixel width; the SIGNATURE branch then writes
            // the same width object again.
            if (fType == FType.SIGNATURE || fType == FType.IMAGE  || fType == FType.AV || fType == FType.AUDIO) {
                JSONObject index = new JSONObject();
                index.put("unit", "px");
                index.put("value", fldWidth);
                fieldObject.put("width", index);
            }
            if (fType == FType.SIGNATURE) {
                fieldObject.put("special", "1");
                fieldObject.put("type", "upload");
                JSONObject index = new JSONObject();
                index.put("unit", "px");
                index.put("value", fldWidth);
                fieldObject.put("width", index);
            }
            if (fType == FType.IMAGE) {
                fieldObject.put("special","0");
                fieldObject.put("type","upload");
            }
            if (fType == FType.AV) {
                fieldObject.put("special","3");
                fieldObject.put("type","upload");
            }
            if (fType == FType.AUDIO) {
                fieldObject.put("special","2");
                fieldObject.put("type","upload");
            }
            // Each flag set by a text field's special code restores that code; with several set,
            // the last one written wins.
            if (fldMeddraCode != null && fldMeddraCode.intValue() == 1) {
                fieldObject.put("special", "1");
            }
            if (fldMeddraTerm != null && fldMeddraTerm.intValue() == 1) {
                fieldObject.put("special","5");
            }
            if (fldWhoCode != null && fldWhoCode.intValue() == 1) {
                fieldObject.put("special","2");
            }
            if (fldWhoTerm != null && fldWhoTerm.intValue() == 1) {
                fieldObject.put("special","4");
            }
            // Adds 1000 back to the stored auto-fill id to rebuild the original special code.
            if (fldRandAutoFillID != null && fldRandAutoFillID.intValue() != -1) {
                fieldObject.put("special", fldRandAutoFillID.intValue() + 1000);
            }
            // Special 7 is restored together with the email mask value.
            if (fldSubjectEmail != null && fldSubjectEmail.intValue() == 1) {
                fieldObject.put("special", "7");
                fieldObject.put("mask_email", fldMaskEmail);
            }
        }
        // Labels write their text and styling; a null or blank colour is written as black.
        if (fType == FType.LABEL) {
            fieldObject.put("text", fldText);
            fieldObject.put("size", fldSize);
            fieldObject.put("field", fldRelatedID);
            fieldObject.put("label_wrap", fldLabelWrapText);
            fieldObject.put("bold", fldBold);
            fieldObject.put("asis", fldAsIs);
            fieldObject.put("italic", fldItalic);
            fieldObject.put("color", (fldColor != null && !fldColor.trim().isEmpty()) ? fldColor : "#000000");
        }
        // Separators always span the full width, written as 100 percent.
        if (fType == FType.SEP) {
            fieldObject.put("sep_style", fldSepType);
            fieldObject.put("sep_title", fldSepTitle != null ? fldSepTitle : "");
            JSONObject index = new JSONObject();
            index.put("unit", "percent");
            index.put("value",100);
            fieldObject.put("width", index);
        }
        // Image labels, sketchpads and signatures get defaults for missing image id (-1), brush
        // size (2) and colour (black), stored on this field as well as in the JSON.
        if (fType == FType.IMAGELABEL || fType == FType.SKETCHPAD || fType == FType.SIGNATURE) {
            if (fldImgID == null) {
                fldImgID = -1;
            }
            if (fldBrushSize == null) {
                fldBrushSize = 2;
            }
            if (fldColor == null) {
                fldColor = "#000000";
            }
            fieldObject.put("img_id",fldImgID);
            fieldObject.put("img_brushsize", fldBrushSize);
            fieldObject.put("img_color", fldColor);
        }
        // Tables are written with type "norm"; missing row counts are written as 0.
        if (fType == FType.NORM || fType == FType.TABLE) {
            fieldObject.put("norm_rpt_name", fldReportLabel);
            fieldObject.put("norm_fixed_rows", fldTableFixedRows);
            fieldObject.put("maxrows", fldTableMaxRows);
            fieldObject.put("fields", fldTableFields);
            fieldObject.put("type", "norm");
            fieldObject.put("norm_table_rows", fldTableRows != null ? fldTableRows : 0);
        }
        if (tableField) {
            if (fldTableColHeader != null ) {
                fieldObject.put("label", fldTableColHeader);
            }
        }
        // These types never keep name, visibility, required, logging or flsv keys; TABLE and
        // HELPBUTTON keep their report label.
        if (fType == FType.LABEL || fType == FType.IMAGELABEL || fType == FType.TABLE || fType == FType.HELPBUTTON) {
            fieldObject.remove("fname");
            fieldObject.remove("hidden");
            if (fType != FType.TABLE && fType != FType.HELPBUTTON) {
                fieldObject.remove("rpt_label");
            }
            fieldObject.remove("logcol");
            fieldObject.remove("req");
            fieldObject.remove("flsv");
        }
        // PARTDATE is written back as datetime with timetype "5", undoing the mapping made during
        // parsing.
        if (fType == FType.PARTDATE) {
            fieldObject.put("type", "datetime");
            fieldObject.put("timetype", "5");
        }
        return fieldObject;
    }
}
